/*
 * Reports a crash by printing the stack trace, then starting an activity for the "VZ_ERROR" intent
 * action with the message and full trace in its "ERROR" extra, and finally exiting the process.
 */
package com.obnevex.vizmato.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ExceptionHandler {

	private static final boolean USE_EXCEPTION_HELPER = true;
	public static final boolean USE_FABRIC = true;

	private static void handleUncaughtException(Context context, Throwable ex) {
		ex.printStackTrace();
		Intent dialogActivity = new Intent();
		dialogActivity.setAction("VZ_ERROR");
		dialogActivity.putExtra("ERROR", ex.getLocalizedMessage() + "\n" + Log.getStackTraceString(ex));
		// The new-task flag is needed because the context passed in may not be an activity.
		dialogActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dialogActivity);
		// Exits after the activity start so the failed process does not keep running.
		System.exit(1);
	}

	public static void initExceptionHandler(final Context context) {
	}
}
