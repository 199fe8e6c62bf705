/*
 * Maps each named resource to the two ways the framework can obtain it, pairing the same-named
 * entries of VZLocalResourceConstants and VZOnDemandResourceConstants. Callers pick a constant and
 * read either its resource id or its file name. The enum does no loading and holds no mutable
 * state, so its values are fixed once the class is initialised.
 */
package com.obnevex.vizmato_framework.resources;

/**
 * A resource the framework loads by name: its bundled Android resource id (from
 * VZLocalResourceConstants, -1 when none is bundled) and its file name (from
 * VZOnDemandResourceConstants) under a downloaded resource folder.
 */
public enum VZResourceMapping {
    /**
     * Every entry passes the constant of its own name from both tables, so adding a resource means
     * adding it to both constants classes and here.
     */
    APPLAUSE_AUDIO(VZLocalResourceConstants.APPLAUSE_AUDIO, VZOnDemandResourceConstants.APPLAUSE_AUDIO),
    BOING_AUDIO(VZLocalResourceConstants.BOING_AUDIO, VZOnDemandResourceConstants.BOING_AUDIO),
    BOO_AUDIO(VZLocalResourceConstants.BOO_AUDIO, VZOnDemandResourceConstants.BOO_AUDIO),
    CLAP_AUDIO(VZLocalResourceConstants.CLAP_AUDIO, VZOnDemandResourceConstants.CLAP_AUDIO),
    FAIL_AUDIO(VZLocalResourceConstants.FAIL_AUDIO, VZOnDemandResourceConstants.FAIL_AUDIO),
    GIGGLE_AUDIO(VZLocalResourceConstants.GIGGLE_AUDIO, VZOnDemandResourceConstants.GIGGLE_AUDIO),
    LAUGH_AUDIO(VZLocalResourceConstants.LAUGH_AUDIO, VZOnDemandResourceConstants.LAUGH_AUDIO),
    TWANG_AUDIO(VZLocalResourceConstants.TWANG_AUDIO, VZOnDemandResourceConstants.TWANG_AUDIO),
    KISS_AUDIO(VZLocalResourceConstants.KISS_AUDIO, VZOnDemandResourceConstants.KISS_AUDIO),
    LOVEYOU_AUDIO(VZLocalResourceConstants.LOVEYOU_AUDIO, VZOnDemandResourceConstants.LOVEYOU_AUDIO),
    XMAS_AUDIO(VZLocalResourceConstants.XMAS_AUDIO, VZOnDemandResourceConstants.XMAS_AUDIO),
    HOHOHO_AUDIO(VZLocalResourceConstants.HOHOHO_AUDIO, VZOnDemandResourceConstants.HOHOHO_AUDIO),
    LOVE_AUDIO(VZLocalResourceConstants.LOVE_AUDIO, VZOnDemandResourceConstants.LOVE_AUDIO),
    JINGLE_BELL_AUDIO(VZLocalResourceConstants.JINGLE_BELL_AUDIO, VZOnDemandResourceConstants.JINGLE_BELL_AUDIO),
    CREEP_AUDIO(VZLocalResourceConstants.CREEP_AUDIO, VZOnDemandResourceConstants.CREEP_AUDIO),
    CHARLIE_CHAPLIN_FILTER_AUDIO(VZLocalResourceConstants.CHARLIE_CHAPLIN_FILTER_AUDIO, VZOnDemandResourceConstants.CHARLIE_CHAPLIN_FILTER_AUDIO),
    SCIFI_AUDIO(VZLocalResourceConstants.SCIFI_AUDIO, VZOnDemandResourceConstants.SCIFI_AUDIO),
    EIGHT_MM_AUDIO(VZLocalResourceConstants.EIGHT_MM_AUDIO, VZOnDemandResourceConstants.EIGHT_MM_AUDIO),
    DAZZLE_HAUNTED_TRACK_AUDIO(VZLocalResourceConstants.DAZZLE_HAUNTED_TRACK_AUDIO, VZOnDemandResourceConstants.DAZZLE_HAUNTED_TRACK_AUDIO),
    BE_MINE(VZLocalResourceConstants.BE_MINE, VZOnDemandResourceConstants.BE_MINE),
    LOVE_YOU(VZLocalResourceConstants.LOVE_YOU, VZOnDemandResourceConstants.LOVE_YOU),
    XMAS_WISH(VZLocalResourceConstants.XMAS_WISH, VZOnDemandResourceConstants.XMAS_WISH),
    GL_SNOWFALL1(VZLocalResourceConstants.GL_SNOWFALL1, VZOnDemandResourceConstants.GL_SNOWFALL1),
    GL_SNOWFALL2(VZLocalResourceConstants.GL_SNOWFALL2, VZOnDemandResourceConstants.GL_SNOWFALL2),
    GL_SNOWFALL3(VZLocalResourceConstants.GL_SNOWFALL3, VZOnDemandResourceConstants.GL_SNOWFALL3),
    GL_CHRISTMAS_TMAP(VZLocalResourceConstants.GL_CHRISTMAS_TMAP, VZOnDemandResourceConstants.GL_CHRISTMAS_TMAP),
    GL_LOVESTRUCK_TMAP(VZLocalResourceConstants.GL_LOVESTRUCK_TMAP, VZOnDemandResourceConstants.GL_LOVESTRUCK_TMAP);

    /**
     * Both fields are final and are set only by the constructor, one pair per constant.
     */
    private final int mResourceId;
    private final String mFileName;

    /**
     * Runs once per constant when the enum class is initialised, storing the two values without
     * checking them.
     */
    VZResourceMapping(int resourceId, String fileName) {
        mResourceId = resourceId;
        mFileName = fileName;
    }

    /**
     * The bundled resource id, or -1 when the resource is only available as a downloaded file.
     */
    public int getResourceId() {
        // Returned as stored, with no lookup and no check on whether a downloaded file also
        // exists.
        return mResourceId;
    }

    /**
     * Bare file name with its extension, to be appended to a folder path ending in a separator.
     */
    public String getFileName() {
        // Returned as stored; nothing here checks that the file is present in any folder.
        return mFileName;
    }
}
