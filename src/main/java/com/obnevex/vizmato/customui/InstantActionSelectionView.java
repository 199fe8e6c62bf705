/*
 * Draws a video mode button, an audio mode button and a more-option view over a host list, and
 * moves that list beside them. All positions are computed once in the constructor from dimension
 * resources, and X values are mirrored when the locale is Arabic. Tapping a mode button
 * cross-fades the two buttons and asks an InstantActionRecyclerView to hide its items. When that
 * finishes, animationCallback flips the static selected mode, notifies every ModeListener and
 * shows the items again. setAngle rotates the views and moves them for 90 or 270 degrees, and
 * animateButtons slides buttons and list between collapsed and expanded spots. The list and
 * overlay are attached through setRecyclerView and setRecyclerViewOverlay, which apply positions
 * in posted runnables so they run after layout.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

/**
 * FrameLayout holding the video and audio mode buttons and the more-option button,
 * positioned next to a recycler view that slides in and out.
 */
public class InstantActionSelectionView extends FrameLayout implements View.OnClickListener {
    /**
     * Rotation in degrees. Only 90 and 270 choose the landscape coordinates; every other value
     * uses the portrait ones.
     */
    private int angle = 0;
    /**
     * Static, so every instance shares it and getSelectedMode can be read without one. 0 shows the
     * video button and 1 the audio button. Each constructor call resets it to 0.
     */
    private static int selectedMode = 0;
    private ArrayList<ModeListener> modeListeners = new ArrayList<>();
    private float buttonYPortrait, buttonYLandscape, overlayYPortrait, overlayXLandscape, overlayYLandscape, buttonX, overlayX, listXLandscape, listX;
    private ImageButton videoButton, audioButton;
    private View moreOptionButton;
    private View recyclerViewOverlay;
    private RecyclerView recyclerView;
    /**
     * Static and shared by all instances. It picks the target positions in animateButtons, and the
     * constructor and switchToMode reset it to false.
     */
    private static boolean expanded = false;
    private float[] buttonXs, buttonXsRotated;
    private int fadeDuration = 500;
    /**
     * Keeps the overlay at the list's current X. It is posted so it reads the list's X after
     * pending layout, which means recyclerView must be set before it runs.
     */
    private Runnable overlayPositionUpdater = new Runnable() {
        @Override
        public void run() {
            recyclerViewOverlay.setX(recyclerView.getX());
        }
    };

    /**
     * Registered by toggleMode on the recycler view, so the mode changes only after that view's
     * hide animation ends. It then requests the reveal animation on the next frame.
     */
    private AnimationFinishListener animationCallback = new AnimationFinishListener() {
        @Override
        public void onAnimationFinished() {
            // 1 becomes 0 and any other value becomes 1.
            int newMode = InstantActionSelectionView.selectedMode == 1 ? 0 : 1;
            setSelectedMode(newMode);
            if (recyclerView instanceof InstantActionRecyclerView) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        ((InstantActionRecyclerView) recyclerView).animateItems(true);
                    }
                });
            }
        }
    };

    public InstantActionSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedMode = 0;
        expanded = false;
        int leftMargin = (int) getResources().getDimension(R.dimen.ia_margin_left);
        int topMargin = (int) getResources().getDimension(R.dimen.ia_margin_top);
        int buttonWidth =  (int) getResources().getDimension(R.dimen.ia_button_width);
        int imageSize = (int) getResources().getDimension(R.dimen.ia_mode_image_size);
        int buttonAdditionalMargin = (int) getResources().getDimension(R.dimen.ia_item_margin_normal);
        int itemMarginFirstStart = (int) getResources().getDimension(R.dimen.ia_item_margin_first_start);
        int overlayWidth = (int) getResources().getDimension(R.dimen.ia_more_option_width);
        int overlayHeight = (int) getResources().getDimension(R.dimen.ia_more_option_height);
        int topMarginLand = (int)getResources().getDimension(R.dimen.ia_margin_top_land);
        int overlayMarginLeft = (int)getResources().getDimension(R.dimen.ia_more_option_margin_left);
        int listMarginStart = (int) getResources().getDimension(R.dimen.ia_item_margin_start);
        int buttonColumnEnd = leftMargin + buttonWidth;
        // Display width, used only to mirror X coordinates for the Arabic locale.
        int width = Utils.getDisplayMetrics2(getContext()).widthPixels;
        overlayX = buttonColumnEnd + overlayMarginLeft;
        if (Utils.isArabicLocale()) {
            // Mirrors by distance from the right edge, e.g. width 1080 and overlayX 150 gives 930.
            overlayX = width -overlayX;
        }
        // Centres the image square inside the button square under the top margin, e.g. topMargin
        // 40, buttonWidth 56 and imageSize 32 gives 40 + 12 = 52.
        buttonYPortrait = topMargin + (buttonWidth - imageSize) / 2.0f;
        buttonYLandscape = topMarginLand + (buttonWidth - imageSize) / 2.0f;
        overlayYPortrait = topMargin + (buttonWidth - overlayHeight) / 2.0f;
        // The overlay is rotated 90 degrees about its centre in landscape, so its visible top sits
        // (overlayHeight - overlayWidth) / 2 below its Y. Subtracting that puts the visible top
        // overlayMarginLeft below the button column.
        overlayYLandscape = topMarginLand + buttonWidth + overlayMarginLeft - (overlayHeight - overlayWidth) / 2.0f;
        // Centres the overlay's width inside the button column, so in landscape it sits under the
        // buttons, not beside them.
        overlayXLandscape = leftMargin + (buttonWidth - overlayWidth) / 2.0f;
        if (Utils.isArabicLocale()) {
            overlayXLandscape = width - overlayXLandscape;
        }
        // first item position in portrait, right after the more-option button
        int firstItemX = (int) (overlayX + overlayWidth + itemMarginFirstStart);
        // Same as leftMargin + (buttonWidth - imageSize) / 2, the collapsed X shared by both mode
        // buttons.
        buttonX = leftMargin + buttonWidth / 2.0f - imageSize / 2.0f;
        listX = buttonColumnEnd + overlayMarginLeft + overlayWidth + listMarginStart;
        listXLandscape = (int)getResources().getDimension(R.dimen.ia_list_margin_start_land);
        if (Utils.isArabicLocale()) {
            // Subtracting imageSize makes the mirrored button's right edge land where its left
            // edge would have been.
            buttonX = width - buttonX - imageSize;
            listX = 0;
            listXLandscape = 0;
        }
        videoButton = new ImageButton(context);
        LayoutParams vLayoutParams = new LayoutParams(imageSize, imageSize);
        videoButton.setBackgroundResource(R.drawable.videofx_icon_new);
        addView(videoButton, vLayoutParams);
        videoButton.setOnClickListener(this);
        videoButton.setAlpha(1);
        // Expanded portrait slots spaced imageSize + buttonAdditionalMargin apart, e.g. firstItemX
        // 200, imageSize 32 and margin 8 gives 200, 240, 280.
        buttonXs = new float[]{
                firstItemX,
                firstItemX + imageSize + buttonAdditionalMargin,
                firstItemX + imageSize * 2 + buttonAdditionalMargin * 2
        };
        // Landscape slots start right after the button column, since the overlay no longer sits
        // beside the buttons there.
        buttonXsRotated = new float[] {
                buttonColumnEnd + itemMarginFirstStart,
                buttonColumnEnd + itemMarginFirstStart + imageSize + buttonAdditionalMargin,
                buttonColumnEnd + itemMarginFirstStart + imageSize * 2 + buttonAdditionalMargin * 2
        };
        if (Utils.isArabicLocale()) {
            for (int i = 0; i < buttonXs.length; ++i) {
                buttonXs[i] = width - buttonXs[i] - imageSize;
            }
            for (int i = 0; i < buttonXsRotated.length; ++i) {
                buttonXsRotated[i] = width - buttonXsRotated[i] - imageSize;
            }

        }

        audioButton = new ImageButton(context);
        LayoutParams aLayoutParams = new LayoutParams(imageSize, imageSize);
        audioButton.setBackgroundResource(R.drawable.audiofx_icon_new);
        addView(audioButton, aLayoutParams);
        audioButton.setOnClickListener(this);
        audioButton.setAlpha(1);
        moreOptionButton = new View(context);
        LayoutParams overlayLayoutParams = new LayoutParams(overlayWidth, overlayHeight);
        moreOptionButton.setBackground(Utils.getDrawableCompat(context,R.drawable.more_button, context.getResources()));
        addView(moreOptionButton, overlayLayoutParams);
        videoButton.setX(buttonX);
        audioButton.setX(buttonX);
        // selectedMode was just reset to 0, so this hides the audio button and shows the video
        // button.
        updateButtonsAlpha();
        // Deferred until after layout. By then setAngle may have changed angle, and the 270 case
        // needs the measured heights of this view and its children.
        post(new Runnable() {
            @Override
            public void run() {
                updateButtonPositions();
            }
        });
    }

    public static int getSelectedMode() {
        return selectedMode;
    }

    /**
     * Does nothing unless the list is an InstantActionRecyclerView. selectedMode is not changed
     * here: the buttons fade over 250 ms and the mode flip waits for animationCallback.
     */
    private void toggleMode() {
        if (recyclerView instanceof InstantActionRecyclerView) {
            int newMode = selectedMode == 1 ? 0 : 1;
            if (newMode == 0) {
                audioButton.animate().alpha(0).setDuration(250).start();
                videoButton.animate().alpha(1).setDuration(250).start();
            } else {
                audioButton.animate().alpha(1).setDuration(250).start();
                videoButton.animate().alpha(0).setDuration(250).start();
            }
            InstantActionRecyclerView r = (InstantActionRecyclerView) recyclerView;
            r.animateItems(false);
            r.setAnimationCallback(animationCallback);
        }
    }

    /**
     * Values other than 0 and 1 leave both alphas as they are.
     */
    private void updateButtonsAlpha() {
        if (selectedMode == 0) {
            audioButton.setAlpha(0);
            videoButton.setAlpha(1);
        } else if (selectedMode == 1) {
            videoButton.setAlpha(0);
            audioButton.setAlpha(1);
        }
        requestLayout();
    }

    /**
     * For 270 the Y is measured from the bottom, y = height - offset - child height, e.g. 800 - 52
     * - 32 = 716. The more-option X is the same for both landscape angles.
     */
    private void updateButtonPositions() {
        if (angle == 90) {
            videoButton.setY(buttonYLandscape);
            audioButton.setY(buttonYLandscape);
            moreOptionButton.setY(overlayYLandscape);
            moreOptionButton.setX(overlayXLandscape);
        } else if (angle == 270) {
            videoButton.setY(getHeight() - buttonYLandscape - videoButton.getHeight());
            audioButton.setY(getHeight() - buttonYLandscape - audioButton.getHeight());
            moreOptionButton.setY(getHeight() - overlayYLandscape - moreOptionButton.getHeight());
            moreOptionButton.setX(overlayXLandscape);
        } else {
            videoButton.setY(buttonYPortrait);
            audioButton.setY(buttonYPortrait);
            moreOptionButton.setX(overlayX);
            moreOptionButton.setY(overlayYPortrait);
        }
    }

    /**
     * force gives a 500 ms animation; otherwise duration 0 jumps to the targets. Expanded hides
     * the more-option view, moves the buttons to slots 0 and 1 and pushes the list and overlay
     * right. Collapsed restores all of them.
     */
    private void animateButtons(boolean force) {
        int duration = force ? 500 : 0;
        if (expanded) {
            moreOptionButton.animate().setDuration(duration).alpha(0).start();
            if (angle == 90 || angle == 270) {
                videoButton.animate().setDuration(duration).x(buttonXsRotated[0]).start();
                audioButton.animate().setDuration(duration).x(buttonXsRotated[1]).start();
            } else {
                videoButton.animate().setDuration(duration).x(buttonXs[0]).start();
                audioButton.animate().setDuration(duration).x(buttonXs[1]).start();
            }
            if (recyclerView != null) {
                if (angle == 90 || angle == 270) {
                    // Pushes the list one pixel past its own width from its collapsed X, e.g.
                    // width 600 and listXLandscape 0 gives 601.
                    recyclerView.animate().setDuration(duration).x(recyclerView.getWidth() + listXLandscape + 1).start();
                    if (recyclerViewOverlay != null) {
                        recyclerViewOverlay.animate().setDuration(duration).x(recyclerView.getWidth() + listXLandscape + 1).start();
                    }
                } else {
                    recyclerView.animate().setDuration(duration).x(recyclerView.getWidth() + listX + 1).start();
                    if (recyclerViewOverlay != null) {
                        recyclerViewOverlay.animate().setDuration(duration).x(recyclerView.getWidth() + listX + 1).start();
                    }
                }
            }
        } else {
            moreOptionButton.animate().setDuration(duration).alpha(1).start();
            videoButton.animate().setDuration(duration).x(buttonX).start();
            audioButton.animate().setDuration(duration).x(buttonX).start();
            if (recyclerView != null) {
                if (angle == 90 || angle == 270) {
                    recyclerView.animate().setDuration(duration).x(listXLandscape).start();
                    if (recyclerViewOverlay != null) {
                        recyclerViewOverlay.animate().setDuration(duration).x(listXLandscape).start();
                    }
                } else {
                    recyclerView.animate().setDuration(duration).x(listX).start();
                    if (recyclerViewOverlay != null) {
                        recyclerViewOverlay.animate().setDuration(duration).x(listX).start();
                    }
                }
            }
        }
    }

    /**
     * The listener gets the current mode at once so it starts in sync. Duplicates are not
     * filtered, so a listener added twice is called twice.
     */
    public void addModeListener(ModeListener listener) {
        modeListeners.add(listener);
        listener.onModeChanged(selectedMode);
    }

    public void setSelectionModeCallback(SelectionModeCallback s) {}

    /**
     * Changes mode without the item animation and animates the collapsed layout over 500 ms.
     */
    public void switchToMode(int newMode) {
        setSelectedMode(newMode);
        expanded = false;
        animateButtons(true);
    }

    public void notifyOverlayClicked() {
        for (ModeListener l: modeListeners) {
            l.onOverlayRecyclerOverlay();
        }
    }

    public void resetLayout() {
        updateButtonsAlpha();
        // Duration 0, so the collapsed layout applies at once.
        animateButtons(false);
    }

    @Override
    public void onClick(View v) {
        // A button at alpha 0 still receives clicks, so a tap on either button toggles from the
        // current mode.
        if (v.equals(videoButton)) {
            toggleMode();
        } else if (v.equals(audioButton)) {
            toggleMode();
        }
    }

    /**
     * Rotates the buttons and repositions them for the given angle.
     *
     * @param angle 0 for default, 90 for clockwise, 270 for counterwise
     */
    public void setAngle(int angle) {
        // Skips the work when the angle is unchanged. Rotation is about each view's pivot, which
        // is its centre by default. The buttons' X stays as it is until animateButtons runs.
        if (this.angle != angle) {
            this.angle = angle;
            videoButton.setRotation(angle);
            audioButton.setRotation(angle);
            moreOptionButton.setRotation(angle);
            updateButtonPositions();
        }
    }

    /**
     * Does nothing if no overlay has been set. Enabling it also re-aligns its X with the list.
     */
    public void setEnableRecyclerViewOverlay(boolean flag) {
        if (recyclerViewOverlay != null) {
            if (flag) {
                recyclerViewOverlay.setVisibility(VISIBLE);
                recyclerViewOverlay.post(overlayPositionUpdater);
            } else {
                recyclerViewOverlay.setVisibility(GONE);
            }
        }
    }

    /**
     * Only affects fades started later, such as the one posted by setRecyclerView.
     */
    public void setInitFadeDuration(int duration) {
        fadeDuration = duration;
    }

    /**
     * The argument must not be null. After layout, the list is placed at the collapsed X for the
     * current angle, then the list and this view fade to alpha 1 over fadeDuration.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (angle == 90 || angle == 270) {
                    InstantActionSelectionView.this.recyclerView.setX(listXLandscape);
                } else {
                    InstantActionSelectionView.this.recyclerView.setX(listX);
                }
                InstantActionSelectionView.this.recyclerView.animate().alpha(1).setDuration(fadeDuration).start();
                InstantActionSelectionView.this.animate().alpha(1).setDuration(fadeDuration).start();
            }
        });
    }

    /**
     * The argument must not be null. Clicks on the overlay are forwarded to every ModeListener.
     */
    public void setRecyclerViewOverlay(View recyclerViewOverlay) {
        this.recyclerViewOverlay = recyclerViewOverlay;
        this.recyclerViewOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyOverlayClicked();
            }
        });
        this.recyclerViewOverlay.post(overlayPositionUpdater);
    }

    /**
     * Applies alphas without animation and notifies listeners even when the mode is unchanged.
     */
    public void setSelectedMode(int mode) {
        selectedMode = mode;
        updateButtonsAlpha();
        for (ModeListener l: modeListeners) {
            l.onModeChanged(selectedMode);
        }
    }

    public interface ModeListener {
        void onModeChanged(int mode);
        void onOverlayRecyclerOverlay();
    }

    public interface SelectionModeCallback {
    }

}
