/*
 * Adapts a failure listener to a task continuation that fires whenever the task holds an
 * exception. The listener call is posted to the wrapper's executor and guarded by the wrapper's
 * lock, so cancel() can suppress a call that has not yet run.
 */
package com.huawei.agconnect.cloud.storage.task;

import c.b.d.a.j;

import com.huawei.agconnect.cloud.storage.core.AgcActiveTaskManager;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import java.util.concurrent.Executor;

/**
 * Continuation that notifies a failure listener when the task has an exception.
 */
public final class FailureListenerWrapper<T> implements c.b.d.a.d_2<T> {
    private final Object lock = new Object();

    private c.b.d.a.g listener;

    private Executor executor;

    FailureListenerWrapper(Executor executor, c.b.d.a.g listener) {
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
        if (task.getException() != null) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    synchronized (lock) {
                        if (listener != null) {
                            // For storage tasks, a stored exception does not always mean failure.
                            // setException marks a task CANCELED for StorageException code 11010;
                            // such tasks skip the listener here but are still unregistered from
                            // AgcActiveTaskManager.
                            if (task instanceof BaseStorageTask) {
                                StorageTask storageTask = (StorageTask) task;
                                if (!storageTask.isCanceled() && task.getException() != null) {
                                    listener.onFailure(task.getException());
                                }
                                AgcActiveTaskManager.getInstance().unRegister(storageTask);
                            } else {
                                listener.onFailure(task.getException());
                            }
                        }
                    }
                }
            });
        }
    }
}
