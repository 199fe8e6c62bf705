/*
 * Adapts a complete listener to a task continuation that fires for any finished task, whether it
 * succeeded, failed or was canceled. The call is posted to the wrapper's executor and, under the
 * wrapper's lock, skipped if cancel() has cleared the listener. A BaseStorageTask is unregistered
 * from AgcActiveTaskManager before the listener receives it.
 */
package com.huawei.agconnect.cloud.storage.task;

import c.b.d.a.j;

import com.huawei.agconnect.cloud.storage.core.AgcActiveTaskManager;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import java.util.concurrent.Executor;

/**
 * Continuation that notifies a complete listener when the task completes.
 */
public final class CompleteListenerWrapper<T> implements c.b.d.a.d_2<T> {
    private final Object lock = new Object();

    private c.b.d.a.f_2<T> listener;

    Executor executor;

    CompleteListenerWrapper(Executor executor, c.b.d.a.f_2<T> listener) {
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
        // Keeps a notification on an unfinished task from posting anything.
        if (task.isComplete()) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    synchronized (lock) {
                        if (listener != null) {
                            if (task instanceof BaseStorageTask) {
                                AgcActiveTaskManager.getInstance().unRegister(((StorageTask) task));
                            }

                            listener.onComplete(task);
                        }
                    }
                }
            });
        }
    }
}
