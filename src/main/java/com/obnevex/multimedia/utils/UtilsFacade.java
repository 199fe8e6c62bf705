/*
 * Lets other packages reach the package-private hardware acceleration checks in Utils, making a
 * new Utils for each call; each method returns 1155 when the native call throws.
 */
package com.obnevex.multimedia.utils;

import android.content.Context;

public class UtilsFacade {

    public static int getAccStatus(Context context){
        Utils utils = new Utils();
        return utils.getHdwrAccStatus(context);
    }

    public static int getAccStatusFallback(Context context) {
        Utils utils = new Utils();
        return utils.getHdwrAccStatusFallback(context);
    }

    public static int getAccStatusSafe(Context context) {
        Utils utils = new Utils();
        return utils.getHdwrAccStatusSafe(context);
    }
}
