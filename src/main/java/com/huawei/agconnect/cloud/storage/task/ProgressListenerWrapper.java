/*
 * Adapts an OnProgressListener to a task continuation. When notified while a BaseStorageTask
 * reports isInProgress(), it posts a call to its executor that passes the task's
 * getTimePointState() value to the listener. cancel() clears the listener, and posted calls that
 * then find it null do nothing.
 */
package com.huawei.agconnect.cloud.storage.task;

import c.b.d.a.j;

import com.huawei.agconnect.cloud.storage.core.OnProgressListener;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import java.util.concurrent.Executor;

/**
 * Continuation that notifies a progress listener while the task is in progress.
 */
public final class ProgressListenerWrapper<T> implements c.b.d.a.d_2<T> {
    private final Object lock = new Object();

    Executor executor;

    private OnProgressListener<T> listener;

    ProgressListenerWrapper(Executor executor, OnProgressListener<T> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void cancel() {
        synchronized (lock) {
            this.listener = null;
        }
    }

    @Override
    public final void onComplete(final j<T> task) {
        // Only BaseStorageTask instances that are in progress pass this check. No task is
        // unregistered here, since being in progress does not end the task.
        if ((task instanceof BaseStorageTask) && ((StorageTask) task).isInProgress()) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        listener.onProgress(((StorageTask) task).getTimePointState());
                    }
                }
            });
        }
    }
}
