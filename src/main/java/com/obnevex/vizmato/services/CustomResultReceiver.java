/*
 * Passes each result to a listener that can be swapped or cleared; with none set, results are only
 * logged and then dropped. The Handler given to the constructor decides which thread
 * onReceiveResult runs on.
 */
package com.obnevex.vizmato.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

public class CustomResultReceiver extends ResultReceiver {

    public interface ResultListener {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private ResultListener listener;

    public CustomResultReceiver(Handler handler) {
        super(handler);
    }

    public void clearListener() {
        listener = null;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        Log.e("notification", "onReceiveResult: " );
        if(listener!=null) {

            listener.onReceiveResult(resultCode,resultData);
        }
    }
}
