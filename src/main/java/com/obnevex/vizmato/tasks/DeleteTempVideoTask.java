/*
 * Clears the temp directory through Utils on a one-off background thread, logging and swallowing
 * any exception it throws.
 */
package com.obnevex.vizmato.tasks;

import com.obnevex.vizmato.utils.Utils;

public class DeleteTempVideoTask extends Thread{

    public static void DeleteTempVideoDirectory() {
        new DeleteTempVideoTask().start();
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
