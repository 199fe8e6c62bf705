/*
 * Adapts an OnPausedListener to a task continuation. When notified while a StorageTask reports
 * isPaused(), it posts a call to its executor that passes the task's getTimePointState() value to
 * the listener. cancel() clears the listener, and a posted call that then finds it null does
 * nothing.
 */
package com.huawei.agconnect.cloud.storage.task;

import c.b.d.a.j;

import com.huawei.agconnect.cloud.storage.core.OnPausedListener;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import java.util.concurrent.Executor;

/**
 * Continuation that notifies a paused listener when the task is paused.
 */
public final class PausedListenerWrapper<T> implements c.b.d.a.d_2<T> {
    private final Object lock = new Object();

    private OnPausedListener<T> listener;

    Executor executor;

    PausedListenerWrapper(Executor executor, OnPausedListener<T> listener) {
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
        // Non-storage tasks and tasks that are not paused are ignored. No task is unregistered
        // here, unlike in the wrappers tied to final states.
        if ((task instanceof StorageTask) && ((StorageTask) task).isPaused()) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        listener.onPaused(((StorageTask) task).getTimePointState());
                    }
                }
            });
        }
    }
}
