/*
 * Builds a default settings map from the flavour catalog's first entry and reads a media file's
 * duration in microseconds through MediaMetadataRetriever.
 */
package app.effects;

import android.media.MediaMetadataRetriever;

import com.obnevex.vizmato.utils.EffectCatalog;

import java.util.HashMap;

public class MediaUtils {

    public static HashMap<String, Object> defaultSettings(){
        // The cast does not copy, so both puts change the object the catalog returned at index 0.
        HashMap<String, Object> new_map = (HashMap<String, Object>) EffectCatalog.getFlavourMap().get(0);
        new_map.put("EXTERNAL_MUSIC",null);
        new_map.put("SEEK_VALUE", 50);
        return new_map;
    }

    /**
     * Gives 0 when the file cannot be opened or the duration is missing or not a number; a
     * metadata value of 2500 gives 2500000.
     */
    public static long getDurationUs(String file_path) {
        long durationUs = 0;
        try{
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(file_path);
            String value = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) ;
            mediaMetadataRetriever.release();
            try {
                // the metadata duration is in milliseconds; the result is in microseconds
                durationUs = Long.parseLong(value) * 1000;
            } catch (NumberFormatException e) {
            }
        }
        catch (Exception e){

        }
        return durationUs;
    }
}
