/*
 * Flags when the device's image or video media store changes so that the library can reload.
 * registerListener opens one cursor over each external content table and attaches a
 * RefreshObserver to it. Each change notification raises a shared flag at most once per ten
 * seconds. Callers poll isRefreshRequired, which reads and clears the flag, and call stop to close
 * the cursors and detach the observer.
 */
package com.obnevex.vizmato.library.revamp;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class DZUriObserver {
    private static final boolean VERBOSE = false;
    private static final String TAG = "DZUriObserver";
    private ContentResolver mContentResolver;

    private Cursor mCursor = null;
    private ContentObserver mObserver = null;
    private ArrayList<Cursor> cursors = new ArrayList<Cursor>();
    //time of the last onChange call in millis
    private long lastTimeofCall = 0;
    //call time of onChange updated call
    private long lastTimeofUpdate = 0;
    //time gap  in millis to control refresh
    private long threshold_time = 10000;
    /**
     * Read and cleared in one step, so a change reported between a read and a reset is not lost.
     */
    private AtomicBoolean mRefreshRequired = new AtomicBoolean(false);

    public DZUriObserver(ContentResolver resolver) {
        mContentResolver = resolver;
    }

    private void registerListenerInternal(Cursor cursor1, Cursor cursor2) {
        cursors.add(cursor1);
        cursors.add(cursor2);

        for (Cursor cursor : cursors) {
            mCursor = cursor;
            mObserver = new RefreshObserver();

            mCursor.registerContentObserver(mObserver);
        }
    }

    public Boolean isRefreshRequired() {
        // Returns true at most once per raised flag; a second call right after returns false until
        // the next accepted change.
        return mRefreshRequired.getAndSet(false);
    }

    public void registerListener() {
        try {
            Cursor localImages, localVideos;
            Uri localImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri localVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            localImages = mContentResolver.query(localImageUri, new String[] { "*" }, null, null, null);
            localVideos = mContentResolver.query(localVideoUri, new String[] { "*" }, null, null, null);

            // Moves the video cursor to its first row only when the image cursor is null or has at
            // least one row.
            if ((localImages == null || localImages.moveToFirst()) && localVideos != null) {
                localVideos.moveToFirst();
            }

            registerListenerInternal(localImages, localVideos);
        } catch (Exception e) {
        }
    }

    public void stop() {
        if (cursors != null) {
            for (Cursor cursor : cursors) {
                try {
                    cursor.close();
                } catch (NullPointerException exp) {
                    exp.printStackTrace();
                }
            }
        }

        if (mCursor != null && mObserver != null) {
            mCursor.unregisterContentObserver(mObserver);
        }

        mRefreshRequired.set(false);
        cursors = null;
    }

    private class RefreshObserver extends ContentObserver {
        RefreshObserver() {
            // new Handler() binds to the calling thread's Looper, so registration must run on a
            // thread that has one.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            lastTimeofCall = System.currentTimeMillis();

            // lastTimeofUpdate starts at 0, so the first change always raises the flag. After an
            // update at 0 s, a change at 4 s is ignored and one at 11 s raises the flag again.
            if ((lastTimeofCall - lastTimeofUpdate) > threshold_time) {
                mRefreshRequired.set(true);
                lastTimeofUpdate = System.currentTimeMillis();
            }
        }
    }
}
