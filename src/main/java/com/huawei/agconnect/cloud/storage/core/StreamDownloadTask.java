/*
 * Downloads an object as a byte stream and resumes from the current offset after failures. run()
 * sends a ranged DownloadRequest, and writeToStream wraps the response in a StreamProgressWrapper
 * that feeds each chunk back through recordDownloadedBytes, which advances offset and limits how
 * often progress is fired. With a StreamHandler, the handler reads the stream inside the task, and
 * run() retries from offset until fileSize or maxDownloadSize is reached. Without a handler, the
 * task succeeds as soon as the stream opens, and the caller reads it through
 * StreamDownloadResult.getStream.
 */
package com.huawei.agconnect.cloud.storage.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.storage.internal.common.check.Preconditions;
import com.huawei.agconnect.cloud.storage.internal.common.executor.TaskScheduler;
import com.huawei.agconnect.cloud.storage.core.net.DownloadRequest;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.core.net.RequestConfig;
import com.huawei.agconnect.cloud.storage.core.net.HttpConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * StreamDownloadTask enable reading bytes from a stream.
 */
public class StreamDownloadTask extends StorageTask<StreamDownloadTask.StreamDownloadResult> {
    private static final String TAG = "StreamDownloadTask";
    private StorageReference reference;

    private HttpURLConnectionFactory factory;

    /**
     * ETag of the last opened response; a different ETag on a later open means the object changed
     * between attempts.
     */
    private String mETagCheck = null;

    /**
     * Absolute byte position in the object: it starts at the requested start and grows with every
     * byte read, so each retry requests from here and progress snapshots report it.
     */
    private long offset;

    /**
     * Time of the last progress event, used to fire setInProgress about once per 100 ms.
     */
    private long time;

    /**
     * Set when no handler was present: the connection must stay open for the caller, and run()
     * stops after one attempt.
     */
    private boolean withoutStreamHandler = false;

    private int retryTimes;

    private String token;

    private StreamHandler streamHandler;

    /**
     * -1 until the first response supplies its content length; later responses never overwrite it.
     */
    private long fileSize;

    private RequestConfig builder;

    private InputStream inputStream;

    /**
     * Only values above 0 make run() use the size-bounded request; the token constructor always
     * leaves it at 0.
     */
    private long maxDownloadSize;

    /**
     * Trace id of the most recent request, attached to the exceptions this task sets.
     */
    private String requestId;

    StreamDownloadTask(StorageReference storageReference, HttpURLConnectionFactory httpURLConnectionFactory,
        Long start, long dataSize) {
        Context context = AGConnectInstance.getInstance().getContext();
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        this.reference = storageReference;
        this.factory = httpURLConnectionFactory;
        this.fileSize = -1;
        // A null or negative start becomes 0.
        this.offset = (start != null && start >= 0) ? start : 0;
        this.token = null;
        RequestConfig.Builder configBuilder =
            new RequestConfig.Builder(context).setRequestTimeout((int) storageReference.getStorage().getMaxRequestTimeout())
                .setDownloadTimeout((int) storageReference.getStorage().getMaxDownloadTimeout());
        configBuilder.isStreamDownload = true;
        builder = configBuilder.setUri(storageReference.getStorageUri()).build();

        this.retryTimes = storageReference.getStorage().getRetryTimes();
        this.maxDownloadSize = dataSize;
    }

    /**
     * Token variant with the same setup; because maxDownloadSize is 0, run() always uses the token
     * request here.
     */
    StreamDownloadTask(StorageReference storageReference, HttpURLConnectionFactory httpURLConnectionFactory, Long start,
        String token) {
        Context context = AGConnectInstance.getInstance().getContext();
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        this.reference = storageReference;
        this.factory = httpURLConnectionFactory;
        this.fileSize = -1;
        this.offset = (start != null && start >= 0) ? start : 0;
        this.token = token;
        RequestConfig.Builder configBuilder =
            new RequestConfig.Builder(context).setRequestTimeout((int) storageReference.getStorage().getMaxRequestTimeout())
                .setDownloadTimeout((int) storageReference.getStorage().getMaxDownloadTimeout());
        configBuilder.isStreamDownload = true;
        builder = configBuilder.setUri(storageReference.getStorageUri()).build();

        this.retryTimes = storageReference.getStorage().getRetryTimes();
        this.maxDownloadSize = 0L;
    }

    @Override
    StorageReference getStorage() {
        return this.reference;
    }

    /**
     * The wrapper calls this on each open or reopen. Example: the first open sees ETag A and
     * stores it; a reopen that sees B sets a 409 StorageException and throws, so bytes from two
     * versions are never joined. An empty ETag skips the check but still replaces the stored
     * value.
     */
    private InputStream constructDownloadStream(HttpConnection client) throws IOException {
        String newETag = client.getHeaderValueByKey("ETag");
        if (!TextUtils.isEmpty(newETag) && mETagCheck != null && !mETagCheck.equals(newETag)) {
            Log.e(TAG, "The file on the server been changed.");
            setException(StorageException.fromHttpCodeAndRequestId(409, 0, requestId));
            throw new IOException("The file on the server been changed.");
        }

        mETagCheck = newETag;

        // Because the size is fixed once, run() compares offset against the length from the first
        // response.
        if (fileSize == -1) {
            fileSize = client.getContentLength();
        }
        return client.getStream();
    }

    /**
     * 将数据写入到输出流
     *
     * @param client Http连接对象
     */
    private void writeToStream(final HttpConnection client) {
        // The callable delays opening the connection stream until ensureStream needs it, and it
        // lets the wrapper reopen the stream after a read error.
        StreamProgressWrapper wrapper = new StreamProgressWrapper(new Callable<InputStream>() {
            @Override
            public InputStream call() throws IOException {
                return constructDownloadStream(client);
            }
        }, this);
        inputStream = new BufferedInputStream(wrapper);
        time = System.currentTimeMillis();
        try {
            // Opening the stream here means connection or ETag failures become the task exception
            // before any handler sees the stream.
            wrapper.ensureStream();
            // Without a handler, the buffered stream is left for the caller, and
            // withoutStreamHandler keeps run() from disconnecting or retrying.
            if (streamHandler == null) {
                withoutStreamHandler = true;
                setInSucceed();
                return;
            }
            withoutStreamHandler = false;
        } catch (IOException e) {
            Log.e(TAG, "Initial opening of Stream failed", e);
            setException(e);
            return;
        }
        try {
            // The handler reads on the task thread; whatever it throws becomes the task exception,
            // and run() then decides whether to retry from offset.
            streamHandler.readStream(timePointState(), inputStream);
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred calling readStream.", e);
            setException(e);
        }
    }

    /**
     * InputStream that counts bytes into the task and, after a read error, reopens the source, but
     * only if bytes arrived since the previous error.
     */
    static class StreamProgressWrapper extends InputStream {
        private IOException mException;

        private InputStream mWrappedStream;

        private StreamDownloadTask mTask;

        private long mDownloadedBytes;

        /**
         * Value of mDownloadedBytes at the last error that was retried; it starts at 0.
         */
        private long mLastExceptionPosition;

        private boolean mStreamClosed;

        private Callable<InputStream> mInputStreamCallable;

        StreamProgressWrapper(Callable<InputStream> streamCallable, StreamDownloadTask task) {
            mTask = task;
            mInputStreamCallable = streamCallable;
        }

        private void checkCancel() throws CancelException {
            // 16 is the canceled state
            if (mTask != null && mTask.getCurrentState() == 16) {
                throw new CancelException();
            }
        }

        /**
         * Returns false when the pending error should be rethrown. Example: an error after 500
         * bytes, with the last position at 0, reopens the stream and records 500; a second error
         * still at 500 returns false. An error before the first byte matches the initial 0 and
         * aborts at once.
         */
        private boolean ensureStream() throws IOException {
            checkCancel();

            if (mException != null) {
                try {
                    if (mWrappedStream != null) {
                        mWrappedStream.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "an I/O error occurs when close stream.");
                }
                mWrappedStream = null;

                if (mLastExceptionPosition == mDownloadedBytes) {
                    Log.i(TAG, "exception during stream operation. Aborting.", mException);
                    return false;
                }

                Log.i(TAG, "exception during stream operation. Retrying at " + mDownloadedBytes, mException);

                mLastExceptionPosition = mDownloadedBytes;
                mException = null;
            }

            if (mStreamClosed) {
                throw new IOException("Can't perform operation on closed stream");
            }

            if (mWrappedStream == null) {
                // Callable failures, including an ETag mismatch, are rewrapped as an IOException
                // that keeps only the message.
                try {
                    mWrappedStream = mInputStreamCallable.call();
                } catch (Exception e) {
                    throw new IOException(e.getMessage());
                }
            }

            return true;
        }

        private void recordDownloadedBytes(long bytesDownloadedThisTime) {
            if (mTask != null) {
                mTask.recordDownloadedBytes(bytesDownloadedThisTime);
            }

            mDownloadedBytes += bytesDownloadedThisTime;
        }

        /**
         * Closing a canceled download still marks the stream closed, but then throws
         * CancelException.
         */
        @Override
        public void close() throws IOException {
            if (mWrappedStream != null) {
                mWrappedStream.close();
            }
            mStreamClosed = true;
            checkCancel();
        }

        @Override
        public int read() throws IOException {
            int result;
            while (ensureStream()) {
                try {
                    result = mWrappedStream.read();
                    if (result != -1) {
                        recordDownloadedBytes(1);
                    }
                    return result;
                } catch (IOException e) {
                    mException = e;
                }
            }

            // Reached only when ensureStream declined to retry, so mException holds the error that
            // stopped progress.
            throw mException;
        }

        @Override
        public int read(byte[] buffer, int offset, int len) throws IOException {
            int bytesRead = 0;
            while (ensureStream()) {
                if (len > 0) {
                    try {
                        int bytes = mWrappedStream.read(buffer, offset, len);
                        if (bytes == -1) {
                            if (bytesRead == 0) {
                                return -1;
                            } else {
                                return bytesRead;
                            }
                        }
                        offset += bytes;
                        bytesRead += bytes;
                        len -= bytes;

                        recordDownloadedBytes(bytes);

                        // Cancellation is checked after every chunk, so filling stops soon after a
                        // cancel.
                        if (mTask != null && mTask.isCanceled()) {
                            break;
                        }
                    } catch (IOException e) {
                        mException = e;
                        continue;
                    }
                }

                // A request with len 0 returns 0 once the stream is open.
                if (len == 0) {
                    return bytesRead;
                }
            }

            throw mException;
        }
    }

    @Override
    void schedule() {
        TaskScheduler.init();
        TaskScheduler.execute(getRunnable());
    }

    @Override
    void run() {
        while (true) {
            HttpConnection client = null;
            try {
                // Both requests start at offset, so a retry resumes where the last attempt
                // stopped.
                if (this.maxDownloadSize > 0) {
                    client = new DownloadRequest(this.factory, this.builder, this.offset, this.maxDownloadSize);
                } else {
                    client = new DownloadRequest(this.factory, this.builder, this.offset, this.token);
                }

                client.call();
                requestId = client.getTraceId();
                if (!client.isSuccess()) {
                    Log.e(TAG, "request failed. code:" + client.getErrorCode());
                    setException(StorageException.fromHttpCodeAndRequestId(client.getStatusCode(), client.getErrorCode(), requestId));
                } else {
                    writeToStream(client);
                    // A cancel returns without using up a retry and without marking success.
                    if (isCanceled()) {
                        Log.i(TAG, "download task run isCanceled");
                        return;
                    }
                }
            } catch (IOException e) {
                // 输出流发生异常
                Log.e(TAG, "failed to output stream");
                setException(e);
            } finally {
                // In handler-less mode the caller still reads from this connection, so it is left
                // open.
                if (!withoutStreamHandler && client != null) {
                    client.disconnect();
                }
            }
            // Handler-less mode never retries; success or the exception is already set.
            if (withoutStreamHandler) {
                return;
            }
            // 根据maxDownloadSize参数和返回内容来确认是否下载完成
            if ((fileSize == -1 && getException() != null)
                || (offset < fileSize && !(maxDownloadSize > 0 && offset == maxDownloadSize && getException() == null))) {
                // Reached when the size is unknown after an error, or when offset is short of
                // fileSize, unless a bounded download reached exactly maxDownloadSize with no
                // error. Example: fileSize 1000 and offset 600 after a dropped connection retries
                // from 600; maxDownloadSize 600 at offset 600 succeeds.
                retryTimes--;
                // Returns without marking success and leaves whatever exception the last attempt
                // set.
                if (retryTimes <= 0) {
                    return;
                }
            } else {
                setInSucceed();
                return;
            }
        }
    }

    /**
     * Example: after progress fires at t=0, chunks at t=40 and t=90 are silent, a chunk at t=120
     * fires, and the chunk that reaches fileSize fires regardless of timing.
     */
    void recordDownloadedBytes(long bytesDownloadedThisTime) {
        offset += bytesDownloadedThisTime;
        if (System.currentTimeMillis() - time >= 100 || offset == fileSize) {
            time = System.currentTimeMillis();
            setInProgress();
        }
    }

    // 不支持pause操作
    @Override
    public boolean pause() {
        throw new UnsupportedOperationException("this operation is not supported on StreamDownloadTask.");
    }

    // 不支持resume操作
    @Override
    public boolean resume() {
        throw new UnsupportedOperationException("this operation is not supported on StreamDownloadTask.");
    }

    /**
     * Must be set before writeToStream runs, otherwise the handler-less path is taken.
     */
    StreamDownloadTask setStreamHandler(StreamHandler handler) {
        Preconditions.checkNotNull(handler, "StreamHandler must not null!");
        this.streamHandler = handler;
        return this;
    }

    @Override
    StreamDownloadResult timePointStateImpl() {
        // Bytes transferred is the absolute offset, so it includes the initial start position.
        return new StreamDownloadResult(getException(), offset);
    }

    long getTotalBytes() {
        return this.fileSize;
    }

    @Override
    protected void onCanceled() {
        setException(StorageException.fromErrorAndRequestId(11010, requestId));
    }

    @Override
    protected void onProgress() {
    }

    public class StreamDownloadResult extends TimePointStateBase {
        private final long bytesDownloaded;

        StreamDownloadResult(Exception exception, long bytesDownloaded) {
            super(exception);
            this.bytesDownloaded = bytesDownloaded;
        }

        public long getBytesTransferred() {
            return this.bytesDownloaded;
        }

        public long getTotalByteCount() {
            // -1 until the first response has been opened.
            return getTotalBytes();
        }

        public InputStream getStream() {
            // The same buffered stream that the handler receives; null until writeToStream runs,
            // and replaced on every retry.
            return StreamDownloadTask.this.inputStream;
        }
    }

    /**
     * An interface for handling data chunks downloaded into an InputStream.
     */
    public interface StreamHandler {
        /**
         * Called when a stream is available for reading.
         *
         * @param state The current state of the task, providing access to metrics such as
         *     bytesTransferred
         * @param stream The stream returned from the network request.
         * @throws IOException
         */
        void readStream(StreamDownloadResult state, InputStream stream) throws IOException;
    }
}
