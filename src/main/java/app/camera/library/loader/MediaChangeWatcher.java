/*
 * Watches the device media store for image and video changes and turns them into a flag that
 * callers poll. start queries both external content URIs and registers a ChangeObserver on each
 * cursor. Observer callbacks set the shared changed flag at most once per ten-second window, and
 * consumeChange reads and clears it in one atomic step. stop closes the cursors, unregisters the
 * observer held in the cursor and observer fields, clears the flag and drops the cursor list.
 */
package app.camera.library.loader;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaChangeWatcher {

    private Cursor cursor = null;
    private ContentObserver observer = null;
    private ContentResolver resolver;
    private ArrayList<Cursor> cursors = new ArrayList<Cursor>();
    private AtomicBoolean changed = new AtomicBoolean(false);

    private long lastChangeTime = 0;
    private long lastNotifyTime = 0;
    /**
     * Minimum gap between notifications. A change that arrives sooner after the last one that set
     * the flag is dropped, not deferred.
     */
    private long thresholdMillis = 10 * 1000L;

    public MediaChangeWatcher(ContentResolver resolver) {
        this.resolver = resolver;
    }

    private class ChangeObserver extends ContentObserver {

        ChangeObserver() {
            // Handler() binds to the calling thread's looper, so start must run on a looper
            // thread, and onChange is delivered on that thread.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            lastChangeTime = System.currentTimeMillis();
            // Example: a change at time T sets the flag and makes lastNotifyTime T; a change at
            // T+4s fails the test (4000 is not above 10000) and is ignored; a change at T+11s sets
            // the flag again.
            if(( lastChangeTime -lastNotifyTime) > thresholdMillis) {
                changed.set(true);
                lastNotifyTime = System.currentTimeMillis();
            }

        }
    }

    private void registerObservers(Cursor cursorImages, Cursor cursorVideo) {
        cursors.add(cursorImages);
        cursors.add(cursorVideo);

        for (Cursor c : cursors) {
            cursor = c;
            observer = new ChangeObserver();
            cursor.registerContentObserver(observer);
        }
    }

    /**
     * getAndSet clears the flag in the same step it reads it, so a batch of changes is reported to
     * only one caller, once.
     */
    public Boolean consumeChange() {
        return this.changed.getAndSet(false);
    }

    public void start () {
        try {
            final Uri extImages = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            final Uri extVideos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            final Cursor cursorImages = resolver
                    .query(extImages, new String[]{"*"}, null, null, null);
            final Cursor cursorVideo = resolver
                    .query(extVideos, new String[]{"*"}, null, null, null);
            if ((cursorImages == null || cursorImages.moveToFirst()) && cursorVideo != null) {
                cursorVideo.moveToFirst();
            }

            registerObservers(cursorImages, cursorVideo);
        } catch (Exception ignore) { }
    }

    public void stop() {
        if(cursors != null) {
            for (Cursor cursor : cursors) {
                try {
                    cursor.close();
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }
        }

        if (cursor != null && observer != null)
            cursor.unregisterContentObserver(observer);
        changed.set(false);
        cursors = null;

    }

}
