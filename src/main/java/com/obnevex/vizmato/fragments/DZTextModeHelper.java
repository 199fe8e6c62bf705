/*
 * Extends the edit-mode helper contract with getting and setting the current TextData, selection,
 * deletion, activation, seek updates and a button-holder toggle.
 */
package com.obnevex.vizmato.fragments;

import app.timeline.TextData;

public interface DZTextModeHelper extends DZEditModeHelper{
    TextData getTextData();
    void setTextData(TextData textData);
    void selectedText(boolean selected);
    void deletedText();
    void setTextActivated(boolean forceActivated);
    void updateSeek(boolean showText,TextData textData);

    void displayButtonHolder(boolean display);
}
