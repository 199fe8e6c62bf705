/*
 * Queues Exporter tasks keyed by item position and runs exactly one at a time. enqueue adds a task
 * to the waiting lists and starts it at once when the queue is idle. startNext moves the head into
 * the active slot and hooks its listener, and completion or error clears the slot and starts the
 * next task. The listener hears onCompleted or onFailed before the next task starts. The object's
 * lock guards all state, and the progress map given by setProgressMap is shared with the caller
 * and written in place.
 */
package com.obnevex.vizmato.model;

import java.util.ArrayList;
import java.util.HashMap;

import app.player.Exporter;

/**
 * Runs resource downloads one at a time, in the order they were asked for, each under the
 * position of the item it belongs to. Progress in percent goes into the callback map under that
 * position before the listener is told.
 */
public class DownloadQueue {

    public interface DownloadQueueListener {
        void onStarted(int position);

        void onUpdated(int position);

        void onCompleted(int position);

        void onFailed(int error, int position);
    }

    private final DownloadQueueListener mListener;
    private HashMap<Integer, Integer> mProgressMap;
    /**
     * mPositions and mTasks are parallel: the same index holds a waiting position and its task, so
     * every add and remove touches both.
     */
    private final ArrayList<Integer> mPositions = new ArrayList<>();
    private final ArrayList<Exporter> mTasks = new ArrayList<>();
    /**
     * -1 means no task is running.
     */
    private int mActivePosition = -1;
    private Exporter mActiveTask;

    public DownloadQueue(DownloadQueueListener listener) {
        mListener = listener;
    }

    public void setProgressMap(HashMap<Integer, Integer> progressMap) {
        mProgressMap = progressMap;
    }

    /**
     * A position already waiting or running is not queued twice.
     */
    public synchronized void enqueue(Exporter task, int position) {
        // For example, after enqueue(a, 3) and enqueue(b, 5), a runs and b waits, and a later
        // enqueue(c, 5) is ignored.
        if (task == null || isRequested(position))
            return;
        mPositions.add(position);
        mTasks.add(task);
        if (mProgressMap != null)
            mProgressMap.put(position, 0);
        if (mActiveTask == null)
            startNext();
    }

    public synchronized boolean isRequested(int position) {
        return position == mActivePosition || mPositions.contains(position);
    }

    public synchronized boolean isActive(int position) {
        return mActiveTask != null && position == mActivePosition;
    }

    public synchronized void cancelTask(int position) {
        // The slot is cleared before cancel, so any callback the cancelled task still sends fails
        // finish's identity check and leaves the next task's slot alone.
        if (isActive(position)) {
            Exporter task = mActiveTask;
            clearActive();
            task.cancel();
            startNext();
        } else {
            int index = mPositions.indexOf(position);
            if (index >= 0) {
                // The int overload removes by index, not by value.
                mPositions.remove(index);
                mTasks.remove(index);
            }
        }
    }

    public synchronized void cancelAll() {
        mPositions.clear();
        mTasks.clear();
        if (mActiveTask != null) {
            Exporter task = mActiveTask;
            clearActive();
            task.cancel();
        }
    }

    private void clearActive() {
        mActiveTask = null;
        mActivePosition = -1;
    }

    private synchronized void startNext() {
        if (mTasks.isEmpty())
            return;
        final int position = mPositions.remove(0);
        final Exporter task = mTasks.remove(0);
        mActiveTask = task;
        mActivePosition = position;
        task.setExportListener(new Exporter.ExportListener() {
            @Override
            public void onProgress(int percent, int timeMs) {
                if (mProgressMap != null)
                    mProgressMap.put(position, percent);
                if (mListener != null)
                    mListener.onUpdated(position);
            }

            @Override
            public void onError(int errorCode) {
                finish(task);
                if (mListener != null)
                    mListener.onFailed(errorCode, position);
                // Starts a task only when none is running, since the listener's callback may
                // already have enqueued one that started.
                startNextIfIdle();
            }

            @Override
            public void onComplete() {
                finish(task);
                if (mListener != null)
                    mListener.onCompleted(position);
                startNextIfIdle();
            }

            @Override
            public void onStart() {
                if (mListener != null)
                    mListener.onStarted(position);
            }
        });
        task.start();
    }

    private synchronized void finish(Exporter task) {
        if (mActiveTask == task)
            clearActive();
    }

    private synchronized void startNextIfIdle() {
        if (mActiveTask == null)
            startNext();
    }
}
