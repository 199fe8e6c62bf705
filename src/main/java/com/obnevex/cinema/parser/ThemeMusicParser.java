/*
 * Turns the engine's music list for one theme into VZThemeMusic objects, reading each field
 * through Records with its default for absent values.
 */
package com.obnevex.cinema.parser;

import com.obnevex.cinema.moviesettings.VZThemeMusic;

import java.util.Arrays;
import java.util.List;

/**
 * Reads the engine's music list for one theme. Each record:
 * identifier|title|remoteMusicUrl|paid|playStoreIdentifier|durationSeconds|locationInDevice|previewLocation|thumbnailUrl|author.
 * A track counts as downloaded when its location on the device is set. Records without an
 * identifier are skipped.
 */
public class ThemeMusicParser {

    public static VZThemeMusic[] parseThemeMusic(String music) {
        List<String[]> records = Records.read(music);
        int count = 0;
        // Sized for all records and trimmed by Arrays.copyOf to those that have an identifier.
        VZThemeMusic[] result = new VZThemeMusic[records.size()];
        for (String[] record : records) {
            if (Records.field(record, 0) == null) {
                continue;
            }
            VZThemeMusic item = new VZThemeMusic();
            item.setIdentifier(Records.field(record, 0));
            item.setTitle(Records.field(record, 1));
            item.setRemoteMusicUrl(Records.field(record, 2));
            // Only true, yes or 1 in field 3 mark a paid track; anything else, a missing field
            // included, means not paid.
            item.setPaid(Records.flag(record, 3));
            item.setPlayStoreIdentifier(Records.field(record, 4));
            // A missing or unreadable duration becomes 0.
            item.setDuration(Records.number(record, 5));
            item.setLocationInDevice(Records.field(record, 6));
            item.setPreviewLocation(Records.field(record, 7));
            item.setThumbnailUrl(Records.field(record, 8));
            item.setAuthor(Records.field(record, 9));
            // Derived from field 6, so a track without a device location always reads as not
            // downloaded.
            item.setDownloaded(Records.field(record, 6) != null);
            result[count++] = item;
        }
        return Arrays.copyOf(result, count);
    }
}
