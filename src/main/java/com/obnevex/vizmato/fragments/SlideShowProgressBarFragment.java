/*
 * Shows the saving-progress panel for slideshow exports: three slides and three visible dots, a
 * pager adapter built in slideshow mode, and a close button that asks for confirmation before
 * closing. A Timer posts the Update runnable to a main-thread Handler every five seconds, and a
 * page listener keeps the dots in step. setProgress scales reported values to a percentage and
 * posts label changes to the UI thread, skipping them once the fragment is detached. Closing shows
 * the cancel message and notifies the host through DZProgressbarCallback; no analytics are sent.
 * onDestroy stops the timer and handler and clears the keep-screen-on flag.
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

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.LayoutUtils;
import com.obnevex.vizmato.adapters.SavingPagerAdapter;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.Utils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SlideShowProgressBarFragment extends Fragment {

    /**
     * Set in onAttach and nulled in onDestroy; closeFragment notifies only while it is non-null.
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
     * Five slots for the layout's five dots; setupViews hides the last two.
     */
    private ImageView[] mPageIndicators = new ImageView[5];
    private int mSelectedPageSize;
    private int mDeselectedPageSize;
    /**
     * Divisor for every percentage; a value of 0 makes setProgress throw ArithmeticException.
     */
    private long mMaxProgress = 1; //dummy value, actual set via setMaxProgress(long total)
    /**
     * Last percentage shown, reset to 0 in onCreateView.
     */
    private long mCurrentProgress = -1;

    /**
     * Three slides, matching the three dots left visible.
     */
    private int getNumberOfPages() {
        return 3;
    }

    /**
     * Index of the next slide Update will show; it is post-incremented on each tick.
     */
    private int currentPage = 0;
    // Advances the saving slides, wrapping back to the first page
    private final Runnable Update = new Runnable() {
        // The wrap check comes before the move: the ticks show 0, 1, 2, then currentPage equals 3,
        // resets, and 0 is shown again.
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
     * Any change in percent updates the label, so lower values are shown too. Example: max 400 and
     * value 101 give 10100 / 400 = 25; a later 100 also gives 25 and is skipped, while 90 gives 22
     * and is shown.
     */
    public int setProgress(final long value) {
        if (mProgressText != null) {
            if (((value * 100) / mMaxProgress) != mCurrentProgress) {
                mCurrentProgress = (value * 100) / mMaxProgress;
                mProgressText.post(new Runnable() {
                    public void run() {
                        // Skipped once the fragment is detached or mProgressText has been cleared.
                        if (mProgressText == null || !isAdded()) {
                            return;
                        }
                        // mCurrentProgress is read when the post runs, so if several posts queue
                        // up, each shows the latest percentage.
                        mProgressText.setText(String.format(Locale.getDefault(), getResources().getString(R.string.progress_text), mCurrentProgress));
                    }
                });
            }
        }

        // Computed even when the label is gone, so callers still get the percent after onDestroy.
        return (int) ((value * 100) / mMaxProgress);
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
            // Library mode keeps the layout's own background instead of mBackgroundColor.
            if (args.containsKey("OWNER_ACTIVITY") && args.getString("OWNER_ACTIVITY").equals("library_screen")) {
                mIsLibrary = true;
            }
        }

        // Resolved before setupViews because setPagination sizes the dots from these values.
        mSelectedPageSize = (int) getResources().getDimension(R.dimen.pager_selected_page_size);
        mDeselectedPageSize = (int) getResources().getDimension(R.dimen.pager_deselected_page_size);

        // Reset so setupViews shows 0 and the first nonzero percentage updates the label.
        mCurrentProgress = 0;
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // With the label nulled, setProgress only computes the percent and posts nothing.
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
     * Re-enables the close button that handleCloseFragment disables.
     */
    public void reset() {
        if (mCloseButton != null) {
            mCloseButton.setEnabled(true);
        }
    }

    private void handleCloseFragment(View view) {
        // Disabled first so a second confirmation cannot close twice before reset is called.
        view.setEnabled(false);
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
     * Only dot 0 is enlarged at setup; later changes come from the page listener.
     */
    private void setPagination() {
        for (int i = 0; i < mPageIndicators.length; i++) {
            if (i == 0) {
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
                // Every tap asks for confirmation; closing happens only on the positive button.
                DialogUtils.showOkCancelDialog(getActivity(), R.string.save_discard_changes_text, new DialogUtils.PositiveClickListener() {
                    @Override
                    public void onPositiveClicked() {
                        handleCloseFragment(v);
                    }
                });
            }
        });

        mProgressText = (TextView) view.findViewById(R.id.textview_progress_value);

        mSavingVideoPager = (ViewPager) view.findViewById(R.id.saving_video_slides);

        mSavingVideoPager.setRotationY(LayoutUtils.getLayoutRotationY());

        SavingPagerAdapter savingPagerAdapter = new SavingPagerAdapter(false, true);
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
        // The TimerTask runs on the Timer's thread, so it only posts Update to the main-thread
        // Handler created here.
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
        // Only three slides exist here, so the fourth and fifth dots are always hidden.
        mPageIndicators[3].setVisibility(View.GONE);
        mPageIndicators[4].setVisibility(View.GONE);

        mMessage = (TextView) view.findViewById(R.id.message);
        mMessage.setText(getArguments().getString("message"));

        // Shows the 0 set in onCreateView until setProgress reports a change.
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

        setPagination();

        mSavingVideoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // The selected index grows its dot and the others shrink, including the two hidden
                // ones.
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

}
