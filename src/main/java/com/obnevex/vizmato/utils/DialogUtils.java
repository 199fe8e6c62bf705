/*
 * Builds and shows the app's alert dialogs and its one progress dialog. Every public method first
 * checks canShow and returns quietly if it fails, then fills an AlertDialog.Builder and hands it
 * to show. Positive buttons that take a PositiveClickListener are wired through positive(), so the
 * dialog is dismissed before the listener runs. Most overloads only delegate to four shared
 * builders: showTitledDialog, showIconDialog, showConfirmDialogRes and showChoiceDialog. The
 * progress dialog lives in a single static field, so showing a new one replaces the old one and
 * dismissProgressDialog closes whichever is current.
 */
package com.obnevex.vizmato.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.obnevex.vizmato.R;

/**
 * The app's standard dialogs: messages, confirmations, choices and one shared progress dialog.
 * Nothing is shown for an activity that is finishing. A positive listener runs when the user
 * presses the positive button; the negative button only closes the dialog unless a listener for it
 * is given.
 */
public class DialogUtils {

    /**
     * Told when the user presses the positive button.
     */
    public interface PositiveClickListener {
        /**
         * Runs after positive() has already dismissed the dialog.
         */
        void onPositiveClicked();
    }

    /**
     * Told when the user confirms.
     */
    public interface ConfirmationListener {
        /**
         * Has the same shape as PositiveClickListener; showConfirmationDialog wraps it in one so
         * it can reuse showConfirmDialogRes.
         */
        void onPositiveClicked();
    }

    /**
     * The only progress dialog that is tracked. showStyledProgressDialog replaces it and
     * dismissProgressDialog sets it back to null, so at most one is held at a time.
     */
    private static ProgressDialog sProgressDialog;

    /**
     * Returns false only for a null context or for an activity that is finishing. Any context that
     * is not an Activity passes.
     */
    private static boolean canShow(Context context) {
        if (context == null)
            return false;
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    /**
     * A null listener still gives a working button that only closes the dialog, because the
     * listener is checked for null when the click arrives.
     */
    private static DialogInterface.OnClickListener positive(final PositiveClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses before calling the listener, so the listener always sees this dialog
                // closed.
                dialog.dismiss();
                if (listener != null)
                    listener.onPositiveClicked();
            }
        };
    }

    /**
     * Returns the created dialog so callers can change settings that the builder does not cover,
     * such as setCanceledOnTouchOutside, after it is shown.
     */
    private static AlertDialog show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /*************************************************************************************
     *	Messages
     ************************************************************************************/

    public static void showOkDialog(Context context, int messageId) {
        if (!canShow(context))
            return;
        // A null click listener is enough here: AlertDialog closes itself when one of its buttons
        // is pressed.
        show(new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok_button_text, null));
    }

    /**
     * Shared by showNoticeDialog, showMessageDialog and showAlertDialog, which all give the same
     * title, message and OK dialog.
     */
    public static void showTitledDialog(Context context, String title, String message) {
        if (!canShow(context))
            return;
        show(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok_button_text, null));
    }

    public static void showNoticeDialog(Context context, String title, String message) {
        showTitledDialog(context, title, message);
    }

    public static void showMessageDialog(Context context, String title, String message) {
        showTitledDialog(context, title, message);
    }

    public static void showAlertDialog(Context context, String title, String message) {
        showTitledDialog(context, title, message);
    }

    /**
     * iconId is a drawable id, or -1 for no icon.
     */
    private static void showIconDialog(Context context, String title, String message, int iconId,
                                       PositiveClickListener listener, boolean cancelable) {
        if (!canShow(context))
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ok_button_text, positive(listener));
        // -1 is the only value that skips setIcon; every other value is passed to the builder as
        // it is.
        if (iconId != -1)
            builder.setIcon(iconId);
        AlertDialog dialog = show(builder);
        // Set on the dialog after it is shown, because the builder only sets whether back cancels
        // it. With cancelable false, neither back nor an outside touch closes it, so OK is the
        // only way out.
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public static void showMessageDialog(Context context, String title, String message, int iconId,
                                         PositiveClickListener listener) {
        showIconDialog(context, title, message, iconId, listener, true);
    }

    public static void showAlertDialog(Context context, String title, String message, int iconId,
                                       PositiveClickListener listener) {
        showIconDialog(context, title, message, iconId, listener, true);
    }

    /**
     * Stays until the user presses OK: back and outside touches do not close it.
     */
    public static void showPersistentDialog(Context context, String title, String message, int iconId,
                                            PositiveClickListener listener) {
        showIconDialog(context, title, message, iconId, listener, false);
    }

    /**
     * The listeners are passed to the builder unwrapped, so this dialog does not dismiss itself
     * before calling them. cancelListener runs when the dialog is cancelled rather than when a
     * button is pressed.
     */
    public static void showMessageDialog(Context context, int messageId, int positiveId, int negativeId,
                                         DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener,
                                         DialogInterface.OnCancelListener cancelListener) {
        if (!canShow(context))
            return;
        show(new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(positiveId, positiveListener)
                .setNegativeButton(negativeId, negativeListener)
                .setOnCancelListener(cancelListener));
    }

    /**
     * The user can only dismiss it; the listener runs when they do.
     */
    public static void showDismissDialog(Context context, String message, PositiveClickListener listener) {
        // Passes a null title to the titled overload.
        showDismissDialog(context, null, message, listener);
    }

    public static void showDismissDialog(Context context, String title, String message,
                                         final PositiveClickListener listener) {
        if (!canShow(context))
            return;
        // setCancelable(false) stops back and outside touches from closing it, so when the user
        // closes it, the listener always runs.
        show(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok_button_text, positive(listener)));
    }

    /**
     * The canShow check has to come first, because context.getString would fail on a null context
     * before the delegate could check it.
     */
    public static void showErrorDialog(Context context, int messageId, PositiveClickListener listener) {
        if (!canShow(context))
            return;
        showDismissDialog(context, context.getString(messageId), listener);
    }

    /*************************************************************************************
     *	Confirmations and choices
     ************************************************************************************/

    public static void showConfirmDialogRes(Context context, int messageId, int positiveId, int negativeId,
                                            PositiveClickListener listener) {
        // The negative button gets no listener, so it only closes the dialog. Cancelling with back
        // or an outside touch also skips the listener.
        if (!canShow(context))
            return;
        show(new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(positiveId, positive(listener))
                .setNegativeButton(negativeId, null));
    }

    public static void showConfirmationDialog(Context context, int messageId, int positiveId, int negativeId,
                                              final ConfirmationListener listener) {
        // The wrapper is never null, so positive()'s null check does not cover the caller's
        // listener; the check inside the wrapper does.
        showConfirmDialogRes(context, messageId, positiveId, negativeId, new PositiveClickListener() {
            @Override
            public void onPositiveClicked() {
                if (listener != null)
                    listener.onPositiveClicked();
            }
        });
    }

    /**
     * Uses the OK and cancel labels.
     */
    public static void showOkCancelDialog(Context context, int messageId, PositiveClickListener listener) {
        showConfirmDialogRes(context, messageId, R.string.ok_button_text, R.string.cancel, listener);
    }

    /**
     * Uses the yes and no labels.
     */
    public static void showDefaultConfirmDialog(Context context, int messageId, PositiveClickListener listener) {
        showConfirmDialogRes(context, messageId, R.string.yes, R.string.no, listener);
    }

    public static void showCancelableDialog(Context context, String message, String positiveText, String negativeText,
                                            PositiveClickListener listener,
                                            DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        if (!canShow(context))
            return;
        AlertDialog dialog = show(new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, positive(listener))
                .setNegativeButton(negativeText, negativeListener));
        // Sets the second half of cancelable, which the builder cannot set.
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Every text is a resource id. The positive listener is wrapped by positive(); the negative
     * and cancel listeners are passed as they are.
     */
    public static void showChoiceDialog(Context context, int titleId, int messageId, int positiveId, int negativeId,
                                        PositiveClickListener listener,
                                        DialogInterface.OnClickListener negativeListener,
                                        DialogInterface.OnCancelListener cancelListener) {
        if (!canShow(context))
            return;
        show(new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(positiveId, positive(listener))
                .setNegativeButton(negativeId, negativeListener)
                .setOnCancelListener(cancelListener));
    }

    public static void showFullDialogRes(Context context, int titleId, int messageId, int positiveId, int negativeId,
                                         PositiveClickListener listener,
                                         DialogInterface.OnClickListener negativeListener,
                                         DialogInterface.OnCancelListener cancelListener) {
        // Behaves exactly like showChoiceDialog with the same arguments.
        showChoiceDialog(context, titleId, messageId, positiveId, negativeId, listener, negativeListener, cancelListener);
    }

    /*************************************************************************************
     *	Progress and toasts
     ************************************************************************************/

    public static void showProgressDialog(Context context, int messageId) {
        // 0 tells showStyledProgressDialog to use the default theme constructor.
        showStyledProgressDialog(context, messageId, 0);
    }

    /**
     * Replaces any progress dialog already shown. styleId 0 uses the default theme.
     */
    public static void showStyledProgressDialog(Context context, int messageId, int styleId) {
        if (!canShow(context))
            return;
        // Closes and forgets any earlier progress dialog, so it does not stay on screen after the
        // field points to the new one.
        dismissProgressDialog();
        sProgressDialog = styleId != 0 ? new ProgressDialog(context, styleId) : new ProgressDialog(context);
        sProgressDialog.setMessage(context.getString(messageId));
        // Indeterminate shows a spinner with no percentage.
        sProgressDialog.setIndeterminate(true);
        // Not cancelable, so only dismissProgressDialog closes it.
        sProgressDialog.setCancelable(false);
        sProgressDialog.show();
    }

    /**
     * Can be called when no dialog is tracked, or one is tracked but already hidden; in either
     * case the field ends up null.
     */
    public static void dismissProgressDialog() {
        if (sProgressDialog != null) {
            try {
                if (sProgressDialog.isShowing())
                    sProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window it belonged to is already gone
            }
            // Cleared even when dismiss threw, so the next show starts from an empty slot.
            sProgressDialog = null;
        }
    }

    /**
     * Only null is rejected here; unlike the dialogs, a finishing activity still gets the toast.
     */
    public static void showToast(Context context, int messageId) {
        if (context == null)
            return;
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }
}
