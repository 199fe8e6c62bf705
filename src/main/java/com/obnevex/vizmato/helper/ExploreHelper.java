/*
 * Builds a Google API client with the Plus profile scope and registers this object for its
 * connection callbacks, so that a caller can block until the client connects. onConnected notifies
 * the lock that waitToConnect waits on. The wait has a time limit, so a caller returns even if no
 * connection is reported. The suspension and failure callbacks do nothing.
 */
package com.obnevex.vizmato.helper;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

public class ExploreHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private final Object SYNC_OBJECT = new Object();

    public GoogleApiClient getGoogleApiClient(Context context) {
        return new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(ExploreHelper.this)
                .addOnConnectionFailedListener(ExploreHelper.this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .build();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        synchronized (SYNC_OBJECT) {
            SYNC_OBJECT.notify();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Waits up to 5000 ms for onConnected's notify, then sleeps a further 1000 ms. It returns true
     * whether it was notified or timed out, and false only when the wait or the sleep throws.
     */
    public boolean waitToConnect() {
        try {
            synchronized (SYNC_OBJECT) {
                SYNC_OBJECT.wait(5000);
            }
            Thread.sleep(1000);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
