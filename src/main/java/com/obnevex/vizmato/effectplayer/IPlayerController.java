/*
 * Declares the operations a player controller offers over one GDMovie. These cover attaching a
 * GLSurfaceView and surface size, the play, pause, resume, stop, release and cleanup lifecycle,
 * and seeking and single-frame preview by timestamp. They also cover editing: cut segments, text,
 * video and audio effects, filters and the mix factor, plus closing open effect segments at a
 * given time. Queries report play and pause state, effect conflicts and the movie's width and
 * height.
 */
package com.obnevex.vizmato.effectplayer;

import android.opengl.GLSurfaceView;

import com.obnevex.multimedia.model.GDCutSegment;
import com.obnevex.multimedia.model.GDEffectTrackSegment;
import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.TextData;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * Controls playback and editing of the player's movie
 */
public interface IPlayerController {

    void setMovie(GDMovie movie);

    void drawFrame();

    void updateCutSegment(ArrayList<GDCutSegment> gdCutSegments);

    void addCutSegment(long startTime, long endTime);

    void updateAllEffects();

    ArrayList<GDCutSegment> getDuplicateCutSegments();

    ArrayList<GDEffectTrackSegment> duplicateTracks();

    void updateTextTracks(ArrayList<GDEffectTrackSegment> textfilterList, ArrayList<TextData> textTextEffectSegmentList);

    boolean changeFlavour(HashMap<String, Object> flavourOption, boolean isFullMode);

    void setTextMode(boolean isTextMode);

    void setDrawText(boolean isDrawText);

    void setSurfaceParameters(int with, int height);

    void setPostEditing(boolean isEnable);

    void setMixFactor(int mixFactor);

    void setFilter(HashMap<String, Object> filterInfo);

    void removeFilter(int filterId);

    void updateTimeManagerTextEffectAtTime(long currentTimeStamp);

    void closeOpenCutAtTime(long currentTimeStamp);

    void closeOpenTextEffectAtTime(long currentTimeStamp, TextData textEffectForRowSegment);

    void closeOpenVideoEffectAtTime(long currentTimeStamp);

    void closeOpenAudioEffectAtTime(long currentTimeStamp); // for audio effects

    void deleteTextLastOpenSegment(long currentTimeStamp);

    void setTextFilter(int effectID, TextData textFilter);

    boolean isPlaying();

    /**
     * Overload of setSurfaceParameters that also takes a rotation alongside width and height.
     */
    void setSurfaceParameters(int width, int height, int rotation);

    void restartPlayer(long timeStamp);

    /**
     * Unlike seekPlayer, which returns nothing, this preview call returns a boolean result.
     */
    boolean previewVideoFrame(long timeStamp, boolean shouldRender);

    void seekPlayer(long timeStamp);

    boolean isEffectsConflict();

    boolean isPaused();

    void setupView(GLSurfaceView surfaceView);

    void play();

    void pause();

    void resume();

    void stop();

    void release();

    void cleanup();

    boolean checkForClipChange(ArrayList<GDCutSegment> gdCutSegments);

    void removeCurrentEffects();

    void setVideoEffect(int position);

    int getMovieWidth();

    int getMovieHeight();

    void updateEffectsConflict();

    void initialize();

    void initPlayer();
}
