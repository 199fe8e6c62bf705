/*
 * A plain holder of public booleans with no logic; code reads and sets them directly.
 */
package com.obnevex.vizmato.UIUtils;

/**
 * The state flags of the movie summary screen (DZMakeMovieActivity), kept together so that one
 * object carries the screen's progress: keyboard and title prompt, preparation and restore,
 * music and theme downloads, the pro popup and its button.
 */
public class SummaryScreenFlags {
    /**
     * Every flag starts false, as the fields of a new object do, until the screen sets it.
     */
    public boolean isKeyboardOpen;
    public boolean titlePrompted;
    public boolean titleEventLogged;
    public boolean shouldPrepare;
    public boolean needsRestore;
    public boolean isMusicDownloaded;
    public boolean musicDownloadFailed;
    public boolean themeDownloadFailed;
    public boolean isProUsed;
    public boolean isProClickEnabled;
    public boolean isPopupShown;
    public boolean isClosing;
}
