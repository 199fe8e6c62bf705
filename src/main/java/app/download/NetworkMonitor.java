/*
 * Turns system connectivity changes into a custom broadcast whose EXTRA_NO_CONNECTIVITY extra
 * tells receivers whether any network is up. register subscribes the caller's receiver to that
 * action and then listens for changes. Before Lollipop it uses the CONNECTIVITY_ACTION broadcast;
 * from Lollipop on it uses a ConnectivityManager network callback. unregister must follow register
 * on the same instance, because the newer path uses the manager and callback stored there.
 */
package app.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

public class NetworkMonitor {

    private static NetworkMonitor instance;

    /**
     * Both are set in register and cleared in unregister, and are used only on Lollipop and later.
     */
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;


    public static NetworkMonitor getInstance() {
        if (instance == null)
            instance = new NetworkMonitor();
        return instance;
    }


    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("NetworkChangeReceiver", "onReceive: ");
            // The system extra is true when connectivity is lost. If the extra is missing it
            // defaults to false, so the network is treated as available.
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                context.sendBroadcast(buildIntent(false));
                Log.e("NetworkChangeReceiver", "no network available");
            } else {
                Log.e("NetworkChangeReceiver", "network available");
                context.sendBroadcast(buildIntent(true));
            }
        }
    };

    private Intent buildIntent(boolean status) {
        Intent intent = new Intent("com.foo.NETWORK_AVAILABILITY_ACTION");
        // The extra keeps the system meaning, so it is the inverse of status: buildIntent(true)
        // puts false.
        intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !status);
        return intent;
    }

    public void register(final Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter("com.foo.NETWORK_AVAILABILITY_ACTION"));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.registerReceiver(changeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    context.sendBroadcast(buildIntent(true));
                    Log.e("NetworkChangeReceiver", " network available");
                }

                @Override
                public void onLost(Network network) {
                    // A lost network counts as offline only when no other network is connected.
                    // For example, losing Wi-Fi while mobile data is connected sends nothing.
                    for (Network other : connectivityManager.getAllNetworks()) {
                        NetworkInfo info = connectivityManager.getNetworkInfo(other);
                        if (!other.equals(network) && info != null && info.isConnected())
                            return;
                    }
                    Log.e("NetworkChangeReceiver", "network not available");
                    context.sendBroadcast(buildIntent(false));
                }
            };
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        }
    }

    public void unregister(Context context, BroadcastReceiver receiver) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.unregisterReceiver(changeReceiver);
        } else {
            // The fields are cleared afterwards so the next register builds fresh ones.
            connectivityManager.unregisterNetworkCallback(networkCallback);
            connectivityManager = null;
            networkCallback = null;
        }
        context.unregisterReceiver(receiver);
    }

}
