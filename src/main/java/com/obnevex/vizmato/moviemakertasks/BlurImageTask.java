/*
 * Caches blurred versions of images under a caller-given key and produces them on a pool of two
 * threads. getBlurredImage returns a cached result when there is one; otherwise it queues a
 * BlurRunnable, which asks the movie maker service for the blurred file and reports through
 * mBlurListener. That listener stores the result and forwards it to the caller's callback. release
 * drops the callback and shuts the pool down, so later requests are rejected inside execute and
 * just return the original path.
 */
package com.obnevex.vizmato.moviemakertasks;

import com.obnevex.vizmato.services.VZMovieMakerService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlurImageTask {
    private final static String TAG = BlurImageTask.class.getSimpleName();
    private final static boolean VERBOSE = false;

    private final static int THREAD_COUNT = 2;
    private ExecutorService mExecutorService;
    private IBlurListener mCallback;

    /**
     * Maps cacheKey to the blurred file path, filled only from mBlurListener.
     */
    private HashMap<String, String> mBlurredImageHashMap;

    private IBlurListener mBlurListener = new IBlurListener() {
        @Override
        public void onBlurCompleted(String source, String target) {
            // A null target means no blurred file was produced, so nothing is cached and a later
            // request for the same key queues the work again.
            if(target == null) return;
            mBlurredImageHashMap.put(source, target);
            mCallback.onBlurCompleted(source, target);
        }
    };

    public interface IBlurListener {
        void onBlurCompleted(String source, String target);
    }

    public BlurImageTask(IBlurListener callback) {
        mExecutorService = Executors.newFixedThreadPool(THREAD_COUNT);
        mBlurredImageHashMap = new HashMap<>();
        mCallback = callback;
    }

    public String getBlurredImage(String imagePath, String cacheKey, VZMovieMakerService mMakerService) {
        // The lookup uses cacheKey, not imagePath, so two paths given the same key share one
        // result.
        if (mBlurredImageHashMap.containsKey(cacheKey)) {
            return mBlurredImageHashMap.get(cacheKey);
        }
        try {
            Runnable runnable = new BlurRunnable(imagePath, cacheKey, mMakerService, mBlurListener);
            mExecutorService.execute(runnable);
        } catch (Exception e) {}

        // Until the blur finishes, callers get the unblurred path and learn of the result through
        // the callback; repeated calls before then each queue another runnable.
        return imagePath;
    }


    public void release() {
        try {
            mCallback = null;
            mExecutorService.shutdown();
        } catch (Exception e){}
    }

    /**
     * Holds the service and listener weakly; if either has been collected, get() returns null, the
     * cast call throws, the exception is swallowed and nothing is reported.
     */
    private static class BlurRunnable implements Runnable {
        private String imagePath;
        private String cacheKey;
        private WeakReference serviceRef;
        private WeakReference listenerRef;

        BlurRunnable(String imagePath, String cacheKey, VZMovieMakerService service, IBlurListener listener) {
            this.imagePath = imagePath;
            this.cacheKey = cacheKey;
            serviceRef = new WeakReference<>(service);
            listenerRef = new WeakReference(listener);
        }

        @Override
        public void run() {
            try {
                String filePath = ((VZMovieMakerService)serviceRef.get()).getBlurredImage(imagePath);
                ((IBlurListener)listenerRef.get()).onBlurCompleted(cacheKey, filePath);
            } catch (Exception e) {}
        }
    }
}
