/*
 * Builds a Huawei API client that reports back to this object, and lets a thread block until
 * onConnected fires or five seconds pass.
 */
package app.media.player;

import android.content.Context;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;

public class ConnectionWaiter implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {
    private final Object lock = new Object();

    public HuaweiApiClient createClient(Context context) {
        return new HuaweiApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Returns true after either a wake-up or a timeout, then a fixed one-second pause. It returns
     * false only if waiting or sleeping throws. The failure callbacks are empty, so a failed
     * connection costs the full wait.
     */
    public boolean waitForConnection() {
        try {
            synchronized (lock) {
                lock.wait(5000);
            }
            Thread.sleep(1000);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onConnected() {
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
