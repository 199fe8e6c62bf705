/*
 * Downloads a notification's banner image off the main thread and saves it as a PNG in the app
 * cache under a name built from the notification id. Afterwards it broadcasts the original extras,
 * the banner path and the id to NotificationTransmitter, on success and failure alike. A watcher
 * thread marks the download as timed out after a minute, and a timed-out download discards the
 * image and sends a null path. On Oreo and later the receiver is registered once, at runtime,
 * through a static field.
 */
package com.obnevex.vizmato.notificationcentre;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obnevex.vizmato.receiver.NotificationTransmitter;
import com.obnevex.vizmato.utils.AppHelpers;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NotificationResourceDownloader extends AsyncTask<String, Void, Boolean> {

    private Context mContext;
    private static final boolean VERBOSE = false;
    private static final String TAG = NotificationResourceDownloader.class.getSimpleName();
    private static final String BANNER_FILE_NAME_PREFIX = "/banner";
    private static final String BANNER_FILE_NAME_SUFIX = ".png";

    /**
     * Written by TimeOutHandler on its own thread and read after decoding ends.
     */
    private boolean mIsTimeout;
    private InputStream mInputStream;

    private Bundle mExtras;
    private String mBannerFilePath;
    private int mNotificationId;

    public NotificationResourceDownloader(int notificationId, Context context, Bundle extras) {

        mExtras = extras;
        mContext = context;
        mNotificationId = notificationId;
        // With id 7, this gives <cacheDir>/banner7.png. A later download for the same id
        // overwrites that file.
        mBannerFilePath = context.getCacheDir() + BANNER_FILE_NAME_PREFIX + notificationId +  BANNER_FILE_NAME_SUFIX;

    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Always broadcasts. The path is null only after a timeout, so on other failures it still
        // names the planned file.
        invokeNotificationTransmitter();
    }


    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // params[0] is the image URL. When it is null, the task returns false without touching
            // the network.
            if(params[0] != null) {
                mInputStream = (InputStream) new URL(params[0]).getContent();
                mIsTimeout = false;
                // The timer starts after the connection is opened, so only decoding falls under
                // the one-minute limit. The thread keeps sleeping after a fast decode finishes.
                TimeOutHandler handler = new TimeOutHandler();
                handler.start();
                Bitmap bitmap = BitmapFactory.decodeStream(mInputStream);
                // If decodeStream returned null, recycle throws NullPointerException, the catch
                // below handles it, and the task returns false.
                if(!mIsTimeout) {
                    writeBitmap(bitmap, mBannerFilePath);
                }else{
                    mBannerFilePath = null;
                    bitmap.recycle();
                    return false;
                }
                bitmap.recycle();
                return true;
            } else
                return false;
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void invokeNotificationTransmitter() {
        // On Oreo and later, implicit broadcasts no longer reach receivers declared in the
        // manifest. A receiver is registered once at runtime, before the first send, and is
        // reused for later calls.
        if(AppHelpers.isAndroidOreoOrLater()){
            registerNotificationTransmitter();
        }
        Intent in = new Intent();
        in.setAction("com.obnevex.vizmato.notificationtransmitter");
        in.putExtra("key_notification_data_bundle", mExtras);
        in.putExtra("key_notification_banner", mBannerFilePath);
        in.putExtra("key_notification_id", mNotificationId);
        // Receivers get the extras bundle, the banner path (null after a timeout) and the
        // notification id.
        mContext.sendBroadcast(in);
    }

    /**
     * Static, so one receiver is shared by every task in the process. It is registered on the
     * application context, so it stays registered after the caller's context ends.
     */
    private static NotificationTransmitter sNotificationTransmitter;

    private void registerNotificationTransmitter() {
        if (sNotificationTransmitter != null) {
            return;
        }
        IntentFilter filter = new IntentFilter("com.obnevex.vizmato.notificationtransmitter");
        sNotificationTransmitter = new NotificationTransmitter();
        mContext.getApplicationContext().registerReceiver(sNotificationTransmitter, filter);
    }


    // Marks the download as timed out after a minute and resets the stream to abort decoding
    private class TimeOutHandler extends Thread{

        @Override
        public void run() {
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            try{
                mIsTimeout = true;
                mInputStream.reset();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }


    /**
     * PNG is lossless, so the quality value 100 does not change the output. A null bitmap writes
     * nothing. If the file cannot be opened, bos stays null and the NullPointerException in
     * finally is caught.
     */
    private void writeBitmap(Bitmap bitmap, String suggestedPath) {
        if(bitmap != null){
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(suggestedPath));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally{
                try {

                    bos.flush();
                    bos.close();
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
