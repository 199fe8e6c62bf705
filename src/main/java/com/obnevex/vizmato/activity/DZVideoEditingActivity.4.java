package com.obnevex.vizmato.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.camera.recorder.CameraRecorderFragment;
import app.analytics.Analytics;
import app.camera.library.LibraryListener;
import app.playlist.PlaylistFilterListener;
import purchase.dialog.ui.PurchaseFragment;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.CoachMarkDisappearListener;
import com.obnevex.vizmato.ToolTip.CoachMarkManager;
import com.obnevex.vizmato.ToolTip.ToolTipKeys;
import com.obnevex.vizmato.adapters.FilterModeListener;
import com.obnevex.vizmato.customui.CustomFrameLayout;
import com.obnevex.vizmato.customui.FilterAdapter;
import com.obnevex.vizmato.customui.GifRecordButton;
import com.obnevex.vizmato.customui.InstantActionRecyclerView;
import com.obnevex.vizmato.customui.InstantActionSelectionView;
import com.obnevex.vizmato.customui.RecordModeSwitch;
import com.obnevex.vizmato.customui.SwipeTouchListener;
import com.obnevex.vizmato.customui.WheelFilterView;
import com.obnevex.vizmato.fragments.LivePreviewFragment;
import com.obnevex.vizmato.fragments.ProgressbarFragment;
import com.obnevex.vizmato.liverecorder.RecordMode;
import com.obnevex.vizmato.model.DownloadQueue;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.SelectorDrawables;
import com.obnevex.vizmato.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Camera recording screen: hosts the recorder fragment, the theme preview grid in the right pane,
 * the instant-effect filter lists, the purchase pop-up and the first-run coach marks.
 */
public class DZVideoEditingActivity extends AppCompatActivity implements PlaylistFilterListener, View.OnClickListener,
        ThumbnailLoadTask.ExtractionEvents ,CustomFrameLayout.PaneChangesListener, InstantActionSelectionView.SelectionModeCallback, FilterModeListener,
        DownloadQueue.DownloadQueueListener, StoreHelper.IUIStoreCallback, CoachMarkDisappearListener,LibraryListener, ProgressbarFragment.DZProgressbarCallback {

    private CameraRecorderFragment mLiveVideoCaptureFragment;
    private LivePreviewFragment mThemeFilterGrid;
    private RecordModeSwitch mRecordModeSwitch;
    private ImageButton mFlipCam;
    private ImageButton mRecordButton;
    private GifRecordButton mGifRecordButton;
    private RelativeLayout mRecordLayout;
    private ImageButton mMusicButton;
    private View mMusicHistoryMark;
    private View mThemeHistoryMark;
    private ImageButton mPauseResumeRecording;
    private InstantActionRecyclerView mRecyclerView;
    private InstantActionRecyclerView mRecyclerViewLandscape;
    private Button mPurchaseCTA;
    private TextView mToolbarText;
    private FilterAdapter mIAAdapter;
    private InstantActionSelectionView mSelectionView;
    private InstantActionSelectionView mSelectionViewLandscape;
    private ImageButton mFlashPortrait;
    private View mRecordBlinkView;
    private View mStoreHolder;
    private PurchaseFragment mStorePopUpFragment;
    private ImageButton mThemeFilterIcon;
    private FrameLayout mAnimLayout;
    private FrameLayout mProgressLayout;
    private TextView mResolution;
    private ImageButton mGridIcon;
    private View mRecordTimeLayout;
    private View mSwapFadeLayout;
    private WheelFilterView mWheel;
    private CustomFrameLayout mRootView;
    private FrameLayout mFilterPortraitParent;
    private FrameLayout mFilterLandscapeParent;
    private LinearLayout mFilterRootLayout;
    private Toolbar mToolbar;
    private RelativeLayout mToolbarLandscape;
    private ImageView mFilterFlavourIndicator;
    private View        mFilterFlavourIndicatorClick;
    private View        mTopRootLayout;
    private boolean mInstantActionOpen;
    private String                  mInitialTime;
    private int                     mCurrentVolume = 100;
    private SharedPreferences mSharedPreferences;
    private View mDrawerIcon;
    private View mDrawerIconLandscape;
    private Handler coachMarkHandler, coachMarkHandler1;
    private Runnable coachMarkRunnable, coachMarkRunnable1;
    float mMaxScaleProperty;
    private boolean mCoachMArkHandler = false;

    /**
     * Turns the record controls to the device angle. In GIF mode only the rotations are applied
     * and drawer and border visibility are left untouched.
     */
    private void setRecordLayoutOrientation(boolean enableToggle) {
        final int rotation = DZDazzleApplication.getDeviceAngleIndegree();
        mRecordButton.setRotation(rotation);
        mFilterFlavourIndicator.setRotation(rotation);
        mPauseResumeRecording.setRotation(rotation);
        // On Lollipop and later these four buttons animate to the new angle. On older versions
        // they snap to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mFlipCam.animate().rotation(rotation).start();
            mMusicButton.animate().rotation(rotation).start();
            mFlashPortrait.animate().rotation(rotation).start();
            mThemeFilterIcon.animate().rotation(rotation).start();
        } else {
            mFlipCam.setRotation(rotation);
            mMusicButton.setRotation(rotation);
            mFlashPortrait.setRotation(rotation);
            mThemeFilterIcon.setRotation(rotation);
        }
        View border1 = findViewById(R.id.border1);
        View border2 = findViewById(R.id.border2);
        mGifRecordButton.setRotation(rotation);
        if(mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF){
            return;
        }
        // findViewById gives null when the current layout has no border views. Then no visibility
        // is changed.
        if (border1 != null && border2 != null) {
            // True hides the drawer and both borders. False shows the drawer, hides only border1,
            // restores the record layout colour, and re-shows the portrait filter parent only
            // while the instant actions are open.
            if (enableToggle) {
                mDrawerIcon.setVisibility(View.GONE);
                border1.setVisibility(View.GONE);
                border2.setVisibility(View.GONE);
            }else{
                mDrawerIcon.setVisibility(View.VISIBLE);
                border1.setVisibility(View.GONE);
                if(mInstantActionOpen){
                    mFilterPortraitParent.setVisibility(View.VISIBLE);
                }
                mRecordLayout.setBackgroundColor(Utils.getColor(this,R.color.record_layout_color));
            }

        }
    }

    private void setResolutionGridOptionLayout() {
        final int rotation = DZDazzleApplication.getDeviceAngleIndegree();
        mResolution.setRotation(rotation);
        mGridIcon.setRotation(rotation);
    }

    /**
     * Each call builds a new preview fragment for right_pane. The field keeps only the latest one.
     */
    private void setThemeGridLayout() {
        mThemeFilterGrid = new LivePreviewFragment();
        FragmentTransaction ft = getSupportFragmentManager().a();
        ft.p(R.id.right_pane, mThemeFilterGrid);
        ft.h();
    }

    /**
     * Runs on the UI thread because the Handlers built inside bind to the looper of the thread
     * that creates them. All exceptions are swallowed, so a failure here only skips the coach
     * marks.
     */
    private void setUpCoachMark(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mSharedPreferences.getBoolean("CoachMarkThemeAnimation", false) == true){
                        startCoachMark();
                    }else {
                        // First run: open the right pane briefly, close it again, then show the coach marks
                        mAnimLayout.setVisibility(View.GONE);
                        mProgressLayout.setVisibility(View.GONE);
                        coachMarkHandler = new Handler();
                        coachMarkRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Set before openRightPane, so it is already true during
                                    // anything that call triggers. Nothing here resets it.
                                    mCoachMArkHandler = true;
                                    if (null != mRootView) {
                                        mRootView.openRightPane();
                                    }
                                    coachMarkHandler = null;
                                }catch (Exception ignored){

                                }
                            }
                        };
                        coachMarkHandler.postDelayed(coachMarkRunnable ,2500);
                        coachMarkHandler1 = new Handler();
                        coachMarkRunnable1 = new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    if (null != mRootView) {
                                        mRootView.closeRightPane();
                                    }
                                    startCoachMark();
                                    // The flag is written only after the pane has closed. If the
                                    // screen goes away before 3500 ms, it stays false and the
                                    // whole sequence plays again next time.
                                    mSharedPreferences.edit().putBoolean("CoachMarkThemeAnimation",true).apply();
                                    coachMarkHandler1 = null;
                                }catch (Exception ignored){

                                }
                            }
                        };
                        // The pane stays open for about 1000 ms, the gap between the 2500 ms and
                        // 3500 ms delays.
                        coachMarkHandler1.postDelayed(coachMarkRunnable1 ,3500);
                    }
                }catch (Exception ignored){

                }
            }
        });

    }

    /**
     * On both areas, swipe up opens and swipe down hides the instant-effect layout, and sideways
     * swipes are ignored. A single tap toggles the filter layout only on the portrait toggle
     * parent.
     */
    private void setonTouchlistenerForRecordlayout() {
        findViewById(R.id.toggle_parent_potrait).setOnTouchListener(new SwipeTouchListener(this){
            @Override
            public void onSwipeBottom() {
                hideInstantEffectLayout();
            }

            @Override
            public void onSwipeTop() {
                popupInstantEffectLayout();
            }

            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeRight() {

            }

            @Override
            public void singleTap() {
                closeOrOpenFilteRLayout();
            }
        });
        mTopRootLayout.setOnTouchListener(new SwipeTouchListener(this){

            @Override
            public void onSwipeBottom() {
                hideInstantEffectLayout();
            }

            @Override
            public void onSwipeTop() {
                popupInstantEffectLayout();
            }

            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeRight() {

            }

            @Override
            public void singleTap() {

            }
        });
    }

    /**
     * mFlipCam must already be assigned before this runs, since its drawable is set here.
     */
    private void setupActionBar() {
        mToolbarLandscape = (RelativeLayout) findViewById(R.id.toolbar_land);
        TextView landTextView = (TextView)findViewById(R.id.toolbar_title_land);
        mThemeFilterIcon = ((ImageButton)findViewById(R.id.theme_icon));
        mThemeFilterIcon.setImageDrawable(SelectorDrawables.createThreeStateDrawable(this, R.drawable.filterfeedback_deactive,
                R.drawable.filterfeedback_deactive, R.drawable.filterfeedback_active));
        mFlipCam.setImageDrawable(SelectorDrawables.createToggleDrawable(this,R.drawable.icon_camerarear,R.drawable.icon_camerafront));
        mThemeFilterIcon.setOnClickListener(this);
        // The landscape title is rotated 90 degrees to read along the sideways toolbar.
        landTextView.setRotation(90);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(Utils.getDrawableCompat(this, R.drawable.back_icon_record, getResources()));
        // The navigation icon can be null if the drawable lookup gives none. Auto-mirroring flips
        // it in right-to-left layouts.
        if (mToolbar.getNavigationIcon() != null) {
            mToolbar.getNavigationIcon().setAutoMirrored(true);
        }
        setSupportActionBar(mToolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().t(true);
            getSupportActionBar().u(false);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DZVideoEditingActivity.this.onBackPressed();
            }
        });

        mToolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mRecordBlinkView = mToolbar.findViewById(R.id.record_blink);
        mToolbarText.setTypeface(DZDazzleApplication.getAppTypeface());
        landTextView.setTypeface(DZDazzleApplication.getAppTypeface());
        // The title starts hidden and holds mInitialTime until it is shown.
        mToolbarText.setVisibility(View.GONE);
        mToolbarText.setText(mInitialTime);
    }

    /**
     * On tablets only mWheel is set, and the adapter, both lists and both selection views stay
     * null. On phones mWheel stays null. Callers must check which one exists.
     */
    private void setupAdapter() {
        ArrayList<HashMap<String, Object>>  flavourAdaptor = EffectCatalog.getInAppFilters();
        if (Utils.isTablet(getApplicationContext())) {
            LayoutInflater inflater = getLayoutInflater();
            // Inflated without a parent and then measured unspecified, so its natural size is
            // known before it is attached anywhere.
            @SuppressLint("InflateParams") WheelFilterView layout = (WheelFilterView) inflater.inflate(R.layout.wheel_filter_view, null, false);
            mWheel = layout;
            mWheel.setFilterSelectionCallback(this);
            mWheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Reads mRecordLayout, so setupViews must assign it before calling this.
            mRecordLayout.setClickable(true);
        }
        else {
            mIAAdapter = new FilterAdapter(getApplicationContext(), flavourAdaptor, false);
            mIAAdapter.setFilterListener(this);
            LinearLayoutManager layManager      = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            LinearLayoutManager layManagerLand  = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView = (InstantActionRecyclerView)findViewById(R.id.video_filter_options);
            mRecyclerViewLandscape = (InstantActionRecyclerView)findViewById(R.id.video_filter_options_landscape);
            // Both lists share one adapter, so portrait and landscape show the same filter data.
            mRecyclerView.setIAAdapter(mIAAdapter);
            mRecyclerViewLandscape.setIAAdapter(mIAAdapter);
            mSelectionView = (InstantActionSelectionView) findViewById(R.id.ia_selection_view);
            mSelectionView.setSelectionModeCallback(this);

            mSelectionViewLandscape =  (InstantActionSelectionView) findViewById(R.id.ia_selection_view_landscape);
            mSelectionViewLandscape.setSelectionModeCallback(this);

            mRecyclerView.setLayoutManager(layManagerLand);
            mRecyclerViewLandscape.setLayoutManager(layManager);
            // Animators are off, so item changes redraw at once without change animations.
            mRecyclerView.setItemAnimator(null);
            mRecyclerViewLandscape.setItemAnimator(null);
            mSelectionView.setRecyclerView(mRecyclerView);
            mSelectionView.attachToRecyclerView(mRecyclerView);

            mSelectionViewLandscape.setRecyclerView(mRecyclerViewLandscape);
            mSelectionViewLandscape.attachToRecyclerView(mRecyclerViewLandscape);
        }
    }

    private void setupDrawerInitialProperty() {
        mDrawerIcon.setScaleY(0.5f);
        mDrawerIcon.setScaleX(mMaxScaleProperty + 1.0f);
        mDrawerIconLandscape.setScaleX(0.5f);
        mDrawerIconLandscape.setScaleX(mMaxScaleProperty + 1.0f);
    }

    /**
     * Repoints the blink view and the title field at the toolbar for this orientation. Later
     * updates then reach the visible one.
     */
    private void setupToolbar(boolean isLandscape){
        if(isLandscape){
            mToolbar.setVisibility(View.GONE);
            mToolbarLandscape.setVisibility(View.VISIBLE);
            mRecordBlinkView = findViewById(R.id.record_blink_land);
            mToolbarText = (TextView) findViewById(R.id.toolbar_title_land);
            setLandscapeRotation();
        }else{
            mToolbar.setVisibility(View.VISIBLE);
            mToolbarLandscape.setVisibility(View.GONE);
            mRecordBlinkView = findViewById(R.id.record_blink);
            mToolbarText = (TextView) findViewById(R.id.toolbar_title);
        }
    }

    private void setupViews() {
        mTopRootLayout = findViewById(R.id.top_root_layout);
        setupActionBar();
        // The layout may lack the resolution view. In that case mResolution can stay null.
        try {
            mResolution = (TextView) findViewById(R.id.resolution);
            mResolution.setTypeface(DZDazzleApplication.getAppTypeface());
            mResolution.setOnClickListener(this);
        }
        catch (Exception e){ }
        mGridIcon = (ImageButton) findViewById(R.id.grid_icon);
        mRecordTimeLayout = findViewById(R.id.record_time_layout);
        mSwapFadeLayout = findViewById(R.id.swap_fade_layout);
        mGridIcon.setImageDrawable(SelectorDrawables.createThreeStateDrawable(this, R.drawable.grid_off, R.drawable.grid_off, R.drawable.grid_on));
        mGridIcon.setOnClickListener(this);
        mRecordButton = (ImageButton) findViewById(R.id.record_button);
        mRecordButton.setImageDrawable(SelectorDrawables.createThreeStateDrawable(this, R.drawable.record_play, R.drawable.record_play, R.drawable.record_stop));
        mRecordLayout = (RelativeLayout)findViewById(R.id.record_root_layout);
        mMusicButton = (ImageButton) findViewById(R.id.music_button);
        mMusicHistoryMark = (View)findViewById(R.id.recording_music_history_mark);
        mThemeHistoryMark = (View)findViewById(R.id.theme_history_mark);
        mPauseResumeRecording = (ImageButton) findViewById(R.id.pause_resume_record);
        mFilterFlavourIndicator = (ImageView)findViewById(R.id.filterFlavourIndicator);
        mFilterFlavourIndicator.setImageDrawable(SelectorDrawables.createThreeStateDrawable(this, R.drawable.filterfeedback_deactive, R.drawable.filterfeedback_deactive, R.drawable.filterfeedback_active));
        mFilterFlavourIndicatorClick = findViewById(R.id.filter_flavour_indicator_click);
        mFilterFlavourIndicatorClick.setOnClickListener(this);
        mPauseResumeRecording.setOnClickListener(this);
        mRecordButton.setOnClickListener(this);
        mMusicButton.setOnClickListener(this);
        mRootView = (CustomFrameLayout) findViewById(R.id.root_view);
        mRootView.setScaleDetector(new ScaleListener());
        mFilterPortraitParent = (FrameLayout) findViewById(R.id.filter_parent_portrait);
        // Both filter parents start fully transparent, and the portrait one and the landscape root
        // also start invisible. Showing them needs both alpha and visibility restored.
        mFilterPortraitParent.setAlpha(0);
        mFilterPortraitParent.setVisibility(View.INVISIBLE);
        mFilterLandscapeParent = (FrameLayout)findViewById(R.id.filter_parent_landscape);
        mFilterRootLayout = (LinearLayout)findViewById(R.id.filter_root_landscape);
        mFilterLandscapeParent.setAlpha(0);
        mFilterRootLayout.setVisibility(View.INVISIBLE);
        createLiveVideoEditing();
        setupAdapter();
        // Posted so the fade-in starts after the first layout pass. It lasts 150 ms.
        mTopRootLayout.post(new Runnable() {
            @Override
            public void run() {
                try{
                    mTopRootLayout.animate().alpha(1f).setDuration(150).start();
                }catch(Exception ignored  ){}

            }
        });

        // The success text may be absent from this layout, so a failure here is ignored.
        try{
            TextView successText = (TextView)findViewById(R.id.record_success_text);
            successText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        }catch (Exception ignored){

        }
        mPurchaseCTA = (Button) findViewById(R.id.record_purchase_cta);
        mPurchaseCTA.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mStoreHolder = findViewById(R.id.record_store_holder);
        mStorePopUpFragment = new PurchaseFragment();
        mPurchaseCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null tag makes the click do nothing. Otherwise the tag must be a map. With
                // FLAVOUR_ID it needs FLAVOUR_NAME, plus FILTER_VIDEO_EFFECT when the id is 400.
                // Without FLAVOUR_ID it needs FILTER_NAME and FILTER_ID. A missing key fails on
                // unboxing or toString.
                if (null != mPurchaseCTA.getTag()) {
                    HashMap<String, Object> ebbInfo = (HashMap<String, Object>) mPurchaseCTA.getTag();
                    int productId;
                    Bundle bundle = new Bundle();
                    if(ebbInfo.containsKey("FLAVOUR_ID")) {
                        // For id 400 the product id comes from FILTER_VIDEO_EFFECT, not from the
                        // flavour id.
                        if(((Integer)ebbInfo.get("FLAVOUR_ID")) == 400){
                            productId = (int) ebbInfo.get("FILTER_VIDEO_EFFECT");
                        }else{
                            productId = ((Integer)ebbInfo.get("FLAVOUR_ID"));
                        }
                        bundle.putString("CATEGORY_NAME", ebbInfo.get("FLAVOUR_NAME").toString());
                        bundle.putString("CATEGORY_TYPE", "theme");
                        Analytics.from(DZVideoEditingActivity.this).logFontUse(ebbInfo.get("FLAVOUR_NAME").toString(),null,null);
                    }else{
                        bundle.putString("CATEGORY_NAME",ebbInfo.get("FILTER_NAME").toString());
                        bundle.putString("CATEGORY_TYPE", "Effect");
                        productId = (int) ebbInfo.get("FILTER_ID");
                        Analytics.from(DZVideoEditingActivity.this).logFontUse(null,ebbInfo.get("FILTER_NAME").toString(),null);
                    }
                    // The same pop-up fragment instance is reused on every click, with fresh
                    // arguments each time.
                    mStoreHolder.setVisibility(View.VISIBLE);
                    bundle.putInt("PURCHASE_ID", productId);
                    bundle.putString("pop_up_source", "Camera");
                    mStorePopUpFragment.setArguments(bundle);
                    mStorePopUpFragment.setExternalCallback(DZVideoEditingActivity.this);
                    final FragmentTransaction ft = getSupportFragmentManager().a();
                    ft.p(mStoreHolder.getId(), mStorePopUpFragment);
                    ft.h();
                }
            }
        });
    }

    private void showBlockingDialog(String message){
        DialogUtils.showNoticeDialog(this,getString(R.string.record_purchase_title),message);
    }

    private void showMusicFragment(final float x, final float y) {

         // The engine is paused before the music picker opens. The result comes back with request
         // code 12.
         if(mLiveVideoCaptureFragment!=null)
             mLiveVideoCaptureFragment.pauseEngine();

        final Intent intent = new Intent(DZVideoEditingActivity.this, DZMusicSelectionActivity.class);
        // The same x and y are sent as both the point and the parent point.
        intent.putExtra("xvalue", x);
        intent.putExtra("yvalue", y);
        intent.putExtra("parentx", x);
        intent.putExtra("parenty", y);
        intent.putExtra("key_show_volume_controller", false);
        intent.putExtra("SEEK_VALUE", mCurrentVolume);
        intent.putExtra("OWNER_ACTIVITY", "record");
        startActivityForResult(intent, 12);
        // Marks the music picker as opened on this activity's own intent, so the flag lives as
        // long as that intent.
        getIntent().putExtra("MUSIC_OPENED", true);
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if(mLiveVideoCaptureFragment!=null){
                        handler.removeCallbacks(this);
                    }
                }catch (Exception ignored){

                }

            }
        };
        handler.postDelayed(runnable,100);
    }

    /**
     * Shows exactly one of three marks, in priority order: the filter indicator while its stored
     * value is 0, else the music button while its value is 0, else start recording. Only the first
     * is delayed, by 1000 ms.
     */
    private void startCoachMark(){
        if(mSharedPreferences.getInt(ToolTipKeys.filterFlavourIndicatorIdentifier,0) == 0){
            coachMarkHandler = new Handler();
            coachMarkRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        CoachMarkManager.getInstance().showForEvent(ToolTipKeys.filterFlavourIndicatorIdentifier, DZVideoEditingActivity.this);
                        coachMarkHandler = null;
                    }catch (Exception ignored){

                    }
                }
            };
            coachMarkHandler.postDelayed(coachMarkRunnable ,1000);
        }else if(mSharedPreferences.getInt(ToolTipKeys.musicButtonIdentifier,0) == 0){
            CoachMarkManager.getInstance().showForEvent(ToolTipKeys.musicButtonIdentifier, DZVideoEditingActivity.this);
        }else{
            CoachMarkManager.getInstance().showForEvent(ToolTipKeys.startRecordingIdentifier, DZVideoEditingActivity.this);
        }
        // The listener is set right after showForEvent, so the two undelayed marks are shown
        // before it is in place. The delayed one fires after it.
        CoachMarkManager.getInstance().setListener(this);
        // The resolution mark is shown in addition, once the stop-recording value is above 0.
        if(mSharedPreferences.getInt(ToolTipKeys.stopRecordingIdentifier,0) > 0){
            if (mSharedPreferences.getInt(ToolTipKeys.stopRecordingIdentifier,0) > 0){
                CoachMarkManager.getInstance().showForEvent(ToolTipKeys.screenResolutionIdentifier, DZVideoEditingActivity.this);
            }
        }
    }

    private void startPreviewActivity(){
        launchPlayer();
    }
}
