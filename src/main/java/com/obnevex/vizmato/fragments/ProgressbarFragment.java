/*
 * Shows a saving-progress panel while an export runs: a percentage label fed by setProgress, a
 * ViewPager of slides that a Timer advances every five seconds through a main-thread Handler, dot
 * indicators that follow the selected slide, and a close button. Arguments read in onCreateView
 * pick library or editor mode and the GIF variant, which cuts the slides to three and hides two
 * dots. Closing shows a cancel message and notifies the host through DZProgressbarCallback. For
 * editor saves that are not GIFs, closing first sends an analytics event built from the timeline.
 * onDestroy stops the timer and handler and clears the keep-screen-on flag set when the view is
 * created.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.analytics.Analytics;
import app.timeline.Timeline;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.LayoutUtils;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.adapters.SavingPagerAdapter;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.MediaAssetManager;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ProgressbarFragment extends Fragment {

    /**
     * Set in onAttach and nulled in onDestroy; closeFragment only notifies while it is non-null.
     */
    protected DZProgressbarCallback mCallback;
    /**
     * Read in setupViews, so it must be set before the view is created; it is ignored in library
     * mode.
     */
    protected int mBackgroundColor = 0;

    private static final long DELAY_MS = 500L;
    /**
     * The first slide change comes 500 ms after setup, then one every 5 s.
     */
    private static final long PERIOD_MS = 5000L;

    protected View mProgressParentLayout;
    private TextView mProgressText;
    private TextView mMessage;
    private ViewPager mSavingVideoPager;
    private ImageButton mCloseButton;
    private boolean mIsLibrary;
    private Timer mTimer;
    private Handler mHandler;
    /**
     * Five slots for the five dot views in the layout; in GIF mode the last two are hidden but
     * setPagination and the page listener still resize them.
     */
    private ImageView[] mPageIndicators = new ImageView[5];
    private int mSelectedPageSize;
    private int mDeselectedPageSize;
    /**
     * Divisor for every percentage; a value of 0 makes setProgress throw ArithmeticException.
     */
    private long mMaxProgress = 1; //dummy value, actual set via setMaxProgress(long total)
    /**
     * Highest percentage shown so far; onCreateView resets it to 0 and setProgress only raises it.
     */
    private long mCurrentProgress = -1;
    /**
     * Both GIF flags come from the same "SaveAsGIF" argument and are read only when "edit_mode" is
     * true; mIsGIF drives the page count and hidden dots, mSaveAsGIF is passed to the adapter.
     */
    private boolean mIsGIF = false;
    /**
     * Only its presence matters here: when non-null, the close button asks for confirmation first.
     */
    private String mCloseSuggestionString = null;
    private boolean mSaveAsGIF = false;

    /**
     * Filled by getEffectDetails for the analytics event; each call appends to these lists rather
     * than replacing them.
     */
    private ArrayList<String> mVfxName = new ArrayList<>();
    private ArrayList<String> mSfxName = new ArrayList<>();
    private String mThemeName;
    private String mMusicName;

    /**
     * Update wraps to the first slide once currentPage reaches this count.
     */
    private int getNumberOfPages() {
        if (mIsGIF) return 3;
        return 5;
    }

    /**
     * Index of the next slide Update will show; it is post-incremented on each tick.
     */
    private int currentPage = 0;
    // Advances the saving slides, wrapping back to the first page
    private final Runnable Update = new Runnable() {
        // The wrap check comes before the move, so the index passed to the pager stays below the
        // page count. With 3 GIF pages the ticks show 0, 1, 2, then currentPage equals 3, resets,
        // and 0 is shown again.
        public void run() {
            if (currentPage == getNumberOfPages()) {
                currentPage = 0;
            }
            mSavingVideoPager.setCurrentItem(currentPage++, true);
        }
    };


    /**
     * The host context must implement this, because onAttach casts to it and throws
     * ClassCastException otherwise.
     */
    public interface DZProgressbarCallback {
        void onFragmentClosed();
    }


    public void setMaxProgress(long total) {
        mMaxProgress = total;
    }

    /**
     * Scales value to a whole percent of mMaxProgress and updates the label only when the percent
     * rises, posting the text change to the view's thread so callers can report from a worker
     * thread. Example: max 2000 and value 750 give 75000 / 2000 = 37; a later 740 also gives 37
     * and is skipped.
     */
    public int setProgress(final long value) {
        if (mProgressText != null) {
            if (((value * 100) / mMaxProgress) > mCurrentProgress) {
                mCurrentProgress = (value * 100) / mMaxProgress;
                mProgressText.post(new Runnable() {
                    public void run() {
                        try {
                            // getResources throws once the fragment is detached, and the catch
                            // absorbs that.
                            mProgressText.setText(String.format(Locale.getDefault(), getResources().getString(R.string.progress_text), mCurrentProgress));
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        }

        // Computed even when the label is gone, so callers still get the percent after onDestroy.
        return (int) ((value * 100) / mMaxProgress);
    }

    /**
     * Shows value as given, with no scaling and no check against mCurrentProgress, so it can lower
     * the label; mCurrentProgress is left unchanged.
     */
    public void setProgressDirect(final long value) {
        if (mProgressText != null) {
            mProgressText.post(new Runnable() {
                public void run() {
                    try {
                        if (isAdded()) {
                            mProgressText.setText(String.format(Locale.getDefault(), getResources().getString(R.string.progress_text), value));
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = (DZProgressbarCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dz_progressbar_frament, container, false);

        // onDestroy clears this same flag, so the screen stays on only while the panel exists.
        if (getActivity() != null)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle args = getArguments();
        if (args != null) {
            // Library mode skips the custom background and the close-time analytics.
            if (args.containsKey("OWNER_ACTIVITY") && args.getString("OWNER_ACTIVITY").equals("library_screen")) {
                mIsLibrary = true;
            }
            if (args.containsKey("edit_mode")) {
                if (args.getBoolean("edit_mode")) {
                    // Outside edit mode both flags stay false, which gives the five-slide layout.
                    mIsGIF = args.getBoolean("SaveAsGIF");
                    mSaveAsGIF = args.getBoolean("SaveAsGIF");
                }
            }
        }

        // Resolved before setupViews because its setPagination call sizes the dots from these
        // values.
        mSelectedPageSize = (int) getResources().getDimension(R.dimen.pager_selected_page_size);
        mDeselectedPageSize = (int) getResources().getDimension(R.dimen.pager_deselected_page_size);

        // Reset so setupViews shows 0 and the first rising percentage updates the label.
        mCurrentProgress = 0;
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // With the label nulled, setProgress and setProgressDirect only compute and post nothing.
        mProgressText = null;
        mCallback = null;
        // Cancelling both the timer and pending Update posts stops ticks from moving a destroyed
        // pager.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(Update);
            mHandler = null;
        }

        super.onDestroy();
    }

    /**
     * Replaces the percentage with the cancel message before telling the host, so the views must
     * exist when this is called.
     */
    public void closeFragment() {
        cancelNotification();
        if (mCallback != null) {
            mCallback.onFragmentClosed();
        }
    }

    /**
     * Confirms through a dialog, then calls closeFragment directly, so it neither disables the
     * close button nor sends analytics.
     */
    public void cancel() {
        DialogUtils.showOkCancelDialog(getActivity(), R.string.save_discard_changes_text, new DialogUtils.PositiveClickListener() {
            @Override
            public void onPositiveClicked() {
                closeFragment();
            }
        });
    }

    /**
     * Re-enables the close button that handleCloseFragment disables, so the user can close again.
     */
    public void reset() {
        if (mCloseButton != null) {
            mCloseButton.setEnabled(true);
        }
    }

    private void handleCloseFragment(View view) {
        // Disabled first so a second tap cannot close twice before reset is called.
        view.setEnabled(false);
        if (!mIsLibrary && !mIsGIF) {
            sendMessageAnalytics();
        }
        closeFragment();
    }

    private void cancelNotification() {
        mProgressText.setVisibility(View.INVISIBLE);
        mMessage.setText(R.string.progress_cancel_message);
    }

    /**
     * The LayoutParams cast requires each dot to sit inside a LinearLayout.
     */
    private void selectPagerIndicator(ImageView imageView) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.height = mSelectedPageSize;
        params.width = mSelectedPageSize;
        imageView.setLayoutParams(params);
        imageView.setBackground(Utils.createCircleDrawable(getActivity(), mSelectedPageSize, mSelectedPageSize, Utils.getColor(getActivity(), R.color.ia_selected_color)));
    }

    private void deselectPageIndicator(ImageView imageView) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.height = mDeselectedPageSize;
        params.width = mDeselectedPageSize;
        imageView.setLayoutParams(params);
        imageView.setBackground(Utils.createCircleDrawable(getActivity(), mSelectedPageSize, mSelectedPageSize, Utils.getColor(getActivity(), R.color.white)));
    }


    /**
     * Enlarges the dot at position and shrinks the others; a position above 4 shrinks every dot.
     */
    private void setPagination(int position) {
        for (int i = 0; i < mPageIndicators.length; i++) {
            if (position == i) {
                selectPagerIndicator(mPageIndicators[i]);
            } else {
                deselectPageIndicator(mPageIndicators[i]);
            }
        }
    }

    private void setupViews(View view) {


        mCloseButton = (ImageButton) view.findViewById(R.id.close_button);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Confirmation is asked only after setmCloseSuggestionString has supplied a
                // non-null string.
                if (mCloseSuggestionString != null) {
                    DialogUtils.showOkCancelDialog(getActivity(), R.string.save_discard_changes_text, new DialogUtils.PositiveClickListener() {
                        @Override
                        public void onPositiveClicked() {
                            handleCloseFragment(v);
                        }
                    });
                } else {
                    handleCloseFragment(v);
                }
            }
        });

        mProgressText = (TextView) view.findViewById(R.id.textview_progress_value);

        mSavingVideoPager = (ViewPager) view.findViewById(R.id.saving_video_slides);

        mSavingVideoPager.setRotationY(LayoutUtils.getLayoutRotationY());

        SavingPagerAdapter savingPagerAdapter = new SavingPagerAdapter(mSaveAsGIF, false);
        mSavingVideoPager.setAdapter(savingPagerAdapter);

        // If setupViews runs again, the old timer and its queued Update posts are dropped before
        // new ones start.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(Update);
        }
        mHandler = new Handler();
        mTimer = new Timer();
        // The TimerTask runs on the Timer's own thread, so it only posts Update to the Handler,
        // which was created here on the main thread where the pager may be changed.
        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mHandler.post(Update);
                            }
                        }, DELAY_MS,
                PERIOD_MS);

        mPageIndicators[0] = (ImageView) view.findViewById(R.id.pageindictor1);
        mPageIndicators[1] = (ImageView) view.findViewById(R.id.pageindictor2);
        mPageIndicators[2] = (ImageView) view.findViewById(R.id.pageindictor3);
        mPageIndicators[3] = (ImageView) view.findViewById(R.id.pageindictor4);
        mPageIndicators[4] = (ImageView) view.findViewById(R.id.pageindictor5);

        // GIF mode has three slides, so the fourth and fifth dots are hidden.
        if (this.mIsGIF) {
            mPageIndicators[3].setVisibility(View.GONE);
            mPageIndicators[4].setVisibility(View.GONE);
        }

        mMessage = (TextView) view.findViewById(R.id.message);
        mMessage.setText(getArguments().getString("message"));

        mProgressText.setText(String.format(Locale.getDefault(), getActivity().getResources().getString(R.string.progress_text), mCurrentProgress));

        mProgressParentLayout = view.findViewById(R.id.progress_parent_layout);
        if (!mIsLibrary) {
            mProgressParentLayout.setBackgroundColor(mBackgroundColor);
        }

        ProgressBar progress = (ProgressBar) view.findViewById(R.id.save_progress_bar);
        int color = Utils.getColor(getActivity(), R.color.app_accent_pink);
        // MULTIPLY tints the indeterminate spinner by multiplying its colours by the accent
        // colour.
        progress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        setPagination(0);

        mSavingVideoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Same rule as setPagination: the dot at the selected index grows and the rest
                // shrink.
                for (int j = 0; j < mPageIndicators.length; j++) {
                    if (i == j) {
                        selectPagerIndicator(mPageIndicators[j]);
                    } else {
                        deselectPageIndicator(mPageIndicators[j]);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void setmCloseSuggestionString(String suggestionString) {
        this.mCloseSuggestionString = suggestionString;
    }

    private void sendMessageAnalytics() {
        Timeline timeline = DZDazzleApplication.getMovie();

        // Taken together these two lines make stickersUsed true for any FLAVOUR_ID other than 0,
        // 400 included.
        boolean stickersUsed = (int) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID") == 400;
        stickersUsed = stickersUsed || (int) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID") != 0;

        boolean music = (DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH") instanceof Integer)
                || (DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH").toString().contains(MediaAssetManager.themesDir));
        // After negation, music is true only when the audio path is not an Integer and does not
        // contain the themes directory.
        music = !music;

        if (music) {
            String musicName = DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH").toString();
            if (musicName.contains(MediaAssetManager.viztunesDir))
                musicName = musicName.substring(musicName.lastIndexOf("/") + 1, musicName.lastIndexOf("."));
        }

        // used for Analytics, in seconds.
        long videoDuration = timeline.getTotalLength() / 1000000;

        // Sets "is_ad_shown" in the app preferences; a failure is ignored and the event is still
        // sent.
        try {
            Utils.getVizmatoPrefs(getContext()).edit().putBoolean("is_ad_shown", true).apply();
        } catch (Exception ignored) {
        }

        getEffectDetails(timeline);
        Analytics.from(getActivity())
                .logMultiEvent(stickersUsed ? 1 : 0,
                        0,
                        timeline.countTextItems(),
                        timeline.countOverlayItems(),
                        timeline.countAudioItems(),
                        music ? 1 : 0,
                        (int) videoDuration,
                        timeline.names,
                        mVfxName,
                        mSfxName,
                        mThemeName,
                        mMusicName);
    }

    /**
     * Any exception stops filling partway, so the event can go out with partial lists or null
     * theme and music names.
     */
    private void getEffectDetails(Timeline timeline) {
        try {
            for (int fx : timeline.collectOverlayIds()) {
                mSfxName.add(EffectCatalog.getFilterName(fx));
            }

            for (int fx : timeline.collectEffectIds()) {
                mVfxName.add(EffectCatalog.getFilterNameById(fx));
            }
            mThemeName = EffectCatalog.getThemeName((int) DZDazzleApplication.getmActiveFlavourInfo().get("FILTER_VIDEO_EFFECT"));
            mMusicName = timeline.getLabel();
        } catch (Exception ignored) {

        }
    }

}
