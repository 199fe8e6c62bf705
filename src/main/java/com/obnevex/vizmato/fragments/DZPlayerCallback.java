/*
 * Contract an edit screen's host implements for its fragments. It covers the Timeline being
 * edited, play, pause and seek control, clip add, delete, reorder and selection, filters, text
 * overlays, cut segments, GIF editing and export. It also answers queries for screen, preview and
 * player geometry and hands out animators. The interface holds no state or behavior, so any
 * ordering rules come from whatever object implements it.
 */
package com.obnevex.vizmato.fragments;

import android.animation.Animator;
import android.view.View;

import app.timeline.Clip;
import app.timeline.CutSegment;
import app.timeline.TextData;
import app.timeline.Timeline;

import com.obnevex.vizmato.activity.DZEditActivity;

import java.util.ArrayList;
import java.util.HashMap;

public interface DZPlayerCallback {
    Timeline getMovie();

    void playPlayer();
    void pausePlayer();
    void togglePlayer();

    void setClipMode(boolean mode);

    long getCurrentTimestamp();
    /**
     * The first argument is in milliseconds by its name, and the boolean lets a caller ask for an
     * accurate or a non-accurate frame preview.
     */
    void previewVideoFrame(long timeStampMilli, boolean accurate);
    void seekTo(long timestamp);
    void selectClip(int position);
    void deleteClip(int position);
    void updateTextOverlay(boolean mode, long currentTime);
    void addClip(String videoPath, int position);
    void repositionClip(int fromPosition, int toPosition);

    boolean isPlaying();
    boolean isPaused();

    void onKeyboardToggled(boolean show);

    /**
     * Filters arrive as a loosely typed String-to-Object map, so this contract does not fix which
     * keys an implementation reads.
     */
    void selectFilter(HashMap<String,Object> selectedFilter);
    void removeFilter(int filterTrack);
    void removeCurrentFilter();
    void updateActiveFlavour();

    void finishCurrentMode();

    void exportVideo();
    Animator getExportCloseAnimator(int fromTop);

    float getPlayerTop();
    float getPlayerTopMargin();

    void showFab(boolean show, boolean active);

    void setDrawText(boolean mode);
    void updateTextSelected(boolean selected);
    void removeAllText();
    void deleteTextLastOpenSegment();
    void removeLastText();
    void removeCurrentText();
    void selectTextFilter(int currentIndex, TextData textData);
    void updateCurrentTextEffect();

    /**
     * The context parameter is typed Object, so the signature places no limit on what a caller
     * passes.
     */
    void showPurchaseCTA(boolean isGoldPurchase, String drawText, float dpHeight, Object context, boolean isDzFunnelEligible);

    boolean isGIFEditing();

    DZEditActivity.GIF_EDIT_MODE getGifEditMode();

    void changeToGifPreviewMode();

    boolean isCurrentModeIsGIF();

    View getGLSurfaceView();

    void refreshFrame();

    Animator getGifTextKeyboardOpen();

    Animator getGifTextCloseAnimator();

    void pauseGifPlayer();

    void playGifPlayer();

    int getPreviewHeight();

    void resizePreviewHeight(int height);

    void restartPlayer();

    ArrayList<Clip> getDuplicateTracks();

    ArrayList<CutSegment> getDuplicateCutTracks();

    void updateCutSegment(ArrayList<CutSegment> cutSegmentList);

    /**
     * Cut-segment lists are passed and returned as ArrayList<CutSegment> and clip copies as
     * ArrayList<Clip>, with timestamps as long values.
     */
    boolean checkChangeInClip(ArrayList<CutSegment> cutTrack);

    void addCutSegment(long cutSegmentStart,long cutSegmentEnd);

    void endOpenCutSegment(long cutSegmentEnd);

    void closeOpenCut();

    void removeCutSegment(long timestamp);

    void onCutSegment(boolean onCutSegment);

    int getScreenHeight();

    int getScreenWidth();

    ArrayList<Animator> getTimelineControllerSlideupAnimation();

    void closeOpenAudioEffect();

    void closeOpenVideoEffect();

    void onOverlayClicked();

    void setMixFactor(int mixFactor);

    void closeOpenTextEffect(TextData textData);

    void updateOverlay();

    ArrayList<TextData> getTextDataArray();

    void onAnimationFinished();

    Animator getObjectAnimatorForRecyclerView(float translationY);

    ArrayList<Animator> getParentAnimator();

    void updateTextTracks(ArrayList<Clip> textTrack, ArrayList<TextData> textDataTracks);

    void onFragmentCreated();

    void onModeChanged(int previousMode);

    void showClipPPButton(boolean isVisible);

    void addClipsFromLibrary();

    /**
     * Takes a Runnable so a fragment can hand work to the host for the UI thread.
     */
    void runOnUIThread(Runnable task);
}
