/*
 * Tracks running DownloadRequest tasks by video id and relays their events to one
 * DownloadListener. enqueue makes this queue each task's listener, so start, progress, error and
 * completion callbacks come back here. Error and completion remove the task from two parallel
 * lists that stay aligned by index. An optional shared map, set beforehand, receives each id's
 * latest progress, starting at 0.
 */
package app.download;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadQueue implements DownloadRequest.ProgressListener {
    public interface DownloadListener {
        void onStarted(int id);

        void onUpdated(int id);

        void onFailed(int error, int id);

        void onCompleted(int id);
    }

    /**
     * Owned by the caller and written to here; it stays null and is skipped until setProgressMap
     * is called.
     */
    private HashMap<Integer, Integer> progressMap;
    /**
     * taskIds and tasks are parallel: the id at index i belongs to the task at index i.
     */
    private ArrayList<Integer> taskIds = new ArrayList<>();
    private ArrayList<DownloadRequest> tasks = new ArrayList<>();
    private final DownloadListener listener;

    public DownloadQueue(DownloadListener downloadListener) {
        this.listener = downloadListener;
    }

    @Override
    public void onError(int error, int videoId) {
        // Removal happens only when a listener exists; otherwise the id stays in taskIds and
        // isQueued keeps returning true.
        if (listener != null) {
            int index = taskIds.indexOf(videoId);
            tasks.remove(index);
            // Because index is a primitive int, this calls remove by position and returns the
            // removed id.
            int id = taskIds.remove(index);
            listener.onFailed(error, id);
        }
    }

    @Override
    public void onComplete(int videoId) {
        if (listener != null) {
            int index = taskIds.indexOf(videoId);
            tasks.remove(index);
            int indexId = taskIds.remove(index);
            listener.onCompleted(indexId);
        }
    }

    @Override
    public void onStart(int videoId) {
        if (listener != null) {
            listener.onStarted(videoId);
        }
    }

    @Override
    public void onProgress(int progress, int videoId) {
        if (listener != null) {
            try {
                if (progressMap != null) {
                    progressMap.put(videoId, progress);
                }
                // Any exception from the map update or from the listener is swallowed here.
                listener.onUpdated(videoId);
            } catch (Exception ignored) {
            }
        }
    }

    public void cancelAll() {
        for (DownloadRequest task : tasks) {
            task.cancel();
        }
    }

    public boolean isQueued(int videoId) {
        return taskIds.contains(videoId);
    }

    public void setProgressMap(HashMap<Integer, Integer> progressMap) {
        this.progressMap = progressMap;
    }

    public void enqueue(DownloadRequest task, int videoId) {
        // A duplicate id is ignored, so a second task for the same id is never started.
        if (taskIds.contains(videoId)) return;
        taskIds.add(videoId);
        // The listener is attached before start so that callbacks fired during start still reach
        // this queue.
        task.setListener(this);
        tasks.add(task);
        if (progressMap != null)
            progressMap.put(videoId, 0);
        task.start();
    }
}
