/*
 * Builds the slide's whole view in code: a full-screen VideoView, the title and description near
 * the bottom, and a black overlay on top whose alpha the pager sets while swiping. Playback
 * follows mIsActive, which setActiveScreen sets through resumeVideo and pauseVideo, while onPause
 * and onResume pause and restart playback with the host. Each pause saves the playing position in
 * mPausedPosition, so a returning slide continues where it stopped. The prepared listener sets
 * looping and starts playback when the slide is already active.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.obnevex.vizmato.activity.DZDazzleApplication;

/**
 * One video slide of the welcome carousel: a looping demo video with a title and a description
 * (arguments "title" and "description"), and a fade overlay that the pager drives while swiping.
 */
public class WelcomeScreenFragmentOne extends Fragment implements WelcomeScreenTransitionHelper {

    /**
     * Set only by newInstance; null leaves the VideoView without a source.
     */
    private String mVideoPath;
    private VideoView mVideoView;
    private View mFadeOverlay;
    private TextView mDescription;
    /**
     * True while this slide is the pager's settled one; the prepared listener reads it to decide
     * whether to start playback.
     */
    private boolean mIsActive;
    /**
     * Milliseconds into the video at the last pause; it starts at 0, so the first play begins at
     * the start.
     */
    private int mPausedPosition;

    public WelcomeScreenFragmentOne() {
    }

    /**
     * The path is kept in a field, since the caller replaces the arguments with the slide texts.
     */
    public static WelcomeScreenFragmentOne newInstance(String videoPath) {
        WelcomeScreenFragmentOne fragment = new WelcomeScreenFragmentOne();
        fragment.mVideoPath = videoPath;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);

        mVideoView = new VideoView(context);
        root.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // 24dp in pixels, e.g. 48 at density 2; the bottom gets three times as much (144) to lift
        // the texts.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        texts.setPadding(padding, padding, padding, padding * 3);
        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(22);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(DZDazzleApplication.getAppTypeface());
        mDescription = new TextView(context);
        mDescription.setTextColor(Color.WHITE);
        mDescription.setTextSize(15);
        mDescription.setGravity(Gravity.CENTER);
        mDescription.setTypeface(DZDazzleApplication.getAppTypeface());
        Bundle args = getArguments();
        if (args != null) {
            title.setText(args.getString("title"));
            mDescription.setText(args.getString("description"));
        }
        texts.addView(title);
        texts.addView(mDescription);
        root.addView(texts, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Added last, so it lies over both the video and the texts, and fading it to black dims
        // both.
        mFadeOverlay = new View(context);
        mFadeOverlay.setBackgroundColor(Color.BLACK);
        mFadeOverlay.setAlpha(0f);
        root.addView(mFadeOverlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Runs when the player is ready, which may come after resumeVideo has already asked for
        // playback; setLooping needs the MediaPlayer, which only this callback hands over.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                if (mIsActive) {
                    mVideoView.seekTo(mPausedPosition);
                    mVideoView.start();
                }
            }
        });
        if (mVideoPath != null) {
            mVideoView.setVideoURI(Uri.parse(mVideoPath));
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first slide gets no page-selected call, so the pager's visible hint starts it.
        if (getUserVisibleHint()) {
            resumeVideo();
        }
    }

    @Override
    public void onPause() {
        // The position is saved but mIsActive is kept, so the slide is still known as the settled
        // one when it comes back.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mPausedPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
        super.onPause();
    }

    public void pauseVideo() {
        mIsActive = false;
        if (mVideoView != null && mVideoView.isPlaying()) {
            mPausedPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    /**
     * Seeks before starting so that playback picks up at the saved position; if the player is not
     * yet prepared, the prepared listener does the same once it is.
     */
    public void resumeVideo() {
        mIsActive = true;
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.seekTo(mPausedPosition);
            mVideoView.start();
        }
    }

    @Override
    public void setActiveScreen(boolean isActive) {
        if (isActive) {
            resumeVideo();
        } else {
            pauseVideo();
        }
    }

    @Override
    public void updateAlpha(float alpha, boolean reverse) {
        // Null until onCreateView has run; reverse plays no part in the fade.
        if (mFadeOverlay != null) {
            mFadeOverlay.setAlpha(alpha);
        }
    }

    /**
     * The description moves at a quarter of the swipe: to the left while this slide leaves
     * (isReverse), in from the right while it comes in.
     */
    @Override
    public void updatePositioning(float percentage, boolean isReverse) {
        // A null description means the view is not built yet; a null context means the fragment is
        // detached.
        if (mDescription == null || getContext() == null) return;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null)
            wm.getDefaultDisplay().getMetrics(metrics);
        // Stays 0 when there is no WindowManager, and then the text does not move.
        float width = metrics.widthPixels;
        float resultX;
        // With a 1080-pixel width and percentage 0.4: outgoing, resultX is 108 and the text shifts
        // 108 left; incoming, resultX is -(270 - 108) = -162 and the text sits 162 right of its
        // place, reaching 0 at percentage 1.
        if (isReverse) {
            resultX = percentage * width * 0.25f;
        } else {
            resultX = -(width * 0.25f - percentage * width * 0.25f);
        }
        mDescription.setTranslationX(-resultX);
    }
}
