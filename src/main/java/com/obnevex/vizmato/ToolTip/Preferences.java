package com.obnevex.vizmato.ToolTip;

/**
 * These values serve as coach mark identifiers and as SharedPreferences keys, so changing a value
 * loses anything stored under the old one. Most fields are not final and can be reassigned at
 * runtime.
 */
public class Preferences {


    //preloaded video preference field
    public static String PREF_PRE_LOADED_VIDEO              = "preLoadedVideoEnable";

    //music selection field
    public static String MUSIC_SELECTED                     = "MusicSelection";

    //welcome field
    public static final String WELCOME_SCREEN               = "welcomeScreen";

    //FAB data fields
    public static String PREF_FAB                           = "identifierFab";
    /**
     * These stored key values differ from the field names; keep them as they are.
     */
    public static String PREF_FAB_REVERSE                   = "fabReverse";
    public static String PREF_FAB_TEXT                      = "textReverse";
    public static String PREF_FAB_CLIP                      = "clipReverse";
    public static String PREF_FAB_MUSIC                     = "musicReverse";
    public static String IDENTIFIER_FAB_REVERSE             = "identifierReverseFab";
    public static String IDENTIFIER_FAB_TEXT                = "identifierTextFab";
    public static String IDENTIFIER_FAB_CLIP                = "identifierClipFab";
    public static String IDENTIFIER_FAB_MUSIC               = "identifierMusicFab";

    //Text Indicators
    public static String PREF_TEXT_START                    = "textEditorstart";
    public static String PREF_TEXT_STOP                     = "textEditorstop";
    public static String IDENTIFIER_TEXT_INDICATOR_START    = "identifierTextIndicatorStart";
    /**
     * CoachMarkManager starts the start-indicator mark for this module and uses this value as its
     * story.
     */
    public static String IDENTIFIER_TEXT_INDICATOR_STORY    = "identifierTextIndicatorStory";
    public static String IDENTIFIER_TEXT_INDICATOR_STOP     = "identifierTextIndicatorStop";

    //Clip Editior
    public static String PREF_CLIP_EDITOR_START             = "ClipEditorStart";
    public static String PREF_CLIP_EDITOR_STOP              = "ClipEditorStop";
    /**
     * For this module the manager shows the PREF_CLIP_EDITOR_START mark under that story, so stop
     * it with PREF_CLIP_EDITOR_START.
     */
    public static String IDENTIFIER_CLIP_EDITOR             = "identifierClipEditor";

    //Coachmark Overlay Enable
    public static String CoachMarkOverlay                   = "identifierCoachMarkOverlay";

    //Coach mark pop up
    public static String CoachMarkOverlayPopPup             = "coachMarkOverlay";

    //GIF coach mark
    public static String GIF_CoachMark                      = "GIF_coachMark";

    //Clip editor coach mark popup
    public static final String GIF_TEXT_TRIM = "GifTextTrim";

    //Music fragment
    public static String PREF_MUSIC_SELECTED                = "musicSelected";
    public static String PREF_VOLUME_BALANCE                = "volumeBalance";
    public static String NUM_OF_VIDEO_CREATED               = "numOfVideoCreated";

    //Music Scissor
    public static String PREF_MUSIC_START_POINT             = "musicStartPoint";

    //Filter Flavour Indicator
    public static String IDENTIFIER_FILTER_FLAVOUR_INDICTOR = "identifierFilterFlavourIndicator";

    //Video Editing
    public static String PREF_VIDEO_EDITING                 = "VideoEditing";

    //Coach marks for music button during volume balance
    public static String IDENTIFIER_MUSIC_BUTTON            = "identifierMusicButton";

    //Coach mark for start and stop recording
    public static String IDENTIFIER_START_RECORDING         = "identifierStartRecording";
    public static String IDENTIFIER_STOP_RECORDING          = "identifierStopRecording";

    //Coach mark for no music on spinner
    public static String PREF_NO_MUSIC                      = "noMusic";

    //Coach mark for Volume Balance Key Tooltip
    public static String VOLUME_BALANCE_KEY                 = "volumeBalanceKey";

    public static String IDENTIFIER_HELP_BUTTON             = "identifierHelpButton";

    public static String IDENTIFIER_SCREEN_RESOLUTION       = "identifierScreenResolution";

    public static final String IS_TRIGGERRED                = "triggered";

    /**
     * The value is stored with this exact spelling. For this module the manager shows nothing.
     */
    public final static String IDENTIFIER_LIBRARY_LEFT      = "identfierLeftSwipe";

    /**
     * Add for Spinner coach mark in music
     */
    public static String PREF_SPINNER_MUSIC_SELCTION        = "spinnerMusicSelection";
}
