/*
 * Adapts a canceled listener to a task continuation. When notified of a canceled task, it posts a
 * call to its executor that first unregisters a BaseStorageTask from AgcActiveTaskManager and then
 * calls the listener. cancel() clears the listener under the same lock, so a queued call that runs
 * afterwards does nothing.
 */
package com.huawei.agconnect.cloud.storage.task;

import c.b.d.a.j;

import com.huawei.agconnect.cloud.storage.core.AgcActiveTaskManager;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import java.util.concurrent.Executor;

/**
 * Continuation that notifies a canceled listener when the task is canceled.
 */
public final class CanceledListenerWrapper<T> implements c.b.d.a.d_2<T> {
    private final Object lock = new Object();

    private c.b.d.a.e_2 listener;

    private Executor executor;

    CanceledListenerWrapper(Executor executor, c.b.d.a.e_2 listener) {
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
        // Tasks in any other state are ignored, so this wrapper posts nothing when the task
        // succeeds or fails.
        if (task.isCanceled()) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    synchronized (lock) {
                        if (listener != null) {
                            if (task instanceof BaseStorageTask) {
                                AgcActiveTaskManager.getInstance().unRegister(((StorageTask) task));
                            }

                            listener.a();
                        }
                    }
                }
            });
        }
    }
}
