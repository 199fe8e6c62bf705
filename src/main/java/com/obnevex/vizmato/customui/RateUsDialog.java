/*
 * Decides when to ask the user for a rating, shows a three-choice rating dialog and routes the
 * answer. shouldShowRateUsDialog bumps a saved-video counter in the "my_studio" preferences and
 * returns true on the 2nd, 5th and 8th call, unless an older int counter says the prompt was
 * already answered. showRateUsDialog builds the dialog; picking a face stores a rating, recolors
 * the icons and plays a one-time animation that swaps the labels for a description. Confirming
 * marks the prompt as done and sends low ratings to an in-app support page and the top rating to
 * the store listing.
 */
package com.obnevex.vizmato.customui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.CommunityActivity;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.capabilitytest.DeviceTest;
import com.obnevex.vizmato.utils.UIUtils;
import com.obnevex.vizmato.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class RateUsDialog {

    private static final boolean VERBOSE = false;

    private static final String TAG = "RateUsDialog";

    private static final String KEY_SAVED_VIDEO_COUNT = "key_saved_video_count";
    /**
     * Counter under a separate key, stored as a long, that counts calls to shouldShowRateUsDialog.
     */
    private static final String KEY_SAVED_VIDEO_COUNT_NEW = "key_saved_video_count_new";

    /**
     * The older counter must exceed this value for the prompt to count as already handled.
     */
    private static final int VIDEO_COUNT_TO_SHOW_RATE_US = 2;

    /**
     * Must stay sorted in ascending order, because shouldShowRateUsDialog looks it up with
     * Arrays.binarySearch.
     */
    private static final long[] VIDEO_COUNT_ARRAY_TO_SHOW_RATE_US = {2, 5, 8};

    /**
     * Guards the selection animation so it runs once per shown dialog; showRateUsDialog clears it.
     */
    private boolean mRateAnimationStatus;
    /**
     * 0.0, 1.0 or 2.0 by the face picked; the OK handler treats anything below 2.0 as a low
     * rating.
     */
    private double rating;
    private int mBlueColor;
    private TextView textView;
    private ImageView selectedImageView;

    private static final int ANIMATION_TIME = 500;


    /**
     * Returns true once the old counter is above 2, which setShowRateUsDialogShown ensures by
     * writing 4; a preferences failure returns false, so the prompt is not suppressed.
     */
    private static boolean isRateUsShownForOldUser(Context context){
        try {
            SharedPreferences sharedPref = context.getSharedPreferences("my_studio",
                    Context.MODE_PRIVATE);
            int videoCount = sharedPref.getInt(KEY_SAVED_VIDEO_COUNT, 0);
            return (videoCount > VIDEO_COUNT_TO_SHOW_RATE_US);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static void openRateUsPageForRating(Context context){
        try {
            // Opens the store app's listing for this package; if no app handles that scheme, the
            // web link from resources is opened instead.
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Keeps the store page out of this app's back stack and lets it open as its own task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(context.getString(R.string.vizmato_store_link))));
            }
        } catch (Exception e) { /* Do nothing */ }
    }

    private void resetImageSelectedState(ImageView view){
        // Tints the icon with the gray loaded into mBlueColor, marking it unselected.
        setImageSelectedState(view, mBlueColor);
    }

    private void setImageSelectedState(ImageView view, int tint){
        Drawable drawable = view.getDrawable();
        // MULTIPLY keeps the icon's shape and shading while coloring it; the drawable is then set
        // again.
        view.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.MULTIPLY));
        view.setImageDrawable(drawable);
    }

    public void openStorePage(Context context){
        openRateUsPageForRating(context);
    }

    private void setShowRateUsDialogShown(Context context){
        try {
            SharedPreferences sharedPref = context.getSharedPreferences("my_studio",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Writing 4, above the threshold of 2, makes isRateUsShownForOldUser return true from
            // then on, which stops all later prompts.
            editor.putInt(KEY_SAVED_VIDEO_COUNT, 4);
            editor.apply();
        }catch (Exception e){
            /* Do nothing */
        }
    }

    /**
     * Has a side effect: each call raises the stored count by one, even when the prompt is already
     * suppressed, so it should be called once per event being counted.
     */
    public static boolean shouldShowRateUsDialog(Context context){
        boolean toBeShown = !isRateUsShownForOldUser(context);
        try {
            SharedPreferences sharedPref = context.getSharedPreferences("my_studio",
                    Context.MODE_PRIVATE);
            long videoCount = sharedPref.getLong(KEY_SAVED_VIDEO_COUNT_NEW, 0);
            // The count goes up before the check, so the first call checks 1 and the second checks
            // 2.
            videoCount++;
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(KEY_SAVED_VIDEO_COUNT_NEW, videoCount);
            editor.apply();

            // binarySearch returns an index of 0 or more only on an exact match, e.g. previous
            // count 4 becomes 5, found at index 1, so the result is true if the prompt was not
            // answered.
            return (toBeShown && (Arrays.binarySearch(VIDEO_COUNT_ARRAY_TO_SHOW_RATE_US,
                    videoCount) > -1));
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private void startFeedbackIntent(Context context) {

        // Device details plus app identifiers are packed into the support URL so the support page
        // receives them.
        String deviceInfo = UIUtils.appendIdentifiersToString(context, DeviceTest.getDeviceInfo(context));
        byte[] data = new byte[0];
        try {
            // If UTF-8 were unsupported, data stays an empty array.
            data = deviceInfo.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // NO_WRAP avoids line breaks, and Uri.encode escapes the '+', '/' and '=' that Base64 can
        // produce, so the value survives as a URL path segment.
        String base64Device = Uri.encode(Base64.encodeToString(data, Base64.NO_WRAP));

        String url = "https://support.example/m/android/contactsupport/" + base64Device;
        Intent intent = new Intent(context, CommunityActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_action_bar", true);
        intent.putExtra("is_fullscreen", true);
        intent.putExtra("toolbar_title", context.getResources().getString(R.string.navigation_contact_support));
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void startRatingAnimation(Context context, Dialog dialog) {
        // Only the first selection animates; later selections only change colors, text and rating.
        if(!mRateAnimationStatus) {
            mRateAnimationStatus = true;
            FrameLayout layout = (FrameLayout) dialog.findViewById(R.id.rating_layout);
            TextView rateUsTextView = (TextView) dialog.findViewById(R.id.rate_screen_textView);
            rateUsTextView.setTypeface(DZDazzleApplication.getLibraryTypeface());
            TextView descTextView = (TextView) dialog.findViewById(R.id.desc);
            descTextView.setVisibility(View.VISIBLE);
            ArrayList<Animator> animators = new ArrayList<>();
            AnimatorSet set = new AnimatorSet();

            // Moves the rating row to an absolute y taken from a dimension resource, not by an
            // offset.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layout, "y", Utils.getDimension2
                    (context, R.dimen.rate_animation_diff));
            objectAnimator.setDuration(ANIMATION_TIME);
            animators.add(objectAnimator);


            // The three face labels fade out in 250 ms, half the base time.
            ObjectAnimator didntLikeIt = ObjectAnimator.ofFloat(dialog.findViewById(R.id.dont_liked_textview),
                    View.ALPHA, 1f, 0f);
            didntLikeIt.setDuration(ANIMATION_TIME /2);
            ObjectAnimator likedIt = ObjectAnimator.ofFloat(dialog.findViewById(R.id.liked_textview),
                    View.ALPHA, 1f, 0f);
            likedIt.setDuration(ANIMATION_TIME /2);
            ObjectAnimator lovedIt = ObjectAnimator.ofFloat(dialog.findViewById(R.id.loved_textview),
                    View.ALPHA, 1f, 0f);
            lovedIt.setDuration(ANIMATION_TIME /2);
            animators.add(didntLikeIt);
            animators.add(likedIt);
            animators.add(lovedIt);

            objectAnimator = ObjectAnimator.ofFloat(rateUsTextView, View.ALPHA, 1f, 0f);
            objectAnimator.setDuration(ANIMATION_TIME );
            animators.add(objectAnimator);

            // The description fades in over 1000 ms, twice the base time, so it finishes after
            // everything else.
            objectAnimator = ObjectAnimator.ofFloat(descTextView, View.ALPHA, 0f, 1f);
            objectAnimator.setDuration(ANIMATION_TIME*2 );
            animators.add(objectAnimator);

            // All animators start at once; only their durations stagger the effect.
            set.playTogether(animators);
            set.start();

        }

    }

    public void showRateUsDialog(Context context){

        try {
            // The instance is reused between dialogs, so the per-dialog animation flag and
            // selection are reset here.
            mRateAnimationStatus = false;
            selectedImageView = null;
            // Gray used for unselected icons by resetImageSelectedState.
            mBlueColor = Utils.getColor(context, R.color.app_color_gray);
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
            dialog.getWindow().setAttributes(wmlp);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Touching outside or pressing back closes the dialog without marking the prompt as
            // done.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.rate_us_screen_new);
            dialog.setCancelable(true);

            final Button okButton = (Button) dialog.findViewById(R.id.btnok);
            okButton.setEnabled(true);
            final Button cancelButton = (Button) dialog.findViewById(R.id.btncncel);

            TextView rateUsTextView = (TextView) dialog.findViewById(R.id.topbar_text);
            rateUsTextView.setTypeface(DZDazzleApplication.getLibraryTypeface());
            cancelButton.setTypeface(DZDazzleApplication.getLibraryTypeface());
            okButton.setTypeface(DZDazzleApplication.getLibraryTypeface());

            final LinearLayout didNotLikeLayout = (LinearLayout) dialog.findViewById(R.id.dont_liked_layout);
            final LinearLayout likedItLayout = (LinearLayout) dialog.findViewById(R.id.liked_layout);
            final LinearLayout lovedItLayout = (LinearLayout) dialog.findViewById(R.id.loved_it_layout);

            final TextView title = (TextView) dialog.findViewById(R.id.rate_screen_textView);
            title.setTypeface(DZDazzleApplication.getLibraryTypeface());

            final ImageView didNotLikeIcon = (ImageView) dialog.findViewById(R.id.dont_liked);
            final ImageView likedIcon = (ImageView) dialog.findViewById(R.id.liked_it);
            final ImageView lovedIcon = (ImageView) dialog.findViewById(R.id.loved_it);

            final TextView didNotLikeText = (TextView) dialog.findViewById(R.id.dont_liked_textview);
            final TextView likedText = (TextView) dialog.findViewById(R.id.liked_textview);
            final TextView lovedText = (TextView) dialog.findViewById(R.id.loved_textview);

            final int didNotLikeColor = Utils.getColor(context, R.color.didnt_like_color);
            final int likedColor = Utils.getColor(context, R.color.liked_color);
            final int lovedColor = Utils.getColor(context, R.color.loved_color);


            didNotLikeText.setTextColor(didNotLikeColor);
            likedText.setTextColor(likedColor);
            lovedText.setTextColor(lovedColor);

            // Each icon starts tinted with its own color; once a choice is made, only the chosen
            // one keeps its color.
            setImageSelectedState(didNotLikeIcon, didNotLikeColor);
            setImageSelectedState(likedIcon, likedColor);
            setImageSelectedState(lovedIcon, lovedColor);

            didNotLikeText.setTypeface(DZDazzleApplication.getLibraryTypeface());
            likedText.setTypeface(DZDazzleApplication.getLibraryTypeface());
            lovedText.setTypeface(DZDazzleApplication.getLibraryTypeface());

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking as shown happens before routing, so the prompt is suppressed
                    // whichever page opens.
                    setShowRateUsDialogShown(context);
                    // Ratings 0 and 1 open the support page; only 2 opens the store.
                    if (rating < 2.0) {
                        startFeedbackIntent(context);
                    } else {
                        openRateUsPageForRating(context);
                    }
                    dialog.dismiss();

                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });



            // Kept in a field so the selection handlers can change the description text.
            textView = (TextView) dialog.findViewById(R.id.desc);
            textView.setTypeface(DZDazzleApplication.getLibraryTypeface());


            didNotLikeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each selection first grays all three icons, then recolors the chosen one, so
                    // exactly one looks selected.
                    resetImageSelectedState(didNotLikeIcon);
                    resetImageSelectedState(likedIcon);
                    resetImageSelectedState(lovedIcon);

                    textView.setText(R.string.rating_rate_desc2);
                    rating = 0.0;
                    selectedImageView = didNotLikeIcon;
                    setImageSelectedState(selectedImageView, didNotLikeColor);
                    startRatingAnimation(context, dialog);

                    // Low choices label OK as feedback, matching its routing to the support page.
                    okButton.setText(R.string.give_feedback);
                    okButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                }
            });

            likedItLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetImageSelectedState(didNotLikeIcon);
                    resetImageSelectedState(likedIcon);
                    resetImageSelectedState(lovedIcon);

                    textView.setText(R.string.rating_rate_desc1);
                    rating = 1.0;
                    selectedImageView = likedIcon;
                    setImageSelectedState(selectedImageView, likedColor);
                    startRatingAnimation(context, dialog);

                    okButton.setText(R.string.give_feedback);
                    okButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);

                }
            });

            lovedItLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetImageSelectedState(didNotLikeIcon);
                    resetImageSelectedState(likedIcon);
                    resetImageSelectedState(lovedIcon);

                    textView.setText(R.string.rating_rate_desc);
                    rating = 2.0;
                    selectedImageView = lovedIcon;
                    setImageSelectedState(selectedImageView, lovedColor);
                    startRatingAnimation(context, dialog);

                    // Only the top choice labels OK as rating, since rating 2.0 opens the store.
                    okButton.setText(R.string.rate_us);
                    okButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);

                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
