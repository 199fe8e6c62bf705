/*
 * Decides when to offer an in-app rating prompt and shows it as a three-choice dialog.
 * incrementAndCheckPrompt counts saved videos in the "my_studio" preferences and answers true at
 * fixed counts unless the prompt has been suppressed, which shouldShowRating detects from a second
 * preference key. showRatingDialog builds the dialog, and its click listeners record the chosen
 * rating in instance fields and run a one-time animation. The confirm button then sends the two
 * lower ratings to the support page and the top rating to the store. Confirming also writes the
 * suppression value, so later checks stay false.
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
import android.graphics.Color;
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
import com.obnevex.vizmato.utils.AppHelpers;
import com.obnevex.vizmato.utils.Utils;

import app.capability.DeviceCapability;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RatingDialog {
    // Saved-video counts at which the rating prompt is offered.
    private static final long[] RATE_THRESHOLDS = { 2, 5, 8 };

    /**
     * Last face icon the user picked; cleared to null on each showing and set by the face
     * listeners.
     */
    private ImageView selectedView;
    /**
     * Gray tint that resetTint applies; loaded from resources at the start of every
     * showRatingDialog call.
     */
    private int defaultColor;
    /**
     * Score set by the face listeners: 0 for didn't like, 1 for liked, 2 for loved; the confirm
     * listener compares it against 2.0 to choose support or store.
     */
    private double rating;
    /**
     * Description line whose text each face listener replaces; looked up while the dialog is
     * built.
     */
    private TextView descView;
    /**
     * Limits playFeedbackAnimation to one run per showing; cleared in showRatingDialog.
     */
    private boolean animationStarted;

    /**
     * True once the integer under "key_saved_video_count" exceeds 2; suppressRatingPrompt writes 4
     * there, so after a confirm this returns true. A preference error is printed and yields false.
     */
    private static boolean shouldShowRating(Context context) {
        boolean show = false;

        try {
            int calls = context.getSharedPreferences("my_studio", Context.MODE_PRIVATE).getInt("key_saved_video_count", 0);
            show = calls > 2;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return show;
    }

    /**
     * Opens the store listing for this package through a market: URI, and if no app handles that,
     * retries with the web store link from resources. Any other failure, including the fallback
     * finding no handler, is swallowed, so callers get no signal.
     */
    public static void openMarket(Context context) {
        String marketUrl;
        try {
            marketUrl = "market://details?id=" + context.getPackageName();
            Uri uri = Uri.parse(marketUrl);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Launches the store as a separate document task that is not kept in history, outside
            // this app's back stack.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            try {
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.vizmato_store_link))));
            }
        } catch (Exception e) {
        }
    }

    private void resetTint(ImageView view) {
        tintImage(view, defaultColor);
    }

    /**
     * MULTIPLY scales each pixel by the color, so white areas of the icon take the color and black
     * areas stay black.
     */
    private void tintImage(ImageView view, int color) {
        Drawable drawable = view.getDrawable();
        PorterDuffColorFilter porterColor = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        view.setColorFilter(porterColor);
        view.setImageDrawable(drawable);
    }

    /**
     * Writes 4 under "key_saved_video_count", which passes the >2 test in shouldShowRating and so
     * keeps incrementAndCheckPrompt from returning true afterwards; failures are ignored.
     */
    private void suppressRatingPrompt(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("my_studio", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("key_saved_video_count", 4);
            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Increments the count under "key_saved_video_count_new" on every call, even when suppressed,
     * and returns true only when the prompt is not suppressed and the new count is one of
     * RATE_THRESHOLDS. Example: a stored 4 becomes 5, binarySearch finds it at index 1, so the
     * result is true; a stored 5 becomes 6, the search returns a negative value and the result is
     * false.
     */
    public static boolean incrementAndCheckPrompt(Context context) {
        boolean promptShown = shouldShowRating(context);
        boolean show = !promptShown;
        try {
            SharedPreferences prefs = context.getSharedPreferences("my_studio", Context.MODE_PRIVATE);
            long times = prefs.getLong("key_saved_video_count_new", 0) + 1;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("key_saved_video_count_new", times);
            editor.apply();

            // binarySearch returns a negative insertion point for absent values, so <= -1 means
            // the count is not a threshold; this relies on RATE_THRESHOLDS staying sorted
            // ascending.
            if (!show || Arrays.binarySearch(RATE_THRESHOLDS, times) <= -1) {
                show = false;
            }
        } catch (Exception e) {
            // A preference error is printed and the prompt is not offered.
            e.printStackTrace();
            show = false;
        }
        return show;
    }

    /**
     * Packs device details into the URL path: the text is encoded as UTF-8, then as Base64 without
     * line breaks, then URI-escaped because Base64 output can hold '+', '/' and '='. The page
     * opens inside CommunityActivity. The context must be an Activity, since it is cast to one for
     * the fade transition.
     */
    private void openContactSupport(Context context) {
        String info = AppHelpers.appendDeviceInfo(context, DeviceCapability.buildDeviceInfo(context));

        byte[] encodedData = {};
        try {
            encodedData = info.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String encodedRequestStr = Uri.encode(Base64.encodeToString(encodedData, Base64.NO_WRAP));

        String url = "https://support.example/m/appandroid/contactsupport/" + encodedRequestStr;
        Intent intent = new Intent(context, CommunityActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_action_bar", true);
        intent.putExtra("is_fullscreen", true);
        intent.putExtra("toolbar_title", context.getResources().getString(R.string.navigation_contact_support));
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Runs once per showing: moves the rating layout to the rate_animation_diff y position over
     * 500 ms, fades the three face labels out in 250 ms and the title out in 500 ms, and fades the
     * description in over 1000 ms, all started together. Later face taps only change texts, tints
     * and the rating.
     */
    private void playFeedbackAnimation(Context context, Dialog dialog) {
        if(!animationStarted) {
            animationStarted = true;

                FrameLayout ratingLayout = (FrameLayout) dialog.findViewById(R.id.rating_layout);
                TextView title = (TextView) dialog.findViewById(R.id.rate_screen_textView);
                title.setTypeface(DZDazzleApplication.getLibraryTypeface());
                TextView desc = (TextView) dialog.findViewById(R.id.desc);
                // The description is shown here so that the alpha 0 to 1 animation below is
                // visible.
                desc.setVisibility(View.VISIBLE);

                List<Animator> animatorList = new ArrayList<Animator>();

                AnimatorSet movingSet = new AnimatorSet();

                ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(ratingLayout, "y", Utils.getDimension2(context, R.dimen.rate_animation_diff));
                moveAnimator.setDuration(500);

                animatorList.add(moveAnimator);

                ObjectAnimator dontLikedAnimator = ObjectAnimator.ofFloat(dialog.findViewById(R.id.dont_liked_textview), View.ALPHA, 1, 0);
                dontLikedAnimator.setDuration(250);

                ObjectAnimator likedAnimator = ObjectAnimator.ofFloat(dialog.findViewById(R.id.liked_textview), View.ALPHA, 1, 0);
                likedAnimator.setDuration(250);

                ObjectAnimator lovedAnimator = ObjectAnimator.ofFloat(dialog.findViewById(R.id.loved_textview), View.ALPHA, 1, 0);
                lovedAnimator.setDuration(250);

                animatorList.add(dontLikedAnimator);
                animatorList.add(likedAnimator);
                animatorList.add(lovedAnimator);


                ObjectAnimator titleAnimator = ObjectAnimator.ofFloat(title, View.ALPHA, 1, 0);
                titleAnimator.setDuration(500);
                animatorList.add(titleAnimator);

                ObjectAnimator descAnimator = ObjectAnimator.ofFloat(desc, View.ALPHA, 0, 1);
                descAnimator.setDuration(1000);
                animatorList.add(descAnimator);

                movingSet.playTogether(animatorList);
                movingSet.start();
            }

    }

    public void rateApp(Context context) {
        openMarket(context);
    }

    /**
     * Builds and shows a new dialog on each call, resetting the per-showing fields first. The
     * window is untitled, centered and has a transparent background; touching outside or pressing
     * back cancels it. An exception while building is printed, and since show comes last, nothing
     * appears in that case.
     */
    public void showRatingDialog(final Context context) {

        try {
            animationStarted = false;
            selectedView = null;
            defaultColor = Utils.getColor(context, R.color.app_color_gray);

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(wmlp);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.rate_us_screen_new);
            dialog.setCancelable(true);
            final Button confirmButton = (Button) dialog.findViewById(R.id.btnok);
            confirmButton.setEnabled(true);
            final Button cancelButton = (Button) dialog.findViewById(R.id.btncncel);
            TextView topBarText=(TextView)dialog.findViewById(R.id.topbar_text);

            topBarText.setTypeface(DZDazzleApplication.getLibraryTypeface());
            cancelButton.setTypeface(DZDazzleApplication.getLibraryTypeface());
            confirmButton.setTypeface(DZDazzleApplication.getLibraryTypeface());

            final LinearLayout dontLikedImage = (LinearLayout) dialog.findViewById(R.id.dont_liked_layout);
            final LinearLayout likedImage = (LinearLayout) dialog.findViewById(R.id.liked_layout);
            final LinearLayout lovedImage = (LinearLayout) dialog.findViewById(R.id.loved_it_layout);

            TextView title = (TextView) dialog.findViewById(R.id.rate_screen_textView);
            title.setTypeface(DZDazzleApplication.getLibraryTypeface());

            final ImageView dontLiked = (ImageView) dialog.findViewById(R.id.dont_liked);
            final ImageView liked = (ImageView) dialog.findViewById(R.id.liked_it);
            final ImageView lovedIt = (ImageView) dialog.findViewById(R.id.loved_it);

            final TextView dontLikedTextView =(TextView)dialog.findViewById(R.id.dont_liked_textview);
            final TextView likedTextView =(TextView)dialog.findViewById(R.id.liked_textview);
            final TextView lovedTextView =(TextView)dialog.findViewById(R.id.loved_textview);

            final int didntLikedColor = Utils.getColor(context, R.color.didnt_like_color);
            final int likedColor = Utils.getColor(context, R.color.liked_color);
            final int lovedColor = Utils.getColor(context, R.color.loved_color);

            dontLikedTextView.setTextColor(didntLikedColor);
            likedTextView.setTextColor(likedColor);
            lovedTextView.setTextColor(lovedColor);
            // Each icon starts tinted in its own color; the first face tap turns all three gray
            // except the chosen one.
            tintImage(dontLiked, didntLikedColor);
            tintImage(liked, likedColor);
            tintImage(lovedIt, lovedColor);

            dontLikedTextView.setTypeface(DZDazzleApplication.getLibraryTypeface());
            likedTextView.setTypeface(DZDazzleApplication.getLibraryTypeface());
            lovedTextView.setTypeface(DZDazzleApplication.getLibraryTypeface());

            // Confirm first suppresses future prompts, then routes by rating: 0 or 1 (below 2.0)
            // opens the support page, 2 opens the store; the dialog is dismissed last.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    suppressRatingPrompt(context);
                    if (rating < 2.0) {
                        openContactSupport(context);
                    } else {
                        openMarket(context);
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

            descView = (TextView) dialog.findViewById(R.id.desc);
            descView.setTypeface(DZDazzleApplication.getLibraryTypeface());

            // Each face listener keeps the same order: clear all three tints to gray, set the
            // description and rating, tint the chosen icon in its own color, run the one-time
            // animation, then relabel and show both buttons.
            dontLikedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetTint(dontLiked);
                    resetTint(liked);
                    resetTint(lovedIt);
                    descView.setText(R.string.rating_rate_desc2);
                    rating = 0.0;
                    selectedView = dontLiked;
                    tintImage(selectedView, didntLikedColor);

                    playFeedbackAnimation(context, dialog);

                    confirmButton.setText(R.string.give_feedback);
                    confirmButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                }
            });

            likedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetTint(dontLiked);
                    resetTint(liked);
                    resetTint(lovedIt);

                    descView.setText(R.string.rating_rate_desc1);
                    rating = 1.0;

                    selectedView = liked;
                    tintImage(selectedView, likedColor);

                    playFeedbackAnimation(context, dialog);

                    confirmButton.setText(R.string.give_feedback);
                    confirmButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                }
            });

            lovedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    resetTint(dontLiked);
                    resetTint(liked);
                    resetTint(lovedIt);

                    descView.setText(R.string.rating_rate_desc);
                    rating = 2.0;

                    selectedView = lovedIt;
                    tintImage(selectedView, lovedColor);

                    playFeedbackAnimation(context, dialog);

                    // Only the loved choice gets the rate-us label, matching the store route taken
                    // by the confirm listener for a rating of 2.
                    confirmButton.setText(R.string.rate_us);
                    confirmButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);

                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
