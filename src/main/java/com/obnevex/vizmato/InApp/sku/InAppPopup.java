/*
 * Shows one in-app popup dialog for an entry and turns entry deep links into activity intents.
 * show inflates the dialog, fills its texts and starts a background image download. It routes the
 * action button to PopupListener.onAction and both cancel paths to onCancel2, leaving the manager
 * to decide what follows and to call dismiss. The manager uses the static buildIntent when the
 * action is taken on an entry that is not a subscription.
 */
package com.obnevex.vizmato.InApp.sku;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZMyVideosActivity;
import com.obnevex.vizmato.activity.DZSlideshowActivity;
import com.obnevex.vizmato.activity.DZStoreActivity;
import com.obnevex.vizmato.activity.DZVideoEditingActivity;
import com.obnevex.vizmato.activity.ExploreActivity;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

class InAppPopup {

    /**
     * Replaced on every show that is not blocked by a dialog already on screen.
     */
    private Dialog dialog;
    private PopupListener listener;

    /**
     * Implemented by the manager; the callbacks run from click and cancel events on the UI thread.
     */
    interface PopupListener {
        void onAction();

        void onCancel2();
    }

    private interface ImageCallback {
        void onImageLoaded(Bitmap bm);
    }

    /**
     * Kept as a field so the weak reference held by ImageLoadTask stays reachable while this popup
     * lives. It writes into whichever dialog is current when the download finishes.
     */
    private ImageCallback imageCallback = new ImageCallback() {
        @Override
        public void onImageLoaded(Bitmap bm) {
            ((ImageView) dialog.findViewById(R.id.new_entry_image)).setImageBitmap(bm);
        }
    };

    InAppPopup(PopupListener listener) {
        this.listener = listener;
    }

    /**
     * Maps a deep-link keyword to an intent with the extras each screen expects. Any other keyword
     * returns null, and a null deepLink makes the string switch throw NullPointerException.
     */
    static Intent buildIntent(Context c, String deepLink) {
        Intent intent = null;
        switch (deepLink) {
            // Opens the same editing screen as "edit", but with the library hidden.
            case "camera":
                intent = new Intent(c, DZVideoEditingActivity.class);
                intent.putExtra("xvalue", 0f);
                intent.putExtra("yvalue", 0f);
                intent.putExtra("parent_context", "main_screen");
                intent.putExtra("gif_mode", false);
                intent.putExtra("key_show_library", false);
                intent.putExtra("is_slideshow", false);
                intent.putExtra("save_selections", false);
                break;

            case "edit":
                intent = new Intent(c, DZVideoEditingActivity.class);
                intent.putExtra("xvalue", 0f);
                intent.putExtra("yvalue", 0f);
                intent.putExtra("parent_context", "main_screen");
                intent.putExtra("gif_mode", false);
                intent.putExtra("key_show_library", true);
                intent.putExtra("is_slideshow", false);
                intent.putExtra("save_selections", false);
                // Sets a global flag, so building this intent changes app state even if the intent
                // is never started.
                DZDazzleApplication.setLibraryAnimationStatus(true);
                break;

            case "gif":
                intent = new Intent(c, DZVideoEditingActivity.class);
                intent.putExtra("xvalue", 0f);
                intent.putExtra("yvalue", 0f);
                intent.putExtra("parent_context", "main_screen");
                // Only "gif" turns on gif_mode.
                intent.putExtra("gif_mode", true);
                intent.putExtra("key_show_library", true);
                intent.putExtra("is_slideshow", false);
                intent.putExtra("save_selections", false);
                DZDazzleApplication.setLibraryAnimationStatus(true);
                break;

            case "slideshow":
                intent = new Intent(c, DZSlideshowActivity.class);
                intent.putExtra("parent_context", "main_screen");
                intent.putExtra("key_show_recommended_tab", false);
                intent.putExtra("key_show_library", true);
                intent.putExtra("is_slideshow", true);
                intent.putExtra("outro_logo", false);
                // The slideshow screen is the only one asked to keep selections.
                intent.putExtra("save_selections", true);
                intent.putExtra("xvalue", 0f);
                intent.putExtra("yvalue", 0f);
                break;

            case "explore":
                intent = new Intent(c, ExploreActivity.class);
                intent.putExtra("xvalue", 0f);
                intent.putExtra("yvalue", 0f);
                intent.putExtra("parent_context", "main_screen");
                break;

            // The store screen gets no extras.
            case "store":
                intent = new Intent(c, DZStoreActivity.class);
                break;

            case "mystudio":
                intent = new Intent(c, DZMyVideosActivity.class);
                intent.putExtra("xvalue", 0f);
                intent.putExtra("yvalue", 0f);
                intent.putExtra("parent_context", "main_screen");
                break;
        }
        return intent;
    }

    /**
     * Swallows failures, including a null dialog before the first show.
     */
    void dismiss() {
        try {
            dialog.dismiss();
        } catch (Exception ignore) {
        }
    }

    /**
     * Does nothing for a null context or entry, or while the previous dialog is still showing.
     * Exceptions while building the dialog are printed and leave it unshown.
     */
    void show(Context activity, final PopupEntry entry) {

        if (activity == null) return;
        if (entry == null) return;

        try {
            if (dialog != null && dialog.isShowing()) return;
            dialog = new Dialog(activity, R.style.iam_dialog);
            dialog.setContentView(R.layout.store_new_entry);

            // The download runs on the thread pool so it does not queue behind other AsyncTasks,
            // and the text is filled in meanwhile.
            new ImageLoadTask(imageCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry.imagePath);

            RelativeLayout deepLinkButton = (RelativeLayout) dialog.findViewById(R.id.iam_deep_link);
            Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);

            TextView tvTitle = (TextView) dialog.findViewById(R.id.new_entry_title);
            TextView tvDescription = (TextView) dialog.findViewById(R.id.new_entry_description);

            TextView tvBuy = (TextView) dialog.findViewById(R.id.iam_deep_link_text);
            TextView tvPrice = (TextView) dialog.findViewById(R.id.iam_deep_link_price);

            tvTitle.setText(entry.title);

            tvDescription.setTypeface(DZDazzleApplication.getAppTypeface());
            tvDescription.setText(entry.description);

            tvBuy.setTypeface(DZDazzleApplication.getStoreStandardBoldTypeface(), Typeface.BOLD);
            tvBuy.setText(entry.buttonText);

            // Subscription entries need product already set, which checkForIam does before calling
            // show. The bold button font is replaced with the regular one and the price is
            // revealed.
            if (entry.isSubscription()) {
                tvBuy.setTypeface(DZDazzleApplication.getStoreStandardRegularTypeface());
                tvPrice.setText(entry.product.getPrice());
                tvPrice.setVisibility(View.VISIBLE);
            }

            deepLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        listener.onAction();
                    } catch (Exception ignore) {
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        listener.onCancel2();

                    } catch (Exception ignore) {
                    }
                }
            });
            // Fires when the dialog is cancelled, such as by the back key; dismiss called from
            // code does not fire this listener.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    try {
                        listener.onCancel2();
                    } catch (Exception ignore) {
                    }
                }
            });
            dialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Downloads and decodes the entry image off the UI thread and delivers it to the callback on
     * the UI thread.
     */
    private static class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        private WeakReference<ImageCallback> callbackRef;

        ImageLoadTask(ImageCallback callback) {
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                // With no image path the result is a null bitmap, which clears the image view.
                if (strings[0] == null || strings[0].isEmpty()) {
                    return null;
                }
                URL url = new URL(strings[0]);
                // Any network or decode failure is printed and also yields null.
                return BitmapFactory.decodeStream((InputStream) url.getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bm) {
            try {
                // Once the callback has been collected, get() returns null and the resulting
                // exception is caught and printed.
                callbackRef.get().onImageLoaded(bm);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
