/*
 * Decides whether to show coach-mark tips for a named app event, and creates them. showForEvent
 * maps an event identifier to one of four present methods. Each of these looks up a spec through
 * CoachMarkSpecs and reads a per-tip show count and the coach-mark overlay flag from the app
 * preferences. Only when both checks pass does it build a CoachMarkTip anchored on a view of the
 * Activity. Created tips are kept in activeTips so dismissByKey can find them later.
 * coachMarkDidDisappeared can present the tip named by a holder id and then forwards the event to
 * an outside listener.
 */
package com.obnevex.vizmato.ToolTip;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

public class CoachMarkManager implements CoachMarkDisappearListener {

    private static CoachMarkManager instance;
    /**
     * Every tip built by the present methods, created on first use; it stays null until some tip
     * passes its checks, which dismissByKey allows for.
     */
    private ArrayList<CoachMarkTip> activeTips;

    /**
     * These fields are overwritten by every present call with the spec just looked up, so they
     * describe the most recent spec, not any particular shown tip; coachMarkDidDisappeared reads
     * identifier from here.
     */
    private String identifier;
    private int displayDuration;
    private String text;
    private int arrowPosition;
    private int anchorViewId;
    private String prefKey;
    private int maxShowCount;
    private String subtitle;

    /**
     * Outside receiver of disappear events; when it is null, events stop at this manager.
     */
    private CoachMarkDisappearListener listener;

    public static CoachMarkManager getInstance() {
        if (instance == null) {
            instance = new CoachMarkManager();
        }

        return instance;
    }

    /**
     * Shows one tip with position hint 70 when the spec's prefKey count is below maxShowCount and
     * the overlay flag is true. ctx must be an Activity, since it is cast without a check. For an
     * identifier with no branch in CoachMarkSpecs the spec keeps maxShowCount 0, so a stored count
     * of 0 fails 0 < 0 and nothing is shown.
     */
    private void presentTip(String identifier, Context ctx, String holderId) {
        CoachMarkSpecs.CoachMarkSpec coachMarkSpec = CoachMarkSpecs.forIdentifier(identifier);
        this.identifier = coachMarkSpec.identifier;
        this.displayDuration = coachMarkSpec.displayDuration;
        this.text = coachMarkSpec.text;
        this.arrowPosition = coachMarkSpec.arrowPosition;
        this.anchorViewId = coachMarkSpec.anchorViewId;
        this.prefKey = coachMarkSpec.prefKey;
        this.maxShowCount = coachMarkSpec.maxShowCount;
        this.subtitle = coachMarkSpec.subtitle;

        Activity context = (Activity) ctx;
        View anchorView = context.findViewById(this.anchorViewId);

        SharedPreferences prefs = Utils.getVizmatoPrefs(ctx);
        int showCount = prefs.getInt(this.prefKey, 0);
        // Worked example: musicSelectedKey has maxShowCount 1, so a stored count of 0 shows the
        // tip and a count of 1 does not; a missing or false overlay flag blocks the tip regardless
        // of count.
        if (showCount < this.maxShowCount && prefs.getBoolean(ToolTipKeys.coachMarkOverlayKey, false)) {

            CoachMarkTip coachMarkTip = new CoachMarkTip(context,
                    this.arrowPosition, this.text, this.prefKey, holderId, this.subtitle);
            // Hands this manager to the tip through setListener; presentTipGroup makes no such
            // call for its tips.
            coachMarkTip.setListener(this);
            coachMarkTip.setPositionHint(70);
            coachMarkTip.setOutsideTouchable(false);
            // The spec's displayDuration is the second argument, for example 100 for
            // textIndicatorStart and 1000 for volumeBalance.
            coachMarkTip.showDelayed(anchorView, this.displayDuration);

            if (this.activeTips == null) {
                this.activeTips = new ArrayList<>();
            }

            this.activeTips.add(coachMarkTip);
        }
    }

    /**
     * Same rule as presentTip, but positioned with showDelayedAt and translateYpt, and no setPositionHint
     * call.
     */
    private void presentTipAt(String identifier, Context ctx, String holderId, int translateYpt) {
        CoachMarkSpecs.CoachMarkSpec coachMarkSpec = CoachMarkSpecs.forIdentifier(identifier);
        this.identifier = coachMarkSpec.identifier;
        this.displayDuration = coachMarkSpec.displayDuration;
        this.text = coachMarkSpec.text;
        this.arrowPosition = coachMarkSpec.arrowPosition;
        this.anchorViewId = coachMarkSpec.anchorViewId;
        this.prefKey = coachMarkSpec.prefKey;
        this.maxShowCount = coachMarkSpec.maxShowCount;
        this.subtitle = coachMarkSpec.subtitle;

        Activity context = (Activity) ctx;

        View anchorView = context.findViewById(this.anchorViewId);

        SharedPreferences prefs = Utils.getVizmatoPrefs(ctx);

        int showCount = prefs.getInt(this.prefKey, 0);
        if (showCount < this.maxShowCount && prefs.getBoolean(ToolTipKeys.coachMarkOverlayKey, false)) {

            CoachMarkTip coachMarkTip = new CoachMarkTip(context,
                    this.arrowPosition, this.text, this.prefKey, holderId, this.subtitle);
            coachMarkTip.setListener(this);
            coachMarkTip.setOutsideTouchable(false);
            // The extra translateYpt is forwarded; showForEvent passes 0 for the clip editor and
            // music start point tips and 50 for the music button tip.
            coachMarkTip.showDelayedAt(anchorView, this.displayDuration, translateYpt);

            if (this.activeTips == null) {
                this.activeTips = new ArrayList<>();
            }

            this.activeTips.add(coachMarkTip);
        }
    }

    /**
     * Like presentTip, but it checks that ctx is an Activity instead of casting unchecked, does
     * nothing otherwise, and builds the tip with the extra disableInteraction flag.
     */
    private void presentOverlayTip(String identifier, Context ctx, String holderId, boolean disableInteraction) {
        CoachMarkSpecs.CoachMarkSpec coachMarkSpec = CoachMarkSpecs.forIdentifier(identifier);
        this.identifier = coachMarkSpec.identifier;
        this.displayDuration = coachMarkSpec.displayDuration;
        this.text = coachMarkSpec.text;
        this.arrowPosition = coachMarkSpec.arrowPosition;
        this.anchorViewId = coachMarkSpec.anchorViewId;
        this.prefKey = coachMarkSpec.prefKey;
        this.maxShowCount = coachMarkSpec.maxShowCount;
        this.subtitle = coachMarkSpec.subtitle;

        if (ctx instanceof Activity) {
            Activity context = (Activity) ctx;
            View anchorView = context.findViewById(this.anchorViewId);
            SharedPreferences prefs = Utils.getVizmatoPrefs(ctx);
            int showCount = prefs.getInt(this.prefKey, 0);
            if (showCount < this.maxShowCount && prefs.getBoolean(ToolTipKeys.coachMarkOverlayKey, false)) {

                CoachMarkTip coachMarkTip = new CoachMarkTip(context,
                        this.arrowPosition, this.text, this.prefKey, holderId, this.subtitle, disableInteraction);
                coachMarkTip.setListener(this);
                coachMarkTip.setPositionHint(70);
                // The later call wins, so the stop-recording tip ends with hint 55 and the other
                // overlay tips keep 70.
                if (identifier.equals(ToolTipKeys.stopRecordingIdentifier)) {
                    coachMarkTip.setPositionHint(55);
                }
                coachMarkTip.setOutsideTouchable(false);
                coachMarkTip.showDelayed(anchorView, this.displayDuration);

                if (this.activeTips == null) {
                    this.activeTips = new ArrayList<>();
                }

                this.activeTips.add(coachMarkTip);
            }
        }
    }

    /**
     * Shows at most one tip per identifier, in array order, under a single overlay-flag check read
     * once before the loop; each identifier is still gated by its own count. For the FAB group
     * each spec allows 3 shows, so a tip whose stored count is 2 still appears and one at 3 is
     * skipped.
     */
    private void presentTipGroup(String[] identifiers, Context ctx, String holderId) {
        SharedPreferences prefs = Utils.getVizmatoPrefs(ctx);

        if (prefs.getBoolean(ToolTipKeys.coachMarkOverlayKey, false)) {

            for (String identifier : identifiers) {
                CoachMarkSpecs.CoachMarkSpec coachMarkSpec = CoachMarkSpecs.forIdentifier(identifier);
                this.identifier = coachMarkSpec.identifier;
                this.displayDuration = coachMarkSpec.displayDuration;
                this.text = coachMarkSpec.text;
                this.arrowPosition = coachMarkSpec.arrowPosition;
                this.anchorViewId = coachMarkSpec.anchorViewId;
                this.prefKey = coachMarkSpec.prefKey;
                this.maxShowCount = coachMarkSpec.maxShowCount;
                this.subtitle = coachMarkSpec.subtitle;

                Activity context = (Activity) ctx;
                View anchorView = context.findViewById(this.anchorViewId);

                int showCount = prefs.getInt(this.prefKey, 0);
                if (showCount < this.maxShowCount) {

                    CoachMarkTip coachMarkTip = new CoachMarkTip(context,
                            this.arrowPosition, this.text, this.prefKey, holderId, this.subtitle);
                    // Group tips use auto-dismiss showing, and setOutsideTouchable is set to true
                    // after the show call, while the single-tip methods set it to false before
                    // showing.
                    coachMarkTip.showDelayedAutoDismiss(anchorView, this.displayDuration, false);
                    coachMarkTip.setOutsideTouchable(true);

                    if (this.activeTips == null) {
                        this.activeTips = new ArrayList<>();
                    }

                    this.activeTips.add(coachMarkTip);

                }
            }
        }
    }

    public void setListener(CoachMarkDisappearListener listener) {
        this.listener = listener;
    }

    /**
     * A non-null holderId is itself presented as a tip identifier, so showForEvent's choice of
     * holder id decides what follows. textIndicatorStory passes its own identifier as holder,
     * which has no spec branch and so shows nothing; most other branches pass the tip's own key,
     * which re-runs the same count check. The listener then receives the incoming identifier and
     * this.identifier, which the presentTip call just above may have replaced.
     */
    @Override
    public void coachMarkDidDisappeared(Context context, String identifier, String holderId) {
        if (holderId != null) {
            this.presentTip(holderId, context, holderId);
        }
        if (this.listener != null) {
            this.listener.coachMarkDidDisappeared(context, identifier, this.identifier);
        }
    }

    /**
     * Routes an app event to its tip; identifier must be non-null, and unmatched identifiers show
     * nothing. Some events present a spec other than their own name: textIndicatorStory shows the
     * textIndicatorStart tip and clipEditorIdentifier shows the clipEditorStartKey tip, since
     * CoachMarkSpecs has no branch for those two. fab shows the four FAB tips as a group.
     */
    public void showForEvent(String identifier, Context ctx) {
        if (identifier.equals(ToolTipKeys.textIndicatorStoryIdentifier)) {
            presentTip(ToolTipKeys.textIndicatorStartIdentifier, ctx, identifier);
        } else if (identifier.equals(ToolTipKeys.fabIdentifier)) {
            presentTipGroup(new String[]{ToolTipKeys.reverseFabIdentifier,
                            ToolTipKeys.textFabIdentifier,
                            ToolTipKeys.clipFabIdentifier,
                            ToolTipKeys.musicFabIdentifier},
                    ctx, identifier);
        } else if (identifier.equals(ToolTipKeys.textIndicatorStartIdentifier)) {
            presentTip(ToolTipKeys.textIndicatorStartIdentifier, ctx, identifier);
        } else if (identifier.equals(ToolTipKeys.textIndicatorStopIdentifier)) {
            presentTip(ToolTipKeys.textIndicatorStopIdentifier, ctx, identifier);
        } else if (identifier.equals(ToolTipKeys.clipEditorIdentifier)) {
            presentTipAt(ToolTipKeys.clipEditorStartKey, ctx, ToolTipKeys.clipEditorStartKey, 0);
        } else if (identifier.equals(ToolTipKeys.musicSelectedKey)) {
            presentTip(ToolTipKeys.musicSelectedKey, ctx, ToolTipKeys.musicSelectedKey);
        } else if (identifier.equals(ToolTipKeys.volumeBalanceTipKey)) {
            presentTip(ToolTipKeys.volumeBalanceTipKey, ctx, ToolTipKeys.volumeBalanceTipKey);
        } else if (identifier.equals(ToolTipKeys.musicStartPointKey)) {
            presentTipAt(ToolTipKeys.musicStartPointKey, ctx, ToolTipKeys.musicStartPointKey, 0);
        } else if (identifier.equals(ToolTipKeys.filterFlavourIndicatorIdentifier)) {
            presentOverlayTip(ToolTipKeys.filterFlavourIndicatorIdentifier, ctx, ToolTipKeys.filterFlavourIndicatorIdentifier, true);
        } else if (identifier.equals(ToolTipKeys.musicButtonIdentifier)) {
            presentTipAt(ToolTipKeys.musicButtonIdentifier, ctx, ToolTipKeys.musicButtonIdentifier, 50);
        } else if (identifier.equals(ToolTipKeys.startRecordingIdentifier)) {
            presentOverlayTip(ToolTipKeys.startRecordingIdentifier, ctx, ToolTipKeys.startRecordingIdentifier, true);
        } else if (identifier.equals(ToolTipKeys.stopRecordingIdentifier)) {
            presentOverlayTip(ToolTipKeys.stopRecordingIdentifier, ctx, ToolTipKeys.stopRecordingIdentifier, true);
        } else if (identifier.equals("identfierLeftSwipe")) {
            // no coach mark is shown for this identifier
        } else if (identifier.equals(ToolTipKeys.screenResolutionIdentifier)) {
            presentTip(ToolTipKeys.screenResolutionIdentifier, ctx, ToolTipKeys.screenResolutionIdentifier);
        } else if (identifier.equals(ToolTipKeys.clipEditorStartKey)) {
            presentTipAt(ToolTipKeys.clipEditorStartKey, ctx, ToolTipKeys.clipEditorStartKey, 0);
        } else if (identifier.equals("GifTextTrim")) {
            presentTip("GifTextTrim", ctx, "GifTextTrim");
        }
    }

    /**
     * Dismisses every tracked tip whose markId equals key; tips with a null markId are skipped and
     * a null key matches nothing. Does nothing before any tip has been created.
     */
    public void dismissByKey(String key) {
        if (activeTips != null) {
            for (CoachMarkTip tip : activeTips) {
                if (tip.markId != null && tip.markId.equals(key)) {
                    tip.dismiss();
                }
            }
        }
    }
}
