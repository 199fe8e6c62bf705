package app.effects;

import android.util.Log;

import app.timeline.Clip;
import app.timeline.TextData;
import app.timeline.Timeline;
import app.timeline.TrackList;

import java.util.ConcurrentModificationException;

/**
 * Keeps track of the currently open audio, video and text effects of a timeline while the
 * user records them. When a new effect code is set, the previously open effect is closed (if
 * there is one). If the position already holds an effect entry, the conflict is reported to the
 * listener and no new effect is opened; otherwise a new entry is opened in the timeline.
 * Tracks: audio effects on the first track (overlays, 100 removes), video effects on the third
 * (effects, 0 removes), text effects on the second (text effects, 200 removes).
 * Conflict types: 0 audio, 1 video, 3 text.
 */
public class AudioEffectManager {
    private static final String TAG = "AudioEffectManager";

    private int currentAudioEffect = -1;
    private int currentVideoEffect = -1;
    private int currentTextEffect = -1;
    private String videoColor;
    private String audioColor;
    private TextData textData;
    /** data of the last startVideoEffect call; updatePosition reuses it when it closes a video entry */
    private Object effectData;

    private final Timeline timeline;
    private final AudioEffectListener listener;

    public AudioEffectManager(Timeline timeline, AudioEffectListener listener) {
        this.timeline = timeline;
        this.listener = listener;
    }

    /** Notified when an effect conflicts with an existing entry. */
    public interface AudioEffectListener {
        void onEffectConflict(int effectType);
    }

    public void endAudioEffect(long time) {
        try {
            if (currentAudioEffect != -1) {
                timeline.setTextRange(time, currentAudioEffect, audioColor);
                currentAudioEffect = -1;
                audioColor = null;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public void endTextEffect(long time, TextData data) {
        try {
            if (currentTextEffect != -1) {
                timeline.setAudioRange(time, currentTextEffect, textData);
                currentTextEffect = -1;
                textData = null;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public void endVideoEffect(long time) {
        endVideoEffect(time, null);
    }

    public void endVideoEffect(long time, Object data) {
        Log.v(TAG, "endVideoEffect: " + (data != null));
        try {
            if (currentVideoEffect != -1) {
                timeline.setOverlayRange(time, currentVideoEffect, videoColor, data);
                currentVideoEffect = -1;
                videoColor = null;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the open video, audio and text entries against the position. A position before
     * the start of the open entry deletes it; a position inside an existing entry closes the
     * open effect just before that entry. Each conflict is reported to the listener.
     */
    public void updatePosition(long time) {
        Clip open = timeline.findThirdTrackEntry(time);
        if (open != null) {
            Clip hit = timeline.getClipAtTime(time).getEffects().findClipAt(time);
            if (time < open.getOutStart()) {
                currentVideoEffect = -1;
                videoColor = null;
                timeline.commitThirdTrackAt(time);
                listener.onEffectConflict(1);
            } else if (hit != null) {
                timeline.setOverlayRange(hit.getOutStart() - 1, currentVideoEffect, videoColor, effectData);
                currentVideoEffect = -1;
                videoColor = null;
                listener.onEffectConflict(1);
            }
        }
        open = timeline.findFirstTrackEntry(time);
        if (open != null) {
            Clip hit = timeline.getClipAtTime(time).getOverlays().findClipAt(time);
            if (time < open.getOutStart()) {
                currentAudioEffect = -1;
                audioColor = null;
                timeline.commitFirstTrackAt(time);
                listener.onEffectConflict(0);
            } else if (hit != null) {
                timeline.setTextRange(hit.getOutStart() - 1, currentAudioEffect, audioColor);
                currentAudioEffect = -1;
                audioColor = null;
                listener.onEffectConflict(0);
            }
        }
        open = timeline.findSecondTrackEntry(time);
        if (open != null) {
            Clip hit = timeline.getClipAtTime(time).getTextEffects().findClipAt(time);
            if (time < open.getOutStart()) {
                currentTextEffect = -1;
                textData = null;
                timeline.commitSecondTrackAt(time);
                listener.onEffectConflict(3);
            } else if (hit != null) {
                timeline.setAudioRange(hit.getOutStart() - 1, currentTextEffect, textData);
                currentTextEffect = -1;
                textData = null;
                listener.onEffectConflict(3);
            }
        }
    }

    public void onPositionUpdate(long time) {
        updatePosition(time);
    }

    /** Deletes the last text entry if it is still open. */
    public void setPosition(long time) {
        TrackList texts = timeline.getAudioTrackAt(time);
        if (texts.lastClip != null && texts.lastClip.isOpen()) {
            texts.removeLast();
            currentTextEffect = -1;
            textData = null;
        }
    }

    /** Resets the current effects and clears the effects from the clips. */
    public void onFlavourChanged() {
        resetState();
        try {
            timeline.resetAllClips();
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }

    /** Resets the current effects and keeps only the entries whose ids are supported. */
    public void setSupportedEffects(int[] videoEffectIds, int[] audioEffectIds) {
        resetState();
        try {
            timeline.retainMatchingIds(videoEffectIds, audioEffectIds);
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }

    private void resetState() {
        currentAudioEffect = -1;
        currentVideoEffect = -1;
        currentTextEffect = -1;
        textData = null;
        videoColor = null;
        audioColor = null;
    }

    /** True when the position lies inside an entry of the track (end excluded). */
    private static boolean isHit(TrackList track, long time) {
        for (Clip entry : track.getTracks()) {
            if (time >= entry.getOutStart() && time < entry.getOutEnd()) {
                return true;
            }
        }
        return false;
    }

    public void startAudioEffect(long time, int effectId, String color) {
        if (effectId != currentAudioEffect) {
            boolean hit = false;
            if (currentAudioEffect != -1) {
                timeline.setTextRange(time - 1, currentAudioEffect, audioColor);
                hit = isHit(timeline.getFirstTrackAt(time), time);
                if (hit) {
                    listener.onEffectConflict(0);
                }
            }
            if (hit || effectId == 100) {
                currentAudioEffect = -1;
                audioColor = null;
            } else {
                audioColor = color;
                timeline.updateTextAt(time, -1, true, effectId, audioColor);
                currentAudioEffect = effectId;
            }
        }
    }

    public void recordAudioEffect(long time, int effectId, String color) {
        startAudioEffect(time, effectId, color);
    }

    public void updateTextEffect(long time, int effectId, TextData data) {
        if (effectId != currentTextEffect) {
            boolean hit = false;
            if (currentTextEffect != -1) {
                timeline.setAudioRange(time - 1, currentTextEffect, textData);
                hit = isHit(timeline.getAudioTrackAt(time), time);
                if (hit) {
                    listener.onEffectConflict(3);
                }
            }
            if (hit || effectId == 200) {
                currentTextEffect = -1;
            } else {
                timeline.updateAudioAt(time, -1, true, effectId, data);
                currentTextEffect = effectId;
                textData = data;
            }
        }
    }

    public void recordOverlay(long time, int effectId, TextData data) {
        updateTextEffect(time, effectId, data);
    }

    public void startVideoEffect(long time, int effectId, String color, Object data) {
        effectData = data;
        openVideoEffect(time, effectId, color, data);
    }

    public void recordVideoEffect(long time, int effectId, String color) {
        openVideoEffect(time, effectId, color, null);
    }

    /** The open video entry closes at the time itself, not one before it as audio and text do. */
    private void openVideoEffect(long time, int effectId, String color, Object data) {
        if (effectId != currentVideoEffect) {
            boolean hit = false;
            if (currentVideoEffect != -1) {
                timeline.setOverlayRange(time, currentVideoEffect, videoColor, data);
                try {
                    hit = isHit(timeline.getThirdTrackAt(time), time);
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }
                if (hit) {
                    listener.onEffectConflict(1);
                }
            }
            if (hit || effectId == 0) {
                currentVideoEffect = -1;
                videoColor = null;
            } else {
                timeline.updateOverlayAt(time, -1, true, effectId, color);
                currentVideoEffect = effectId;
                videoColor = color;
            }
        }
    }
}
