/*
 * Turns the engine's ratio titles into display words by a case-insensitive lookup in one small
 * table.
 */
package com.obnevex.vizmato.UIUtils;

/**
 * The words the movie summary screen (DZMakeMovieActivity) shows for the engine's aspect ratios.
 * A ratio title the table knows becomes its word; any other title is shown as it is, so the
 * screen's own "4:3" test still meets it.
 */
public class AspectRatioLabels {

    // Ratio title and its label; index 0 is the wide one, which the screen lays out wide.
    private static final String[][] LABELS = {
            {"16:9", "Landscape"},
            {"1:1", "Square"},
            {"9:16", "Portrait"}
    };

    /**
     * Indexes 0, 1 and 2 give Landscape, Square and Portrait; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getLabel(int index) {
        return LABELS[index][1];
    }

    public static String toDisplayLabel(String title) {
        if (title == null) {
            return null;
        }
        String key = title.trim();
        for (String[] entry : LABELS) {
            // A trimmed, case-insensitive match on either column counts, so " 16:9 " gives
            // "Landscape" and "square" gives "Square"; an unmatched title comes back untrimmed.
            if (entry[0].equalsIgnoreCase(key) || entry[1].equalsIgnoreCase(key)) {
                return entry[1];
            }
        }
        return title;
    }
}
