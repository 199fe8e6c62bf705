/*
 * Shared string constants used as coach-mark event identifiers and as SharedPreferences keys by
 * CoachMarkManager, CoachMarkSpecs and TipEligibility. Several values serve more than one role:
 * musicSelectedKey, for example, is the event name, the spec identifier and the preference key
 * counting that tip's shows.
 */
package com.obnevex.vizmato.ToolTip;

public class ToolTipKeys {
    public static String musicButtonIdentifier = "identifierMusicButton";
    public static String startRecordingIdentifier = "identifierStartRecording";
    public static String screenResolutionIdentifier = "identifierScreenResolution";
    public static String stopRecordingIdentifier = "identifierStopRecording";
    public static String pauseResumeIdentifier = "identifierPauseResume";
    /**
     * Boolean preference read with default false; CoachMarkManager shows coach marks only when it
     * is true, and TipEligibility.shouldShowTips returns true only when it is false.
     */
    public static String coachMarkOverlayKey = "identifierCoachMarkOverlay";
    public static String coachMarkOverlayTag = "coachMarkOverlay";
    public static String gifCoachMarkKey = "GIF_coachMark";
    public static String musicSelectionKey = "MusicSelection";
    public static String numOfVideoCreatedKey = "numOfVideoCreated";
    public static String volumeBalanceKeyName = "volumeBalanceKey";
    public static String volumeBalanceTipKey = "volumeBalance";
    public static String noMusicKey = "noMusic";
    public static String musicStartPointKey = "musicStartPoint";
    public static String textEditorStartKey = "textEditorstart";
    public static String textEditorStopKey = "textEditorstop";
    /**
     * Show-count keys for the four FAB tips, each with a limit of 3 in CoachMarkSpecs.
     */
    public static String fabReverseKey = "fabReverse";
    public static String textReverseKey = "textReverse";
    public static String clipReverseKey = "clipReverse";
    public static String musicReverseKey = "musicReverse";
    public static String clipEditorStartKey = "ClipEditorStart";
    public static String clipEditorStopKey = "ClipEditorStop";
    public static String musicSelectedKey = "musicSelected";
    public static String videoEditingKey = "VideoEditing";
    /**
     * Event and spec identifiers; textIndicatorStory, clipEditor and fab have no spec of their own
     * and are routed by CoachMarkManager to other specs.
     */
    public static String textIndicatorStartIdentifier = "identifierTextIndicatorStart";
    public static String textIndicatorStopIdentifier = "identifierTextIndicatorStop";
    public static String clipEditorIdentifier = "identifierClipEditor";
    public static String textIndicatorStoryIdentifier = "identifierTextIndicatorStory";
    public static String fabIdentifier = "identifierFab";
    public static String reverseFabIdentifier = "identifierReverseFab";
    public static String textFabIdentifier = "identifierTextFab";
    public static String clipFabIdentifier = "identifierClipFab";
    public static String musicFabIdentifier = "identifierMusicFab";
    public static String filterFlavourIndicatorIdentifier = "identifierFilterFlavourIndicator";
}
