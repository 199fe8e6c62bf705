/*
 * Copies a video file on a background thread into a newly created app video file, has it scanned
 * into the media store, and reports the new path to a callback on the main thread. doInBackground
 * runs save, which uses copyFile, and then waits briefly before returning success. onPostExecute
 * reads the mVideoPath that save set, then either calls onTaskCompleted and locks ad-reward
 * products for the session, or calls onTaskFailed. clean cancels the task and drops the callback
 * and context.
 */
package com.obnevex.vizmato.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obnevex.vizmato.vizmato_ads.DZAdStoreHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyMovieTask extends AsyncTask<String, Void,Boolean>
{
    private Context            mContext;
    private ICopyMovieTaskCallback mCallback;
    private String		       mVideoPath;
    /**
     * Wait in milliseconds between starting the media scan and returning success.
     */
    private static final long ADD_MEDIA_STORE_DEALY  = 500; // 500 ms delay

    public CopyMovieTask (Context			                        context,
                          ICopyMovieTaskCallback callback)
    {
        super();
        mContext 	 =   context;
        mCallback    =	 callback;
    }

    private boolean copyFile (String srcPath, String destPath)
    {
        try
        {
            InputStream 	input  =  new FileInputStream  (srcPath);
            OutputStream	output =  new FileOutputStream (destPath);

            // Copies in 1024-byte chunks until read returns -1 at end of stream; any exception,
            // such as a missing source file, is logged and gives false.
            byte data []	 =	new byte [1024];

            while (true)
            {
                int readSize = input.read (data);

                if (readSize == -1) break;

                output.write (data, 0, readSize);
            }

            input.close  ();
            output.flush ();
            output.close ();

            return (true);
        }
        catch (Exception ex)
        {
            Log.e ("tag", ex.getMessage ());
            return (false);
        }
    }

    private boolean save (String srcPath)
    {
        try
        {
            File file =  Utils.createVideoFile (mContext);

            if (!copyFile (srcPath, file.getAbsolutePath ()))
            {
                return (false);
            }
            else
            {
                // mVideoPath is set only after a complete copy, so it holds a path only on
                // success.
                mVideoPath       =  file.getAbsolutePath ();
                Utils.scanMediaFile (file.getAbsolutePath ());
                return (true);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace ();
            return (false);
        }
    }

    public void clean()
    {
        // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so neither
        // callback method fires; an interrupt during the sleep is printed and ignored.
        this.cancel(true);

        if (mCallback != null)     mCallback = null;
        if (mContext != null)      mContext  = null;
    }

    @Override
    protected Boolean doInBackground (String... params)
    {
        // Only the first parameter is used, as the source file path.
        if (!save (params[0]))
            return (Boolean.valueOf(false));
        try {
            Thread.sleep(ADD_MEDIA_STORE_DEALY);
        }catch (InterruptedException ex){
            ex.printStackTrace();
        }
        return (Boolean.valueOf(true));
    }

    @Override
    protected void onPostExecute (Boolean result)
    {
        try
        {
            // If clean has run, the null callback or context throws here and the exception is
            // caught, so nothing is reported.
            if (result)
            {
                mCallback.onTaskCompleted (mVideoPath);

                DZAdStoreHelper.getInstance(mContext).getAdRewardStrategy().lockProductsAfterOneSession();
            }
            else
            {
                mCallback.onTaskFailed();
            }
        }
        catch(NullPointerException npe)
        {
            npe.printStackTrace();
        }
    }

}
