/*
 * Clears the temp directory on a new background thread, then logs and swallows any exception the
 * clearing throws.
 */
package app.support;

import com.obnevex.vizmato.utils.Utils;

public class BackgroundInitThread extends Thread {

    public static void launch() {
        new BackgroundInitThread().start();
    }

    @Override
    public void run() {
        try {
            Utils.clearTempDirectory();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
