/*
 * Base for runnables that carry out one storage request. initInstance fills in the reference,
 * connection factory, task source, retry count and a request-config builder, and run() hands
 * control to the subclass's scheduleRun(). initInstance has to be called before the runnable runs,
 * because these fields stay null until then.
 */
package com.huawei.agconnect.cloud.storage.task;

import android.content.Context;

import c.b.d.a.k;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.storage.core.StorageReference;
import com.huawei.agconnect.cloud.storage.core.net.HttpConnection;
import com.huawei.agconnect.cloud.storage.core.net.RequestConfig;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;

/**
 * requestRunnable
 */
public abstract class StorageRequestRunnable<TResult> implements Runnable {
    protected StorageReference reference;

    protected int retryTimes;

    protected HttpURLConnectionFactory factory;

    protected k<TResult> taskSource;

    protected RequestConfig.Builder requestBuilder;

    public abstract void scheduleRun();

    /**
     * 断开连接
     *
     * @param client HttpConnection
     */
    public void disConnectClient(HttpConnection client) {
        // Accepts null, so it can be called even when no connection was created.
        if (client != null) {
            client.disconnect();
        }
    }

    /**
     * Fails with IllegalArgumentException before any field is set when the AGConnect instance has
     * no context. The timeouts and retry count come from the reference's storage settings, with
     * the timeouts cast to int for the builder.
     */
    protected void initInstance(StorageReference reference, HttpURLConnectionFactory factory,
                                k<TResult> taskSource) {
        Context context = AGConnectInstance.getInstance().getContext();
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        this.reference = reference;
        this.factory = factory;
        this.taskSource = taskSource;
        RequestConfig.Builder builder = new RequestConfig.Builder(context)
                .setRequestTimeout((int) reference.getStorage().getMaxRequestTimeout())
                .setDownloadTimeout((int) reference.getStorage().getMaxDownloadTimeout());
        builder.taskRequest = true;
        this.requestBuilder = builder;
        this.retryTimes = reference.getStorage().getRetryTimes();
    }

    @Override
    public void run() {
        scheduleRun();
    }
}
