/*
 * Adapts a success listener to a task continuation that fires only for tasks whose isSuccessful()
 * is true. The listener receives task.getResult() on the wrapper's executor, under the wrapper's
 * lock so that cancel() can suppress the call. A BaseStorageTask is unregistered from
 * AgcActiveTaskManager first.
 */
package com.huawei.agconnect.cloud.storage.task;

import c.b.d.a.j;

import com.huawei.agconnect.cloud.storage.core.AgcActiveTaskManager;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import java.util.concurrent.Executor;

/**
 * Continuation that notifies a success listener when the task succeeds.
 */
public final class SuccessListenerWrapper<T> implements c.b.d.a.d_2<T> {
    private final Object lock = new Object();

    private c.b.d.a.h<T> listener;

    private Executor executor;

    SuccessListenerWrapper(Executor executor, c.b.d.a.h<T> listener) {
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public final void cancel() {
        synchronized (lock) {
            listener = null;
        }
    }

    @Override
    public final void onComplete(final j<T> task) {
        if (task.isSuccessful()) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    synchronized (lock) {
                        if (listener != null) {
                            if (task instanceof BaseStorageTask) {
                                AgcActiveTaskManager.getInstance().unRegister(((StorageTask) task));
                            }

                            // For a BaseStorageTask, setResult stores finalResult before it runs
                            // continuations, so the result is already set by the time this call
                            // was posted.
                            listener.onSuccess(task.getResult());
                        }
                    }
                }
            });
        }
    }
}
