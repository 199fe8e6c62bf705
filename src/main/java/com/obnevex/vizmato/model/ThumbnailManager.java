/*
 * Serves thumbnails for local videos, photos, drawable resources and remote images from an
 * in-memory LRU cache and loads misses in the background. Each getter returns the cached bitmap or
 * null; on a miss it pushes a request onto a stack and calls processQueue, which sends up to
 * eleven of the newest requests as async tasks to a fixed thread pool. Results come back through
 * onThumbnailReceived or onBitmapReady, which cache the bitmap, notify the listener and pump the
 * stack again. release and clearAll null the cache and stop the pool, so no getter may be called
 * afterwards.
 */
package com.obnevex.vizmato.model;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.adapters.BitmapCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThumbnailManager implements ThumbnailLoadTask.ThumbnailListener, BitmapCallback {
    /**
     * Last-in-first-out store of requests not yet dispatched, so the most recently requested
     * thumbnails are sent first.
     */
    private Stack<ThumbnailRequest> requestStack = new Stack<>();
    private LruCache<String, Bitmap> cache = null;
    private ThumbnailLoadTask.ThumbnailListener listener;
    private boolean highQuality = false;
    /**
     * Callbacks treat a null pendingKeys as the sign that release has run; failedKeys records keys
     * whose load gave no bitmap, so getters skip them on later calls.
     */
    private ArrayList<String> pendingKeys, failedKeys;
    private int maxSize = 512;
    private static int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final TimeUnit timeUnit = TimeUnit.SECONDS;
    /**
     * Keys already passed to the listener, so clearPending can evict exactly those bitmaps from
     * the cache.
     */
    private ArrayList<String> deliveredKeys;
    /**
     * Work queue of the pool; processQueue reads its size as a measure of backlog.
     */
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    /**
     * Core and maximum size both equal the processor count, and the queue is unbounded, so extra
     * tasks wait in the queue instead of starting new threads.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(cpuCount, cpuCount, 1, timeUnit, queue);

    public ThumbnailManager(ThumbnailLoadTask.ThumbnailListener listener) {
        this.listener = listener;
        // The cache budget is one eighth of the heap limit, in kilobytes; a 256 MB heap gives
        // 262144 KB / 8 = 32768 KB.
        final int memClass = (int) ((Runtime.getRuntime().maxMemory()) / 1024);
        final int cacheSize = memClass / 8;
        cache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are weighed in kilobytes to match the budget unit; a 512x512 ARGB_8888
                // bitmap has 2048 row bytes and weighs 2048 * 512 / 1024 = 1024 KB.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };

        this.pendingKeys = new ArrayList<>();
        this.failedKeys = new ArrayList<>();
        this.deliveredKeys = new ArrayList<>();
    }


    @Override
    public void onThumbnailReceived(Bitmap bitmap, String keyName, int imageSize) {
        // Ignores results that arrive after release, which nulls pendingKeys.
        if (this.pendingKeys == null) return;
        if (bitmap != null && this.cache != null)
            this.cache.put(keyName, bitmap);
        if (bitmap == null)
            this.failedKeys.add(keyName);
        if (this.pendingKeys != null && keyName != null)
            this.pendingKeys.remove(keyName);
        if (this.listener != null && this.deliveredKeys != null) {
            this.listener.onThumbnailReceived(bitmap, keyName, imageSize);
            this.deliveredKeys.add(keyName);
        }

        processQueue();
    }

    /**
     * Drops queued tasks that have not started and lets running ones finish; their callbacks then
     * return early on the null pendingKeys. failedKeys is kept.
     */
    public void release() {
        this.cache = null;
        this.pendingKeys = null;
        this.listener = null;
        this.deliveredKeys = null;

        this.queue.clear();
        this.executor.shutdown();
    }

    /**
     * Delegates to release; the null checks that follow skip the fields release has already
     * cleared.
     */
    public void clearAll() {
        this.listener = null;
        this.release();
        if (this.cache != null)
            this.cache.evictAll();
        if (this.pendingKeys != null)
            this.pendingKeys.clear();
        if (this.queue != null)
            this.queue.clear();
        if (this.executor != null)
            this.executor.shutdown();
    }

    /**
     * Evicts every bitmap already delivered to the listener and drops requests still on the stack;
     * tasks already submitted to the pool still run and cache their results.
     */
    public void clearPending() {
        if (this.deliveredKeys != null) {
            for (String key : this.deliveredKeys) {
                if (this.cache.get(key) != null) {
                    this.cache.remove(key);
                }
            }

            this.deliveredKeys.clear();
        }

        this.requestStack.clear();
    }

    /**
     * Drawable requests are keyed by the resource id as text, and the flag "true" travels in
     * localPath to the task constructor. Failed ids are not checked here, so a drawable that
     * failed is requested again on each call.
     */
    public Bitmap getDrawableThumbnail(int resourceId) {
        String key = String.valueOf(resourceId);
        Bitmap bitmap = this.cache.get(key);
        if (bitmap == null) {



            ThumbnailRequest request = new ThumbnailRequest();
            request.type = EThumbnailManagerRequestType.eDrawableBitmapGenerator;
            request.url = String.valueOf(resourceId);
            request.localPath = String.valueOf(true);
            enqueue(request);
            // submit task
            processQueue();
        }

        return bitmap;
    }

    public Bitmap getPhotoThumbnail(String path, int mediaId) {
        return getPhotoThumbnail(path, mediaId, 0);
    }

    /**
     * The path alone is the cache and failure key, so a file maps to one thumbnail whatever
     * mediaId or key is passed. mediaId travels as text in url and is parsed back at dispatch, and
     * name always carries "true", which becomes the task's needsRotation. A miss enqueues a new
     * request on every call, even when one for the same path is still loading.
     */
    public Bitmap getPhotoThumbnail(String path, int mediaId, int key) {
        // check cache for availability
        String keyName = path;
        Bitmap bitmap = this.cache.get(keyName);

        if (this.failedKeys.contains(keyName)) return null;
        // case local, make the thumb
        if (bitmap == null) {
            // make request
            ThumbnailRequest request = new ThumbnailRequest();
            request.type = EThumbnailManagerRequestType.eLocalPhotoFileThumbnailGenerator;
            request.url = String.valueOf(mediaId);
            request.localPath = path;
            request.name = String.valueOf(true);
            request.key = String.valueOf(key);
            enqueue(request);
            // submit request
            processQueue();


        }

        return bitmap;
    }

    public Bitmap getServerThumbnail(String urlString) {
        return getServerThumbnail(urlString, true);
    }

    public Bitmap getStoreThumbnail(String urlString) {
        // A null or blank store URL returns null at once; other URLs go to the server downloader
        // with lazy loading off.
        if (urlString == null || urlString.trim().isEmpty()) return null;
        return getServerThumbnail(urlString, false);
    }

    private Bitmap getServerThumbnail(String urlString, boolean lazyLoad) {
        // Remote images are keyed by the text of the URL's hashCode, the same derivation that
        // onBitmapReady uses to store them.
        String key = String.valueOf(urlString.hashCode());
        Bitmap bitmap = this.cache.get(key);

        if (this.failedKeys.contains(key)) return null;

        if (bitmap == null) {


            // make request
            ThumbnailRequest request = new ThumbnailRequest();
            request.type = EThumbnailManagerRequestType.eServerResourceDownloader;
            request.url = String.valueOf(urlString);
            // The lazy-load flag is carried in localPath as "true" or "false" and parsed back for
            // the ServerImageLoadTask constructor.
            request.localPath = String.valueOf(lazyLoad);
            // enqueue request
            enqueue(request);
            processQueue();
        }

        return bitmap;
    }

    public Bitmap getVideoThumbnail(String path, int mediaId) {
        return getVideoThumbnail(path, mediaId, 0);
    }

    public Bitmap getVideoThumbnail(String path, int mediaId, int key) {
        String keyName = path;
        // check cache for availability
        Bitmap bitmap = this.cache.get(keyName);

        if (this.failedKeys.contains(keyName)) return null;
        // case local, make the thumb
        if (bitmap == null) {
            // make request
            ThumbnailRequest request = new ThumbnailRequest();
            request.type = EThumbnailManagerRequestType.eLocalVideoFileThumbnailGenerator;
            request.url = String.valueOf(mediaId);
            request.localPath = path;
            // Captures the highQuality setting at request time; at dispatch it becomes the task's
            // setVideo flag.
            request.name = String.valueOf(this.highQuality);
            request.key = String.valueOf(key);
            // enqueue
            enqueue(request);
            // submit
            processQueue();
        }


        return bitmap;
    }

    /**
     * Turns a request back into a task by parsing its string fields into the int id and boolean
     * flags; every task runs on this manager's pool and reports back to this object. A non-numeric
     * url for the local or drawable kinds makes Integer.parseInt throw, which processQueue
     * catches.
     */
    private void dispatchRequest(ThumbnailRequest request) {
        ThumbnailLoadTask task = null;
        String serverKey = null;
        switch (request.type) {
            case eLocalVideoFileThumbnailGenerator:
                task = new ThumbnailLoadTask(this, Integer.parseInt(request.url));
                task.setMaxSize(this.maxSize);
                task.setVideo(Boolean.parseBoolean(request.name));
                task.executeOnExecutor(this.executor, new String[]{request.localPath, request.key});
                break;
            case eLocalPhotoFileThumbnailGenerator:
                task = new ThumbnailLoadTask(this, Integer.parseInt(request.url));
                task.setMaxSize(this.maxSize);
                task.needsRotation = Boolean.parseBoolean(request.name);
                task.executeOnExecutor(this.executor, new String[]{request.localPath, request.key});
                break;
            case eDrawableBitmapGenerator:
                new ThumbnailLoadTask(this, Integer.parseInt(request.url), Boolean.parseBoolean(request.localPath))
                        .executeOnExecutor(this.executor, new String[]{request.url});
                break;
            case eStoreResourceDownloader:
                serverKey = request.url;
                ServerImageLoadTask storeImageLoadTask = new ServerImageLoadTask(DZDazzleApplication.getAppContext(), false);
                storeImageLoadTask.setCallback(this);
                storeImageLoadTask.executeOnExecutor(this.executor, new String[]{serverKey});
                break;
            case eServerResourceDownloader:
                serverKey = request.url;
                ServerImageLoadTask serverImageLoadTask = new ServerImageLoadTask(DZDazzleApplication.getAppContext(),Boolean.parseBoolean(request.localPath));


                serverImageLoadTask.setCallback(this);
                serverImageLoadTask.executeOnExecutor(this.executor, new String[]{serverKey});
                break;
        }
    }

    private void enqueue(ThumbnailRequest request) {
        requestStack.push(request);
    }

    private void processQueue() {
        // With more than 3 tasks waiting in the pool, nothing is dispatched and requests stay on
        // the stack until a later callback or getter calls this again.
        int threadUsed = this.queue.size();
        ArrayList<ThumbnailRequest> list = new ArrayList<>();
        if (threadUsed <= 3) {
            // Takes up to 11 requests (i runs 0 to 10) from the top of the stack, then reverses
            // them; with A, B, C pushed in that order, the pops give C, B, A and the reversal
            // submits A first.
            for (int i = 0; i <= 10; i++) {
                if (requestStack.size() > 0)
                    list.add(requestStack.pop());
            }

            Collections.reverse(list);
            for (ThumbnailRequest request : list) {
                try {
                    dispatchRequest(request);
                } catch (Exception e) {
                    // For photo and video requests localPath is the cache key, so a dispatch
                    // failure stops that file from being requested again.
                    if (request.localPath != null)
                        failedKeys.add(request.localPath);
                }
            }


        }
    }

    public Boolean isFailed(String key) {
        return this.failedKeys.contains(key);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap, String url) {
        if (this.pendingKeys == null) return;
        String key = String.valueOf(url.hashCode());
        if (bitmap != null && this.cache != null)
            this.cache.put(key, bitmap);

        if (key != null)
            this.pendingKeys.remove(key);
        if (this.listener != null) {
            this.listener.onThumbnailReceived(bitmap, url, 0);
            this.deliveredKeys.add(key);
        }
        processQueue();
    }

    @Override
    public void onProgressChanged(int progress) {
        if (this.pendingKeys == null) return;
    }

    /**
     * Values of zero or below are ignored, keeping the previous limit (512 by default); a new
     * value applies only to tasks dispatched afterwards.
     */
    public void setMaxSize(int maximum) {
        if (maximum > 0)
            this.maxSize = maximum;
    }

    public void setHighQuality(boolean value) {
        this.highQuality = value;
    }


}
