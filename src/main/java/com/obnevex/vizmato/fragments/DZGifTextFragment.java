/*
 * Runs the screen for adding one text overlay to the movie. The overlay can be plain or a styled
 * callout, and the user can type it, style it, rotate it, place it and give it a time range.
 * onAttach takes the player callback from the host activity, and onCreateView reads preferences
 * and screen width before setupViews and setupText wire the widgets and start LoadFonts. When
 * LoadFonts finishes on the UI thread, it either opens the player's first existing TextData for
 * editing or builds a new one with the keyboard open. mCurrentTextData, mCurrentFontPosition, the
 * active colors palette and the mLock flag are shared by the font, color and touch handlers. Done
 * sets mSaveEffects and calls applyTextData, which adds the text to the player and exports every
 * TextData; back calls applyTextData without it, which restores the backup taken in
 * onPermissionsGranted or clears all text.
 */
package com.obnevex.vizmato.fragments;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;
import app.timeline.Clip;
import app.timeline.TextData;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.CoachMarkManager;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.adapters.GifTextCalloutData;
import com.obnevex.vizmato.adapters.TextColorAdapter;
import com.obnevex.vizmato.adapters.TextColorListener;
import com.obnevex.vizmato.adapters.TimelineListener;
import com.obnevex.vizmato.customui.text.FontLoader2;
import com.obnevex.vizmato.customui.text.GifRenderTextView;
import com.obnevex.vizmato.utils.SelectorDrawables;
import com.obnevex.vizmato.utils.TrimRange;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZCalloutResource;

import java.util.ArrayList;
import java.util.List;

public class DZGifTextFragment extends Fragment implements View.OnClickListener, DZTextModeHelper, GifRenderTextView.TextChangeListener, TimelineListener, TextColorListener
{
    /**
     * Alignment index used when no "VIZMATO_TEXT_ALIGNMENT_INDEX" preference is stored; the align
     * buttons write 0, 1 and 2 for left, center and right.
     */
    public static final int DEFAULT_ALIGNMENT_POSITION = 1;
    /**
     * Starting value of mCurrentColorPosition, which is also the index the color adapter is built
     * with.
     */
    public static final int DEFAULT_COLOR_POSITION = 0;
    public static final int DEFAULT_FONT_POSITION = 1;
    /**
     * Asset subfolder that getFont prefixes to a font file name, giving a path such as
     * "gif_text_fonts/<name>".
     */
    private static final String GIF_TEXT_DIRECTORY = "gif_text_fonts";
    /**
     * Gates the setup log lines in setupViews and setupToolbar.
     */
    private static final boolean VERBOSE = true;
    private static final String TAG = DZGifTextFragment.class.getSimpleName();
    /**
     * Active color palette, pointing at either mGenericColor or mCalloutColor. clickColor indexes
     * into it and the font click searches it, so it must be swapped whenever text moves between
     * plain text and a callout.
     */
    private int[] colors;


    /**
     * Filled on the LoadFonts worker thread, then read by loadBitmaps on that same thread and by
     * the font row touch handler; onDestroyView clears it and sets it to null.
     */
    private ArrayList<Typeface> mFonts = new ArrayList<>();
    private RecyclerView mFontsRecyclerView, mColorPickerRecyclerView;
    private GifRenderTextView mRenderTextView;
    private FontStyleBitmapAdapter mFontStyleAdapter;
    /**
     * Preview bitmaps. This same list instance is handed to FontStyleBitmapAdapter, and
     * loadBitmaps appends to it while holding its monitor.
     */
    private ArrayList<Bitmap> mFontBitmaps = new ArrayList<>();
    private GestureDetector mGestureDetector;
    private DZPlayerCallback mPlayerCallback;
    private ImageButton mScaleRotateText, mFontStyles, mColorPickerMode, mScrubber;
    private TextColorAdapter mColorAdapter;
    private FrameLayout mButtonHolder, mButtonHolderTouch;
    /**
     * mInit is set on the UI thread once fonts are loaded and is consumed once by onRotation.
     * mSaveEffects picks the commit or discard branch of applyTextData, and only the done button
     * sets it to true.
     */
    private boolean mInit = false, mStatePausing = false, mSaveEffects = false;
    private RelativeLayout mSelection, mModeItems, mFontStyleItems, mColorItems, mScrubberLayout;
    /**
     * Time range of existing text in the player's units; -1 means unset. Analytics divides it by
     * 1,000,000 before logging.
     */
    private long mStartTime = -1, mEndTime = -1;
    /**
     * mHadText is true when an existing TextData was opened; it suppresses the playback analytics
     * event on save.
     */
    private boolean mIsKeyboardOpen = false, mHadText = false;
    private View mTextEditingOverlay;
    private DZGifTimeControllerFragment mGifTimeLineFragment;
    private int mPlayerWidth, mPlayerHeight;
    private TextData mCurrentTextData;
    /**
     * Snapshot of the player's text and track state, taken in onPermissionsGranted and given back
     * to the player when editing is discarded.
     */
    private ArrayList<TextData> mBackupTextData;
    private ArrayList<Clip> mBackupTrackSegments;
    private TextView mStartTimeTextView, mEndTimeTextView;
    private ImageView mCircleCenterImageView;
    private int[] mGenericColor, mCalloutColor;
    private GifTextCalloutData mCalloutData;
    private Handler mCoachMarkHandler;
    private Runnable mCoachMarkRunnable;
    private View mDefaultColorView;
    /**
     * Re-lays out and redraws both button holders. It is posted rather than run directly, so it
     * runs after the new layout params and position from onNewPosition have been applied.
     */
    private Runnable mButtonHolderUpdate = new Runnable()
    {
        @Override
        public void run()
        {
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
    /**
     * Returned as-is by getStartAnimators and getEndAnimators, so callers see and change these
     * same lists.
     */
    private ArrayList<Animator> mStartAnimators = new ArrayList<>(), mEndAnimators = new ArrayList<>();

    /**
     * Index into mCalloutData's entries; it doubles as the font id stored in TextData and is
     * persisted under "VIZMATO_GIF_TEXT_FONT_INDEX".
     */
    private int mCurrentFontPosition = 0;
    private int mCurrentColorPosition = DEFAULT_COLOR_POSITION;
    /**
     * Overwritten in onCreateView from the stored alignment preference, falling back to
     * DEFAULT_ALIGNMENT_POSITION.
     */
    private int mCurrentAlignmentPosition = -1;

    /**
     * Snapshot of the render view's font index and color, refreshed every time TextData is bound
     * through applyTextData(TextData).
     */
    private int mAnalyticsCurrentColor = -1, mAnalyticsFontPosition = -1;
    /**
     * Screen width in pixels and a side margin, used by startLocation and endLocation to keep the
     * time labels on screen.
     */
    private int mScreenWidth = -1;
    private int mTextMargin = -1;

    private boolean mIsColorSelected = false;
    private SharedPreferences mSharedPreferences;


    /**
     * Binds the data first and then snapshots analytics, so the logged font and color are those of
     * the data just bound.
     */
    private void applyTextData(TextData textData)
    {
        mRenderTextView.bindTextData(textData);
        updateAnalyticsData();
    }

    /**
     * Recycles each bitmap that is not already recycled, then empties the list and sets the field
     * to null. It needs a non-null list, so its caller checks for that.
     */
    private void clearBitmap()
    {
        for (Bitmap bitmap : mFontBitmaps) {
            if (!bitmap.isRecycled())
                bitmap.recycle();
        }

        mFontBitmaps.clear();
        mFontBitmaps = null;
    }

    /**
     * Posted so the color RecyclerView has laid out its rows first. If the row for position is
     * bound, clicking it goes through the adapter and ends in onTextColorSelection. Otherwise the
     * color is applied here directly and mLock is cleared, because no adapter callback will come
     * to clear it.
     */
    private void clickColor(final int position)
    {
        mColorPickerRecyclerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                TextColorAdapter.ColorViewHolder itemHolder = (TextColorAdapter.ColorViewHolder) mColorPickerRecyclerView.findViewHolderForAdapterPosition(position);
                if (itemHolder != null)
                    itemHolder.container.callOnClick();
                else {
                    mLock = false;
                    mCurrentColorPosition = position;
                    if (mRenderTextView != null)
                        mRenderTextView.setColor(colors[position]);
                    mCircleCenterImageView.setColorFilter(colors[position]);
                }
            }
        });

        // Written at once, before the posted runnable runs, so the stored index is current even
        // while the row click is pending.
        updatePreferences("VIZMATO_GIF_TEXT_COLOR_INDEX", position);
    }

    /**
     * Posted for the same reason as clickColor. A bound row gets a silent click, which runs
     * FontStyleViewHolder.onClick with its palette and color handling; the unbound fallback sets
     * only the typeface and font index.
     */
    private void clickFont(final int position)
    {
        mFontsRecyclerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                RecyclerView.ViewHolder itemHolder = mFontsRecyclerView.findViewHolderForAdapterPosition(position);
                Log.d(TAG, "run: " + itemHolder);
                if (itemHolder != null) {
                    silentClick(itemHolder.itemView);
                } else {
                    if (mRenderTextView != null) {
                        mRenderTextView.setFont(mCalloutData.getCallout(position).getTypeface());
                        mRenderTextView.setFontIndex(position);
                    }
                }
            }
        });
    }

    /**
     * true hides the mode bar and shows the selection area. false shows the mode bar and leaves
     * the selection area as it is.
     */
    private void displayModes(boolean value)
    {
        if (value) {
            mModeItems.setVisibility(View.GONE);
            mSelection.setVisibility(View.VISIBLE);
        } else {
            mModeItems.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs over every TextData the player holds, not just the current one. Each is bound to the
     * render view so getCalloutBitmap renders that text, and the bitmap is saved under
     * ResourceLoader's text path.
     */
    private void exportText()
    {
        for (TextData textData : mPlayerCallback.getTextDataArray()) {
            Log.v(TAG, "TextData, Export!");
            mRenderTextView.bindTextData(textData);
            textData.saveBitmap(mRenderTextView.getCalloutBitmap(), ResourceLoader.getTextPath());
            // The rect is built from the stored size before setTextWidth and setTextHeight
            // overwrite it with exported values, so this order matters. For example x=10, y=20,
            // width=100 and height=40 give the rect (10, 20, 110, 60).
            RectF rect = new RectF();
            rect.left = textData.getX();
            rect.top = textData.getY();
            rect.right = rect.left + textData.getTextWidth();
            rect.bottom = rect.top + textData.getTextHeight();

            mRenderTextView.applyTextRect(rect, textData.getRotation(), textData.getLineSpacing(), textData.getFontScale());
            textData.setGlX(mRenderTextView.getStartX());
            textData.setGlY(mRenderTextView.getStartY());
            textData.setTextWidth(mRenderTextView.getExportedWidth());
            textData.setTextHeight(mRenderTextView.getExportedHeight());
            // Only callout text gets a render rect, built the same way from the callout offset and
            // size and then rotated with the text's rotation.
            if (textData.hasCallout()) {
                rect = new RectF();
                rect.left = textData.getCalloutOffsetX();
                rect.top = textData.getCalloutOffsetY();
                rect.right = rect.left + textData.getCalloutWidth();
                rect.bottom = rect.top + textData.getCalloutHeight();
                mRenderTextView.applyCalloutRotation(rect, textData.getRotation());
                textData.setRenderRect(mRenderTextView.getCalloutRenderRect());
            }
            // Each exported entry is marked locked before the mode is closed through finishText.
            textData.setLocked(true);
            Log.v(TAG, "TextData, Export Fin!");
        }

        finishText();
    }

    private void finishText()
    {
        mPlayerCallback.finishCurrentMode();
    }

    /**
     * Always sets one of the two window flags and clears the other, so both are never left on
     * together; it does nothing once the fragment is detached.
     */
    private void fullScreenMode(boolean enabled)
    {
        if (getActivity() != null) {
            if (enabled) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Called from LoadFonts.doInBackground, so it runs off the UI thread and only draws into new
     * bitmaps. For each typeface it draws "Abc" centered. The bitmap is the text bounds wide and
     * the bounds height plus half the font spacing tall, with the baseline a quarter spacing below
     * the bounds height. For example, bounds of 60x20 with spacing 24 give a 60x32 bitmap, with
     * text at x=30 and baseline y=26.
     */
    private void loadBitmaps(float textSize)
    {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        Rect bound = new Rect();

        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);

        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (Typeface typeface : mFonts) {
            textPaint.setTypeface(typeface);


            int spacing = (int) textPaint.getFontSpacing();
            textPaint.getTextBounds("Abc", 0, 3, bound);
            // Bitmap.createBitmap throws for a zero width or height, and any such exception is
            // caught by the catch in doInBackground.
            Bitmap bitmap = Bitmap.createBitmap(bound.width(), bound.height() + spacing / 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawText("Abc", bound.width() / 2, bound.height() + spacing / 4, textPaint);

            bitmaps.add(bitmap);
        }

        // Skipped when onDestroyView has already set the list to null. The lock guards the append
        // against the adapter's onDestroy clearing the same list.
        if (mFontBitmaps != null) {
            synchronized (mFontBitmaps) {
                mFontBitmaps.addAll(bitmaps);
            }
        }
    }

    /**
     * Builds a fresh TextData from the render view's defaults: current color, default size, font
     * index and player size. Alignment is stored as revision. centerInBounds is posted so it runs
     * after the visibility change, and only if the view still exists.
     */
    private void setUpViewOnKeyboardOpen()
    {
        // Tells the player that text is selected before the new TextData is built.
        updateTextSelected(true);
        Log.v(TAG, "Create New Text!");
        mCurrentTextData = new TextData();
        // The color is applied in a posted runnable, so the getTextColor read below sees the
        // render view's color as it stands before that runnable runs.
        clickColor(mCurrentColorPosition);

        mRenderTextView.setTextSize(getResources().getDimension(R.dimen.text_mode_default_text_size));
        mRenderTextView.clearText();

        mCurrentTextData.setColor(mRenderTextView.getTextColor());
        mCurrentTextData.setTextWidth(mRenderTextView.getTextWidth());
        mCurrentTextData.setTextHeight(mRenderTextView.getTextHeight());
        mCurrentTextData.setText(mRenderTextView.getText());
        mCurrentTextData.setFontId(mCurrentFontPosition);
        mCurrentTextData.setTotalWidth(mPlayerWidth);
        mCurrentTextData.setTotalHeight(mPlayerHeight);

        mCurrentTextData.setX(mRenderTextView.getXOffset());
        mCurrentTextData.setY(mRenderTextView.getYOffset());

        mCurrentTextData.setRevision(mRenderTextView.getAlignment());
        mCurrentTextData.setRotation(0);

        // A new text starts unrotated, so both holders are reset to match the rotation of 0 stored
        // above.
        mButtonHolder.setRotation(0);
        mButtonHolderTouch.setRotation(0);

        applyTextData(mCurrentTextData);
        mRenderTextView.setEditing(true);
        mRenderTextView.setVisibility(View.VISIBLE);
        mRenderTextView.setCallout(null);

        mRenderTextView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mRenderTextView != null)
                    mRenderTextView.centerInBounds();
            }
        });
    }

    /**
     * Must run on the UI thread after mPlayerCallback is set, because it reads the player top and
     * the text array. LoadFonts is started partway through, but its onPostExecute is posted to the
     * same main thread, so it cannot run before every field set here exists.
     */
    private void setupText(View rootView)
    {
        mGenericColor = getContext().getResources().getIntArray(R.array.generic_colors);
        mCalloutColor = getContext().getResources().getIntArray(R.array.callout_colors);
        // Starts on the generic palette; a callout font click or an existing callout TextData
        // switches it to mCalloutColor.
        colors = mGenericColor;
        mCalloutData = new GifTextCalloutData(getContext());
        mCircleCenterImageView = (ImageView) rootView.findViewById(R.id.circle_center);

        mRenderTextView = (GifRenderTextView) rootView.findViewById(R.id.render_text);
        mTextEditingOverlay = rootView.findViewById(R.id.text_editing_overlay);
        // The player top is passed as both arguments.
        mRenderTextView.setBaseY(mPlayerCallback.getPlayerTop(), mPlayerCallback.getPlayerTop());

        //display the screen selection items
        mSelection = (RelativeLayout) rootView.findViewById(R.id.main_selection);
        mModeItems = (RelativeLayout) rootView.findViewById(R.id.mode_items);

        mSelection.setVisibility(View.VISIBLE);
        mModeItems.setVisibility(View.VISIBLE);

        // Font loading and preview bitmap rendering run in the background. The choice between
        // editing existing text and creating new text happens in onPostExecute.
        new LoadFonts().execute();

        mScrubber = (ImageButton) rootView.findViewById(R.id.mode_scrubber);
        mScrubber.setImageDrawable(SelectorDrawables.createThreeStateDrawable(getContext(), R.drawable.icon_trim_normal, R.drawable.icon_trim_normal,
                R.drawable.icon_trim_pressed));
        mScrubber.setOnClickListener(this);

        mFontStyleItems = (RelativeLayout) rootView.findViewById(R.id.font_style_items);
        mColorItems = (RelativeLayout) rootView.findViewById(R.id.mode_color_items);
        mColorPickerRecyclerView = (RecyclerView) rootView.findViewById(R.id.gif_text_color_recycler_view);

        mScrubberLayout = (RelativeLayout) rootView.findViewById(R.id.scrubber_layout);

        // Built with the current color index, so the initially highlighted swatch matches
        // mCurrentColorPosition.
        mColorAdapter = new TextColorAdapter(getContext(), mCurrentColorPosition);
        mColorAdapter.setColorListener(this);

        mColorPickerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mColorPickerRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mColorPickerRecyclerView.setAdapter(mColorAdapter);


        mFontStyles = (ImageButton) rootView.findViewById(R.id.mode_font_styles);
        mFontStyles.setImageDrawable(SelectorDrawables.createThreeStateDrawable(getContext(), R.drawable.icon_callout_normal, R.drawable.icon_callout_normal,
                R.drawable.icon_callout_pressed));
        mFontStyles.setOnClickListener(this);

        mColorPickerMode = (ImageButton) rootView.findViewById(R.id.mode_color_picker);
        mColorPickerMode.setImageDrawable(SelectorDrawables.createThreeStateDrawable(getContext(), R.drawable.icon_colorwheel_normal,
                R.drawable.icon_colorwheel_normal, R.drawable.icon_colorwheel_pressed));
        mColorPickerMode.setOnClickListener(this);

        mKeyboardMode = (ImageButton) rootView.findViewById(R.id.mode_keyboard);
        mKeyboardMode.setImageDrawable(SelectorDrawables.createThreeStateDrawable(getContext(), R.drawable.icon_keyboard_normal, R.drawable.icon_keyboard_normal,
                R.drawable.icon_keyboard_pressed));
        mKeyboardMode.setOnClickListener(this);


        TextView done = (TextView) rootView.findViewById(R.id.done_button_text);
        done.setTypeface(DZDazzleApplication.getLibraryTypeface());
        done.setOnClickListener(this);
        mRenderTextView.setKeyboardEvents(new GifRenderTextView.KeyboardListener()
        {
            @Override
            public void onKeyboardClosed()
            {
                // On close, the editing overlay is hidden, the player is told and the window goes
                // back to full screen.
                mIsKeyboardOpen = false;
                Log.d(TAG, "onKeyboardClosed: " + mRenderTextView.getText());
                mTextEditingOverlay.setVisibility(View.GONE);
                mPlayerCallback.onKeyboardToggled(false);
                fullScreenMode(true);
                // Text left empty when the keyboard closes is removed from the player and every
                // overlay view is hidden. If the keyboard mode was the last one chosen,
                // gotoPreviousScreenState makes this also leave through onBackPressed.
                if (mRenderTextView.getText() != null && mRenderTextView.getText().equals("")) {
                    mButtonHolder.setVisibility(View.INVISIBLE);
                    mButtonHolderTouch.setVisibility(View.INVISIBLE);
                    mRenderTextView.setVisibility(View.INVISIBLE);
                    mPlayerCallback.removeCurrentText();
                    mRenderTextView.setDrawLines(false);
                    mRenderTextView.setText("");
                    if (gotoPreviousScreenState)
                        onBackPressed();
                } else {
                    // Non-empty text shows the mode bar and move handles again and notifies the
                    // new position, so the handles line up with the text.
                    displayModes(false);
                    displayButtonHolder(true);
                    mRenderTextView.notifyPositionChanged();
                    mPlayerCallback.getGifTextKeyboardOpen().start();
                }


            }

            @Override
            public void onKeyboardOpened()
            {
                // Opening the keyboard leaves full screen, shows the selection area, hides the
                // handles and marks only the keyboard mode button as selected.
                mIsKeyboardOpen = true;
                mTextEditingOverlay.setVisibility(View.VISIBLE);
                mPlayerCallback.onKeyboardToggled(true);
                fullScreenMode(false);
                displayModes(true);
                displayButtonHolder(false);
                mKeyboardMode.setSelected(true);
                mFontStyles.setSelected(false);
                mColorPickerMode.setSelected(false);
                mScrubber.setSelected(false);
            }
        });
        mRenderTextView.setTextChangeEvents(this);

        mFontsRecyclerView = (RecyclerView) rootView.findViewById(R.id.font_style_items_recycler_view);

        // Gets the shared mFontBitmaps list, but its item count and icons come from mCalloutData,
        // so rows show even before any bitmap exists.
        mFontStyleAdapter = new FontStyleBitmapAdapter(mFontBitmaps);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mFontsRecyclerView.setLayoutManager(linearLayoutManager);
        mFontsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mFontsRecyclerView.setAdapter(mFontStyleAdapter);

        mButtonHolder = (FrameLayout) rootView.findViewById(R.id.button_holder);

        ImageButton del = (ImageButton) rootView.findViewById(R.id.delete_text);
        del.setOnClickListener(this);


        mScaleRotateText = (ImageButton) rootView.findViewById(R.id.scale_rotate_text);

        mButtonHolderTouch = (FrameLayout) rootView.findViewById(R.id.button_holder_touch);
        ((ImageButton) rootView.findViewById(R.id.scale_rotate_text_touch)).setOnTouchListener(new View.OnTouchListener()
        {
            private static final String TAG = "RotationHandling";
            private float centerX, centerY;
            private double initialAngle = 0;


            // The rotation is the finger's current angle around the center minus initialAngle,
            // turned into degrees. For example, text already at 30° touched at angle 0 gives
            // initialAngle of about -0.524 rad; moving the finger to 90° (π/2) yields 120°.
            private void moveTouch(float x, float y)
            {
                float dx = x - centerX;
                float dy = y - centerY;

                double angle = Math.atan2(dy, dx);

                // The % 360 result lies strictly between -360 and 360, so each loop below runs at
                // most once. For example 200 becomes -160 and -190 becomes 170.
                float finalAngle = (float) (Math.toDegrees(-(initialAngle - angle)) % 360);

                // keep the angle within -180..180
                while (finalAngle < -180) {
                    finalAngle += 360;
                }
                while (finalAngle > 180) {
                    finalAngle -= 360;
                }


                Log.v(TAG, "Rotation Angle:" + finalAngle);

                mRenderTextView.setTextRotation(finalAngle);
            }

            // Stores the handle center and the offset between the touch angle and the text's
            // current rotation, converted to radians. This makes the first move continue from the
            // current rotation instead of jumping to the finger's angle.
            private void startTouch(float x, float y)
            {
                mScaleRotateText.setSelected(true);

                final Rect rect = new Rect();
                mButtonHolder.getGlobalVisibleRect(rect);
                centerX = rect.exactCenterX();
                centerY = rect.exactCenterY();
                float rotationDegree = (float) Math.toRadians(mRenderTextView.getTextRotation());
                double clickAngle = Math.atan2(y - centerY, x - centerX);
                initialAngle = clickAngle - rotationDegree;

            }


            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // DOWN starts a drag and UP copies the visible holder's rotation onto the touch
                // holder. Every other action, including MOVE and CANCEL, is treated as a move;
                // returning true keeps the rest of the gesture coming here.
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
        });

        final int margin = (int) getResources().getDimension(R.dimen.text_mode_wrapper_view_padding);
        // Keeps both holders wrapped around the text, padded by margin on each side.
        mRenderTextView.setPositionEvents(new GifRenderTextView.PositionListener()
        {

            @Override
            public void onNewPosition(float x, float y, float width, float height)
            {
                Log.v(TAG, "New Pos, x:" + x + " y:" + y + " W:" + width + " H:" + height);

                //also set the button holder and touch button holder with new rect
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mButtonHolder.getLayoutParams();
                // For example, a text 200 wide with margin 16 gets a 232-wide holder, and an x of
                // 10 gives newX -6, which is clamped to 0 so the holder does not go off the left
                // edge.
                int newWidth = (int) width + (2 * margin);
                int newHeight = (int) height + (2 * margin);
                params.width = newWidth;
                params.height = newHeight;
                mButtonHolder.setLayoutParams(params);

                float newX = x - margin;
                float newY = y - margin;
                if (newX < 0)
                    newX = 0;
                if (newY < 0)
                    newY = 0;
                mButtonHolder.setX(newX);


                mButtonHolder.setY(newY);

                // Both holders share the same params object and position, so the invisible touch
                // layer covers the visible one exactly.
                mButtonHolderTouch.setLayoutParams(params);
                mButtonHolderTouch.setX(newX);
                mButtonHolderTouch.setY(newY);
                //make sure the invisible button holder rotates well
                mButtonHolderTouch.post(mButtonHolderUpdate);

                ((View) mButtonHolder.getParent()).requestLayout();
                ((View) mButtonHolder.getParent()).invalidate();
            }

            // The touch holder is synced on the first rotation after fonts load, through mInit,
            // and afterwards whenever the two rotations differ by more than 0.1 degree.
            @Override
            public void onRotation(float angle)
            {
                Log.v(TAG, "Rotation Angle:" + angle);
                mButtonHolder.setRotation(angle);

                mButtonHolder.requestLayout();
                mButtonHolder.invalidate();

                if (mInit) {
                    mInit = false; // Ensure we update Touch Button Holder only at First Process of command
                    mButtonHolderTouch.setRotation(mButtonHolder.getRotation());
                }
                if (Math.abs(mButtonHolderTouch.getRotation() - mButtonHolder.getRotation()) > 0.1) {
                    mButtonHolderTouch.setRotation(mButtonHolder.getRotation());
                }
            }

            // Forwards visibility to displayButtonHolder, which still hides the handles while the
            // text is being edited.
            @Override
            public void onVisible(boolean visible)
            {
                if (visible) {
                    displayButtonHolder(true);
                } else {
                    displayButtonHolder(false);
                }
            }
        });
        // With text already present, the font style panel is opened through a silent click.
        // Because sound effects are off during that click, onClick skips its analytics and coach
        // mark for it.
        if (mPlayerCallback != null && mPlayerCallback.getTextDataArray().size() != 0)
            silentClick(mFontStyles);
        mRenderTextView.requestLayout();
        // The text stays hidden and the handles off until LoadFonts.onPostExecute decides whether
        // to edit or create.
        mRenderTextView.setVisibility(View.INVISIBLE);
        displayButtonHolder(false);

        // Existing text takes its start and end from the movie's first audio offset and marker;
        // otherwise both stay at -1.
        if (mPlayerCallback.getTextDataArray().size() != 0) {
            mStartTime = mPlayerCallback.getMovie().getFirstAudioOffset();
            mEndTime = mPlayerCallback.getMovie().getFirstAudioMarker();
        }
    }

    /**
     * The back arrow is auto-mirrored so it flips in right-to-left layouts. The player is then
     * told the entry animation has finished.
     */
    private void setupToolbar(View rootView)
    {
        if (VERBOSE)
            Log.v(TAG, "Setup Toolbar");

        ImageButton up = (ImageButton) rootView.findViewById(R.id.back_button_text);
        up.getDrawable().setAutoMirrored(true);
        up.setOnClickListener(this);

        mPlayerCallback.onAnimationFinished();
    }

    /**
     * The gesture detector built here is used by onTouchPreview to spot single taps.
     */
    private void setupViews(View rootView)
    {
        if (VERBOSE)
            Log.v(TAG, "Setup Views");
        mGestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());

        // The shared TrimRange singleton is reset before any views are built, so applyTextData
        // later reads a range set during this screen only.
        TrimRange.getInstance().reset();

        mStartTimeTextView = (TextView) rootView.findViewById(R.id.text_start);
        mEndTimeTextView = (TextView) rootView.findViewById(R.id.text_end);

        mStartTimeTextView.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mEndTimeTextView.setTypeface(DZDazzleApplication.getLibraryTypeface());
        setupText(rootView);
    }

    // performs a click without the click sound
    private void silentClick(final View view)
    {
        // onClick checks isSoundEffectsEnabled to tell silent clicks apart; sound is switched back
        // on right after, so later real taps behave normally.
        view.setSoundEffectsEnabled(false);
        view.performClick();
        view.setSoundEffectsEnabled(true);
    }

    private void updateAnalyticsData()
    {
        mAnalyticsFontPosition = mRenderTextView.getFontIndex();
        mAnalyticsCurrentColor = mRenderTextView.getTextColor();
    }

    private void updatePreferences(String key, int value)
    {
        // apply() writes asynchronously and does not report failure.
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    private void updateTextSelected(boolean value)
    {
        mPlayerCallback.updateTextSelected(value);
    }

    /**
     * Acts only while the keyboard mode button is selected: it ends editing and shows the mode bar
     * again. Callers deselect that button afterward.
     */
    private void updateUIKeyboardClose()
    {
        if (mKeyboardMode.isSelected()) {
            mRenderTextView.setEditingState(false, false);
            mModeItems.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the bound data and text and re-centers the empty view, so a following new text starts
     * from the middle.
     */
    @Override
    public void deletedText()
    {
        mButtonHolder.setVisibility(View.INVISIBLE);
        mButtonHolderTouch.setVisibility(View.INVISIBLE);
        mRenderTextView.setVisibility(View.INVISIBLE);
        mRenderTextView.bindTextData(null);
        mRenderTextView.clearText();
        mRenderTextView.centerInBounds();
        mRenderTextView.setDrawLines(false);
    }

    /**
     * The handles appear only when asked for and the text is not being edited, while the
     * draw-lines flag follows value either way. Nothing happens after onDestroyView has set the
     * render view to null.
     */
    @Override
    public void displayButtonHolder(boolean value)
    {
        if (mRenderTextView != null) {
            if (value && !mRenderTextView.isEditing()) {
                mButtonHolder.setVisibility(View.VISIBLE);
                mButtonHolderTouch.setVisibility(View.VISIBLE);
            } else {
                mButtonHolder.setVisibility(View.INVISIBLE);
                mButtonHolderTouch.setVisibility(View.INVISIBLE);
            }
            mRenderTextView.setDrawLines(value);
        }
    }

    /**
     * Puts the label's right edge at position plus half its width. For example, position 1070 with
     * width 80 gives 1110; on a 1080 screen with a 16 margin that becomes 1064, so setX gets 984.
     */
    @Override
    public void endLocation(int position)
    {
        position = position + mEndTimeTextView.getWidth() / 2;
        if (position > mScreenWidth)
            position = mScreenWidth - mTextMargin;

        mEndTimeTextView.setX(position - mEndTimeTextView.getWidth());
    }

    @Override
    public ArrayList<Animator> getEndAnimators()
    {
        return mEndAnimators;
    }

    /**
     * Reads a typeface from the app assets under GIF_TEXT_DIRECTORY.
     */
    public Typeface getFont(String name)
    {
        return Typeface.createFromAsset(getResources().getAssets(), GIF_TEXT_DIRECTORY + "/" + name);
    }

    @Override
    public ArrayList<Animator> getStartAnimators()
    {
        return mStartAnimators;
    }

    @Override
    public TextData getTextData()
    {
        return mCurrentTextData;
    }

    /**
     * The host activity is cast to DZPlayerCallback, so a host that does not implement it fails
     * with ClassCastException; setPlayerCallback can replace it later.
     */
    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        Log.v(TAG, "Attached!");
        mPlayerCallback = (DZPlayerCallback) getActivity();
    }

    /**
     * With the keyboard closed, editing ends and applyTextData runs. Unless done already set
     * mSaveEffects, that means the discard path. With the keyboard open, only the keyboard UI
     * state is closed.
     */
    @Override
    public void onBackPressed()
    {
        displayButtonHolder(false);
        mPlayerCallback.pausePlayer();
        if (!mIsKeyboardOpen) {
            mRenderTextView.setEditing(false);
            applyTextData();
        } else {
            updateUIKeyboardClose();
        }
    }

    @Override
    public void onClick(View view)
    {

        switch (view.getId()) {
            case R.id.back_button_text:
                onBackPressed();
                break;
            // With the keyboard closed, done commits through applyTextData with mSaveEffects set.
            // With it open, done instead moves to the font style panel silently and shows the trim
            // coach mark.
            case R.id.done_button_text: {
                if (!mIsKeyboardOpen) {
                    mRenderTextView.setEditing(false);
                    updateUIKeyboardClose();
                    mSaveEffects = true;
                    applyTextData();
                } else {
                    CoachMarkManager.getInstance().showForEvent("GifTextTrim", getContext());
                    silentClick(mFontStyles);
                    mIsKeyboardOpen = false;
                }
                break;
            }
            // Removes the current text from the player and puts TrimRange back to its default
            // range, so a next text does not inherit the old timing.
            case R.id.delete_text: {
                mButtonHolder.setVisibility(View.INVISIBLE);
                mButtonHolderTouch.setVisibility(View.INVISIBLE);
                mRenderTextView.setVisibility(View.INVISIBLE);
                mPlayerCallback.removeCurrentText();
                mRenderTextView.setDrawLines(false);
                mRenderTextView.setText("");
                TrimRange.getInstance().setDefaultRange();
                break;
            }

            // Each alignment button stores its index in preferences and on the render view; 0 is
            // left, 1 center and 2 right.
            case R.id.align_left:
                mCurrentAlignmentPosition = 0;
                updatePreferences("VIZMATO_TEXT_ALIGNMENT_INDEX", 0);
                view.setSelected(true);
                mRenderTextView.setAlignment(0);
                break;

            case R.id.align_center:
                mCurrentAlignmentPosition = 1;
                updatePreferences("VIZMATO_TEXT_ALIGNMENT_INDEX", 1);
                view.setSelected(true);
                mRenderTextView.setAlignment(1);
                break;

            case R.id.align_right:
                mCurrentAlignmentPosition = 2;
                updatePreferences("VIZMATO_TEXT_ALIGNMENT_INDEX", 2);
                view.setSelected(true);
                mRenderTextView.setAlignment(2);
                break;

            // Setting gotoPreviousScreenState here means closing the keyboard on empty text will
            // leave the screen. With the keyboard button selected, editing is switched on and any
            // callout is hidden.
            case R.id.mode_keyboard: {
                gotoPreviousScreenState = true;
                if (mRenderTextView.getVisibility() != View.VISIBLE)
                    mRenderTextView.setVisibility(View.VISIBLE);
                view.setSelected(true);
                mFontStyles.setSelected(false);
                mColorPickerMode.setSelected(false);
                mScrubber.setSelected(false);

                if (!mKeyboardMode.isSelected()) {
                    mRenderTextView.setEditing(false);
                    mModeItems.setVisibility(View.VISIBLE);
                } else {
                    mRenderTextView.hideCallout();
                    mRenderTextView.setEditing(true);
                }
                break;
            }

            // Each panel button ends editing, selects itself, deselects the other mode buttons and
            // shows only its own panel.
            case R.id.mode_color_picker: {
                gotoPreviousScreenState = false;
                Analytics.from(getContext()).logTextEvent((int) mPlayerCallback.getMovie().getTotalLength() / 1000000, editSource, videoSource);

                mRenderTextView.setEditing(false);
                updateUIKeyboardClose();

                view.setSelected(true);
                mKeyboardMode.setSelected(false);
                mFontStyles.setSelected(false);
                mScrubber.setSelected(false);

                mFontStyleItems.setVisibility(View.INVISIBLE);
                mColorItems.setVisibility(View.VISIBLE);
                mScrubberLayout.setVisibility(View.INVISIBLE);
                break;
            }

            case R.id.mode_scrubber: {
                gotoPreviousScreenState = false;
                Analytics.from(getContext()).logOverlayEvent((int) mPlayerCallback.getMovie().getTotalLength() / 1000000, editSource, videoSource);
                mRenderTextView.setEditing(false);
                updateUIKeyboardClose();

                view.setSelected(true);
                mFontStyles.setSelected(false);
                mColorPickerMode.setSelected(false);
                mKeyboardMode.setSelected(false);

                mScrubberLayout.setVisibility(View.VISIBLE);
                mFontStyleItems.setVisibility(View.INVISIBLE);
                mColorItems.setVisibility(View.INVISIBLE);
                // The timeline child fragment is created once, with this fragment as its callback,
                // and placed into the scrubber container; later clicks only show the layout.
                if (mGifTimeLineFragment == null) {
                    mGifTimeLineFragment = new DZGifTimeControllerFragment();
                    mGifTimeLineFragment.setmCallback(this);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.scrubber, mGifTimeLineFragment);
                    transaction.commit();
                }
                break;
            }

            case R.id.mode_font_styles: {
                gotoPreviousScreenState = false;
                // Silent clicks, with sound effects off, log no analytics and schedule no coach
                // mark.
                if (view.isSoundEffectsEnabled())
                    Analytics.from(getContext()).logEditEvent((int) mPlayerCallback.getMovie().getTotalLength() / 1000000, editSource, videoSource);
                // The trim coach mark is scheduled to show 3 seconds later only while the
                // "GifTextTrim" preference is below 1. onPause and onDestroyView cancel it if it
                // is still pending.
                if (mSharedPreferences.getInt("GifTextTrim", 0) < 1) {
                    if (mFontStyles.isSoundEffectsEnabled()) {
                        mCoachMarkHandler = new Handler();
                        mCoachMarkRunnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                CoachMarkManager.getInstance().showForEvent("GifTextTrim", getContext());
                                mCoachMarkHandler = null;
                            }
                        };
                        mCoachMarkHandler.postDelayed(mCoachMarkRunnable, 3 * 1000);
                    }
                }
                mRenderTextView.setEditing(false);
                updateUIKeyboardClose();

                view.setSelected(true);
                mColorPickerMode.setSelected(false);
                mKeyboardMode.setSelected(false);
                mScrubber.setSelected(false);

                mFontStyleItems.setVisibility(View.VISIBLE);
                mColorItems.setVisibility(View.INVISIBLE);

                mScrubberLayout.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    /**
     * true when the keyboard mode was the last one chosen; the keyboard close handler then leaves
     * the screen if the text is empty.
     */
    private boolean gotoPreviousScreenState = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_dzgif_text, container, false);
        // Preferences are read before setupViews because alignment and, later, the font and color
        // handlers use mSharedPreferences.
        gotoPreviousScreenState = true;
        fullScreenMode(true);

        mSharedPreferences = Utils.getVizmatoPrefs(getContext());
        mCurrentAlignmentPosition = mSharedPreferences.getInt("VIZMATO_TEXT_ALIGNMENT_INDEX", DEFAULT_ALIGNMENT_POSITION);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics gives the full display width, system bars included, which is the width
        // the time labels are clamped to.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        mScreenWidth = displayMetrics.widthPixels;

        mTextMargin = (int) getResources().getDimension(R.dimen.settings_line_margin);

        setupViews(rootView);
        // setupToolbar runs after setupViews, so the player hears about the finished animation
        // once the views are wired.
        setupToolbar(rootView);

        mSaveEffects = false;

        if (mPlayerCallback != null) {
            mPlayerCallback.onFragmentCreated();

            mPlayerCallback.refreshFrame();
        }
        // sources reported with analytics events
        editSource = DZDazzleApplication.getmEditSource();
        videoSource = DZDazzleApplication.getMovie().getSourceLabel("Vizmato");
        return rootView;
    }

    /**
     * Cancels the pending coach mark, plays the close animation and drops the player callback.
     * Code that checks mPlayerCallback for null, such as LoadFonts, then does nothing further.
     */
    @Override
    public void onDestroyView()
    {
        fullScreenMode(true);

        if (mCoachMarkHandler != null && mCoachMarkRunnable != null) {
            mCoachMarkHandler.removeCallbacks(mCoachMarkRunnable);
            mCoachMarkHandler = null;
            mCoachMarkRunnable = null;
        }
        CoachMarkManager.getInstance().dismissByKey("GifTextTrim");

        if (mPlayerCallback != null) {
            mPlayerCallback.getGifTextCloseAnimator().start();
            mPlayerCallback = null;
        }

        if (mFonts != null) {
            mFonts.clear();
            mFonts = null;
        }

        if (mGifTimeLineFragment != null) {
            mGifTimeLineFragment.onDestroy();
            mGifTimeLineFragment = null;
        }

        // The adapter's onDestroy clears the very list held in mFontBitmaps before clearBitmap
        // runs over it.
        if (mFontBitmaps != null) {
            mFontStyleAdapter.onDestroy();
            clearBitmap();
            mFontBitmaps = null;
        }

        if (mRenderTextView != null) {
            mRenderTextView.setKeyboardEvents(null);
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

        if (mFontStyles != null) {
            mFontStyles.setImageResource(android.R.color.transparent);
            mFontStyles = null;
        }

        if (mColorPickerMode != null) {
            mColorPickerMode.setImageResource(android.R.color.transparent);
            mColorPickerMode = null;
        }

        if (mFontStyleItems != null) {
            mFontStyleItems = null;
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
    public void onEffectConflict()
    {
        updateTextSelected(false);
    }

    /**
     * Marks the timing as changed for analytics and seeks the player so the new end frame shows.
     */
    @Override
    public void onEndTimeChanged(long position)
    {
        mTextPositionAdjusted = true;
        mEndTime = position;
        mPlayerCallback.seekTo(position);
    }

    /**
     * Rewinds to the start and deselects the text when playback reaches the end.
     */
    @Override
    public void onEosReached()
    {
        mPlayerCallback.seekTo(0);
        updateTextSelected(false);
    }

    @Override
    public void onModified()
    {

    }

    @Override
    public void onPause()
    {
        if (mCoachMarkHandler != null && mCoachMarkRunnable != null) {
            mCoachMarkHandler.removeCallbacks(mCoachMarkRunnable);
            mCoachMarkHandler = null;
            mCoachMarkRunnable = null;
        }
        CoachMarkManager.getInstance().dismissByKey("GifTextTrim");
        super.onPause();
    }

    /**
     * If the player holds text, the track state is duplicated and a new TextData is built from
     * each entry. If it holds none, mBackupTextData stays unset, the loop does not run and
     * applyTextData's discard path clears all text.
     */
    @Override
    public void onPermissionsGranted()
    {
        ArrayList<TextData> textDataArrayList = mPlayerCallback.getTextDataArray();
        if (textDataArrayList.size() > 0) {
            mBackupTextData = new ArrayList<>();
            mBackupTrackSegments = mPlayerCallback.getDuplicateTracks();
        }

        for (TextData textData : textDataArrayList) {
            TextData data = new TextData(textData);
            mBackupTextData.add(data);
        }

        Log.v(TAG, "Backup:" + mBackupTrackSegments + " " + mBackupTextData);
    }

    @Override
    public void onSizeUpdated(final int width, final int height)
    {
        // Stored on the calling thread, while the view update runs through the player's UI-thread
        // hook. The null check covers an update that arrives after onDestroyView.
        mPlayerWidth = width;
        mPlayerHeight = height;


        mPlayerCallback.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.v(TAG, "Updated Size:" + mPlayerWidth + " " + mPlayerHeight);

                if (mRenderTextView != null) {
                    mRenderTextView.setLayoutSize(mPlayerWidth, mPlayerHeight, 0);
                    mRenderTextView.setMaximumHeight(mPlayerHeight);
                    mRenderTextView.setMaximumWidth(mPlayerWidth);

                }
            }
        });
    }

    /**
     * A negative start is clamped to 0 before it is stored and sought to.
     */
    @Override
    public void onStartTimeChanged(long startTime)
    {
        mTextPositionAdjusted = true;
        if (startTime < 0)
            startTime = 0;
        mStartTime = startTime;
        mPlayerCallback.seekTo(startTime);
    }

    /**
     * mLock is set by the font click just before it selects the matching swatch. The swatch click
     * then arrives here and skips reapplying a color the font click has already set; the lock is
     * cleared either way.
     */
    @Override
    public void onTextColorSelection(int color)
    {
        if (!mLock) {
            mRenderTextView.setColor(color);
            mCircleCenterImageView.setColorFilter(color);
            mIsColorSelected = true;
        }
        mLock = false;
    }

    @Override
    public void onTimeLineDrag(int position)
    {
        mTextPositionAdjusted = true;
    }

    /**
     * Outside editing, every event is consumed. A confirmed single tap hides the handles when a
     * callout is active and otherwise toggles playback, and any non-DOWN event hides the handles
     * while a callout is active. During editing, events go straight to the render view.
     */
    @Override
    public boolean onTouchPreview(MotionEvent event)
    {

        if (!mRenderTextView.isEditing()) {
            if (mGestureDetector.onTouchEvent(event)) {
                if (mRenderTextView.isCalloutActive())
                    displayButtonHolder(false);
                else
                    mPlayerCallback.togglePlayer();
                return true;
            }
            if (event.getAction() != MotionEvent.ACTION_DOWN
                    && mRenderTextView.isCalloutActive())
                displayButtonHolder(false);

            return true;
        } else {
            return mRenderTextView.onTouchEvent(event);
        }
    }

    /**
     * Removes this fragment from its activity, and only while it is still attached.
     */
    @Override
    public void release()
    {
        Log.w(TAG, "Release");
        if (getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }
    }

    public void pausePlayer()
    {

    }

    public void playPlayer()
    {

    }

    @Override
    public void selectedText(boolean value)
    {

    }

    @Override
    public void setPausing(boolean paused)
    {
        mStatePausing = paused;
    }

    @Override
    public void setPlayerCallback(DZPlayerCallback callback)
    {
        mPlayerCallback = callback;

        Log.v(TAG, "Callback!");
    }

    /**
     * Starting playback hides the move handles.
     */
    @Override
    public void setPlaying(boolean value)
    {
        if (mRenderTextView != null) {
            mRenderTextView.setPlaying(value);
        }
        if (value)
            displayButtonHolder(false);
    }

    @Override
    public void setTextActivated(boolean value)
    {
        mRenderTextView.setTextActivated(value);
    }

    @Override
    public void setTextData(TextData data)
    {
        mCurrentTextData = data;
    }

    @Override
    public void showCloseDialog()
    {

    }

    /**
     * Centers the label on position and keeps its left edge at least mTextMargin from the screen
     * edge. For example, position 30 with width 80 gives -10, which is raised to 16 when the
     * margin is 16.
     */
    @Override
    public void startLocation(int position)
    {
        position = position - mStartTimeTextView.getWidth() / 2;
        if (position < mTextMargin)
            position = mTextMargin;
        mStartTimeTextView.setX(position);
    }

    @Override
    public void textMoved()
    {
        Log.v(TAG, "textMoved, color:" + 0 + ", font:" + mAnalyticsFontPosition);
    }

    @Override
    public void textScaled()
    {

    }

    @Override
    public void touchActive(boolean value)
    {
    }

    @Override
    public void updateSeek(boolean showText, TextData data)
    {

    }

    @Override
    public void pauseGifPlayer()
    {

    }

    @Override
    public void playGifPlayer()
    {

    }

    /**
     * Set by any timeline drag or start or end change; on save it triggers logMediaEvent.
     */
    private boolean mTextPositionAdjusted = false;

    /**
     * Save path: all text is removed from the player and the current text is added back only when
     * it is visible and non-empty. Filter 201 with the data is selected at the trim start and 200
     * with null at the trim end, the player is rewound, and then exportText runs either way.
     * Discard path: the last text is removed and the backup is restored, or everything is cleared,
     * and the mode is closed.
     */
    public void applyTextData()
    {
        if (mSaveEffects) {
            if (mPlayerCallback != null) {
                mPlayerCallback.removeAllText();

                if (mRenderTextView.getVisibility() == View.VISIBLE) {
                    if (mCurrentTextData != null) {
                        if (mCurrentTextData.getText().length() > 0) {
                            mPlayerCallback.setClipMode(false);
                            mPlayerCallback.seekTo(TrimRange.getInstance().getStartTime());
                            mPlayerCallback.selectTextFilter(201, mCurrentTextData);
                            mPlayerCallback.seekTo(TrimRange.getInstance().getEndTime());
                            mPlayerCallback.selectTextFilter(200, null);
                            mPlayerCallback.seekTo(0);
                            if (mCurrentTextData != null) {
                                // Formats the color as lowercase hex; for example 0xFFFF0000
                                // becomes "#ffff0000".
                                String color = String.format("#%x", mCurrentTextData.getColor());
                                // The playback event is logged only for newly created text, and
                                // the media event only when the timing was changed on this screen.
                                if (!mHadText)
                                    Analytics.from(getContext()).logPlaybackEvent(mCurrentTextData.getText().length(),
                                            mCalloutData.getCallout(mCurrentFontPosition).getName().toString(), color, (int) mStartTime / 1000000, (int) mPlayerCallback.getMovie().getTotalLength() / 1000000, editSource, videoSource);
                                if (mTextPositionAdjusted)
                                    Analytics.from(getContext()).logMediaEvent(mCurrentTextData.getText().length(),
                                            mCalloutData.getCallout(mCurrentFontPosition).getName().toString(), color, (int) mStartTime / 1000000, (int) mPlayerCallback.getMovie().getTotalLength() / 1000000, editSource, videoSource);
                            }

                            mPlayerCallback.setDrawText(true);
                        }
                    }
                }
            }
            exportText();
        } else {
            mPlayerCallback.removeLastText();
            if (mBackupTextData != null) {
                mPlayerCallback.setDrawText(true);
                Log.v(TAG, "Update with Backup!:" + mBackupTrackSegments);
                mPlayerCallback.updateTextTracks(mBackupTrackSegments, mBackupTextData);
            } else {
                mPlayerCallback.setDrawText(false);
                mPlayerCallback.removeAllText();
            }
            mRenderTextView.setVisibility(View.GONE);
            finishText();
        }
    }

    /**
     * Set by the font click just before it selects a matching swatch; cleared in
     * onTextColorSelection or in clickColor's unbound-row fallback.
     */
    private boolean mLock = false;
    private ImageButton mKeyboardMode;
    private String editSource = null;
    private String videoSource = null;

    /**
     * Rows show callout icons from mCalloutData. The bitmap list is kept only so onDestroy can
     * clear it.
     */
    private class FontStyleBitmapAdapter extends RecyclerView.Adapter<FontStyleBitmapAdapter.FontStyleViewHolder>
    {
        private static final boolean VERBOSE = true;
        private boolean mShouldClick = false;
        private ImageView mSelectedImage = null;
        private ArrayList<GifTextCalloutData> mList = new ArrayList<>();
        private int mClickedColor = -1, mFirstItemMarginStart;
        private List<Bitmap> mBitmapFonts;

        /**
         * Reads fragment resources and context, so the adapter must be built while the fragment is
         * attached.
         */
        FontStyleBitmapAdapter(List<Bitmap> list)
        {
            mBitmapFonts = list;

            mFirstItemMarginStart = (int) getResources().getDimension(R.dimen.fab_margin);
            mClickedColor = ContextCompat.getColor(DZGifTextFragment.this.getContext(), R.color.app_accent_pink);
        }

        @Override
        public int getItemCount()
        {
            return mCalloutData.getCalloutCount();
        }

        /**
         * Clears the list it was given, which is the fragment's mFontBitmaps instance, then drops
         * its own reference.
         */
        public void onDestroy()
        {
            mBitmapFonts.clear();
            mBitmapFonts = null;
        }

        /**
         * Marks the row at mCurrentFontPosition as selected and remembers its image, so the next
         * click can deselect it.
         */
        @Override
        public void onBindViewHolder(FontStyleViewHolder holder, int position)
        {
            holder.imageView.setImageDrawable(mCalloutData.getCallout(position).getIcon());
            if (DZGifTextFragment.this.mCurrentFontPosition == holder.getAdapterPosition()) {
                holder.imageView.setSelected(true);
                if (mSelectedImage != null) {
                    mSelectedImage.setSelected(false);
                    mSelectedImage = holder.imageView;
                }
                mSelectedImage = holder.imageView;
            } else {
                holder.imageView.setSelected(false);
            }
        }

        @Override
        public FontStyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gif_text_font_styles_recycler_item, parent, false);
            FontStyleViewHolder holder = new FontStyleViewHolder(view);
            holder.itemView.setOnClickListener(holder);
            return holder;
        }

        final DZGifTextFragment getOuterFragment()
        {
            return DZGifTextFragment.this;
        }

        class FontStyleViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnClickListener
        {
            ImageView imageView;
            RelativeLayout mTextViewHolder;

            FontStyleViewHolder(View itemView)
            {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.font_style_image_view);
                mTextViewHolder = (RelativeLayout) itemView.findViewById(R.id.text_view_holder);
            }

            /**
             * Applies the callout's typeface and index and switches the palette when the callout
             * resource differs by reference from the current one. A null resource means plain text
             * and selects the generic colors.
             */
            @Override
            public void onClick(View v)
            {
                int adapterPosition = getLayoutPosition();

                mRenderTextView.setFont(mCalloutData.getCallout(adapterPosition).getTypeface());
                mRenderTextView.setFontIndex(adapterPosition);
                VZCalloutResource res = mCalloutData.getCallout(adapterPosition).getResource();
                // switch the color palette when moving between plain text and callouts
                if (res != mRenderTextView.getCallout()) {
                    if (res == null) {
                        mColorAdapter.setColors(mGenericColor);
                        colors = mGenericColor;
                    } else {
                        mColorAdapter.setColors(mCalloutColor);
                        colors = mCalloutColor;
                    }
                    mColorAdapter.notifyDataSetChanged();
                }

                mRenderTextView.setCallout(res);
                // The selection moves to this image only when a previously selected image is
                // known, that is, after a bind has recorded one.
                if (mSelectedImage != null) {
                    if (mSelectedImage != imageView) {
                        mSelectedImage.setSelected(false);
                        imageView.setSelected(true);
                        mSelectedImage = imageView;
                    }
                }

                // The callout's text color is applied first. If the active palette holds that
                // color, its swatch is selected under mLock so the swatch callback does not
                // reapply it.
                int color = mCalloutData.getCallout(adapterPosition).getTextColor();
                mCircleCenterImageView.setColorFilter(color);

                int colorIndex;
                mRenderTextView.setColor(color);
                for (colorIndex = 0; colorIndex < colors.length; colorIndex++) {
                    Log.d(TAG, "onClick: " + colorIndex);

                    if (color == colors[colorIndex]) {
                        Log.d(TAG, "onClick: " + colorIndex);
                        mLock = true;
                        clickColor(colorIndex);
                        break;
                    }

                }

                // When no swatch matches, the loop ends at colors.length and index 0 is selected
                // without the lock, so the palette's first color replaces the callout's color.
                if (colorIndex == colors.length)
                    DZGifTextFragment.this.clickColor(0);

                mCurrentFontPosition = adapterPosition;
                updatePreferences("VIZMATO_GIF_TEXT_FONT_INDEX", mCurrentFontPosition);

                notifyItemChanged(getOuterFragment().mCurrentFontPosition);

            }

            /**
             * A tap counts only if the finger did not move: DOWN arms the flag, MOVE disarms it
             * and UP applies the font from mFonts. The old and new rows are then rebound so their
             * selection state updates.
             */
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (mShouldClick) {
                            int position = getLayoutPosition();
                            Log.w(TAG, "Clicked:" + position);

                            mRenderTextView.setFont(mFonts.get(position));
                            if (mCurrentFontPosition > -1)
                                notifyItemChanged(getOuterFragment().mCurrentFontPosition);
                            mCurrentFontPosition = position;
                            updatePreferences("VIZMATO_GIF_TEXT_FONT_INDEX", mCurrentFontPosition);

                            Log.w(TAG, "Clicked:" + mCurrentFontPosition);
                            notifyItemChanged(getOuterFragment().mCurrentFontPosition);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        mShouldClick = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mShouldClick = false;
                        break;
                }

                return true;
            }
        }
    }

    /**
     * The background step loads every named typeface into mFonts and renders previews. Any
     * exception is swallowed, so onPostExecute still runs with whatever was loaded.
     */
    private class LoadFonts extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... params)
        {
            try {
                FontLoader2 fontLoader = new FontLoader2(DZDazzleApplication.getAppContext());
                String[] fontNames = fontLoader.getFontNames();

                for (String name : fontNames) {
                    mFonts.add(fontLoader.loadTypeface(name));
                }

                // mInit is set through the player's UI-thread hook, so onRotation reads it on that
                // thread.
                if (mPlayerCallback != null) {
                    mPlayerCallback.runOnUIThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mInit = true;
                        }
                    });
                }

                loadBitmaps((int) getResources().getDimension(R.dimen.text_mode_font_style_items_text_size));
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            // With text in the player, its first entry is opened for editing: the palette comes
            // from its callout index, where -1 means generic, and its swatch, color and font are
            // restored. Without text, a new TextData is created with the keyboard mode selected
            // and the current font applied.
            if (mPlayerCallback != null) {
                //If Previous Saved Data Exists, Let us Edit it
                if (mPlayerCallback.getTextDataArray().size() != 0) {
                    mHadText = true;
                    mCurrentTextData = mPlayerCallback.getTextDataArray().get(0);
                    String color = String.format("#%x", mCurrentTextData.getColor());
                    Analytics.from(getContext()).logCropEvent(mCurrentTextData.getText().length(),
                            mCalloutData.getCallout(mCurrentFontPosition).getName().toString(), color, (int) mStartTime / 1000000, (int) mPlayerCallback.getMovie().getTotalLength() / 1000000, editSource, videoSource);

                    applyTextData(mCurrentTextData);
                    if (mCurrentTextData.getCalloutIndex() == -1) {
                        mColorAdapter.setColors(mGenericColor);
                        colors = mGenericColor;
                    } else {
                        mColorAdapter.setColors(mCalloutColor);
                        colors = mCalloutColor;
                    }

                    mTextEditingOverlay.setVisibility(View.GONE);
                    mPlayerCallback.onKeyboardToggled(false);
                    fullScreenMode(true);
                    mRenderTextView.setVisibility(View.VISIBLE);
                    displayModes(false);
                    displayButtonHolder(true);
                    int currentColor = mCurrentTextData.getColor();
                    // If the stored color is not in the chosen palette, no swatch is clicked, but
                    // the preview circle still shows the stored color.
                    for (int i = 0; i < colors.length; i++) {
                        if (currentColor == colors[i]) {
                            clickColor(i);
                            break;
                        }
                    }
                    mCircleCenterImageView.setColorFilter(currentColor);
                    mCurrentFontPosition = mCurrentTextData.getFontId();
                    mRenderTextView.setFont(mCalloutData.getCallout(mCurrentFontPosition).getTypeface());
                    mSelection.setVisibility(View.VISIBLE);

                }
                //If No Text, Let us Create New One
                else {
                    setUpViewOnKeyboardOpen();

                    //Select the Keyboard Mode as No Data Present
                    mFontStyles.setSelected(false);
                    mKeyboardMode.setSelected(true);

                    clickFont(mCurrentFontPosition);
                }
            }
        }
    }

    /**
     * Reports true only for a single tap up, so onTouchPreview treats taps as handled and leaves
     * other gestures to its own checks.
     */
    private static class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapUp(MotionEvent event)
        {
            return true;
        }
    }
}
