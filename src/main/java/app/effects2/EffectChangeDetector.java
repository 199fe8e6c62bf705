/*
 * Decides whether an audio clip, audio effect, filter, rate, sticker, theme or visual effect
 * differs from the one it replaces, using one rule for every type. The comparison is by reference
 * (==), not equals. The on*Changed callbacks and each same-reference case funnel into markDirty,
 * so that hook is the single place they all reach.
 */
package app.effects2;

import com.obnevex.vizmato_framework.constants.VZAudioClip;
import com.obnevex.vizmato_framework.constants.VZAudioEffect;
import com.obnevex.vizmato_framework.constants.VZMovieFilter;
import com.obnevex.vizmato_framework.constants.VZMovieRate;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.constants.VZSticker;
import com.obnevex.vizmato_framework.constants.VZVisualEffect;

public class EffectChangeDetector {
    /**
     * Each of these four callbacks ignores its argument and only calls markDirty.
     */
    public void onAudioEffectChanged(VZAudioEffect effect) {
        markDirty();
    }
    public void onMovieRateChanged(VZMovieRate rate) {
        markDirty();
    }
    public void onStickerChanged(VZSticker sticker) {
        markDirty();
    }
    public void onVisualEffectChanged(VZVisualEffect effect) {
        markDirty();
    }
    /**
     * A null old value gives false; the same reference calls markDirty and gives false; otherwise
     * the result depends only on i. With old A and new B, i = 3 gives true and i = -1 gives false.
     */
    public boolean isClipChanged(VZAudioClip old, VZAudioClip newClip, int i) {
        if (old == null)
            return false;

        if (old == newClip) {
            markDirty();
            return false;
        }
        return (i != -1);
    }
    /**
     * Same rule as isClipChanged, applied to audio effects.
     */
    public boolean isEffectChanged(VZAudioEffect old, VZAudioEffect newEffect, int i) {
        if (old == null)
            return false;
        if (old == newEffect) {
            markDirty();
            return false;
        }
        return (i != -1);
    }
    /**
     * The filter, rate, sticker, theme and visual effect checks below repeat the isClipChanged
     * rule for their own types.
     */
    public boolean isFilterChanged(VZMovieFilter old, VZMovieFilter newFilter, int i) {
        if (old == null)
            return false;
        if (old == newFilter) {
            markDirty();
            return false;
        }
        return (i != -1);
    }
    public boolean isRateChanged(VZMovieRate old, VZMovieRate newRate, int i) {
        if (old == null)
            return false;
        if (old == newRate) {
            markDirty();
            return false;
        }
        return (i != -1);
    }
    public boolean isStickerChanged(VZSticker old, VZSticker newStiker, int i) {
        if (old == null)
            return false;
        if (old == newStiker) {
            markDirty();
            return false;
        }
        return (i != -1);
    }
    public boolean isThemeChanged(VZMovieTheme oldTheme, VZMovieTheme newTheme, int i) {
        if (oldTheme == null)
            return false;
        if (oldTheme == newTheme) {
            markDirty();
            return false;
        }
        return (i != -1);
    }
    public boolean isVisualEffectChanged(VZVisualEffect oldVisualEffect, VZVisualEffect newEffect, int i) {
        if (oldVisualEffect == null)
            return false;
        if (oldVisualEffect == newEffect) {
            markDirty();
            return false;
        }
        return (i != -1);
    }

    private void markDirty() {

    }
}
