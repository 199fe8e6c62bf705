// Stand-in for the Branch referral SDK's Branch (not served by the registry), under the shrunk
// member names the app calls. There is no Branch server here: every session, identity and reward
// request reports an error to its listener on the main thread, and no referral credit is ever
// granted, so every credit bucket holds 0.
package io.branch.referral;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Branch {

    /** Called when a session or identity request ends: the referring params, or an error. */
    public interface g {
        void a(JSONObject referringParams, d_2 error);
    }

    /** Called when a reward load ends: whether the credits changed, or an error. */
    public interface h {
        void a(boolean changed, d_2 error);
    }

    private static Branch instance;
    private static boolean testMode;

    private boolean logging;

    private Branch() {
    }

    /** Creates the instance for the app (the automatic-instance start). */
    public static synchronized Branch S(Context context) {
        if (instance == null)
            instance = new Branch();
        return instance;
    }

    /** The instance, created if needed. */
    public static Branch Y(Context context) {
        return S(context);
    }

    /** Test mode on. */
    public static void Q() {
        testMode = true;
    }

    /** Test mode off. */
    public static void O() {
        testMode = false;
    }

    /** Logging on or off. */
    public void P(boolean enabled) {
        logging = enabled;
    }

    /** The credits in a bucket; none is ever granted here. */
    public int U(String bucket) {
        return 0;
    }

    /** Loads the reward credits from the server. */
    public void s0(final h listener) {
        if (listener == null)
            return;
        post(new Runnable() {
            @Override
            public void run() {
                listener.a(false, unreachable());
            }
        });
    }

    /** Sets the user identity. */
    public void D0(String userId, g listener) {
        fail(listener);
    }

    /** Starts a session. */
    public void i0(g listener) {
        fail(listener);
    }

    private static void fail(final g listener) {
        if (listener == null)
            return;
        post(new Runnable() {
            @Override
            public void run() {
                listener.a(null, unreachable());
            }
        });
    }

    private static d_2 unreachable() {
        return new d_2("referral server not reachable");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
