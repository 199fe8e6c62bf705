/*
 * Runs the text-overlay editing mode over a video player: the user adds a caption, types it with
 * the keyboard, sets its alignment, font and colour, and drags a handle to rotate it. Everything
 * that touches the player or the timeline goes through DZPlayerCallback, which onAttach takes from
 * the host activity. The font typefaces load on a background thread, and their preview bitmaps are
 * then handed to the UI thread for the font list. The last alignment, font and colour chosen are
 * kept in shared preferences and reapplied to each new text. On exit the fragment either renders
 * every text item to a bitmap with its GL placement, or restores the snapshot taken in
 * onPermissionsGranted.
 */
package com.obnevex.vizmato.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.customui.text.FontLoader;
import com.obnevex.vizmato.customui.text.RenderEditText;
import com.obnevex.vizmato.customui.text.RenderTextView;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.SelectorDrawables;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import app.analytics.Analytics;
import app.timeline.Clip;
import app.timeline.TextData;

import java.util.ArrayList;
import java.util.List;

public class DZTextFragment extends Fragment implements View.OnClickListener, DZTextModeHelper,
        DialogUtils.PositiveClickListener, RenderTextView.TextChangeListener {
    private static final boolean VERBOSE = false;
    private static final String TAG = DZTextFragment.class.getSimpleName();

    private RenderTextView mRenderTextView;
    private Toolbar mToolbar;
    private RelativeLayout mSelection;
    private RelativeLayout mModeItems;
    private ImageButton mAlignment;
    private ImageButton mFontStyles;
    private ImageButton mColorPickerMode;
    private ImageButton mPlayPauseButton;
    private RelativeLayout mAlignItems;
    private RelativeLayout mFontStyleItems;
    private LinearLayout mColorPicker;
    private ImageButton mAlignLeft;
    private ImageButton mAlignCenter;
    private ImageButton mAlignRight;
    private RecyclerView mFontsRecyclerView;
    private FontStyleBitmapAdapter mFontStyleAdapter;
    private FrameLayout mButtonHolderTouch;
    private FrameLayout mButtonHolder;
    private ImageButton mScaleRotateText;
    private View mTextEditingOverlay;
    /**
     * Filled in load order by the loadFonts thread; loadBitmaps walks this list in the same order,
     * so index i here matches preview bitmap i and font row i in the adapter.
     */
    private ArrayList<Typeface> mFonts = new ArrayList<>();
    /**
     * This same list object is passed to FontStyleBitmapAdapter, so loadBitmaps adds to it and
     * calls notifyDataSetChanged to fill the font row without a second copy.
     */
    private ArrayList<Bitmap> mFontBitmaps = new ArrayList<>();
    /**
     * Set to true only by the Done button. onPositiveClicked reads it to choose between exporting
     * all text (true) and discarding changes, which restores the backup (false).
     */
    private boolean mSaveEffects = false;
    /**
     * Set in onAttach from the host activity and replaceable through setPlayerCallback. The view
     * setup reads player geometry from it, so it must be set before onCreateView.
     */
    private DZPlayerCallback mPlayerCallback;
    /**
     * Player size from onSizeUpdated. It bounds the render view and is stamped into each new
     * TextData as its total width and height.
     */
    private int mPlayerHeight, mPlayerWidth;
    private TextData mCurrentTextData;
    /**
     * Set to true on the UI thread once the typefaces have loaded. The next onRotation consumes it
     * to copy the handle rotation onto the touch frame a single time.
     */
    private boolean mInit = false;
    /**
     * Mirrors setPausing. While it is true, play/pause clicks are ignored and updateUI shows the
     * paused look even when told that playback is running.
     */
    private boolean mStatePausing = false;
    /**
     * Posted after the handle frames move, so that both frames re-measure and redraw on the next
     * loop pass with their new layout params.
     */
    private Runnable mButtonHolderUpdate = new Runnable() {
        @Override
        public void run() {
            if (mButtonHolderTouch != null) {
                mButtonHolderTouch.requestLayout();
                mButtonHolderTouch.invalidate();
            }
            if (mButtonHolder != null) {
                mButtonHolder.requestLayout();
                mButtonHolder.invalidate();
            }
        }
    };
    private GestureDetector mGestureDetector;
    /**
     * The fragment only collects these animators (toolbar slide, play button scale) and hands them
     * to the host through getStartAnimators and getEndAnimators. Nothing here starts them.
     */
    private ArrayList<Animator> mStartAnimators = new ArrayList<>();
    private ArrayList<Animator> mEndAnimators = new ArrayList<>();
    /**
     * Deep copies of the timeline's text items, taken in onPermissionsGranted. A discard puts
     * these back, together with mBackupTrackSegments.
     */
    private ArrayList<TextData> mBackupTextData;
    private ArrayList<Clip> mBackupTrackSegments;
    private SharedPreferences mSharedPreferences;
    /**
     * These stay at -1 until onCreateView reads the saved values from shared preferences.
     * selectedText then replays them onto each new text.
     */
    private int mCurrentFontPosition = -1;
    private int mCurrentColorPosition = -1;
    private int mCurrentAlignmentPosition = -1;
    /**
     * Indexes into the loaded font list, the text_colors array and the alignment buttons (0 left,
     * 1 center, 2 right), used when nothing has been saved yet.
     */
    public static final int DEFAULT_FONT_POSITION = 1;
    public static final int DEFAULT_COLOR_POSITION = 9;
    public static final int DEFAULT_ALIGNMENT_POSITION = 1;
    /**
     * Set by onModified and never cleared here. Once it is true, going back asks for confirmation
     * before discarding.
     */
    private boolean mModified = false;
    /**
     * Snapshot of the text view's font index and colour, refreshed on every applyTextData.
     * textMoved maps the colour back to a swatch index for logging.
     */
    private int mAnalyticsCurrentColor = -1;
    private int mAnalyticsFontPosition = -1;
    private View mDefaultColorView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to implement DZPlayerCallback; any other activity
        // fails here with a ClassCastException.
        mPlayerCallback = (DZPlayerCallback) getActivity();
    }

    @Override
    public void onBackPressed() {
        // Handles are hidden and playback paused before any dialog appears. The dialog's positive
        // button comes back to onPositiveClicked, because this fragment is its listener.
        displayButtonHolder(false);
        mPlayerCallback.pausePlayer();
        if (mModified) {
            showCloseDialog();
        } else {
            onPositiveClicked();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_button_text:
                // The flag must be set before onPositiveClicked runs, or that method takes the
                // discard path instead of exporting.
                mSaveEffects = true;
                Analytics.from(getContext()).clearSession();
                onPositiveClicked();
                break;
            case R.id.back_button_text:
                onBackPressed();
                break;
            // The three mode tabs are mutually exclusive: each one selects itself, deselects the
            // other two and shows only its own panel.
            case R.id.mode_alignment:
                v.setSelected(true);
                mFontStyles.setSelected(false);
                mColorPickerMode.setSelected(false);
                mAlignment.setSelected(true);
                mAlignItems.setVisibility(View.VISIBLE);
                mFontStyleItems.setVisibility(View.INVISIBLE);
                mColorPicker.setVisibility(View.INVISIBLE);
                break;
            case R.id.mode_font_styles:
                v.setSelected(true);
                mAlignment.setSelected(false);
                mColorPickerMode.setSelected(false);
                mAlignItems.setVisibility(View.INVISIBLE);
                mFontStyleItems.setVisibility(View.VISIBLE);
                mColorPicker.setVisibility(View.INVISIBLE);
                break;
            case R.id.mode_color_picker:
                v.setSelected(true);
                mAlignment.setSelected(false);
                mFontStyles.setSelected(false);
                mAlignItems.setVisibility(View.INVISIBLE);
                mFontStyleItems.setVisibility(View.INVISIBLE);
                mColorPicker.setVisibility(View.VISIBLE);
                break;
            // Alignment is stored as 0 left, 1 center, 2 right. Saving it means the next new text
            // starts with the same alignment.
            case R.id.align_left:
                mCurrentAlignmentPosition = 0;
                updatePreferences("VIZMATO_TEXT_ALIGNMENT_INDEX", mCurrentAlignmentPosition);
                v.setSelected(true);
                mAlignCenter.setSelected(false);
                mAlignRight.setSelected(false);
                mRenderTextView.setAlignment(0);
                break;
            case R.id.align_right:
                mCurrentAlignmentPosition = 2;
                updatePreferences("VIZMATO_TEXT_ALIGNMENT_INDEX", mCurrentAlignmentPosition);
                v.setSelected(true);
                mAlignLeft.setSelected(false);
                mAlignCenter.setSelected(false);
                mRenderTextView.setAlignment(2);
                break;
            case R.id.align_center:
                mCurrentAlignmentPosition = 1;
                updatePreferences("VIZMATO_TEXT_ALIGNMENT_INDEX", mCurrentAlignmentPosition);
                v.setSelected(true);
                mAlignLeft.setSelected(false);
                mAlignRight.setSelected(false);
                mRenderTextView.setAlignment(1);
                break;
            // Leaving edit mode counts as a change, so a later back press will ask before
            // discarding.
            case R.id.done_keyboard_text:
                onModified();
                mRenderTextView.setEditing(false);
                break;
            // The text and both handle frames are hidden, then the host removes the current item
            // from the timeline. Lines are turned off so no guide remains.
            case R.id.delete_text:
                onModified();
                mButtonHolder.setVisibility(View.INVISIBLE);
                mButtonHolderTouch.setVisibility(View.INVISIBLE);
                mRenderTextView.setVisibility(View.INVISIBLE);
                mPlayerCallback.removeCurrentText();
                mRenderTextView.setDrawLines(false);
                break;
            case R.id.play_pause_text:
                // Toggling is blocked while a pause transition is in progress (see setPausing).
                if (!mStatePausing) {
                    mPlayerCallback.togglePlayer();
                }
                break;
        }
    }

    private void finishText() {
        mPlayerCallback.finishCurrentMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text, container, false);
        // The mode starts full screen; the keyboard listener leaves full screen while typing and
        // enters it again when typing ends.
        fullScreenMode(true);
        mSharedPreferences = Utils.getVizmatoPrefs(getContext());
        // The saved indexes are only read here. selectedText applies them when a new text is
        // created, through clickColor, clickFont and clickAlignment.
        mCurrentFontPosition = mSharedPreferences.getInt("VIZMATO_TEXT_FONT_INDEX", DEFAULT_FONT_POSITION);
        mCurrentColorPosition = mSharedPreferences.getInt("VIZMATO_TEXT_COLOR_INDEX", DEFAULT_COLOR_POSITION);
        mCurrentAlignmentPosition = mSharedPreferences.getInt("VIZMATO_TEXT_ALIGNMENT_INDEX", DEFAULT_ALIGNMENT_POSITION);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);

        setupViews(rootView);
        setupToolbar(rootView);

        // A recreated view starts in discard mode until Done is pressed again.
        mSaveEffects = false;
        // The null check covers a host that has not supplied a callback. Otherwise the host is
        // told the mode exists and redraws the current frame.
        if (mPlayerCallback != null) {
            mPlayerCallback.onFragmentCreated();
            mPlayerCallback.refreshFrame();
        }
        return rootView;
    }

    private void updatePreferences(String title, int value) {
        // apply() commits asynchronously, so rapid taps do not block the UI thread on disk writes.
        mSharedPreferences.edit().putInt(title, value).apply();
    }

    private void setupToolbar(View rootView) {
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_text);
        ImageButton mToolbarBackButton = (ImageButton) rootView.findViewById(R.id.back_button_text);
        mToolbarBackButton.getDrawable().setAutoMirrored(true);
        mToolbarBackButton.setOnClickListener(this);

        // The toolbar starts one toolbar height above its slot. The entrance animator slides it to
        // y = 0 in 200 ms, and the exit animator returns it to the same offset.
        mToolbar.setY(-getResources().getDimension(R.dimen.toolbar_height));

        ObjectAnimator in = ObjectAnimator.ofFloat(mToolbar, "y", 0f);
        in.setDuration(200);
        in.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the entrance finishes, the host is told that the mode is ready and the text
                // overlay is refreshed with (false, -1).
                mPlayerCallback.onAnimationFinished();
                mPlayerCallback.updateTextOverlay(false, -1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mStartAnimators.add(in);

        ObjectAnimator oa = ObjectAnimator.ofFloat(mToolbar, "y", -getResources().getDimension(R.dimen.toolbar_height));
        oa.setDuration(200);
        oa.addListener(new Animator.AnimatorListener() {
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
        mEndAnimators.add(oa);
    }

    private float angleBetweenLines(float fX, float fY, float sX, float sY) {
        float angle1 = (float) Math.atan2(fY, fX);
        float angle2 = (float) Math.atan2(sY, sX);

        float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360;
        if (angle < -180.f) angle += 360.0f;
        if (angle > 180.f) angle -= 360.0f;
        return angle;
    }

    private float angleBetweenLines(float rotation, float x, float y) {
        float angle1 = (float) Math.toRadians(rotation);
        float angle2 = (float) Math.atan2(y, x);

        float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360;
        if (angle < -180.f) angle += 360.0f;
        if (angle > 180.f) angle -= 360.0f;
        return angle;
    }

    private void setupViews(View rootView) {
        mPlayPauseButton = rootView.findViewById(R.id.play_pause_text);
        mPlayPauseButton.setImageDrawable(SelectorDrawables.createThreeStateDrawable(getContext(), R.drawable.pause_icon_text, R.drawable.pause_icon_text, R.drawable.play_icon_text));
        // Selected means the paused look, matching updateUI. The button starts at scale 0 so the
        // start animators can grow it to full size.
        mPlayPauseButton.setSelected(true);
        mPlayPauseButton.setOnClickListener(this);

        mPlayPauseButton.setScaleX(0.f);
        mPlayPauseButton.setScaleY(0.f);

        ObjectAnimator out = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleX", 0f);
        out.setDuration(200);
        mEndAnimators.add(out);
        ObjectAnimator out2 = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleY", 0f);
        out2.setDuration(200);
        mEndAnimators.add(out2);
        ObjectAnimator in1 = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleX", 1f);
        in1.setDuration(200);
        mStartAnimators.add(in1);
        ObjectAnimator in2 = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleY", 1f);
        in2.setDuration(200);
        mStartAnimators.add(in2);

        Typeface mTypefaceRegular = DZDazzleApplication.getLibraryTypeface();
        ((TextView)rootView.findViewById(R.id.toolbar_text_textview)).setTypeface(mTypefaceRegular);
        // SingleTapConfirm returns true only from onSingleTapUp, so onTouchEvent reports true only
        // when a tap completes. onTouchPreview uses this to tell taps from drags.
        mGestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());
        setupText(rootView);
    }

    @Override
    public void onDestroyView() {
        if (mToolbar != null) {
            mToolbar = null;
        }
        if (mPlayPauseButton != null) {
            mPlayPauseButton.setImageResource(android.R.color.transparent);
            mPlayPauseButton = null;
        }
        if (mFonts != null) {
            mFonts.clear();
            mFonts = null;
        }
        // The adapter's list is this same object. Setting mFontBitmaps to null also makes a late
        // UI-thread post from loadBitmaps skip adding bitmaps to a dead view.
        if (mFontBitmaps != null) {
            mFontStyleAdapter.onDestroy();
            clearBitmap();
            mFontBitmaps = null;
        }

        if (mRenderTextView != null) {
            // The layout listener is detached before the reference is dropped, so the view no
            // longer calls back into this fragment.
            mRenderTextView.removeLayoutListener();
            mRenderTextView = null;
        }

        if (mScaleRotateText != null) {
            mScaleRotateText.setImageResource(android.R.color.transparent);
            mScaleRotateText = null;
        }
        if (mButtonHolder != null) {
            mButtonHolder = null;
        }
        if (mButtonHolderTouch != null) {
            mButtonHolderTouch = null;
        }

        if (mSelection != null) {
            mSelection = null;
        }
        if (mModeItems != null) {
            mModeItems = null;
        }
        if (mAlignment != null) {
            mAlignment = null;
        }
        if (mFontStyles != null) {
            mFontStyles.setImageResource(android.R.color.transparent);
            mFontStyles = null;
        }
        if (mColorPickerMode != null) {
            mColorPickerMode.setImageResource(android.R.color.transparent);
            mColorPickerMode = null;
        }
        if (mAlignItems != null) {
            mAlignItems = null;
        }
        if (mFontStyleItems != null) {
            mFontStyleItems = null;
        }
        if (mColorPicker != null) {
            mColorPicker = null;
        }
        if (mAlignLeft != null) {
            mAlignLeft.setImageResource(android.R.color.transparent);
            mAlignLeft = null;
        }
        if (mAlignCenter != null) {
            mAlignCenter.setImageResource(android.R.color.transparent);
            mAlignCenter = null;
        }
        if (mAlignRight != null) {
            mAlignRight.setImageResource(android.R.color.transparent);
            mAlignRight = null;
        }
        if (mCurrentTextData != null) {
            mCurrentTextData = null;
        }
        if (mBackupTextData != null) {
            mBackupTextData = null;
        }
        if (mBackupTrackSegments != null) {
            mBackupTrackSegments = null;
        }
        if (mDefaultColorView != null) {
            mDefaultColorView = null;
        }
        if (mButtonHolderUpdate != null) {
            mButtonHolderUpdate = null;
        }
        super.onDestroyView();
    }

    @Override
    public void updateSeek(final boolean showText, TextData currentTextData) {
        // Visibility is changed on the UI thread. Hiding the text also hides its handles, so no
        // stale frame remains over a segment without text.
        mPlayerCallback.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (showText) {
                    if (mRenderTextView != null) {
                        mRenderTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mRenderTextView != null) {
                        mRenderTextView.setVisibility(View.INVISIBLE);
                    }
                    displayButtonHolder(false);
                }
            }
        });
        // When text is shown, a null argument keeps the previous data. When text is hidden, the
        // argument is taken as is, usually null.
        if (showText) {
            if (currentTextData != null) {
                mCurrentTextData = currentTextData;
            }
        } else {
            mCurrentTextData = currentTextData;
        }

        mPlayerCallback.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The runnable reads mCurrentTextData when it runs, not when it is posted, so it
                // binds the newest value. The touch frame is then turned to the text's rotation so
                // the handle hit area matches.
                if (mRenderTextView != null && mButtonHolderTouch != null) {
                    applyTextData(mCurrentTextData);
                    mButtonHolderTouch.setRotation(mRenderTextView.getTextRotation());
                }
            }
        });
    }

    private void updateTextSelected(boolean selected) {
        mPlayerCallback.updateTextSelected(selected);
    }

    @Override
    public void onEosReached() {
        // At end of stream the player rewinds to 0, the text is deselected and the current data is
        // dropped, so the next play starts with no text selected.
        mPlayerCallback.seekTo(0);
        updateTextSelected(false);
        setTextData(null);
    }

    @Override
    public void onSizeUpdated(int width, int height) {
        // The size is stored before posting, because the runnable reads the fields and
        // selectedText later copies them into new TextData.
        mPlayerWidth = width;
        mPlayerHeight = height;
        mPlayerCallback.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mRenderTextView != null) {
                    mRenderTextView.setLayoutSize(mPlayerWidth, mPlayerHeight, 0);
                    mRenderTextView.setMaximumHeight(mPlayerHeight);
                    mRenderTextView.setMaximumWidth(mPlayerWidth);
                }
            }
        });
    }

    @Override
    public void displayButtonHolder(boolean display) {
        if (mRenderTextView != null) {
            if (display && !mRenderTextView.isEditing()) {
                mButtonHolder.setVisibility(View.VISIBLE);
                mButtonHolderTouch.setVisibility(View.VISIBLE);
            } else {
                mButtonHolder.setVisibility(View.INVISIBLE);
                mButtonHolderTouch.setVisibility(View.INVISIBLE);
            }
            mRenderTextView.setDrawLines(display);
        }
    }

    @Override
    public void onEffectConflict() {
        updateTextSelected(false);
        setTextData(null);
    }

    @Override
    public TextData getTextData() {
        return mCurrentTextData;
    }

    private void clickColor(int position) {
        // Child i of the colour bar was built from text_colors[i], so clicking it runs that
        // swatch's listener, which colours the text, stores the index and raises the swatch.
        View v = mColorPicker.getChildAt(position);
        silentClick(v);
    }

    private void loadFonts() {
        // Typeface loading runs off the UI thread. mInit is raised through the host's UI-thread
        // runner, and the preview bitmaps are then drawn on this same thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FontLoader loader = new FontLoader(getContext());
                    for (String font : loader.getFontNames()) {
                        mFonts.add(loader.loadTypeface(font));
                    }
                    mPlayerCallback.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mInit = true;
                        }
                    });
                    loadBitmaps(((int) getResources().getDimension(R.dimen.text_mode_font_style_items_text_size)));
                } catch (NullPointerException e) {

                }
            }
        });
        t.start();
    }

    private void clickDefaultFont() {
        mFontsRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                final RecyclerView.ViewHolder viewHolder = mFontsRecyclerView.findViewHolderForAdapterPosition(DEFAULT_FONT_POSITION);
                if (viewHolder != null) {
                    silentClick(viewHolder.itemView);
                }
            }
        });
    }

    private void clickFont(final int position) {
        // Posting waits for the RecyclerView's next layout pass, so the holder for the position
        // may exist by then. An offscreen row has no holder, so the index is only handed to the
        // text view.
        mFontsRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                final RecyclerView.ViewHolder viewHolder = mFontsRecyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null) {
                    silentClick(viewHolder.itemView);
                } else {
                    if (mRenderTextView != null && mFonts.size() > position) {
                        if (position > mFonts.size()) {
                            mRenderTextView.setFont(mFonts.get(position));
                        }
                        mRenderTextView.setFontIndex(position);
                    }
                }
            }
        });
    }

    private void clickAlignment(int position) {
        View v = null;
        // Positions 0, 1 and 2 map to the left, center and right buttons; any other value does
        // nothing. A click goes through onClick, which also saves the preference.
        switch (position) {
            case 0:
                v = mAlignLeft;
                break;
            case 1:
                v = mAlignCenter;
                break;
            case 2:
                v = mAlignRight;
                break;
        }

        if (v != null) {
            silentClick(v);
        }
    }

    private void setupText(View rootView) {
        mRenderTextView = (RenderTextView) rootView.findViewById(R.id.render_text);

        mTextEditingOverlay = rootView.findViewById(R.id.text_editing_overlay);

        // The render view gets two vertical bases from the host: player top plus its top margin,
        // and player top alone.
        mRenderTextView.setBaseY(mPlayerCallback.getPlayerTop() + mPlayerCallback.getPlayerTopMargin(), mPlayerCallback.getPlayerTop());

        mSelection = rootView.findViewById(R.id.main_selection);
        mModeItems = rootView.findViewById(R.id.mode_items);

        // Font loading starts early, so the background work overlaps the rest of the view setup.
        loadFonts();

        mAlignItems = rootView.findViewById(R.id.align_items);
        mFontStyleItems = rootView.findViewById(R.id.font_style_items);
        mColorPicker = rootView.findViewById(R.id.color_picker);

        final int colors[] = getResources().getIntArray(R.array.text_colors);

        final int itemHeight = (int) getResources().getDimension(R.dimen.text_mode_items_height);
        final int barHeight = (int) getResources().getDimension(R.dimen.text_mode_bar_height);
        final int itemMoveTop = (int) getResources().getDimension(R.dimen.text_mode_color_picker_items_popup);

        // Each swatch gets width 0 and weight 1, so all of them share the bar equally. They are
        // centred vertically: for example, bar 48 and item 32 give top = 24 - 16 = 8.
        for (int i = 0; i < colors.length; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, itemHeight, 1);
            final int top = barHeight / 2 - itemHeight / 2;
            lp.setMargins(0, top, 0, 0);
            View v = new View(getContext());
            v.setBackgroundColor(colors[i]);
            v.setClickable(true);
            final int position = i;
            v.setOnClickListener(new View.OnClickListener() {
                // The listener keeps its own copy of the loop index, so each swatch keeps its own
                // colour index.
                private int mPosition = position;

                @Override
                public void onClick(View v) {
                    mRenderTextView.setColor(colors[mPosition]);
                    mCurrentColorPosition = mPosition;
                    updatePreferences("VIZMATO_TEXT_COLOR_INDEX", mCurrentColorPosition);
                    // Only the tapped swatch is raised by itemMoveTop and every other swatch goes
                    // back to the base top, so exactly one looks selected after each tap.
                    for (int i = 0; i < mColorPicker.getChildCount(); i++) {
                        final View current = mColorPicker.getChildAt(i);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) current.getLayoutParams();
                        if (current.equals(v)) {
                            lp.setMargins(0, top - itemMoveTop, 0, 0);
                        } else {
                            lp.setMargins(0, top, 0, 0);
                        }
                        current.setLayoutParams(lp);
                    }
                }
            });
            v.setLayoutParams(lp);
            mColorPicker.addView(v);
        }

        mAlignment = rootView.findViewById(R.id.mode_alignment);
        mAlignment.setOnClickListener(this);

        mFontStyles = rootView.findViewById(R.id.mode_font_styles);
        mFontStyles.setOnClickListener(this);

        mColorPickerMode = rootView.findViewById(R.id.mode_color_picker);
        mColorPickerMode.setOnClickListener(this);

        rootView.findViewById(R.id.done_keyboard_text).setOnClickListener(this);
        rootView.findViewById(R.id.done_button_text).setOnClickListener(this);

        mAlignLeft = rootView.findViewById(R.id.align_left);
        mAlignLeft.setOnClickListener(this);

        mAlignCenter = rootView.findViewById(R.id.align_center);
        mAlignCenter.setOnClickListener(this);

        mAlignRight = rootView.findViewById(R.id.align_right);
        mAlignRight.setOnClickListener(this);

        mRenderTextView.setTextCallback(new RenderEditText.EditCallback() {
            // After a layout pass the text view reports its position and rotation, which reach the
            // PositionListener below and move the handle frames.
            @Override
            public void finishedUpdateLayout() {
                mRenderTextView.notifyPositionChanged();
                mRenderTextView.notifyRotationChanged();
            }

            @Override
            public Typeface getFont(int fontIndex) {
                Typeface typeface = Typeface.DEFAULT;
                // Until the typefaces load, the default typeface is used. A larger index is
                // clamped to the last font: with 5 fonts, index 9 gives font 4.
                if (mFonts.size() > 0) {
                    typeface = mFonts.get(Math.min(fontIndex, mFonts.size() - 1));
                }
                return typeface;
            }

            @Override
            public void updateEditing() {
                // This runs when editing starts on a text, and pulls the text's alignment, colour
                // and font back into the controls and preferences.
                mCurrentAlignmentPosition = mRenderTextView.getAlignment();
                updatePreferences("VIZMATO_TEXT_ALIGNMENT_INDEX", mCurrentAlignmentPosition);
                clickAlignment(mCurrentAlignmentPosition);

                int color = mRenderTextView.getTextColor();
                // The swatch whose background equals the text colour is clicked silently to raise
                // it. If no swatch matches, nothing is clicked and the previous raised swatch
                // stays.
                for (int i = 0; i < mColorPicker.getChildCount(); i++) {
                    View v = mColorPicker.getChildAt(i);
                    ColorDrawable cd = (ColorDrawable) v.getBackground();
                    int colorId = cd.getColor();
                    if (colorId == color) {
                        silentClick(v);
                    }
                }
                mColorPicker.invalidate();

                // The old font row is rebound before the index changes and the new row after it,
                // so the highlight moves from one row to the other.
                mFontStyleAdapter.notifyItemChanged(mCurrentFontPosition);
                mCurrentFontPosition = mRenderTextView.getFontIndex();
                updatePreferences("VIZMATO_TEXT_FONT_INDEX", mCurrentFontPosition);
                mFontStyleAdapter.notifyItemChanged(mCurrentFontPosition);
                mFontsRecyclerView.invalidate();
            }
        });
        mRenderTextView.setKeyboardEvents(new RenderTextView.KeyboardListener() {
            @Override
            public void onKeyboardOpened() {
                // While typing, the overlay is shown, full screen is left and the mode panels
                // replace the toolbar. Handles and the play button are hidden so they cannot be
                // tapped.
                mTextEditingOverlay.setVisibility(View.VISIBLE);
                mPlayerCallback.onKeyboardToggled(true);
                fullScreenMode(false);
                displayModes(true);
                displayButtonHolder(false);
                mPlayPauseButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onKeyboardClosed() {
                mTextEditingOverlay.setVisibility(View.GONE);
                mPlayerCallback.onKeyboardToggled(false);
                fullScreenMode(true);
                // Closing the keyboard on an empty text removes that text from the timeline. The
                // play button is restored at full size, and playback resumes only when the text is
                // kept.
                if (mRenderTextView != null && mRenderTextView.getText() != null && mRenderTextView.getText().equals("")) {
                    mRenderTextView.setVisibility(View.INVISIBLE);
                    mPlayerCallback.removeLastText();
                    mCurrentTextData = null;
                    mPlayPauseButton.setScaleX(1f);
                    mPlayPauseButton.setScaleY(1f);
                    mPlayPauseButton.setAlpha(1f);
                    mPlayPauseButton.setVisibility(View.VISIBLE);
                    updateTextSelected(false);
                } else {
                    mPlayerCallback.playPlayer();
                }
                displayModes(false);
                displayButtonHolder(false);
            }
        });
        mRenderTextView.setTextChangeEvents(this);


        mFontsRecyclerView = (RecyclerView) rootView.findViewById(R.id.font_style_items_recycler_view);
        // The adapter starts with an empty list; loadBitmaps fills it later from the font thread.
        mFontStyleAdapter = new FontStyleBitmapAdapter(mFontBitmaps);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mFontsRecyclerView.setLayoutManager(horizontalLayoutManager);
        mFontsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mFontsRecyclerView.setAdapter(mFontStyleAdapter);
        mButtonHolder = (FrameLayout) rootView.findViewById(R.id.button_holder);

        ImageButton deleteText = (ImageButton) rootView.findViewById(R.id.delete_text);
        deleteText.setOnClickListener(this);

        mScaleRotateText = (ImageButton) rootView.findViewById(R.id.scale_rotate_text);

        mButtonHolderTouch = (FrameLayout) rootView.findViewById(R.id.button_holder_touch);
        ImageButton mScaleRotateTextTouch = (ImageButton) rootView.findViewById(R.id.scale_rotate_text_touch);
        // ACTION_DOWN stores the rotation centre and start angle, and ACTION_UP copies the final
        // rotation to the touch frame. Every other action, including cancel, updates the rotation.
        // Returning true keeps the whole gesture on this handle.
        mScaleRotateTextTouch.setOnTouchListener(new View.OnTouchListener() {
            private double mStartAngle = 0;
            private float mCenterX, mCenterY;
            private static final String TAG = "RotationHandling";

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Analytics.from(getActivity()).logBackgroundEvent();
                    startTouch(event.getRawX(), event.getRawY());
                    mScaleRotateText.setSelected(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mScaleRotateText.setSelected(false);
                    mButtonHolderTouch.setRotation(mButtonHolder.getRotation());
                } else {
                    moveTouch(event.getRawX(), event.getRawY());
                }
                return true;
            }

            private void moveTouch(float x, float y) {
                try {
                    // The new rotation is the finger's current angle minus the start angle, kept
                    // in (-180, 180]. For example, a start of -30° and a finger at 170° give 200°,
                    // which becomes -160°.
                    double currentAngle = Math.atan2(y - mCenterY, x - mCenterX);
                    float angle = (float) Math.toDegrees(-(mStartAngle - currentAngle)) % 360;
                    if (angle < -180.f) angle += 360.0f;
                    if (angle > 180.f) angle -= 360.0f;
                    mRenderTextView.setTextRotation(angle);
                } catch (Exception e) {
                }
            }

            private void startTouch(float x, float y) {
                // Raw event coordinates are screen based, so the centre comes from the frame's
                // global visible rect, giving both in the same space.
                mScaleRotateText.setSelected(true);
                Rect rect = new Rect();
                mButtonHolder.getGlobalVisibleRect(rect);
                mCenterX = rect.exactCenterX();
                mCenterY = rect.exactCenterY();
                float rotation = (float) Math.toRadians(mRenderTextView.getTextRotation());
                double currentAngle = Math.atan2(y - mCenterY, x - mCenterX);
                // The text's current rotation is subtracted so the first move, with no finger
                // motion, reproduces the same angle. For example, text at 30° with the finger at
                // 0° stores -30°, and moving the finger to 90° gives 120°.
                double startAngle = currentAngle - rotation;
                mStartAngle = startAngle;
            }
        });
        final int margin = (int) getResources().getDimension(R.dimen.text_mode_wrapper_view_padding);
        mRenderTextView.setPositionEvents(new RenderTextView.PositionListener() {
            @Override
            public void onNewPosition(float x, float y, float width, float height) {
                // The handle frame is the text bounds plus the margin on every side, moved up and
                // left by the margin and clamped at 0. For example, text at (10, 40), 200 x 50
                // with margin 16 gives a 232 x 82 frame at (0, 24).
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mButtonHolder.getLayoutParams();
                lp.width = (int) width + margin * 2;
                lp.height = (int) height + margin * 2;
                mButtonHolder.setLayoutParams(lp);
                x = x - margin;
                y = y - margin;
                if (x < 0) {
                    x = 0;
                }
                if (y < 0) {
                    y = 0;
                }
                mButtonHolder.setX(x);
                mButtonHolder.setY(y);

                // Both frames share the same layout params and position, so the touch frame stays
                // exactly over the visible handles.
                mButtonHolderTouch.setLayoutParams(lp);
                mButtonHolderTouch.setX(x);
                mButtonHolderTouch.setY(y);

                mButtonHolderTouch.post(mButtonHolderUpdate);

                mButtonHolder.getParent().requestLayout();
                ((View) mButtonHolder.getParent()).invalidate();
            }

            @Override
            public void onVisible(boolean display) {
                if (display) {
                    displayButtonHolder(true);
                } else {
                    displayButtonHolder(false);
                }
            }

            @Override
            public void onRotation(float rotation) {
                // The visible frame follows every rotation. The touch frame is changed only here
                // while mInit is set, on ACTION_UP of the rotate handle, and in updateSeek.
                mButtonHolder.setRotation(rotation);
                mButtonHolder.requestLayout();
                mButtonHolder.invalidate();
                if (mInit) {
                    mInit = false;
                    mButtonHolderTouch.setRotation(mButtonHolder.getRotation());
                }
            }
        });

        // Opening the font tab through a silent click makes it the default panel without a click
        // sound.
        silentClick(mFontStyles);
        mRenderTextView.requestLayout();
        // The text view stays hidden until a text is created or a seek reaches one.
        mRenderTextView.setVisibility(View.INVISIBLE);
        displayButtonHolder(false);
    }

    private void fullScreenMode(boolean full_screen) {
        if (getActivity() != null) {
            // Each mode sets one window flag and clears its opposite, so the two never conflict. A
            // detached fragment skips this.
            if (full_screen) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    private void updateUI(boolean playing) {
        // Any running flash is cancelled first, so a quick toggle starts from a known alpha and
        // scale. Nothing happens while editing.
        mPlayPauseButton.animate().cancel();
        if (!mRenderTextView.isEditing()) {
            if (playing && !mStatePausing) {
                mPlayPauseButton.setSelected(false);
                mPlayPauseButton.setVisibility(View.VISIBLE);
                mPlayPauseButton.setAlpha(1f);
                mPlayPauseButton.setScaleX(0f);
                mPlayPauseButton.setScaleY(0f);
                // For play, the icon grows from 0 to 1.5 while fading from 1 to 0 in 500 ms, then
                // it is hidden and reset to scale 1 and alpha 1. The null check covers a view
                // destroyed before the animation ends.
                mPlayPauseButton.animate()
                        .alpha(0f)
                        .scaleX(1.5f)
                        .scaleY(1.5f)
                        .setDuration(500)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                if (mPlayPauseButton != null) {
                                    mPlayPauseButton.setVisibility(View.GONE);
                                    mPlayPauseButton.setAlpha(1f);
                                    mPlayPauseButton.setScaleX(1f);
                                    mPlayPauseButton.setScaleY(1f);
                                }
                            }
                        })
                        .start();
            } else {
                // For pause, the icon grows from 0 to 1 while fading in from 0.5, and stays
                // visible.
                mPlayPauseButton.setSelected(true);
                mPlayPauseButton.setVisibility(View.VISIBLE);
                mPlayPauseButton.setAlpha(0.5f);
                mPlayPauseButton.setScaleX(0f);
                mPlayPauseButton.setScaleY(0f);
                mPlayPauseButton.animate()
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(500)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {

                            }
                        })
                        .start();
            }
        }
    }

    private static class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }


    private void displayModes(boolean display) {
        // The toolbar and the mode panels take turns: one is shown and the other gone. The null
        // check skips this after onDestroyView.
        if (mToolbar != null) {
            if (display) {
                mToolbar.setVisibility(View.GONE);
                mSelection.setVisibility(View.VISIBLE);
                mModeItems.setVisibility(View.VISIBLE);
            } else {
                mToolbar.setVisibility(View.VISIBLE);
                mSelection.setVisibility(View.GONE);
                mModeItems.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPositiveClicked() {
        // The discard path removes the last added text, then restores the snapshot if one was
        // taken. With no snapshot, all text is removed and text drawing turned off.
        if (!mSaveEffects) {
            mPlayerCallback.removeLastText();
            if (mBackupTextData != null) {
                mPlayerCallback.setDrawText(true);
                mPlayerCallback.updateTextTracks(mBackupTrackSegments, mBackupTextData);
            } else {
                mPlayerCallback.setDrawText(false);
                mPlayerCallback.removeAllText();
            }
            mRenderTextView.setVisibility(View.GONE);
            finishText();
        } else {
            // The save path closes the open text effect with the current data before exporting, so
            // the export includes it.
            mPlayerCallback.setDrawText(true);
            mPlayerCallback.closeOpenTextEffect(mCurrentTextData);
            exportText();
        }
    }

    private void exportText() {
        ArrayList<TextData> td = mPlayerCallback.getTextDataArray();
        for (TextData text : td) {
            // Binding comes first because the captured bitmap and every size read below reflect
            // whichever item is bound.
            mRenderTextView.bindItem(text);
            text.saveBitmap(mRenderTextView.captureBitmap(), ResourceLoader.getTextPath());
            // The bounds span the item's position plus the render layout's size. The text view
            // then updates them with the item's rotation and yields the GL start point and
            // exported size, which are stored before the item is locked.
            RectF rect = new RectF(text.getX(), text.getY(), text.getX() + mRenderTextView.getLayoutWidth(), text.getY() + mRenderTextView.getLayoutHeight());
            mRenderTextView.updateBounds(rect, text.getRotation());
            text.setGlX(mRenderTextView.getStartX());
            text.setGlY(mRenderTextView.getStartY());
            text.setTextWidth(mRenderTextView.getExportedWidth());
            text.setTextHeight(mRenderTextView.getExportedHeight());
            text.setLocked(true);
        }
        finishText();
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
    public void onPermissionsGranted() {
        ArrayList<TextData> textData = mPlayerCallback.getTextDataArray();
        // A snapshot is taken only when text exists. With an empty list, mBackupTextData stays
        // null, so a discard removes all text.
        if (textData.size() > 0) {
            mBackupTextData = new ArrayList<>();
            mBackupTrackSegments = mPlayerCallback.getDuplicateTracks();
        }

        for (TextData text : textData) {
            // The TextData copy constructor gives each backup its own object, apart from the live
            // item.
            TextData newTextData = new TextData(text);
            mBackupTextData.add(newTextData);
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        if (mRenderTextView != null) {
            mRenderTextView.setPlaying(playing);
        }
        updateUI(playing);
        // Handles are hidden once playback starts, because the text moves with the timeline.
        if (playing) {
            displayButtonHolder(false);
        }
    }

    @Override
    public void setPausing(boolean paused) {
        mStatePausing = paused;
    }

    @Override
    public void selectedText(boolean selected) {
        // True clears the selection: the current data is dropped, guide lines are hidden and the
        // view is unbound.
        if (selected) {
            updateTextSelected(false);
            mCurrentTextData = null;

            mRenderTextView.hideLines();

            applyTextData(mCurrentTextData);
        } else {
            // False creates a new text. The saved colour, font and alignment are first replayed
            // through clicks so the controls match.
            updateTextSelected(true);
            mCurrentTextData = new TextData();

            clickColor(mCurrentColorPosition);
            clickFont(mCurrentFontPosition);
            clickAlignment(mCurrentAlignmentPosition);

            mRenderTextView.clearText();
            mRenderTextView.resetTextSize();

            // clickFont posts its work, so the font may not be applied to the view yet. For that
            // reason the font id comes from mCurrentFontPosition, not from the view.
            mCurrentTextData.setColor(mRenderTextView.getTextColor());
            mCurrentTextData.setTextWidth(mRenderTextView.getTextWidth());
            mCurrentTextData.setTextHeight(mRenderTextView.getTextHeight());
            mCurrentTextData.setText(mRenderTextView.getText());
            mCurrentTextData.setFontId(mCurrentFontPosition);
            mCurrentTextData.setPadding(mRenderTextView.getTextSize());
            mCurrentTextData.setTotalWidth(mPlayerWidth);
            mCurrentTextData.setTotalHeight(mPlayerHeight);
            mCurrentTextData.setX(mRenderTextView.getXOffset());
            mCurrentTextData.setY(mRenderTextView.getYOffset());
            mCurrentTextData.setRevision(mRenderTextView.getAlignment());
            mCurrentTextData.setRotation(0f);
            // The new text starts unrotated, and both handle frames are reset to match.
            mButtonHolder.setRotation(0f);
            mButtonHolderTouch.setRotation(0f);

            applyTextData(mCurrentTextData);
            // Editing starts before the host receives the new data, with filter id 201.
            mRenderTextView.setEditing(true);
            mPlayerCallback.selectTextFilter(201, mCurrentTextData);

        }
        if (!selected) {
            mRenderTextView.setVisibility(View.VISIBLE);
        }
        // Both paths re-centre the text view.
        mRenderTextView.centerInParent();
    }

    @Override
    public void deletedText() {
        // The view is reset to a blank, unbound, default-size text at the centre, ready for the
        // next new text.
        onModified();
        mButtonHolder.setVisibility(View.INVISIBLE);
        mButtonHolderTouch.setVisibility(View.INVISIBLE);
        mRenderTextView.setVisibility(View.INVISIBLE);
        mRenderTextView.bindItem(null);
        mRenderTextView.clearText();
        mRenderTextView.resetTextSize();
        mRenderTextView.centerInParent();
        mRenderTextView.setDrawLines(false);
    }

    private void applyTextData(final TextData td) {
        if (mRenderTextView != null) {
            // After binding, the analytics snapshot is refreshed, so textMoved logs the font and
            // colour of the bound item.
            mRenderTextView.bindItem(td);
        }
        updateAnalyticsData();
    }

    /**
     * When not editing, every event is consumed here. A confirmed single tap hides the handles if
     * the guide lines are drawn, and otherwise toggles playback. When editing, events go to the text
     * view.
     */
    @Override
    public boolean onTouchPreview(MotionEvent event) {
        if (!mRenderTextView.isEditing()) {
            if (mGestureDetector.onTouchEvent(event)) {
                if (mRenderTextView.isDrawLines()) {
                    displayButtonHolder(false);
                } else {
                    mPlayerCallback.togglePlayer();
                }
                return true;
            } else if (event.getAction() != MotionEvent.ACTION_DOWN) {
                if (mRenderTextView.isDrawLines()) {
                    displayButtonHolder(false);
                }
            }
            return true;
        } else {
            return mRenderTextView.onTouchEvent(event);
        }
    }

    @Override
    public void setTextActivated(boolean selected) {
        mRenderTextView.setTextActivated(selected);
    }

    @Override
    public void release() {
        // The fragment removes itself through the activity's fragment manager; a detached fragment
        // does nothing.
        if (getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(DZTextFragment.this);
            transaction.commit();
        }
    }

    @Override
    public void setPlayerCallback(DZPlayerCallback playerCallback) {
        mPlayerCallback = playerCallback;
    }

    @Override
    public void setTextData(TextData textData) {
        mCurrentTextData = textData;
    }

    private void clearBitmap() {
        // Bitmaps already recycled are skipped, then the list is emptied and dropped.
        for (Bitmap bmp : mFontBitmaps) {
            if (!bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        mFontBitmaps.clear();
        mFontBitmaps = null;
    }

    private void loadBitmaps(float textSize) {
        // Each font draws the sample "Abc" in black, centred. The bitmap is the text bounds plus
        // half the font spacing below. For example, bounds of 60 x 20 with spacing 24 give a 60 x
        // 32 bitmap with the baseline at y = 26.
        TextPaint paint = new TextPaint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        Rect bounds = new Rect();
        paint.setTextSize(textSize);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        final ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (Typeface font : mFonts) {
            paint.setTypeface(font);
            final int spacing = (int) paint.getFontSpacing();
            final String samples = "Abc";
            paint.getTextBounds(samples, 0, samples.length(), bounds);
            Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height() + (spacing / 2), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawText(samples, bounds.width() / 2, bounds.height() + (spacing / 4), paint);
            bitmaps.add(bitmap);
        }
        // The bitmaps are built in a local list and added on the UI thread in one step, so the
        // adapter never sees a partial list. The post is skipped if the view was destroyed.
        mPlayerCallback.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mFontBitmaps != null && mFontStyleAdapter != null) {
                    mFontBitmaps.addAll(bitmaps);
                    mFontStyleAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void showCloseDialog() {
        // This fragment is the dialog's positive listener, so confirming runs onPositiveClicked.
        // Unless Done was pressed, that discards the changes.
        DialogUtils.showDefaultConfirmDialog(getActivity(), R.string.discard_changes_text, this);
    }

    @Override
    public void onModified() {
        mModified = true;
    }

    @Override
    public void textMoved() {
        // The first swatch whose colour equals the recorded text colour is logged. If none
        // matches, position 0 is logged.
        int colorPosition = 0;
        for (int i = 0; i < mColorPicker.getChildCount(); i++) {
            View v = mColorPicker.getChildAt(i);
            ColorDrawable cd = (ColorDrawable) v.getBackground();
            int colorId = cd.getColor();
            if (colorId == mAnalyticsCurrentColor) {
                colorPosition = i;
                break;
            }
        }
        Analytics.from(getActivity())
                .logResolution(mAnalyticsFontPosition, colorPosition);
    }


    @Override
    public void textScaled() {
        Analytics.from(getActivity())
                .logWidgetEvent();
    }

    /**
     * Row i shows preview bitmap i. The current font is tinted with the accent colour and all
     * others black. The first and last rows use the wider edge padding.
     */
    private class FontStyleBitmapAdapter extends RecyclerView.Adapter<FontStyleBitmapAdapter.FontStyleViewHolder> {

        private static final boolean VERBOSE = false;
        private final int mClickedColor;

        class FontStyleViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnClickListener {
            ImageView imageView;
            LinearLayout mTextViewHolder;

            FontStyleViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.font_style_image_view);
                mTextViewHolder = (LinearLayout) itemView.findViewById(R.id.text_view_holder);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mShouldClick = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mShouldClick = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mShouldClick) {
                            int position = getLayoutPosition();
                            mRenderTextView.setFont(mFonts.get(position));
                            if (mCurrentFontPosition > -1) {
                                notifyItemChanged(mCurrentFontPosition);
                            }
                            mCurrentFontPosition = position;
                            updatePreferences("VIZMATO_TEXT_FONT_INDEX", mCurrentFontPosition);
                            notifyItemChanged(mCurrentFontPosition);
                        }
                        break;
                }
                return true;
            }

            @Override
            public void onClick(View v) {
                // The layout position indexes both mFonts and the bitmap list. The old and new
                // rows are rebound so the highlight moves, and the choice is saved.
                int position = getLayoutPosition();
                mRenderTextView.setFont(mFonts.get(position));
                mRenderTextView.setFontIndex(position);
                if (mCurrentFontPosition > -1) {
                    notifyItemChanged(mCurrentFontPosition);
                }
                mCurrentFontPosition = position;
                updatePreferences("VIZMATO_TEXT_FONT_INDEX", mCurrentFontPosition);
                notifyItemChanged(mCurrentFontPosition);
            }
        }

        private boolean mShouldClick = false;
        private int mFirstItemMarginStart, mItemsMarginStart;
        private List<Bitmap> mBitmapFonts;

        FontStyleBitmapAdapter(List<Bitmap> fonts) {
            // The list passed in is kept by reference, so changes made by the fragment show up
            // here and onDestroy empties the fragment's list too.
            mBitmapFonts = fonts;
            // Both paddings are half their dimension values, because each side of a row gets one
            // half.
            mFirstItemMarginStart = (int) getResources().getDimension(R.dimen.text_mode_font_style_first_padding_start) / 2;
            mItemsMarginStart = (int) getResources().getDimension(R.dimen.text_mode_font_style_items_padding_start) / 2;
            mClickedColor = ContextCompat.getColor(getContext(), R.color.app_accent_pink);
        }

        @Override
        public int getItemCount() {
            return mBitmapFonts.size();
        }

        public void onDestroy() {
            mBitmapFonts.clear();
            mBitmapFonts = null;
        }

        @Override
        public void onBindViewHolder(FontStyleViewHolder holder, int position) {
            holder.imageView.setImageBitmap(mBitmapFonts.get(position));
            if (position == mCurrentFontPosition) {
                holder.imageView.setColorFilter(mClickedColor);
            } else {
                holder.imageView.setColorFilter(Color.BLACK);
            }
            if (position == 0) {
                holder.mTextViewHolder.setPadding(mFirstItemMarginStart, 0, mFirstItemMarginStart, 0);
            } else if (position == mBitmapFonts.size() - 1) {
                holder.mTextViewHolder.setPadding(mFirstItemMarginStart, 0, mFirstItemMarginStart, 0);
            } else {
                holder.mTextViewHolder.setPadding(mItemsMarginStart, 0, mItemsMarginStart, 0);
            }

        }

        @Override
        public FontStyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_font_styles_recycler_item, parent, false);
            FontStyleViewHolder holder = new FontStyleViewHolder(view);
            // The holder is the row's click listener, so a tap goes to
            // FontStyleViewHolder.onClick. clickFont's silent click reaches the same method.
            view.setOnClickListener(holder);
            return holder;
        }

    }

    private void silentClick(View v) {
        // The click sound is turned off only around the programmatic click, so replaying saved
        // choices is silent. performClick runs the listener before returning.
        v.setSoundEffectsEnabled(false);
        v.performClick();
        v.setSoundEffectsEnabled(true);
    }

    private void updateAnalyticsData() {
        // A NullPointerException here, for example after the view reference is cleared, leaves the
        // previous analytics values in place.
        try {
            mAnalyticsFontPosition = mRenderTextView.getFontIndex();
            mAnalyticsCurrentColor = mRenderTextView.getTextColor();
        } catch (NullPointerException e) {
        }
    }

    /**
     * Position of the font now chosen in the font list, for the text analytics.
     */
    public int getCurrentFontPosition() {
        return mCurrentFontPosition;
    }

    /**
     * Position of the colour now chosen in the colour list, for the text analytics.
     */
    public int getCurrentColorPosition() {
        return mCurrentColorPosition;
    }
}
