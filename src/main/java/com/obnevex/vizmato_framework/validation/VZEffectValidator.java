/*
 * Checks whether a requested movie effect, filter, theme, rate, sticker or audio item may be
 * applied, given the one currently applied and a resolved id. Every validateX method follows the
 * same order: a null request fails, a request that is the very same object as the current one
 * fails after calling invalidOperation, an id of -1 fails, and anything else passes. The
 * validateEnd methods perform no check and only call invalidOperation.
 */
package com.obnevex.vizmato_framework.validation;

import com.obnevex.vizmato_framework.constants.VZAudioClip;
import com.obnevex.vizmato_framework.constants.VZAudioEffect;
import com.obnevex.vizmato_framework.constants.VZMovieFilter;
import com.obnevex.vizmato_framework.constants.VZMovieRate;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.constants.VZSticker;
import com.obnevex.vizmato_framework.constants.VZVisualEffect;

public class VZEffectValidator {

    private static final String TAG = "Validator";
    private static final boolean VERBOSE = false;

    /**
     * Empty hook reached on a repeated apply and on every end call; it has no side effects, so
     * those paths change nothing.
     */
    private void invalidOperation() {
    }

    public boolean validateAudioClip(VZAudioClip audioClip, VZAudioClip currentAppliedAudioClip, int id) {
        // Null is tested first, so a null request with a null current item returns false here
        // without reaching invalidOperation.
        if(audioClip == null) {
            return false;
        } else if(audioClip == currentAppliedAudioClip) {
            invalidOperation();
            return false;
        }

        // Example: a clip different from the current one with id 3 returns true, while the same
        // arguments with id -1 return false.
        if(id == -1) {
            return false;
        }

        return true;
    }

    public boolean validateAudioEffect(VZAudioEffect effect, VZAudioEffect currentAppliedEffect, int id) {
        if(effect == null) {
            return false;
        } else if(effect == currentAppliedEffect) {
            invalidOperation();
            return false;
        }

        if(id == -1) {
            return false;
        }

        return true;
    }

    public void validateEndAudioClip(VZAudioClip audioClip) {
        invalidOperation();
    }
    public void validateEndAudioEffect(VZAudioEffect currentAppliedEffect) {
        invalidOperation();
    }
    public void validateEndRateEffect(VZMovieRate currentAppliedRate) {
        invalidOperation();
    }
    public void validateEndStickerEffect(VZSticker sticker) {
        invalidOperation();
    }

    public void validateEndVideoEffect(VZVisualEffect videoEffect) {
        invalidOperation();
    }

    public boolean validateFilter(VZMovieFilter filter, VZMovieFilter currentAppliedFilter, int id) {
        if(filter == null) {
            return false;
        } else if(filter == currentAppliedFilter) {
            invalidOperation();
            return false;
        }

        if(id == -1) {
            return false;
        }
        return true;
    }

    public boolean validateRateEffect(VZMovieRate rateEffect, VZMovieRate currentAppliedRate, int id) {
        if(rateEffect == null) {
            return false;
        } else if(rateEffect == currentAppliedRate) {
            invalidOperation();
            return false;
        }

        if(id == -1) {
            return false;
        }

        return true;
    }

    /**
     * The second argument is compared as the currently applied sticker, in the same way the other
     * validators use their current item.
     */
    public boolean validateStickerEffect(VZSticker sticker, VZSticker stickerEffect, int id) {
        if(sticker == null) {
            return false;
        } else if(sticker == stickerEffect) {
            invalidOperation();
            return false;
        }

        if(id == -1) {
            return false;
        }

        return true;
    }

    public boolean validateTheme(VZMovieTheme theme, VZMovieTheme currentAppliedTheme, int id) {
        if(theme == null) {
            return false;
        } else if(theme == currentAppliedTheme) {
            invalidOperation();
            return false;
        }

        if(id == -1) {
            return false;
        }

        return true;
    }

    public boolean validateVideoEffect(VZVisualEffect videoEffect, VZVisualEffect currentAppliedEffect, int id) {
        if(videoEffect == null) {
            return false;
        } else if(videoEffect == currentAppliedEffect) {
            invalidOperation();
            return false;
        }

        if(id == -1) {
            return false;
        }

        return true;
    }
}
