/*
 * Makes blurred copies of images in the background and remembers them by source path. getBlurred
 * answers from the cache when it can. Otherwise it queues a BlurTask on a two-thread pool and
 * returns the source path at once, so the caller shows the original first. When the service
 * finishes a blur, the internal callback stores the result and forwards it to the listener given
 * at construction.
 */
package app.movie.task;

import com.obnevex.vizmato.services.VZMovieMakerService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlurCache {

    public interface BlurCallback {
        void onBlurCompleted(String origin, String blur);
    }

    private BlurCallback listener;
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    private HashMap<String, String> cache = new HashMap<>();

    public BlurCache(BlurCallback callback) {
        listener = callback;
    }

    /**
     * A path that is queued but not yet finished is queued again on every call until its result
     * reaches the cache.
     */
    public String getBlurred(final String origin, final String blur, VZMovieMakerService service) {
        synchronized (cache) {
            if (cache.containsKey(origin)) return cache.get(origin);
        }

        try {
            BlurTask task = new BlurTask(origin, blur, service, callback);
            executor.execute(task);
        } catch (Exception ignore) { }

        return origin;
    }

    private BlurCallback callback = new BlurCallback() {
        @Override
        public void onBlurCompleted(String origin, String blur) {
            // A null result is not cached, so the next getBlurred call for that origin tries
            // again.
            if (blur == null) return;

            // Runs on a pool thread, so it locks on cache, the same object getBlurred locks on
            // when it reads.
            synchronized (cache) {
                cache.put(origin, blur);
            }
            listener.onBlurCompleted(origin, blur);
        }
    };

    public void release() {
        try {
            listener = null;
            executor.shutdown();
        } catch (Exception ignore) {  }
    }

    private static class BlurTask implements Runnable {
        private String source;
        private String destination;
        private WeakReference<VZMovieMakerService> service;
        private WeakReference<BlurCallback> callback;

        BlurTask(final String origin, final String blur, VZMovieMakerService service, BlurCallback callback) {
            this.source = origin;
            this.destination = blur;
            // Weak references let the service and callback be collected while a task waits; if
            // either is gone, run throws and the task ends silently.
            this.service = new WeakReference<>(service);
            this.callback = new WeakReference<>(callback);
        }

        @Override
        public void run() {
            try {
                final String fileName = service.get().makeBlurImage(source);
                callback.get().onBlurCompleted(source, fileName);
            }
            catch (Exception ignore){ }
        }
    }
}
