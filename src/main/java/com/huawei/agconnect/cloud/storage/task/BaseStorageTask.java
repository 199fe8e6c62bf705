/*
 * Base for storage tasks that keeps a state code, the result or exception, and a set of
 * continuation wrappers that adapt caller listeners. Each listener adder wraps the listener with
 * an executor, records listener-to-wrapper in listenerMapping so it can be removed later, and
 * registers the wrapper through continueWithTask. setResult, setException and cancel move the task
 * into a final state under lockObject, wake waiters with notifyAll, then run and clear every
 * pending continuation, so a stored wrapper fires at most once. A wrapper added after completion
 * runs at once. Pause, resume and the in-progress and paused checks are left to subclasses.
 */
package com.huawei.agconnect.cloud.storage.task;

import android.app.Activity;
import android.util.Log;

import c.b.d.a.j;
import c.b.d.a.l;

import com.huawei.agconnect.cloud.storage.core.OnPausedListener;
import com.huawei.agconnect.cloud.storage.core.OnProgressListener;
import com.huawei.agconnect.cloud.storage.core.StorageException;
import com.huawei.agconnect.cloud.storage.util.Preconditions;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 基本 task
 */
public abstract class BaseStorageTask<TResult> extends j<TResult> {
    private static final String TAG = BaseStorageTask.class.getSimpleName();

    protected static final int NOT_STARTED = 0;

    protected static final int IN_PROGRESS = 1;

    protected static final int PAUSED = 2;

    /**
     * State codes are distinct bits. The final states FAILURE, SUCCESS and CANCELED are 4, 8 and
     * 16, so COMPLETE is 28 and a single mask test tells whether the task has finished.
     */
    protected static final int FAILURE = 4;

    protected static final int SUCCESS = 8;

    protected static final int CANCELED = 16;

    protected static final int COMPLETE = FAILURE | SUCCESS | CANCELED;

    /**
     * Holds one state code at a time, starting at NOT_STARTED (0). The completion methods replace
     * the value with set() rather than OR-ing bits in.
     */
    protected AtomicInteger currentState = new AtomicInteger(0);

    /**
     * Wrappers waiting for completion. Copy-on-write iteration works on a snapshot, so
     * removeListener can run while runContinuations is looping.
     */
    protected Set<c.b.d.a.d_2<TResult>> continuations = new CopyOnWriteArraySet<>();

    /**
     * Lets the remove methods find a listener's wrapper. Adding the same listener twice keeps only
     * the latest wrapper in this map.
     */
    protected Map<Object, c.b.d.a.d_2<TResult>> listenerMapping = new ConcurrentHashMap<>();

    protected final Object lockObject = new Object();

    protected volatile TResult finalResult;

    protected volatile Exception mException;

    /**
     * removeListener
     *
     * @param listener listener
     * @return this task
     */
    private j<TResult> removeListener(Object listener) {
        Preconditions.checkNotNull(listener);
        c.b.d.a.d_2<TResult> wrapper = listenerMapping.remove(listener);
        continuations.remove(wrapper);
        return this;
    }

    private void runContinuations() {
        // Called with lockObject held from the three completion methods. A continuation that
        // throws is logged and skipped so the rest still run; both collections are then cleared so
        // no wrapper fires twice.
        synchronized (lockObject) {
            if (continuations == null || continuations.size() <= 0) {
                return;
            }
            for (c.b.d.a.d_2<TResult> continuation : continuations) {
                try {
                    continuation.onComplete(this);
                } catch (Exception e) {
                    Log.e("AGC", "fail to execute continuation callback.");
                }
            }
            continuations.clear();
            listenerMapping.clear();
        }
    }

    /**
     * Same pattern for every listener kind in this class: the activity variant uses l.c() as the
     * executor and also passes the wrapper to ActivityListenerBinder.bind, the plain variant
     * delegates with l.c(), and the executor variant only wraps, maps and registers.
     */
    @Override
    public j<TResult> addOnCanceledListener(Activity activity, c.b.d.a.e_2 listener) {
        CanceledListenerWrapper<TResult> wrapper = new CanceledListenerWrapper(l.c(), listener);
        ActivityListenerBinder.bind(activity, wrapper);
        listenerMapping.put(listener, wrapper);
        return continueWithTask(wrapper);
    }

    @Override
    public j<TResult> addOnCanceledListener(c.b.d.a.e_2 listener) {
        return addOnCanceledListener(l.c(), listener);
    }

    @Override
    public j<TResult> addOnCanceledListener(Executor executor, c.b.d.a.e_2 listener) {
        CanceledListenerWrapper<TResult> wrapper = new CanceledListenerWrapper(executor, listener);
        listenerMapping.put(listener, wrapper);
        return continueWithTask(wrapper);
    }

    @Override
    public j<TResult> addOnCompleteListener(Activity activity, c.b.d.a.f_2<TResult> listener) {
        CompleteListenerWrapper wrapper = new CompleteListenerWrapper(l.c(), listener);
        ActivityListenerBinder.bind(activity, wrapper);
        listenerMapping.put(listener, wrapper);
        return continueWithTask(wrapper);
    }

    @Override
    public j<TResult> addOnCompleteListener(c.b.d.a.f_2<TResult> listener) {
        return addOnCompleteListener(l.c(), listener);
    }

    @Override
    public j<TResult> addOnCompleteListener(Executor executor, c.b.d.a.f_2<TResult> listener) {
        CompleteListenerWrapper wrapper = new CompleteListenerWrapper(executor, listener);
        listenerMapping.put(listener, wrapper);
        return continueWithTask(wrapper);
    }

    @Override
    public j<TResult> addOnFailureListener(Activity activity, c.b.d.a.g listener) {
        FailureListenerWrapper<TResult> wrapper = new FailureListenerWrapper(l.c(), listener);
        ActivityListenerBinder.bind(activity, wrapper);
        listenerMapping.put(listener, wrapper);
        return continueWithTask(wrapper);
    }

    @Override
    public j<TResult> addOnFailureListener(c.b.d.a.g listener) {
        return addOnFailureListener(l.c(), listener);
    }

    @Override
    public j<TResult> addOnFailureListener(Executor executor, c.b.d.a.g listener) {
        FailureListenerWrapper<TResult> wrapper = new FailureListenerWrapper(executor, listener);
        listenerMapping.put(listener, wrapper);
        return continueWithTask(wrapper);
    }

    protected j<TResult> addOnPausedListener(Activity activity, OnPausedListener<TResult> listener) {
        PausedListenerWrapper<TResult> wrapper = new PausedListenerWrapper<>(l.c(), listener);
        ActivityListenerBinder.bind(activity, wrapper);
        listenerMapping.put(listener, wrapper);
        return continueWithTask(wrapper);
    }

    protected j<TResult> addOnPausedListener(OnPausedListener<TResult> listener) {
        return addOnPausedListener(l.c(), listener);
    }

    protected j<TResult> addOnPausedListener(Executor executor, OnPausedListener<TResult> listener) {
        PausedListenerWrapper<TResult> wrapper = new PausedListenerWrapper<>(executor, listener);
        listenerMapping.put(listener, wrapper);
        return continueWithTask(wrapper);
    }

    /**
     * Unlike the other adders, the progress adders pass their arguments through
     * Preconditions.checkNotNull before anything is wrapped or registered.
     */
    protected j<TResult> addOnProgressListener(Activity activity, OnProgressListener<TResult> listener) {
        Preconditions.checkNotNull(listener);
        Preconditions.checkNotNull(activity);
        ProgressListenerWrapper<TResult> wrapper = new ProgressListenerWrapper<>(l.c(), listener);
        ActivityListenerBinder.bind(activity, wrapper);
        listenerMapping.put(listener, wrapper);
        return continueWithTask(wrapper);
    }

    protected j<TResult> addOnProgressListener(OnProgressListener<TResult> listener) {
        Preconditions.checkNotNull(listener);
        return addOnProgressListener(l.c(), listener);
    }

    protected j<TResult> addOnProgressListener(Executor executor, OnProgressListener<TResult> listener) {
        Preconditions.checkNotNull(listener);
        Preconditions.checkNotNull(executor);
        ProgressListenerWrapper<TResult> wrapper = new ProgressListenerWrapper<>(executor, listener);
        listenerMapping.put(listener, wrapper);
        return continueWithTask(wrapper);
    }

    @Override
    public j<TResult> addOnSuccessListener(Activity activity, c.b.d.a.h<TResult> listener) {
        SuccessListenerWrapper<TResult> wrapper = new SuccessListenerWrapper<>(l.c(), listener);
        ActivityListenerBinder.bind(activity, wrapper);
        listenerMapping.put(listener, wrapper);
        return continueWithTask(wrapper);
    }

    @Override
    public j<TResult> addOnSuccessListener(c.b.d.a.h<TResult> listener) {
        return addOnSuccessListener(l.c(), listener);
    }

    @Override
    public j<TResult> addOnSuccessListener(Executor executor, c.b.d.a.h<TResult> listener) {
        SuccessListenerWrapper<TResult> wrapper = new SuccessListenerWrapper<>(executor, listener);
        listenerMapping.put(listener, wrapper);
        return continueWithTask(wrapper);
    }

    /**
     * Returns false once the task has finished, so a task in SUCCESS, FAILURE or CANCELED keeps
     * its state. Otherwise it marks CANCELED, wakes threads waiting on lockObject and fires the
     * pending continuations.
     */
    protected boolean cancel() {
        synchronized (lockObject) {
            if (isComplete()) {
                return false;
            }
            currentState.set(CANCELED);
            lockObject.notifyAll();
            runContinuations();
            return true;
        }
    }

    /**
     * Completion is checked and the continuation stored under one lock. The continuation therefore
     * either lands in the set before a completion method runs it, or sees the finished state and
     * is called directly on the current thread, outside the lock.
     */
    protected j<TResult> continueWithTask(c.b.d.a.d_2<TResult> continuation) {
        boolean isComplete;
        synchronized (lockObject) {
            isComplete = this.isComplete();
            if (!isComplete) {
                continuations.add(continuation);
            }
        }
        if (isComplete) {
            continuation.onComplete(this);
        }
        return this;
    }

    @Override
    public Exception getException() {
        return mException;
    }

    /**
     * Three outcomes. An exception of the given class is rethrown unchecked; for example, a
     * StorageException is rethrown when StorageException.class is passed. Any other exception is
     * logged and null is returned. With no exception, finalResult is returned, which stays null
     * until setResult runs.
     */
    @Override
    public final <E extends Throwable> TResult getResultThrowException(Class<E> throwableClazz) {
        if (throwableClazz != null && throwableClazz.isInstance(mException)) {
            // throwUnchecked always throws. The throw keyword here only makes this branch end in a
            // throw for Java's reachability rules.
            throw BaseStorageTask.<RuntimeException>throwUnchecked(throwableClazz.cast(mException));
        } else if (mException != null) {
            String error = "called getResultThrowException() failed, an error occurs: ";
            Log.e(TAG, error, mException);
            return null;
        } else {
            return finalResult;
        }
    }

    @Override
    public boolean isCanceled() {
        return (currentState.get() & CANCELED) == CANCELED;
    }

    @Override
    public boolean isComplete() {
        // Uses the same mask as COMPLETE. State 8 gives 8 & 28 = 8, which is nonzero, while
        // IN_PROGRESS (1) or PAUSED (2) gives 0.
        return (currentState.get() & (FAILURE | SUCCESS | CANCELED)) != 0;
    }

    public abstract boolean isInProgress();

    public abstract boolean isPaused();

    @Override
    public boolean isSuccessful() {
        return (currentState.get() & SUCCESS) == SUCCESS;
    }

    public abstract boolean pause();

    protected j<TResult> removeOnCanceledListener(c.b.d.a.e_2 listener) {
        return removeListener(listener);
    }

    protected j<TResult> removeOnCompleteListener(c.b.d.a.f_2<TResult> listener) {
        return removeListener(listener);
    }

    protected j<TResult> removeOnFailureListener(c.b.d.a.g listener) {
        return removeListener(listener);
    }

    protected j<TResult> removeOnPausedListener(OnPausedListener<TResult> listener) {
        return removeListener(listener);
    }

    protected j<TResult> removeOnProgressListener(OnProgressListener<TResult> listener) {
        return removeListener(listener);
    }

    protected j<TResult> removeOnSuccessListener(c.b.d.a.h<TResult> listener) {
        return removeListener(listener);
    }

    public abstract boolean resume();

    /**
     * Ignored once the task is complete. A StorageException with error code 11010 puts the task in
     * CANCELED rather than FAILURE, but the exception is still stored. Failure wrappers therefore
     * see it, and FailureListenerWrapper skips its listener for such canceled tasks.
     */
    public final void setException(Exception exception) {
        synchronized (lockObject) {
            if (isComplete()) {
                return;
            }
            if (exception != null) {
                if (exception instanceof StorageException) {
                    currentState.set(((StorageException) exception).getErrorCode() == 11010
                            ? CANCELED
                            : FAILURE);
                } else {
                    currentState.set(FAILURE);
                }
            }
            mException = exception;
            lockObject.notifyAll();
            runContinuations();
        }
    }

    /**
     * First completion wins: a later setResult, setException or cancel returns without touching
     * the state or the result.
     */
    public final void setResult(TResult result) {
        synchronized (lockObject) {
            if (isComplete()) {
                return;
            }
            currentState.set(SUCCESS);
            finalResult = result;
            lockObject.notifyAll();
            runContinuations();
        }
    }

    /**
     * Rethrows the given throwable without requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
