/*
 * Declares the operations a host uses to drive a movie player. These cover loading a GDMovie and
 * building the player, playback control and seeking, surface and GL view setup, and editing of
 * text, video filters, audio mix, cuts and effect-track segments. Separator comments group the
 * methods into lifecycle, playback, surface, text, video effect and audio sections, and the later
 * cut, conflict and text-track methods follow ungrouped. It declares no state of its own; every
 * call goes to the implementation.
 */
package com.obnevex.vizmato_framework.effectplayer;

import android.opengl.GLSurfaceView;

import com.obnevex.multimedia.model.GDCutSegment;
import com.obnevex.multimedia.model.GDEffectTrackSegment;
import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.TextData;

import java.util.ArrayList;
import java.util.HashMap;

public interface IPlayerController {

    //=========================================================
    public void setMovie(GDMovie movie);
    public void initialize();
    public void initPlayer();
    public void cleanup();
    public void release();
    //========================================================
    public void updateAllEffects();
    public void stop();
    public void play();
    public void resume();
    public void pause();
    public void seekPlayer(long toValue);
    public boolean isPlaying();
    public boolean isPaused();
    public void restartPlayer(long toValue);
    //========================================================
    public int getMovieHeight();
    public int getMovieWidth();
    public void drawFrame();
    public void setupView(GLSurfaceView glSurfaceView);
    public void setSurfaceParameters(int videoWidth, int videoHeight);
    /**
     * Same as the two-argument form plus the flavour's default filter id. Implementations must
     * handle both overloads.
     */
    public void setSurfaceParameters(int videoWidth, int videoHeight, int defaultFilterId);
    //========================================================
    public void setDrawText(boolean flag);
    public void setTextMode(boolean flag);
    public void setPostEditing(boolean flag);
    public void setTextFilter(int id, TextData textData);
    public void deleteTextLastOpenSegment(long timeStamp);
    //=================video effects functions =============================
    public void setVideoEffect(int effectType);
    /**
     * Filter and flavour settings are passed as string-keyed maps of plain objects, so the
     * expected keys are defined by each implementation.
     */
    public void setFilter(HashMap<String,Object> params);
    public boolean changeFlavour(HashMap<String,Object> params,boolean isPreviewDone);
    public void closeOpenVideoEffectAtTime(long time);
    public void removeFilter(int effectId);
    //=====================audio effects ========================================
    public void setMixFactor(int mixLevel);
    public void addCutSegment(long startTime, long endTime);
    public void closeOpenAudioEffectAtTime(long time);
    public void closeOpenTextEffectAtTime(long time, TextData textData);

    boolean previewVideoFrame(long time, boolean render);
    public void updateCutSegment(ArrayList<GDCutSegment> cutSegmentList);
    public void removeCurrentEffects();
    //=====================================================================

    public boolean checkForClipChange(ArrayList<GDCutSegment> lastCutSegmentList);

    public void closeOpenCutAtTime(long time);
    public ArrayList<GDEffectTrackSegment> duplicateTracks();
    public ArrayList<GDCutSegment> getDuplicateCutSegments();
    public void updateEffectsConflict();

    public void updateTextTracks(ArrayList<GDEffectTrackSegment> tracks, ArrayList<TextData> textDataList);
    public void updateTimeManagerTextEffectAtTime(long timeStamp);

    boolean isEffectsConflict();
}
