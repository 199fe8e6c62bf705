/*
 * Sends a metadata update for the referenced object and completes taskSource with the FileMetadata
 * parsed from the reply. scheduleRun() loops over attempts: a successful status ends the loop
 * whether or not the body parses, while a failed status is retried until retryTimes runs out. The
 * connection is released after every attempt.
 */
package com.huawei.agconnect.cloud.storage.core;

import android.util.Log;

import c.b.d.a.k;

import com.huawei.agconnect.cloud.storage.internal.common.text.StringUtils;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.core.net.UpdateMetadataRequest;
import com.huawei.agconnect.cloud.storage.core.net.RequestConfig;
import com.huawei.agconnect.cloud.storage.core.net.HttpConnection;
import com.huawei.agconnect.cloud.storage.task.StorageRequestRunnable;

import org.json.JSONException;

public class UpdateFileMetadataTask extends StorageRequestRunnable<FileMetadata> {
    private static final String TAG = "UpdateFileMetadataTask";

    private RequestConfig builder;

    private FileMetadata metadata;

    /**
     * Metadata sent in the request; metadata holds the parsed reply.
     */
    private FileMetadata srcMetadata;

    private String requestId;

    public UpdateFileMetadataTask(StorageReference reference, HttpURLConnectionFactory factory, FileMetadata metadata,
        k<FileMetadata> source) {
        initInstance(reference, factory, source);
        // The URI is fixed at construction, so every retry targets the same object.
        builder = requestBuilder.setUri(reference.getStorageUri()).build();
        srcMetadata = metadata;
    }

    @Override
    public void scheduleRun() {
        while (true) {
            HttpConnection httpConnection = null;
            try {
                httpConnection = new UpdateMetadataRequest(factory, builder, srcMetadata);
                httpConnection.call();
                requestId = httpConnection.getTraceId();
                // Every success path returns; an empty or unparsable body is passed to taskSource
                // with no retry, since the request itself succeeded.
                if (httpConnection.isSuccess()) {
                    httpConnection.receiveResponse();
                    if (StringUtils.isEmpty(httpConnection.getResponseText())) {
                        Log.e(TAG, "empty response.");
                        this.taskSource.c(StorageException.fromErrorAndRequestId(11013, requestId));
                        return;
                    }
                    try {
                        this.metadata = new FileMetadata.Builder(reference, httpConnection.getResponseText()).build();
                        if (this.taskSource != null) {
                            httpConnection.completeTask(this.taskSource, metadata);
                        }
                        return;
                    } catch (JSONException e) {
                        // 转码失败
                        Log.e(TAG, "failed to parse text");
                        this.taskSource.c(StorageException.fromException(e));
                        return;
                    }
                }
                // 请求失败，需要重试
                Log.e(TAG, "request failed. code:" + httpConnection.getErrorCode());
                // Only the last failed attempt reports its exception to the task source.
                if (retryTimes <= 1) {
                    this.taskSource.c(StorageException.fromHttpCodeAndRequestId(httpConnection.getStatusCode(), httpConnection.getErrorCode(), requestId));
                }
            } finally {
                // Also runs on each return inside the try, so the connection is released even
                // after a successful completion.
                disConnectClient(httpConnection);
            }
            // Example: retryTimes 3 gives three attempts; only the third failure, seen while
            // retryTimes is 1, passes its StorageException to taskSource, and the loop then exits
            // at 0.
            retryTimes--;
            if (retryTimes <= 0) {
                return;
            }
        }
    }
}
