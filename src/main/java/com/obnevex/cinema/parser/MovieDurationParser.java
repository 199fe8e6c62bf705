/*
 * Turns the engine's movie-length text into VZMovieDuration objects, using Records to split lines
 * and read fields.
 */
package com.obnevex.cinema.parser;

import com.obnevex.cinema.moviesettings.VZMovieDuration;

import java.util.Arrays;
import java.util.List;

/**
 * Reads the engine's movie-length list. Each record: identifier|title|durationSeconds. Records
 * without an identifier are skipped; a missing title takes the identifier.
 */
public class MovieDurationParser {

    public static VZMovieDuration[] parseMovieDurations(String durations) {
        List<String[]> records = Records.read(durations);
        int count = 0;
        // Sized for every record, including ones skipped below; copyOf trims to the filled count,
        // so null or empty text gives an empty array.
        VZMovieDuration[] result = new VZMovieDuration[records.size()];
        for (String[] record : records) {
            String identifier = Records.field(record, 0);
            if (identifier == null) {
                continue;
            }
            VZMovieDuration duration = new VZMovieDuration();
            duration.mIdentifier = identifier;
            String title = Records.field(record, 1);
            duration.mTitle = title != null ? title : identifier;
            // A missing or unreadable length becomes 0 seconds.
            duration.mDuration = Records.number(record, 2);
            result[count++] = duration;
        }
        return Arrays.copyOf(result, count);
    }
}
