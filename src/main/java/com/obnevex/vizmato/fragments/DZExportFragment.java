/*
 * Drives the export screen shown after editing: once the bottom bar has been laid out, it slides
 * in alongside the host's animator, the watermark is placed over the video, and a horizontal list
 * of ACTION_SEND video targets, headed by a save-to-gallery entry, is offered. The host activity
 * acts as the DZPlayerCallback that plays, seeks and finishes the mode, while the IExportListener
 * set by the caller performs the export, watermark removal or player close. The MediaSelection
 * singleton is shared state: once it holds a selection or secondary file, a save counts as done,
 * the done label reads finish and finishing closes instead of exporting again. The toolbar
 * animators built here are only stored, and the host runs them.
 */
package com.obnevex.vizmato.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.CoachMarkCloseListener;
import com.obnevex.vizmato.ToolTip.TipEligibility;
import com.obnevex.vizmato.ToolTip.ToolTipKeys;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.adapters.ShareAppsAdapter;
import com.obnevex.vizmato.customui.customSeekBar.ShareSeekBar;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.MediaAssetManager;
import com.obnevex.vizmato.utils.MediaSelection;
import com.obnevex.vizmato.utils.SaveToGallery;
import com.obnevex.vizmato.utils.ShareTargetComparator;
import com.obnevex.vizmato.utils.Utils;
import com.google.android.material.appbar.AppBarLayout;

import app.analytics.Analytics;
import app.media.player.RemoteConfigManager;
import app.timeline.Timeline;
import app.watermark.WatermarkRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DZExportFragment extends Fragment implements View.OnClickListener, DZExportModeHelper,  DialogUtils.PositiveClickListener {

    private final static boolean VERBOSE = false;
    private static final String TAG = DZExportFragment.class.getSimpleName();

    private RecyclerView mShareRecyclerView;
    private AppBarLayout mToolbar;
    private LinearLayout mBottomBar;
    /**
     * Stays 0 until the first global layout measures the bar; onSizeUpdated treats a nonzero value
     * as the sign that watermark placement can be computed.
     */
    private int mBottomBarHeight = 0;
    private DZPlayerCallback mPlayerCallback;
    /**
     * Filled once in setupToolbar and handed to the host through getStartAnimators and
     * getEndAnimators; nothing here starts them.
     */
    private ArrayList<Animator> mStartAnimators = new ArrayList<>();
    private ArrayList<Animator> mEndAnimators = new ArrayList<>();
    private ShareSeekBar mPlayerSeekBar;
    /**
     * Set by the host through setPausing; while true, the play/pause and watermark taps do not
     * toggle the player.
     */
    private boolean mStatePausing = false;
    private Bitmap mWaterMarkBitmap, mWaterMarkCloseBitmap;
    private ImageView mWaterMarkImage;
    private ImageView mWaterMarkCloseImage;
    private RelativeLayout mWatermarkHolder;
    private int mDisplayWidth, mDisplayHeight;
    private int mPlayerWidth, mPlayerHeight;
    private IExportListener mExportListener;
    private TextView doneText;
    /**
     * Total movie length divided by 1000; the seek bar maps its 0..100 progress onto this value.
     */
    private long movieLength;
    /**
     * The save-to-gallery entry remembered between a tap on it in GIF mode and the choice made in
     * the popup that follows.
     */
    ResolveInfo mSaveToGallery = null;
    private String editSource = null;
    private String videoSource = null;
    /**
     * Created at most once per fragment instance, so a repeated delayed run cannot stack tip
     * dialogs.
     */
    private Dialog mDialog;
    private CoachMarkCloseListener coachMarkClose;
    private String mThemeName;
    private String mMusicName;
    private ArrayList<String> mVfxName = new ArrayList<>();
    private ArrayList<String> mSfxName = new ArrayList<>();
    private boolean isLandscapeVideo = false;


    /**
     * The callback animator moves the player controls by the bar height minus half the seek bar
     * height, so the seek bar ends up straddling the bar's top edge. When appearing, the bar is
     * hidden first so it does not show at its old position before the slide begins, and it is made
     * visible in onAnimationStart. When closing, it is hidden only after the slide ends. Both
     * animations last 200 ms and run together.
     */
    private void animateSharePanel(final boolean appear) {
        AnimatorSet set = new AnimatorSet();
        Animator controlAnimator = appear ? mPlayerCallback.getObjectAnimatorForRecyclerView(mBottomBarHeight - (mPlayerSeekBar.getHeight() / 2)) : mPlayerCallback.getExportCloseAnimator(mBottomBarHeight - (mPlayerSeekBar.getHeight() / 2));
        controlAnimator.setDuration(200);
        ArrayList<Animator> animatorSubSet = new ArrayList<>();

        if (appear)
            mBottomBar.setVisibility(View.GONE);
        // Appearing slides the bar's top from the screen bottom up by its own height, for example
        // from 1920 to 1760 with a 160 px bar; closing reverses those two values.
        ObjectAnimator animator = appear ? ObjectAnimator.ofFloat(mBottomBar, "y", mDisplayHeight, mDisplayHeight - mBottomBarHeight) :
                ObjectAnimator.ofFloat(mBottomBar, "y", (mDisplayHeight - mBottomBarHeight), mDisplayHeight);
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (appear) {
                    mBottomBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!appear)
                    mBottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSubSet.add(controlAnimator);
        animatorSubSet.add(animator);
        set.playTogether(animatorSubSet);
        set.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The hosting activity must implement DZPlayerCallback, or this cast throws
        // ClassCastException.
        mPlayerCallback = (DZPlayerCallback) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_export, container, false);

        // Display metrics are read once here; every later watermark and panel coordinate is
        // computed against these full screen pixel sizes.
        fullScreenMode(true);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics display = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(display);
        mDisplayWidth = display.widthPixels;
        mDisplayHeight = display.heightPixels;

        // An IndexOutOfBoundsException raised while wiring the views is printed and swallowed, so
        // toolbar setup and the host notifications below still run.
        try {
            setupViews(view);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        setupToolbar(view);

        // Lets the host know the fragment exists and rewinds playback so the export preview starts
        // from the beginning.
        if (mPlayerCallback != null) {
            mPlayerCallback.onFragmentCreated();
            mPlayerCallback.seekTo(0);
        }

        return view;
    }


    /**
     * Hides the watermark immediately instead of animating it, slides the share panel out, then
     * asks the host to leave export mode.
     */
    private void closeFragment() {
        mWaterMarkImage.setVisibility(View.GONE);
        mWaterMarkCloseImage.setVisibility(View.GONE);
        animateSharePanel(false);
        mPlayerCallback.finishCurrentMode();
    }

    public void setExportListener(IExportListener exportListener) {
        this.mExportListener = exportListener;

    }

    @Override
    public void onBackPressed() {
        mPlayerCallback.pausePlayer();
        closeFragment();
    }

    @Override
    public void onPermissionsGranted(){

    }

    @Override
    public void onMediaSeek() {

    }

    @Override
    public void onRefreshStoreItems() {
        // Once the store reports watermark removal, the overlay is hidden and the selection
        // cleared, so an earlier save is no longer treated as done and the next save exports
        // again.
        if (GateKeepClass.getInstance(getActivity()).shouldRemoveWaterMark(getActivity()) || GateKeepClass.getInstance(getContext()).isOneTimeWaterMarkPurchased()) {
            mWatermarkHolder.setVisibility(View.GONE);
            MediaSelection.getInstance().clear();
        }
    }

    @Override
    public void onDestroyView() {
        if (mToolbar != null){
            mToolbar = null;
        }
        super.onDestroyView();
    }

    @Override
    public void release() {
        if (getActivity() != null) {
            // Removes only this fragment, and only while it is still attached to an activity.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
        }
    }

    @Override
    public boolean onTouchPreview(MotionEvent event) {
        // Returns false so the touch is not consumed and the preview still receives the rest of
        // the gesture.
        mPlayerCallback.togglePlayer();
        return false;
    }

    @Override
    public void showCloseDialog() {
        DialogUtils.showDefaultConfirmDialog(getActivity(), R.string.discard_changes_text, this);
    }

    @Override
    public ArrayList<Animator> getStartAnimators() {
        return mStartAnimators;
    }

    @Override
    public ArrayList<Animator> getEndAnimators() {
        return mEndAnimators;
    }

    @Override
    public void setPausing(boolean pause) {
        mStatePausing = pause;
    }

    @Override
    public void setPlayerCallback(DZPlayerCallback callback) {
        mPlayerCallback = callback;
    }

    @Override
    public void setPlaying(boolean playing) {
        // The play/pause button is shown while playback is stopped and hidden while it runs.
        mPlayerCallback.showClipPPButton(!playing);
    }

    @Override
    public void onEosReached() {
        // At end of stream the player rewinds to 0; when a GIF is being edited it also restarts,
        // so the preview loops.
        mPlayerCallback.seekTo(0);
        updateTextSelected(false);

        if (mPlayerCallback.isGIFEditing()) {
            mPlayerCallback.playPlayer();
        }
    }

    @Override
    public void onSeekVideo(long seekTime) {
        // Progress is the seek time as a percentage of movieLength, for example 2500 of 5000 gives
        // 50. A zero movieLength makes the long division throw ArithmeticException, and the bar
        // then shows 0.
        if (null != mPlayerSeekBar) {
            try {
                mPlayerSeekBar.setProgress((int) ((seekTime * 100L) / movieLength));
            } catch (ArithmeticException e) {
                mPlayerSeekBar.setProgress(0);
            }
        }
    }

    @Override
    public void onSizeUpdated(int width, int height) {
        mPlayerWidth = width;
        mPlayerHeight = height;
        // Landscape means strictly wider than tall, so a square video counts as portrait.
        if (width > height)
            isLandscapeVideo = true;
        else
            isLandscapeVideo = false;
        // Positioning needs the measured bottom bar height; before that the global layout listener
        // in setupViews triggers it instead.
        if (mBottomBarHeight != 0)
            setWatermarkPosition();
    }

    @Override
    public void onEffectConflict() {
        updateTextSelected(false);
    }

    @Override
    public void onPositiveClicked() {
        closeFragment();
    }

    /**
     * Implemented by the caller to carry out the actions this screen requests; isIntent is true
     * for share-list taps and false for done-button and popup saves.
     */
    public interface IExportListener {
        void onRemoveWaterMark();

        void onClosePlayer();

        void onExport(final ActivityInfo activityInfo, boolean isIntent, boolean isGalleryIntent);
    }

    /**
     * The two flags are always set as a pair, one added and the other cleared, so the window is
     * never left asking for both states.
     */
    private void fullScreenMode(boolean flag) {
        if (getActivity() != null) {
            if (flag) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    private void setWatermarkPosition() {
        // When the watermark is paid off the holder becomes INVISIBLE rather than GONE, keeping
        // its space in the layout.
        if (GateKeepClass.getInstance(getActivity()).shouldRemoveWaterMark(getActivity()) || (GateKeepClass.getInstance(getContext()).isOneTimeWaterMarkPurchased())) {
            mWatermarkHolder.setVisibility(View.INVISIBLE);
        } else {
            // Nothing happens once a bitmap is loaded. Otherwise loading and placement are delayed
            // 100 ms, and a remote config flag chooses between the resource watermark and the
            // rendered, rotated one.
            if (mWaterMarkBitmap == null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (RemoteConfigManager.INSTANCE.isNewWatermark()) {
                            loadWaterMark2();
                            updateWaterMarkPosition2();
                        } else {
                            loadWaterMark();
                            updateWaterMarkPosition();
                        }
                    }
                }, 100);

            }
        }
    }

    private void loadWaterMark() {
        if (getActivity() != null) {
            mWaterMarkBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.watermark);
            mWaterMarkCloseBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_watermark_close);
        }
    }

    private void loadWaterMark2() {
            if (getActivity() != null) {
                // The watermark is rendered at 70% of the player's smaller side, for example 0.7 ×
                // 1080 = 756 for a 1080x1920 player.
                float scale = (mPlayerWidth<mPlayerHeight)? mPlayerWidth: mPlayerHeight;
                mWaterMarkBitmap = WatermarkRenderer.renderWatermark(scale*0.7f);
                mWaterMarkCloseBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_watermark_close);
            }
        }


    /**
     * Places the watermark near the bottom right corner of the video, which is assumed centered on
     * the screen. The position is recomputed in a layout listener because the holder's own layout
     * can move it again.
     */
    private void updateWaterMarkPosition() {
        if (mWaterMarkImage != null && mWaterMarkCloseImage != null) {
            if (mWaterMarkBitmap != null) {
                mWaterMarkImage.setImageBitmap(mWaterMarkBitmap);
                mWaterMarkCloseImage.setImageBitmap(mWaterMarkCloseBitmap);
                mWatermarkHolder.setVisibility(View.VISIBLE);
                mWaterMarkImage.invalidate();
                mWatermarkHolder.invalidate();
                mWatermarkHolder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        try {
                            // Right edge of the centered video, for example 1080 - (1080 - 900) /
                            // 2 = 990; the logo is then pulled left by its width, 16 dp and the
                            // padding.
                            float videoXPos = mDisplayWidth - (((float) mDisplayWidth - (float) mPlayerWidth) / 2);
                            float logoXPos = videoXPos - (mWaterMarkBitmap.getWidth()) - (Utils.dpToPixels(16)) - (Utils.getDimension2(getContext(), R.dimen.watermark_padding));

                            mWatermarkHolder.setX(logoXPos);

                            float videoYPos = mDisplayHeight - (((float) mDisplayHeight - (float) mPlayerHeight) / 2);
                            // Bottom edge of the video, less the logo height, a fixed 32 px,
                            // whatever the bar rises above the standard bottom bar height, and the
                            // padding.
                            float logoYPos = videoYPos - (mWaterMarkBitmap.getHeight()) - (32) - ((mBottomBarHeight - (mPlayerSeekBar.getHeight() / 2.0f)) - getResources().getDimension(R.dimen.player_total_bottom_bar_height)) - (Utils.getDimension2(getContext(), R.dimen.watermark_padding));
                            float verticalY_Offbottom = mDisplayHeight - mBottomBarHeight - mWaterMarkBitmap.getHeight();
                            float finalY;
                            // The smaller Y wins, so the logo never sinks into the bottom bar: it
                            // stays at least its own height above the bar's top.
                            if (logoYPos < verticalY_Offbottom) {
                                finalY = logoYPos;
                            } else {
                                finalY = verticalY_Offbottom;
                            }
                            mWatermarkHolder.setY(finalY + Utils.getDimension2(getContext(), R.dimen.watermark_y_offset));
                        } catch (Exception e) {
                            // Here need to handle properly
                        }
                    }
                });
            }
        }
    }

    /**
     * Places the rendered watermark at the screen's horizontal center and near the video's
     * vertical center, then tilts it along the video's diagonal.
     */
    private void updateWaterMarkPosition2() {
        if (mWaterMarkImage != null && mWaterMarkCloseImage != null) {
            if (mWaterMarkBitmap != null) {
                mWaterMarkImage.setImageBitmap(mWaterMarkBitmap);
                mWaterMarkCloseImage.setImageBitmap(mWaterMarkCloseBitmap);
                mWatermarkHolder.setVisibility(View.VISIBLE);
                mWaterMarkImage.invalidate();
                mWaterMarkCloseImage.invalidate();
                mWatermarkHolder.invalidate();
                mWatermarkHolder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        try {
                            // Centers the holder, treating its width as the bitmap plus padding on
                            // both sides.
                            float logoXPos = ((mDisplayWidth - mWaterMarkBitmap.getWidth() - (Utils.getDimension2(getContext(), R.dimen.watermark_padding) * 2)) / 2);

                            mWatermarkHolder.setX(logoXPos);

                            float videoYPos = mDisplayHeight - (((float) mDisplayHeight - (float) mPlayerHeight) / 2);
                            // Starts at the video's vertical center (bottom edge minus half the
                            // player height), then lifts by half the logo, the close icon height,
                            // the padding and the extra bar height above the standard bottom bar.
                            float logoYPos = videoYPos - ((mBottomBarHeight - (mPlayerSeekBar.getHeight() / 2.0f)) - getResources().getDimension(R.dimen.player_total_bottom_bar_height)) - (mPlayerHeight / 2.0f) - (mWaterMarkBitmap.getHeight() / 2.0f) - (mWaterMarkCloseBitmap.getHeight()) - (Utils.getDimension2(getContext(), R.dimen.watermark_padding));

                            mWatermarkHolder.setY(logoYPos);

                            // radians to degrees
                            float rotation = (float) - (Math.atan((float) mPlayerHeight / (float) mPlayerWidth) * 57.2958f);

                            // For a 1920x1080 player, atan(1080 / 1920) is about 0.512, which
                            // gives a rotation of about -29.4 degrees. The close icon gets the
                            // opposite rotation so it stays upright inside the tilted holder.
                            mWatermarkHolder.setRotation(rotation);
                            mWaterMarkCloseImage.setRotation(-rotation);
                        } catch (Exception e) {
                            // Here need to handle properly
                        }
                    }
                });
            }
        }
    }

    private void setupToolbar(View view) {
        mToolbar = (AppBarLayout) view.findViewById(R.id.appbar_layout);

        ImageButton backButtonView = (ImageButton) view.findViewById(R.id.back_button_text);
        backButtonView.getDrawable().setAutoMirrored(true);
        backButtonView.setOnClickListener(this);


        // The toolbar starts one toolbar height above the screen. The start animator drops it to 0
        // and tells the host when it lands, and the end animator sends it back up.
        mToolbar.setY(-getResources().getDimension(R.dimen.toolbar_height));
        ObjectAnimator animator = ObjectAnimator.ofFloat(mToolbar, "y", 0);
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mPlayerCallback.onAnimationFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mStartAnimators.add(animator);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mToolbar, "y", -getResources().getDimension(R.dimen.toolbar_height));
        animator2.setDuration(200);
        animator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mEndAnimators.add(animator2);

    }

    /**
     * Builds the share list on the main thread from every activity that accepts ACTION_SEND with a
     * video type.
     */
    private void setupShareView()  {
        // TODO: Following code is creating list of share apps than can be refactored to thread by using AsyncTask
        final PackageManager pm = getActivity().getPackageManager();
        Intent launchIntent = new Intent(Intent.ACTION_SEND);
        launchIntent.setType("video/*");
        launchIntent.putExtra(Intent.EXTRA_SUBJECT, "Made with vizmato");
        launchIntent.putExtra(Intent.EXTRA_TITLE, "share");
        launchIntent.putExtra(Intent.EXTRA_TEXT, "Made with vizmato");
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        final List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(launchIntent, 0);

        // The gallery entry is inserted after sorting, so it always stays first, at index 0,
        // whatever order the comparator produces.
        Collections.sort(resolveInfoList, new ShareTargetComparator(pm));
        Drawable saveToGallery = getResources().getDrawable(R.drawable.icon_saveto);
        resolveInfoList.add(0,new SaveToGallery(saveToGallery));

        ShareAppsAdapter shareAppsAdapter = new ShareAppsAdapter(pm, resolveInfoList, "new video", new ShareAppsAdapter.ShareAppListener() {
            @Override
            public void onSelectingApp(ResolveInfo resolveInfo, String myMovie) {
                // Index 0 is the gallery entry. In GIF editing it opens a popup to pick GIF or
                // video, and every other tap exports straight to the chosen app.
                if (mPlayerCallback.isGIFEditing() && resolveInfoList.indexOf(resolveInfo) == 0) {
                    mSaveToGallery = resolveInfo;
                    showSaveToGalleryOptionsPopupWindow();
                } else {
                    handleOnClickShareInfo(resolveInfo, false);
                }
            }
        });

        mShareRecyclerView.setAdapter(shareAppsAdapter);
        mShareRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mShareRecyclerView.setLayoutManager(linearLayoutManager);
        mShareRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mShareRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }


    private void setupViews(View view) {
        mBottomBar = (LinearLayout) view.findViewById(R.id.export_bottom_bar);
        // Runs once: the listener removes itself, records the measured bar height, then starts the
        // slide-in and watermark placement, both of which need that height.
        mBottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mBottomBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mBottomBarHeight = mBottomBar.getMeasuredHeight();
                animateSharePanel(true);
                setWatermarkPosition();
            }
        });

        mWatermarkHolder = (RelativeLayout)view.findViewById(R.id.watermark_holder);
        mWaterMarkImage = (ImageView) view.findViewById(R.id.remove_watermark_image_view);
        mWaterMarkCloseImage = (ImageView) view.findViewById(R.id.watermark_close_image_view);
        mWaterMarkCloseImage.setOnClickListener(this);


        mPlayerSeekBar = (ShareSeekBar) view.findViewById(R.id.export_fragment_seekBar);
        // Read when the view is built; later changes to the movie length are not picked up.
        movieLength = DZDazzleApplication.getMovie().getTotalLength()/1000;

        // GIF editing hides the seek bar, though its listener below is still attached.
        if(mPlayerCallback.isGIFEditing()){
            mPlayerSeekBar.setVisibility(View.GONE);
        }
        mPlayerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, and only while paused. Progress p maps to p × movieLength
                // × 10, for example 50 × 5000 × 10 = 2,500,000, half of a 5,000,000 total length.
                if (mPlayerCallback.isPaused() && fromUser){
                    mPlayerCallback.seekTo(mPlayerSeekBar.getProgress() * movieLength * 10);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing at touch-down makes the isPaused checks in the other two callbacks pass
                // during the drag.
                mPlayerCallback.pausePlayer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPlayerCallback.isPaused())
                mPlayerCallback.seekTo(mPlayerSeekBar.getProgress() * movieLength * 10);
            }
        });

        mShareRecyclerView = (RecyclerView) view.findViewById(R.id.share_recycler_view);

        TextView titleText = (TextView) view.findViewById(R.id.toolbar_text_textview);
        titleText.setTypeface(DZDazzleApplication.getAppTypeface());
        doneText = (TextView) view.findViewById(R.id.done_button_text);
        doneText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        doneText.setOnClickListener(this);

        setupShareView();

        SharedPreferences prefs = Utils.getVizmatoPrefs(getActivity().getApplicationContext());

        if (TipEligibility.shouldShowTips(prefs)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // At most one tip dialog per fragment instance. The analytics event below is
                    // logged on every run while attached, shown or not.
                    if (getActivity() == null) {
                        return;
                    }
                    if ((mDialog == null)) {
                        mDialog = new Dialog(getActivity());
                        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        WindowManager.LayoutParams wmlp = mDialog.getWindow().getAttributes();
                        wmlp.gravity = Gravity.CENTER;
                        mDialog.getWindow().setAttributes(wmlp);
                        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        mDialog.setCanceledOnTouchOutside(false);
                        mDialog.setContentView(R.layout.onboarding_export_finish_popup_window);
                        TextView headerText = (TextView) mDialog.findViewById(R.id.topbar_text);
                        headerText.setTypeface(DZDazzleApplication.getAppTypeface());
                        TextView tipText = (TextView) mDialog.findViewById(R.id.ratingtext);
                        tipText.setTypeface(DZDazzleApplication.getAppTypeface());
                        mDialog.setCancelable(true);
                        mDialog.findViewById(R.id.got_it).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        });

                        mDialog.show();
                    }

                    Analytics.from(getContext()).logProjectEvent();
                }
            }, 500);
            // The preference is written right away, not after the 500 ms delay, so it is stored
            // even if the fragment detaches before the dialog shows.
            prefs.edit().putBoolean(ToolTipKeys.coachMarkOverlayKey, true).apply();
        }
        // Kept for the analytics events sent when a share target is chosen.
        editSource = DZDazzleApplication.getmEditSource();
        videoSource = DZDazzleApplication.getMovie().getSourceLabel("Vizmato");
    }

    private void handleOnClickShareInfo(ResolveInfo resolveInfo, boolean isGalleryIntent) {

        // Shows the already saved toast only for an entry with no activityInfo, and only when that
        // format already exists: a video save needs a selection, and a GIF gallery save needs the
        // secondary file.
        if ((isGalleryIntent || MediaSelection.getInstance().hasSelection()) &&
                resolveInfo.activityInfo == null &&
                (!isGalleryIntent || MediaSelection.getInstance().hasSecondaryFile())) {
            Toast.makeText(getActivity(), R.string.already_saved, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Export is requested before the analytics work. For an entry without activityInfo the
            // ComponentName line throws, the outer catch logs it, and the analytics are skipped
            // while the export stays requested.
            mExportListener.onExport(resolveInfo.activityInfo, true, isGalleryIntent);
            ActivityInfo ai = resolveInfo.activityInfo;
            final ComponentName comp = new ComponentName(ai.applicationInfo.packageName, ai.name);
            PackageManager pm = getActivity().getPackageManager();
            ApplicationInfo ai_aux;
            try {
                ai_aux = pm.getApplicationInfo(comp.getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException e) {
                ai_aux = null;
            }

            int duration = (int) (DZDazzleApplication.getMovie().getTotalLength() / 1000000L);
            // Falls back to a fixed label when the package cannot be resolved, so the analytics
            // call always gets a string.
            final String label = String.valueOf(ai_aux != null ? pm.getApplicationLabel(ai_aux) : "(unknown)");
            if ((mPlayerCallback.isGIFEditing())) {
                Analytics.from(getContext()).logPlayerEvent(editSource, label,
                        (int) mPlayerCallback.getMovie().getTotalLength() / 1000000,
                        editSource, videoSource);
            } else {
                Analytics.from(getActivity()).logVideoShare(label, duration, "Edit");
            }
        } catch (Exception e) {
            Log.d(TAG, "onSelectingApp: ");
        }
    }

    /**
     * A selection that already covers the requested format closes the player instead of exporting
     * again: video needs any selection, and GIF also needs the secondary file. Either way the
     * coach mark is closed and its overlay key stored.
     */
    private void saveAsVideo(boolean isGif){
        if(!mPlayerCallback.isGIFEditing()){
            sendMessageAnalytics();
        }
        if((MediaSelection.getInstance().hasSelection()) && (!isGif || MediaSelection.getInstance().hasSecondaryFile())){
            mExportListener.onClosePlayer();
        }else{
            mExportListener.onExport(null, false, isGif);
        }
        if (coachMarkClose != null){
            coachMarkClose.closeMark();
        }
        Utils.getVizmatoPrefs(getActivity().getApplicationContext()).edit().putBoolean(ToolTipKeys.coachMarkOverlayKey, true).apply();
    }

    private void sendMessageAnalytics(){
        Timeline movie = DZDazzleApplication.getMovie();
        // Yields 1 for any nonzero FLAVOUR_ID and 0 only for 0.
        int libEffect = ((Integer) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID")) == 400 || ((Integer) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID")) != 0 ? 1 : 0;
        // Audio counts as a library track (1) unless its path is an Integer or a string inside the
        // themes directory.
        int libAudio = DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH") instanceof Integer || DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH").toString().contains(MediaAssetManager.themesDir) ? 0 : 1;

        getEffectDetails();

        int duration = (int) (movie.getTotalLength() / 1000000L);
        // Analytics go out only for non-GIF exports, since saveAsVideo calls this only then.
        Analytics.from(getActivity()).logAlbumEvent(libEffect, 0, movie.countTextItems(), movie.countOverlayItems(), movie.countAudioItems(), libAudio, duration, movie.names, mVfxName, mSfxName, mThemeName, mMusicName);
    }

    /**
     * Appends overlay names to the sound list and effect names to the visual list, then reads the
     * theme and music names. An exception stops the filling partway and is ignored, so the event
     * is sent with whatever was gathered.
     */
    private void getEffectDetails() {
        try {
            for (Integer v : mPlayerCallback.getMovie().collectOverlayIds()) {
                mSfxName.add(EffectCatalog.getFilterName(v));
            }

            for (Integer v : mPlayerCallback.getMovie().collectEffectIds())
                mVfxName.add(EffectCatalog.getFilterNameById(v));

            mThemeName = EffectCatalog.getThemeName((int)DZDazzleApplication.getmActiveFlavourInfo().get("FILTER_VIDEO_EFFECT"));
            mMusicName = mPlayerCallback.getMovie().getLabel();
        } catch (Exception e){

        }
    }

    /**
     * Offers GIF or video when a GIF project is finished with nothing saved yet, showing the popup
     * just under the done button.
     */
    private void showGifSavePopupWindow(){
        int width = (int) Utils.getDimension2(getContext(), R.dimen.share_popup_width);
        int height = (int) Utils.getDimension2(getContext(), R.dimen.share_popup_height);

        LinearLayout viewGroup = (LinearLayout) getActivity().findViewById(R.id.popup);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        final View popupView = layoutInflater.inflate(R.layout.gif_saving_popup_options, viewGroup);

        Button gifButton = (Button) popupView.findViewById(R.id.save_as_gif);
        gifButton.setTypeface(DZDazzleApplication.getLibraryTypeface());

        Button videoButton = (Button) popupView.findViewById(R.id.save_as_video);
        videoButton.setTypeface(DZDazzleApplication.getLibraryTypeface());

        ImageView arrowImage = (ImageView) popupView.findViewById(R.id.background_image);

        if(Utils.isArabicLocale()){
            arrowImage.setScaleX(-1);
        }

        final PopupWindow gifSaveOptionsWindow = new PopupWindow(getContext());
        gifSaveOptionsWindow.setContentView(popupView);

        gifSaveOptionsWindow.setWidth(width);
        gifSaveOptionsWindow.setHeight(height);
        gifSaveOptionsWindow.setFocusable(true);
        gifSaveOptionsWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] array = new int[2];
        doneText.getLocationOnScreen(array);
        int xPos,yPos;
        if(Utils.isArabicLocale()){
            // Arabic layout puts the popup's left edge 15% into the done button and mirrors its
            // arrow, for example 900 + 120 - 102 = 918.
            xPos = (int)((double)(array[0] + doneText.getWidth()) - (0.85 * doneText.getWidth()));
            yPos = array[1] + doneText.getHeight();
            gifSaveOptionsWindow.showAtLocation(popupView, 0, xPos, yPos);
        }else{
            // Other locales align the popup's right edge with the done button's, for example 900 +
            // 120 - 400 = 620.
            xPos = array[0] + doneText.getWidth() - width;
            yPos = array[1] + doneText.getHeight();
            gifSaveOptionsWindow.showAtLocation(popupView, 0, xPos, yPos);
        }

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAsVideo(false);
                gifSaveOptionsWindow.dismiss();
            }
        });
        gifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAsVideo(true);
                gifSaveOptionsWindow.dismiss();
            }
        });
    }

    /**
     * Opens above the share panel when the gallery entry is tapped in GIF mode, and both choices
     * go back through handleOnClickShareInfo with the remembered entry.
     */
    private void showSaveToGalleryOptionsPopupWindow(){
        final Activity activity = getActivity();

        Point point = new Point();
        point.x = (int) Utils.getDimension2(getContext(), R.dimen.share_popup_left_offset);

        int width = (int) Utils.getDimension2(getContext(), R.dimen.share_popup_width);
        int height = (int) Utils.getDimension2(getContext(), R.dimen.share_popup_height);

        // Y is the bar's top minus the popup height and a bottom offset, so the popup sits just
        // above the list.
        point.y = (int) (mBottomBar.getY() - height - (int) Utils.getDimension2(getContext(), R.dimen.share_popup_bottom_offset));


        final LinearLayout viewGroup = (LinearLayout) activity.findViewById(R.id.popup);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        final View popupView = layoutInflater.inflate(R.layout.gif_saving_options_popup, viewGroup);
        final PopupWindow popup = new PopupWindow(activity);
        popup.setContentView(popupView);

        popup.setWidth(width);
        popup.setHeight(height);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());

        if(Utils.isArabicLocale()){
            int[] array = new int[2];
            if (mShareRecyclerView != null) {
                // In Arabic layout the first list child is the gallery entry; the popup's right
                // edge is aligned with that child's right edge, minus the left offset.
                View view = mShareRecyclerView.getChildAt(0);
                view.getLocationOnScreen(array);
                point.x = array[0] - width + view.getWidth() - point.x;
            } else {
                point.x = Utils.getDisplayMetrics2(getContext()).widthPixels - point.x;
            }
            ImageView arrowImage = (ImageView) popupView.findViewById(R.id.background_image);
            arrowImage.setScaleX(-1);
        }
        popup.showAtLocation(popupView, Gravity.NO_GRAVITY, point.x, point.y);

        Button gifButton = (Button) popupView.findViewById(R.id.save_as_gif);
        gifButton.setTypeface(DZDazzleApplication.getLibraryTypeface());
        gifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleOnClickShareInfo(mSaveToGallery, true);
                popup.dismiss();
            }
        });

        Button videoButton = (Button) popupView.findViewById(R.id.save_as_video);
        videoButton.setTypeface(DZDazzleApplication.getLibraryTypeface());
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleOnClickShareInfo(mSaveToGallery, false);
                popup.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button_text:
                // Clearing before going back means a later export screen starts with no save
                // recorded.
                MediaSelection.getInstance().clear();
                onBackPressed();
                break;
            case R.id.remove_watermark_image_view:
            case R.id.watermark_close_image_view:
                if (mExportListener != null) {
                    // Playback is paused before the watermark purchase flow starts, unless the
                    // host has marked pausing.
                    if (!mStatePausing && mPlayerCallback.isPlaying()) {
                        mPlayerCallback.togglePlayer();
                    }
                    mExportListener.onRemoveWaterMark();
                }
                break;
            case R.id.play_pause_text:
                if (!mStatePausing) {
                    mPlayerCallback.togglePlayer();
                }
                break;
            case R.id.done_button_text:
                // Finishing a GIF project with any save already made exports again, with the
                // gallery flag set if the secondary file exists. Otherwise the GIF or video choice
                // is offered.
                if(!mPlayerCallback.isGIFEditing()) {
                    saveAsVideo(false);
                }else if((MediaSelection.getInstance().hasSelection() || (MediaSelection.getInstance().hasSecondaryFile()))) {
                    mExportListener.onExport(null, false, MediaSelection.getInstance().hasSecondaryFile());
                    if (coachMarkClose != null){
                        coachMarkClose.closeMark();
                    }
                    Utils.getVizmatoPrefs(getActivity().getApplicationContext()).edit().putBoolean(ToolTipKeys.coachMarkOverlayKey, true).apply();
                } else{
                    showGifSavePopupWindow();
                }
                break;
        }
    }

    private void updateTextSelected(boolean selected) {
        mPlayerCallback.updateTextSelected(selected);
    }

    public void setCoachMarkClose(CoachMarkCloseListener coachMarkClose){
        this.coachMarkClose = coachMarkClose;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen after any save turns the done label into finish.
        if(MediaSelection.getInstance().hasSecondaryFile() || MediaSelection.getInstance().hasSelection()) {
            doneText.setText(R.string.finish);
        }
    }
}
