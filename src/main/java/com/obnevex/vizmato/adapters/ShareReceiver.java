/*
 * Receives the broadcast sent after a share-chooser selection, reads the chosen component from
 * EXTRA_CHOSEN_COMPONENT and resolves that package's app label. The intent must carry extras that
 * include this component. If the package cannot be found, the label falls back to "(unknown)".
 */
package com.obnevex.vizmato.adapters;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ShareReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName componentName = (ComponentName) intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT);
        String packageName = componentName.getPackageName();
        String appName;

        PackageManager pm = context.getPackageManager();
        ApplicationInfo app = null;
        try {
            // Flag 0 requests no extra info; NameNotFoundException leaves app null, which selects
            // the fallback label below.
            app = pm.getApplicationInfo(componentName.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {

        }
        appName = String.valueOf(app != null ? pm.getApplicationLabel(app) : "(unknown)");
    }


}
