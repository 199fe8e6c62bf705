/*
 * Static table that turns a tip identifier into display settings for CoachMarkManager.
 * forIdentifier compares the identifier against a fixed chain of keys. It fills a fresh
 * CoachMarkSpec with a duration, a text from the app's string resources, an arrow code, an anchor
 * view id, a preference key for the show count and a show limit. It then adjusts some arrow codes
 * for Arabic locales. A new spec is built on every call, and an identifier that matches no branch
 * returns a spec with only identifier set.
 */
package com.obnevex.vizmato.ToolTip;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.Utils;

class CoachMarkSpecs {

    /**
     * Plain holder that CoachMarkManager reads field by field; unset fields keep Java defaults, so
     * for an unknown identifier text, subtitle and prefKey are null and the ints are 0.
     */
    static class CoachMarkSpec {
        String identifier;
        String text;
        /**
         * Second argument of the tip's show call in CoachMarkManager.
         */
        public int displayDuration;
        /**
         * Numeric arrow code handed to the CoachMarkTip constructor; the values assigned here are
         * 1, 3, 5, 7, 8 and 10.
         */
        public int arrowPosition;
        int anchorViewId;
        String subtitle;
        /**
         * Preference key whose stored int is compared against maxShowCount; each of the sixteen
         * specs uses a distinct key, so each tip's limit is counted separately.
         */
        public String prefKey;
        /**
         * Shows allowed before the count check in CoachMarkManager stops the tip: 3 for the four
         * FAB tips and 1 for every other spec.
         */
        int maxShowCount;
    }

    /**
     * identifier must be non-null, since equals is called on it. Branch order does not matter
     * because the keys are distinct strings. A new tip needs its own branch here and, to be
     * reachable, a route in showForEvent.
     */
    static CoachMarkSpec forIdentifier(String identifier) {
        CoachMarkSpec coachMarkSpec = new CoachMarkSpec();
        coachMarkSpec.identifier = identifier;

        if (identifier.equals(ToolTipKeys.textIndicatorStartIdentifier)) {
            coachMarkSpec.displayDuration = 100;
            // Each text is resolved on every call from the application context's string resources,
            // not cached.
            coachMarkSpec.text = DZDazzleApplication.getAppContext().getString(R.string.coach_mark_drag_the_pointer);
            coachMarkSpec.arrowPosition = 5;
            // Both text-indicator tips anchor on the same thumbnail_fragment view but count shows
            // under separate keys.
            coachMarkSpec.anchorViewId = R.id.thumbnail_fragment;
            coachMarkSpec.subtitle = null;
            coachMarkSpec.prefKey = ToolTipKeys.textEditorStartKey;
            coachMarkSpec.maxShowCount = 1;
        } else if (identifier.equals(ToolTipKeys.textIndicatorStopIdentifier)) {
            coachMarkSpec.displayDuration = 3000;
            coachMarkSpec.text = DZDazzleApplication.getAppContext().getString(R.string.coach_mark_tap_again);
            coachMarkSpec.arrowPosition = 5;
            coachMarkSpec.anchorViewId = R.id.thumbnail_fragment;
            coachMarkSpec.subtitle = null;
            coachMarkSpec.prefKey = ToolTipKeys.textEditorStopKey;
            coachMarkSpec.maxShowCount = 1;
        } else if (identifier.equals(ToolTipKeys.reverseFabIdentifier)) {
            // The four FAB tips share duration 0, arrow code 7 and a limit of 3; only text, anchor
            // and preference key differ.
            coachMarkSpec.displayDuration = 0;
            coachMarkSpec.text = DZDazzleApplication.getAppContext().getString(R.string.coach_mark_reverse);
            coachMarkSpec.arrowPosition = 7;
            coachMarkSpec.anchorViewId = R.id.reverse_fab;
            coachMarkSpec.subtitle = null;
            coachMarkSpec.prefKey = ToolTipKeys.fabReverseKey;
            coachMarkSpec.maxShowCount = 3;
        } else if (identifier.equals(ToolTipKeys.textFabIdentifier)) {
            coachMarkSpec.displayDuration = 0;
            coachMarkSpec.text = DZDazzleApplication.getAppContext().getString(R.string.coach_mark_text);
            coachMarkSpec.arrowPosition = 7;
            coachMarkSpec.anchorViewId = R.id.text_fab;
            coachMarkSpec.subtitle = null;
            coachMarkSpec.prefKey = ToolTipKeys.textReverseKey;
            coachMarkSpec.maxShowCount = 3;
        } else if (identifier.equals(ToolTipKeys.clipFabIdentifier)) {
            coachMarkSpec.displayDuration = 0;
            coachMarkSpec.text = DZDazzleApplication.getAppContext().getString(R.string.coach_mark_trim_video);
            coachMarkSpec.arrowPosition = 7;
            coachMarkSpec.anchorViewId = R.id.clip_fab;
            coachMarkSpec.subtitle = null;
            coachMarkSpec.prefKey = ToolTipKeys.clipReverseKey;
            coachMarkSpec.maxShowCount = 3;
        } else if (identifier.equals(ToolTipKeys.musicFabIdentifier)) {
            coachMarkSpec.displayDuration = 0;
            coachMarkSpec.text = DZDazzleApplication.getAppContext().getString(R.string.coach_mark_music);
            coachMarkSpec.arrowPosition = 7;
            coachMarkSpec.anchorViewId = R.id.music_fab;
            coachMarkSpec.subtitle = null;
            coachMarkSpec.prefKey = ToolTipKeys.musicReverseKey;
            coachMarkSpec.maxShowCount = 3;
        } else if (identifier.equals(ToolTipKeys.clipEditorStartKey)) {
            coachMarkSpec.displayDuration = 500;
            coachMarkSpec.text = DZDazzleApplication.getAppContext().getString(R.string.coach_mark_cut_clip);
            coachMarkSpec.arrowPosition = 3;
            coachMarkSpec.anchorViewId = R.id.cut_button;
            coachMarkSpec.subtitle = null;
            // From this branch on, each prefKey equals its identifier, so the show count is stored
            // under the tip's own name.
            coachMarkSpec.prefKey = ToolTipKeys.clipEditorStartKey;
            coachMarkSpec.maxShowCount = 1;
        } else if (identifier.equals(ToolTipKeys.musicSelectedKey)) {
            coachMarkSpec.displayDuration = 500;
            coachMarkSpec.text = DZDazzleApplication.getAppContext().getString(R.string.coach_mark_remove_music);
            coachMarkSpec.arrowPosition = 1;
            coachMarkSpec.anchorViewId = R.id.no_music_track;
            coachMarkSpec.subtitle = null;
            coachMarkSpec.prefKey = ToolTipKeys.musicSelectedKey;
            coachMarkSpec.maxShowCount = 1;
        } else if (identifier.equals(ToolTipKeys.volumeBalanceTipKey)) {
            coachMarkSpec.displayDuration = 1000;
            coachMarkSpec.text = DZDazzleApplication.getAppContext().getString(R.string.coach_mark_adjust_balance);
            coachMarkSpec.arrowPosition = 1;
            coachMarkSpec.anchorViewId = R.id.volume_controller;
            coachMarkSpec.subtitle = null;
            coachMarkSpec.prefKey = ToolTipKeys.volumeBalanceTipKey;
            coachMarkSpec.maxShowCount = 1;
        } else if (identifier.equals(ToolTipKeys.musicStartPointKey)) {
            coachMarkSpec.displayDuration = 2000;
            coachMarkSpec.text = DZDazzleApplication.getAppContext().getString(R.string.coach_mark_choose_music);
            coachMarkSpec.arrowPosition = 3;
            coachMarkSpec.anchorViewId = R.id.player_seek_bar;
            coachMarkSpec.subtitle = null;
            coachMarkSpec.prefKey = ToolTipKeys.musicStartPointKey;
            coachMarkSpec.maxShowCount = 1;
        } else if (identifier.equals(ToolTipKeys.filterFlavourIndicatorIdentifier)) {
            coachMarkSpec.displayDuration = 100;
            coachMarkSpec.text = DZDazzleApplication.getAppContext().getString(R.string.coach_mark_tap_icon_theme);
            coachMarkSpec.arrowPosition = 1;
            coachMarkSpec.anchorViewId = R.id.theme_icon;
            coachMarkSpec.subtitle = null;
            coachMarkSpec.prefKey = ToolTipKeys.filterFlavourIndicatorIdentifier;
            coachMarkSpec.maxShowCount = 1;
        } else if (identifier.equals(ToolTipKeys.musicButtonIdentifier)) {
            coachMarkSpec.displayDuration = 1000;
            coachMarkSpec.text = DZDazzleApplication.getAppContext().getString(R.string.coach_mark_tap_here_add_music);
            coachMarkSpec.arrowPosition = 3;
            coachMarkSpec.anchorViewId = R.id.music_button;
            coachMarkSpec.subtitle = null;
            coachMarkSpec.prefKey = ToolTipKeys.musicButtonIdentifier;
            coachMarkSpec.maxShowCount = 1;
        } else if (identifier.equals(ToolTipKeys.startRecordingIdentifier)) {
            coachMarkSpec.displayDuration = 1000;
            coachMarkSpec.text = DZDazzleApplication.getAppContext().getString(R.string.coach_mark_tap_record_button);
            coachMarkSpec.arrowPosition = 5;
            // Start and stop recording both anchor on record_button; they differ in duration (1000
            // vs 2000), text and preference key, and CoachMarkManager also gives the stop tip
            // position hint 55.
            coachMarkSpec.anchorViewId = R.id.record_button;
            coachMarkSpec.subtitle = null;
            coachMarkSpec.prefKey = ToolTipKeys.startRecordingIdentifier;
            coachMarkSpec.maxShowCount = 1;
        } else if (identifier.equals(ToolTipKeys.screenResolutionIdentifier)) {
            coachMarkSpec.displayDuration = 100;
            coachMarkSpec.text = DZDazzleApplication.getAppContext().getString(R.string.coach_mark_set_resolution);
            coachMarkSpec.arrowPosition = 10;
            coachMarkSpec.anchorViewId = R.id.left_pane;
            coachMarkSpec.subtitle = null;
            coachMarkSpec.prefKey = ToolTipKeys.screenResolutionIdentifier;
            coachMarkSpec.maxShowCount = 1;
        } else if (identifier.equals(ToolTipKeys.stopRecordingIdentifier)) {
            coachMarkSpec.displayDuration = 2000;
            coachMarkSpec.text = DZDazzleApplication.getAppContext().getString(R.string.coach_mark_stop_button);
            coachMarkSpec.arrowPosition = 5;
            coachMarkSpec.anchorViewId = R.id.record_button;
            coachMarkSpec.subtitle = null;
            coachMarkSpec.prefKey = ToolTipKeys.stopRecordingIdentifier;
            coachMarkSpec.maxShowCount = 1;
        } else if (identifier.equals("GifTextTrim")) {
            coachMarkSpec.displayDuration = 1000;
            coachMarkSpec.text = DZDazzleApplication.getAppContext().getString(R.string.coach_mark_start_end_text);
            coachMarkSpec.arrowPosition = 5;
            coachMarkSpec.anchorViewId = R.id.mode_scrubber;
            coachMarkSpec.subtitle = null;
            coachMarkSpec.prefKey = "GifTextTrim";
            coachMarkSpec.maxShowCount = 1;
        }

        // Arabic-locale overrides run after the table and replace only arrow codes: FAB tips
        // change from 7 to 8, filter flavour and volume balance from 1 to 3, and the music button
        // from 3 to 1.
        if (Utils.isArabicLocale()) {
            if (identifier.equals(ToolTipKeys.reverseFabIdentifier) || identifier.equals(ToolTipKeys.textFabIdentifier) || identifier.equals(ToolTipKeys.clipFabIdentifier)
                    || identifier.equals(ToolTipKeys.musicFabIdentifier)) {
                coachMarkSpec.arrowPosition = 8;
            } else if (identifier.equals(ToolTipKeys.filterFlavourIndicatorIdentifier) || identifier.equals(ToolTipKeys.volumeBalanceTipKey)) {
                coachMarkSpec.arrowPosition = 3;
            } else if (identifier.equals(ToolTipKeys.musicButtonIdentifier))
                coachMarkSpec.arrowPosition = 1;
        }
        return coachMarkSpec;
    }
}
