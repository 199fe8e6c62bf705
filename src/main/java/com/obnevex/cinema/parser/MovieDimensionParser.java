/*
 * Turns the engine's aspect-ratio text into VZMovieDimension objects, using Records to split lines
 * and read fields.
 */
package com.obnevex.cinema.parser;

import com.obnevex.cinema.moviesettings.VZMovieDimension;

import java.util.Arrays;
import java.util.List;

/**
 * Reads the engine's aspect-ratio list. Each record: identifier|title. Records without an
 * identifier are skipped; a missing title takes the identifier.
 */
public class MovieDimensionParser {

    public static VZMovieDimension[] parseMovieDimensions(String dimensions) {
        List<String[]> records = Records.read(dimensions);
        int count = 0;
        // Holds one slot per record; records without an identifier leave unused slots at the end,
        // which copyOf drops, so null text gives an empty array.
        VZMovieDimension[] result = new VZMovieDimension[records.size()];
        for (String[] record : records) {
            String identifier = Records.field(record, 0);
            if (identifier == null) {
                continue;
            }
            VZMovieDimension dimension = new VZMovieDimension();
            dimension.mIdentifier = identifier;
            String title = Records.field(record, 1);
            // An empty title field reads as null, so a record "x|" shows x as its title.
            dimension.mTitle = title != null ? title : identifier;
            result[count++] = dimension;
        }
        return Arrays.copyOf(result, count);
    }
}
