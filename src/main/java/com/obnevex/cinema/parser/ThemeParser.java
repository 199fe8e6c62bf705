/*
 * Turns the engine's theme list into VZTheme objects, reading fields through Records.
 */
package com.obnevex.cinema.parser;

import com.obnevex.cinema.moviesettings.VZTheme;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Reads the engine's theme list. Each record: identifier|title|thumbnailURL|videoPreviewURL.
 * Records without an identifier are skipped. A missing thumbnail or preview reads as "", since the
 * theme screens look the thumbnail up and parse the preview.
 */
public class ThemeParser {

    public static VZTheme[] parseThemes(String themes) {
        List<String[]> records = Records.read(themes);
        int count = 0;
        // Sized for all records; Arrays.copyOf trims the slots left by skipped ones.
        VZTheme[] result = new VZTheme[records.size()];
        for (String[] record : records) {
            if (Records.field(record, 0) == null) {
                continue;
            }
            VZTheme theme = new VZTheme();
            theme.setIdentifier(Records.field(record, 0));
            // Unlike the dimension and duration parsers, a missing title stays null here rather
            // than taking the identifier.
            theme.setTitle(Records.field(record, 1));
            // Objects.toString swaps a null field for "", so these two setters never receive null.
            theme.setThumbnailURL(Objects.toString(Records.field(record, 2), ""));
            theme.setVideoPreviewURL(Objects.toString(Records.field(record, 3), ""));
            result[count++] = theme;
        }
        return Arrays.copyOf(result, count);
    }
}
