/*
 * Pairs one observer object with a method name and calls that method by reflection, with or
 * without a single Object argument. A reference count records how many times the same pair was
 * registered.
 */
package com.obnevex.vizmato.notificationcentre;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationModel {
    /**
     * Starts at 1 from the two-argument constructor; the empty constructor leaves it at 0 and the
     * fields null.
     */
    private int refrenceCount;
    private Object observer;
    private String methodName;

    public NotificationModel() {
    }

    public NotificationModel(Object observer, String method) {
        this.observer = observer;
        methodName = method;
        refrenceCount = 1;
    }

    public void addReference() {
        refrenceCount++;
    }

    public void removeReference() {
        refrenceCount--;
    }

    public boolean isNoReference() {
        return refrenceCount == 0;
    }

    /**
     * A null method matches by observer identity alone, which is how removal finds every model of
     * an observer.
     */
    public boolean hasSameObserver(Object obj, String method) {
        if (method != null) {
            return observer == obj && method.equals(methodName);
        }
        return observer == obj;
    }

    public void notifyWithObject() throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method method = observer.getClass().getMethod(methodName);
        method.invoke(observer);

    }

    /**
     * A missing one-Object method is logged here and not thrown, unlike the no-argument form,
     * which passes it to the caller.
     */
    public void notifyWithObject(Object arg) throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        try {
            Method method = observer.getClass().getMethod(methodName, Object.class);
            method.invoke(observer, arg);
        } catch (NoSuchMethodException ex) {

            Log.e("NotificationModel", "notifyWithObject: "+observer.getClass().getName()+"."+methodName ,ex);
        }


    }

}
