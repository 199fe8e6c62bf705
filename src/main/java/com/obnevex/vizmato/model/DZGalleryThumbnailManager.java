/*
 * Serves bitmaps for local videos, photos, drawables and remote images from a memory-bounded LRU
 * cache, loading missing ones on a fixed-size thread pool. Each getter returns the cached bitmap
 * or null; on a miss it pushes a ThumbnailRequest onto a stack and calls scheduleRequestsIfNeeded,
 * which pops a batch and starts one fetch task per request. Tasks report back through
 * onThumbnailReceived or onImageLoaded, which cache the result, forward it to the caller's
 * callback, record its key and schedule the next batch. Failed paths are kept in an error list so
 * later calls return null without retrying.
 */
package com.obnevex.vizmato.model;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.adapters.DZLoadServerImageCallback;
import com.obnevex.vizmato.network.ImageDownloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DZGalleryThumbnailManager implements DZThumbnailFetcher.IImageReceiverCallback, DZLoadServerImageCallback {

    private static final int KEEP_ALIVE_TIME = 1;


    private static final String TAG = DZGalleryThumbnailManager.class.getSimpleName();
    private static final boolean VERBOSE = false;
    // Thread pool size matches the number of available cores
    private static int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();
    // Sets the amount of time an idle thread waits before terminating
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Pending requests, newest on top; getters push and scheduleRequestsIfNeeded pops.
     */
    private Stack<ThumbnailRequest> mThumbnailManagerRequests = new Stack<>();
    /**
     * Callbacks remove from this list, and its null state after cleanCache makes both callbacks
     * return early.
     */
    private ArrayList<String> mThumbnaiRequest;
    private ArrayList<String> mErrorPaths;
    private LruCache<String, Bitmap> mThumbnailHashMap = null;
    private DZThumbnailFetcher.IImageReceiverCallback mCallback;
    private boolean mUseHDThumbnail = false;
    private int mThumbnailSize = 512;

    private final BlockingQueue<Runnable> mDecodeWorkQueue = new LinkedBlockingQueue<Runnable>();
    private ThreadPoolExecutor mDecodeThreadPool;


    /**
     * Keys of results already forwarded to mCallback, in arrival order; cleanupCache evicts these
     * from the cache and getLastVideoPath reads the last one.
     */
    private ArrayList<String> imageKeys;

    public DZGalleryThumbnailManager(DZThumbnailFetcher.IImageReceiverCallback ireceiver) {
        // Core and maximum sizes are both the core count, so the pool never grows past it; with an
        // unbounded LinkedBlockingQueue, extra tasks wait in mDecodeWorkQueue, whose size
        // scheduleRequestsIfNeeded checks.
        mDecodeThreadPool = new ThreadPoolExecutor( NUMBER_OF_CORES, NUMBER_OF_CORES,
                KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mDecodeWorkQueue);
        mCallback = ireceiver;
        final int MAXMEMORY = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Both the budget and sizeOf are in kilobytes: with a 256 MB heap limit the budget is
        // 262144 / 8 = 32768 KB, and a 512x512 ARGB_8888 bitmap counts 2048 * 512 / 1024 = 1024
        // KB, so about 32 of them fit.
        final int CACHESIZE = MAXMEMORY / 8;
        mThumbnailHashMap = new LruCache<String, Bitmap>(CACHESIZE) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
        mThumbnaiRequest = new ArrayList<String>();
        mErrorPaths = new ArrayList<String>();

        imageKeys=new ArrayList<>();
    }

    private void ScheduleRequest(ThumbnailRequest info) {

        // ThumbnailRequest fields carry different things per kind: for local files, key is a
        // numeric id parsed with Integer.parseInt, flag a boolean string and extra the
        // orientation; for drawables, key is the resource id and path a boolean string; for remote
        // kinds, key is the URL.
        switch (info.kind) {
            case eLocalVideoFileThumbnailGenerator:
                DZThumbnailFetcher.IImageReceiverCallback imageReceiver=this;
                DZThumbnailFetcher fetcher = new DZThumbnailFetcher(imageReceiver, Integer.parseInt(info.key));
                fetcher.setThumbnailSize(mThumbnailSize);
                fetcher.useHDThumbnail(Boolean.parseBoolean(info.flag));
                fetcher.executeOnExecutor(mDecodeThreadPool, info.path, info.extra);
                break;
            case eLocalPhotoFileThumbnailGenerator:
                DZThumbnailFetcher.IImageReceiverCallback iImageReceiverCallback=this;
                DZThumbnailFetcher fetchers = new DZThumbnailFetcher(iImageReceiverCallback, Integer.parseInt(info.key));
                fetchers.setThumbnailSize(mThumbnailSize);
                fetchers.isImage=Boolean.parseBoolean(info.flag);
                fetchers.executeOnExecutor(mDecodeThreadPool, info.path, info.extra);
                break;
            case eDrawableBitmapGenerator:
                DZThumbnailFetcher.IImageReceiverCallback iImageRecieverCallback = this;
                DZThumbnailFetcher dzThumbnailFetcher = new DZThumbnailFetcher(iImageRecieverCallback, Integer.parseInt(info.key), Boolean.parseBoolean(info.path));
                dzThumbnailFetcher.executeOnExecutor(mDecodeThreadPool, info.key);
                break;
            case eServerResourceDownloader:
                DZLoadServerImageTask loadServerImageTask = new DZLoadServerImageTask(DZDazzleApplication.getAppContext());
                // Results come back to this manager through onImageLoaded.
                loadServerImageTask.setmListener(this);
                loadServerImageTask.executeOnExecutor(mDecodeThreadPool, info.key);
                break;
            case eStoreResourceDownloader:
                ImageDownloader storeImageDownloader = new ImageDownloader(DZDazzleApplication.getAppContext(), this, info.key);
                storeImageDownloader.executeOnExecutor(mDecodeThreadPool, info.key);
                break;
        }
    }

    public void cleanCache() {
        // Ends the manager: nulling the request list makes later callbacks return early, clear
        // drops tasks not yet started, and shutdown lets running tasks finish but accepts no new
        // ones.
        mThumbnailHashMap = null;
        mThumbnaiRequest = null;
        mCallback = null;
        imageKeys=null;
        mDecodeWorkQueue.clear();
        mDecodeThreadPool.shutdown();
    }
    public void cleanImages(){
        mCallback =null;
        // cleanCache runs first, so the null checks below find the cache and request list already
        // null; the queue clear and second shutdown repeat what it did.
        cleanCache();
        if(mThumbnailHashMap!=null) {
            mThumbnailHashMap.evictAll();
        }
        if(mThumbnaiRequest!=null){
            mThumbnaiRequest.clear();
        }
        if(mDecodeWorkQueue!=null){
            mDecodeWorkQueue.clear();
        }
        if(mDecodeThreadPool!=null){
            mDecodeThreadPool.shutdown();
        }
    }

    public void cleanupCache(){
        // Evicts only bitmaps whose keys were forwarded to the callback and leaves other cached
        // entries, then drops every pending request; the cache stays usable afterwards.
        if(imageKeys!=null){
            for(String key:imageKeys){
                Bitmap bitmap=mThumbnailHashMap.get(key);
                if(bitmap!=null){
                    mThumbnailHashMap.remove(key);
                }
            }
            imageKeys.clear();
        }

        mThumbnailManagerRequests.clear();
    }

    private void addRequest(ThumbnailRequest request) {

        mThumbnailManagerRequests.push(request);
    }

    public Bitmap getImageBitmap(String path, int photoType) {
        return getImageBitmap(path, photoType, 0);
    }

    public Bitmap getImageBitmap(String path, int photoType, int orientation) {
        // A path in the error list returns null even if a bitmap is cached under it.
        Bitmap toReturn = mThumbnailHashMap.get(path);
        if (mErrorPaths.contains(path)) {
            return null;
        }
        if (toReturn == null) {
            ThumbnailRequest req = new ThumbnailRequest();
            req.key = String.valueOf(photoType);
            req.kind = ThumbnailRequestKind.eLocalPhotoFileThumbnailGenerator;
            req.path = path;
            // The true flag sets the fetcher's isImage field; extra carries the orientation passed
            // to the task.
            req.flag = String.valueOf(true);
            req.extra = String.valueOf(orientation);
            addRequest(req);
            scheduleRequestsIfNeeded();
        }
        return toReturn;
    }

    public Bitmap getThumbnailForVideo(String videoPath, int videoId) {
        return getThumbnailForVideo(videoPath, videoId, 0);
    }
    public Bitmap getThumbnailForVideo(String videoPath, int videoId, int orientation) {
        Bitmap bitmap = mThumbnailHashMap.get(videoPath);
        if (mErrorPaths.contains(videoPath)) {
            return null;
        }

        if (bitmap == null) {
            ThumbnailRequest req = new ThumbnailRequest();
            req.key = String.valueOf(videoId);
            req.kind = ThumbnailRequestKind.eLocalVideoFileThumbnailGenerator;
            req.path = videoPath;
            // HD mode is read when the request is made, so useHDThumbnail affects only requests
            // created after it.
            req.flag = String.valueOf(mUseHDThumbnail);
            req.extra=String.valueOf(orientation);
            addRequest(req);
            scheduleRequestsIfNeeded();
        }

        return bitmap;
    }

    public void useHDThumbnail(boolean enable) {
        mUseHDThumbnail = enable;
    }

    public void setThumbnailSize(int size) {
        // Non-positive sizes are ignored; the size applies only to fetchers created after the
        // call.
        if (size > 0)
            mThumbnailSize = size;
    }

    public Boolean isErrorInThimbnailGeneration(String videoPath) {
        return mErrorPaths.contains(videoPath);
    }

    public Bitmap getBitmapForDrawable(int resoiurce_id) {
        Bitmap b = mThumbnailHashMap.get(String.valueOf(resoiurce_id));
        if (b == null) {
            ThumbnailRequest req = new ThumbnailRequest();
            req.key = String.valueOf(resoiurce_id);
            req.kind = ThumbnailRequestKind.eDrawableBitmapGenerator;
            req.path = String.valueOf(true);
            addRequest(req);
            scheduleRequestsIfNeeded();
        }
        return b;
    }

    private void scheduleRequestsIfNeeded() {
        int pending_q_size = mDecodeWorkQueue.size();
        ArrayList<ThumbnailRequest> items = new ArrayList<>();
        // With more than three tasks waiting for a thread, no new batch starts; requests stay on
        // the stack until the next result callback schedules again.
        if (pending_q_size > 3)
            return;
        else {
            int items_required = 10;
            int counter = 0;
            // counter runs from 0 to 10, so up to 11 requests are popped per batch, newest first.
            while (counter <= items_required) {
                if (mThumbnailManagerRequests.size() > 0)
                    items.add(mThumbnailManagerRequests.pop());
                else {
                    break;
                }
                counter++;
            }
            // Reversing makes the oldest popped request start first: requests A, B, C pushed in
            // that order pop as C, B, A, and their tasks start as A, B, C.
            Collections.reverse(items);
            for (ThumbnailRequest item : items) {
                try {
                    ScheduleRequest(item);
                } catch (Exception e) {
                    // A request that fails to start, for example because its key is not numeric,
                    // is recorded as an error path so it is not retried; requests without a path
                    // are not recorded.
                    if (item.path != null)
                        mErrorPaths.add(item.path);
                }
            }
        }
    }
    public Bitmap getStoreImage(String image_url){
        // Remote images are cached and checked under the string form of the URL's hashCode, so a
        // URL hashing to 42 uses "42", while the request carries the full URL.
        String url_key = String.valueOf(image_url.hashCode());
        if(mErrorPaths.contains(url_key))
            return null;
        Bitmap returnBitmap = mThumbnailHashMap.get(url_key);

        if(returnBitmap==null){
            ThumbnailRequest requestItem = new ThumbnailRequest();
            requestItem.kind = ThumbnailRequestKind.eStoreResourceDownloader;
            requestItem.key = image_url;
            addRequest(requestItem);
            scheduleRequestsIfNeeded();
        }

        return returnBitmap;
    }
    public Bitmap getSlideShowThemeThumbnailUrl(String mVideoURL){
        // A null or blank URL returns null without queuing a request.
        if(mVideoURL==null || mVideoURL.trim().isEmpty()) {
            return null;
        }
        return getVideoThumbnailImage(mVideoURL);
    }
    private Bitmap getVideoThumbnailImage(String url) {

        String url_key = String.valueOf(url.hashCode());
        Bitmap thumbnail = mThumbnailHashMap.get(url_key);

        if (mErrorPaths.contains(url_key))
            return null;

        if (thumbnail == null) {
            ThumbnailRequest requestItem = new ThumbnailRequest();
            requestItem.kind = ThumbnailRequestKind.eServerResourceDownloader;
            requestItem.key = url;
            requestItem.path = String.valueOf(false);
            addRequest(requestItem);
            scheduleRequestsIfNeeded();
        }

        return thumbnail;
    }

    @Override
    public void onThumbnailReceived(Bitmap thumbnail, String thumbnailPath, int seconds) {

        // A null request list means the manager was cleaned, so late results are ignored.
        if(mThumbnaiRequest ==null) {
            return;
        }
        if (thumbnail != null && mThumbnailHashMap !=null) {
           mThumbnailHashMap.put(thumbnailPath, thumbnail);
        }
        // A null result marks the path as failed, so later getters return null for it without
        // making a new request.
        if (thumbnail == null) {
            mErrorPaths.add(thumbnailPath);
        }
        if(mThumbnaiRequest !=null && thumbnailPath !=null)
            mThumbnaiRequest.remove(thumbnailPath);
        // The key is recorded only when a callback is set, so cleanupCache and getLastVideoPath
        // see only delivered results.
        if (mCallback != null && imageKeys!=null) {
            mCallback.onThumbnailReceived(thumbnail, thumbnailPath, seconds);
            imageKeys.add(thumbnailPath);
        }

        scheduleRequestsIfNeeded();
    }



    @Override
    public void onImageLoaded(Bitmap thumbnail, String url) {
        if(mThumbnaiRequest ==null )
            return;
        String url_key = String.valueOf(url.hashCode());
        // Unlike onThumbnailReceived, a null result here is not added to the error list, so the
        // URL can be requested again.
        if(thumbnail!=null && mThumbnailHashMap !=null)
            mThumbnailHashMap.put(url_key, thumbnail);
        if(url_key!=null)
            mThumbnaiRequest.remove(url_key);
        if (mCallback != null) {
            // The callback gets the full URL, while the cache and imageKeys use its hash string.
            mCallback.onThumbnailReceived(thumbnail, url, 0);
            imageKeys.add(url_key);
        }
        scheduleRequestsIfNeeded();

    }

    public String getLastVideoPath() {
        // Returns the key of the most recently delivered result from either callback, or null when
        // nothing has been delivered.
        if(imageKeys.size()>0){
            return imageKeys.get(imageKeys.size() -1);
        }
        return null;
    }

    @Override
    public void onError(int errorCode) {

    }
}
