/*
 * Keeps an in-process publish/subscribe registry that maps each notification name to observers,
 * and calls each observer's method by reflection when that name is posted. Registration always
 * runs on the main thread. A post is delivered either at once on the caller's thread or queued on
 * the main looper. postData wraps the name and an optional value in a map, and update unpacks it
 * and calls every model listed under that name. Each NotificationModel counts its references, so
 * adding and removing the same observer have to pair up.
 */
package com.obnevex.vizmato.notificationcentre;

import android.os.Handler;
import android.os.Looper;

import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationCenter {

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static NotificationCenter mInstance = null;
    /**
     * Null until the first registration. Lists are copy-on-write, so a registration made while
     * update iterates does not disturb the loop, and that delivery does not reach the new entry.
     */
    private HashMap<String, CopyOnWriteArrayList<NotificationModel>> observers;

    protected NotificationCenter() {}

    /**
     * Matches an existing model by observer identity and equal method name. A repeat registration
     * raises that model's count and adds no second entry, so the observer is still called once per
     * post. Two adds followed by one remove leave it registered.
     */
    private void addObserverForKey1(String name, Object observr, String methodName){
        if(observers == null)
            observers = new HashMap<String, CopyOnWriteArrayList<NotificationModel>>();

        CopyOnWriteArrayList<NotificationModel> notificationModels = observers.get(name);
        if(notificationModels == null){
            notificationModels = new CopyOnWriteArrayList<NotificationModel>();
            observers.put(name, notificationModels);
        }

        if (notificationModels != null) {
            boolean isNotificationModelPresent = false;
            NotificationModel notificationModel = null;
            Iterator<NotificationModel> iter = notificationModels.iterator();
            while (iter.hasNext()) {
                NotificationModel st =  iter.next();
                if(st.hasSameObserver(observr, methodName)){
                    notificationModel = st;
                    isNotificationModelPresent = true;
                    break;
                }
            }
            if(isNotificationModelPresent){
                notificationModel.addReference();
            }else{
                notificationModels.add(new NotificationModel(observr, methodName));
            }
        }
    }

    public static NotificationCenter getInstance(){
        if(mInstance == null)
            mInstance = new NotificationCenter();
        return mInstance;
    }

    int counter =0;

    /**
     * Puts the name and value under the exact keys that update reads. A null value leaves out the
     * value key, which makes update call the observer's no-argument method.
     */
    private void postData(String nName, Object cData) {
        HashMap<String, Object> mdictValue = new HashMap<String, Object>();
        mdictValue.put("Notication Name", nName);

        if (cData != null) {
            mdictValue.put("Notication Value", cData);
        }

        update(mdictValue);
    }

    public void addObserverForKey(final String name, final Object observr, final String methodName){
        // Off the main thread, the registration is queued. The observer is missing from the map
        // until the main loop runs that task, so a post made before then does not reach it.
        if(Looper.myLooper() == Looper.getMainLooper()){
             addObserverForKey1(name,observr,methodName);
        }else{
            new Handler(DZDazzleApplication.getAppContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    addObserverForKey1(name,observr,methodName);
                }
            });
        }
    }

    /**
     * Delivers synchronously: observers run on the caller's thread before this returns.
     */
    public void postNotification(final String nName, final Object cData) {
        postData(nName,cData);
    }

    public void postNotification(final String nName) {
        postData(nName,null);
    }

    /**
     * Returns at once; observers run later on the main thread, in the order the posts were queued.
     */
    public void postNotificationOnMainThread(final String nName, final Object cData){
        new Handler(DZDazzleApplication.getAppContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                postData(nName, cData);
            }
        });
    }

    public void postNotificationOnMainThread(final String nName) {
        new Handler(DZDazzleApplication.getAppContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                postData(nName,null);
            }
        });
    }

    /**
     * The method name is not checked, so every model of this observer under the name loses one
     * reference. Each model that reaches zero is dropped. Matches are collected first and handled
     * afterwards. The name's list stays in the map even when it ends up empty.
     */
    public void removeObserverForKey(String name, Object observr){
        if(observers == null)
            return;

        CopyOnWriteArrayList<NotificationModel> notificationModels = observers.get(name);
        if (notificationModels != null) {
            boolean isNotificationModelPresent = false;

            ArrayList<NotificationModel> arrNotificationModel = new ArrayList<NotificationModel>();
            Iterator<NotificationModel> iter = notificationModels.iterator();

            while (iter.hasNext()) {
                NotificationModel st =  iter.next();
                if(st.hasSameObserver(observr, null)){
                    isNotificationModelPresent = true;
                    arrNotificationModel.add(st);
                }
            }

            if(isNotificationModelPresent){
                for (NotificationModel st : arrNotificationModel) {
                    st.removeReference();
                    if(st.isNoReference()){
                        notificationModels.remove(st);
                        observers.remove(name);
                        observers.put(name, notificationModels);
                    }
                }
            }
        }
    }

    /**
     * Expects the map built by postData. An unknown name, or a post before any registration,
     * returns without doing anything. A reflection failure for one observer is printed, and the
     * loop goes on to the next observer.
     */
    public void update(Object observable) {

        HashMap<String, Object> dictValues = (HashMap<String, Object>) observable;
        String name = (String) dictValues.get("Notication Name");

        if(observers == null)
            return;

        CopyOnWriteArrayList<NotificationModel> notificationModels = observers.get(name);
        if(notificationModels == null)
            return;

        Iterator<NotificationModel> iter = notificationModels.iterator();
        while (iter.hasNext()) {
            NotificationModel st =  iter.next();
            try {
                Object value = dictValues.get("Notication Value");
                // With a value, the observer needs a public method that takes one Object; without
                // one, a public method with no parameters. getMethod finds public methods only.
                if (value != null) {
                    st.notifyWithObject(value);
                } else {
                    st.notifyWithObject();
                }
            } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException exception) {
                exception.printStackTrace();
            }
        }
    }

}
