/*
 * Supplies the app's fixed catalog of audio filters, visual filters, flavours, themes, color
 * strings and genre data, and answers lookups by numeric id; each entry is a HashMap from String
 * keys to boxed values. Audio filters, flavours and in-app filters are built on first request into
 * static fields and then reused, while getThemeList and getFlavourList build fresh lists on every
 * call and the search methods scan those lists linearly. Numbers tie the tables together:
 * FILTER_ID values fill the EDIT_, LIVE_ and SUPPORTED_ effect arrays of flavours and themes, and
 * FILTER_VIDEO_EFFECT links a flavour or theme to its name in getThemeName. Several builders read
 * strings, the locale or the files directory through DZDazzleApplication's application context, so
 * that context must be available before their first call. Cached maps are handed out directly, so
 * any change a caller makes to them lasts for the rest of the process.
 */
package com.obnevex.vizmato.utils;

import android.content.ContextWrapper;
import android.util.SparseArray;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZResourceMapping;
import app.effects.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * All members are static, so each cache is shared by every caller in the process. The value type
 * stored under each key is a convention fixed only by the put calls below. Readers cast what they
 * get back, and a key that an entry does not set reads as null.
 */
public class EffectCatalog {
    /**
     * Cache for getInAppFilters, which stays null until that method first runs. Entries keep the
     * order in which they are added. Whether the IN or US flag entry is present depends on the
     * device country read during that first call.
     */
    private static ArrayList<HashMap<String, Object>> inAppFilters;
    /**
     * Nine color strings at indexes 0 to 8. Each one is the hexColors entry at the same index with
     * "b2" inserted after the "#": index 0 is "#b2f51a48" here and "#f51a48" there. Callers read
     * it through getArgbColor, which falls back to index 0.
     */
    private static String[] argbColors = new String[]{"#b2f51a48", "#b2aeeb30", "#b2fc9b18", "#b2e80d4c", "#b248e488", "#b2ff5733", "#b2ffc300", "#b2b924a4", "#b221f1e4"};
    /**
     * Holds the same nine colors as argbColors without the extra leading byte pair. Index i must
     * name the same color in both arrays, so a change to one array has to be made to the other at
     * the same position.
     */
    private static String[] hexColors = new String[]{"#f51a48", "#aeeb30", "#fc9b18", "#e80d4c", "#48e488", "#ff5733", "#ffc300", "#b924a4", "#21f1e4"};
    /**
     * Runs parallel to genreNameResIds and genreImages. All three arrays hold 18 entries in one
     * order, so position 3 is "Action", R.string.genre_name_action and R.drawable.im_action.
     * Reordering or inserting in only one array breaks that match.
     */
    private static String[] genreNames = {"Happy", "Energetic", "Romantic", "Action", "Comedy", "Chill", "Dream", "Goosebumps", "Drama", "Sad", "Groovy", "Historical", "Rebellion", "Inspirational", "Reflection", "Lifestyle", "Westwinds", "World"};
    private static int[] genreNameResIds = {R.string.genre_name_happy, R.string.genre_name_energetic, R.string.genre_name_romantic, R.string.genre_name_action, R.string.genre_name_comedy, R.string.genre_name_chill, R.string.genre_name_dream, R.string.genre_name_goosebumps, R.string.genre_name_drama, R.string.genre_name_sad, R.string.genre_name_groovy, R.string.genre_name_historical, R.string.genre_name_rebellion, R.string.genre_name_inspirational, R.string.genre_name_reflection, R.string.genre_name_lifestyle, R.string.genre_name_westwinds, R.string.genre_name_world};
    private static int[] genreImages = {R.drawable.im_happy, R.drawable.im_energetic, R.drawable.im_romantic, R.drawable.im_action, R.drawable.im_comedy, R.drawable.im_chill, R.drawable.im_dream, R.drawable.im_goosebumps, R.drawable.im_drama, R.drawable.im_sad, R.drawable.im_groovy, R.drawable.im_historical, R.drawable.im_rebellion, R.drawable.im_inspirational, R.drawable.im_reflection, R.drawable.im_lifestyle, R.drawable.im_westwind, R.drawable.im_world};
    /**
     * Cache filled by initAudioFilters and keyed by FILTER_ID, so getAudioFilter does a direct
     * lookup instead of a scan. It stays null until getAudioFilter first runs.
     */
    private static HashMap<Integer, Object> audioFilters;
    /**
     * Cache filled by getFlavourMap and keyed by FLAVOUR_ID. The keys are 0 plus every value from
     * 400 to 411.
     */
    private static HashMap<Integer, Object> flavours;
    /**
     * Cache from FILTER_ID to FILTER_NAME, filled from getInAppFilters by initFilterNames.
     * SparseArray stores the int keys without boxing them, and its get takes a default value for
     * ids it does not hold.
     */
    private static SparseArray<String> filterNames;

    /**
     * Returns the stored entry for audio filter id i. The result is null when i is not one of the
     * 19 keys set up by initAudioFilters: 49, 50, 100 to 102, and 105 to 118. The map returned is
     * the cached instance, so any write to it is seen by every later caller.
     */
    public static HashMap<String, Object> getAudioFilter(int i) {
        initAudioFilters();
        return (HashMap<String, Object>) audioFilters.get(Integer.valueOf(i));
    }

    /**
     * Builds the audio filter table once. Each entry records a name, a signed PITCH_VALUE, ECHO,
     * APPLY_PITCH and FILTER_TYPE. FILTER_TYPE is 1 for ids 49 and 50 and 0 for every other entry.
     * The sound entries from 107 on also add FLAVOUR_AUDIO_PATH and IMAGE. All paths are computed
     * at this moment and never refreshed, so they reflect the storage locations that were current
     * at first use.
     */
    private static void initAudioFilters() {
        // The body runs only while the field is null, so every call after the first costs a single
        // comparison and returns the same table.
        if (audioFilters == null) {
            audioFilters = new HashMap<>();
            // Each entry repeats its outer key as FILTER_ID, as in 102 here and the put into
            // audioFilters further down. Changing one number without the other leaves an entry
            // whose key and stored id disagree.
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "baby");
            hashMap.put("FILTER_IMAGE", "path");
            // Across this table PITCH_VALUE ranges from -100 (id 49) to 100 (id 101). It is 0 in
            // every entry whose APPLY_PITCH is FALSE.
            hashMap.put("PITCH_VALUE", 45);
            hashMap.put("FILTER_ID", 102);
            hashMap.put("FILTER_TYPE", 0);
            hashMap.put("ECHO", Boolean.FALSE);
            hashMap.put("APPLY_PITCH", Boolean.TRUE);
            audioFilters.put(Integer.valueOf(102), hashMap);
            HashMap<String, Object> hashMap2 = new HashMap<>();
            hashMap2.put("FILTER_NAME", "Chipmunk");
            hashMap2.put("FILTER_IMAGE", "path");
            hashMap2.put("PITCH_VALUE", 100);
            hashMap2.put("FILTER_ID", Integer.valueOf(101));
            hashMap2.put("FILTER_TYPE", 0);
            hashMap2.put("ECHO", Boolean.FALSE);
            hashMap2.put("APPLY_PITCH", Boolean.TRUE);
            audioFilters.put(Integer.valueOf(101), hashMap2);
            HashMap<String, Object> hashMap3 = new HashMap<>();
            // This is the only name in the table read from resources: R.string.filter_none,
            // fetched through the application context. That context must exist before the first
            // getAudioFilter call, and the string is fixed in whatever locale is active at that
            // moment.
            hashMap3.put("FILTER_NAME", DZDazzleApplication.getAppContext().getString(R.string.filter_none));
            hashMap3.put("FILTER_IMAGE", "path");
            hashMap3.put("PITCH_VALUE", 0);
            hashMap3.put("FILTER_ID", 100);
            hashMap3.put("FILTER_TYPE", 0);
            hashMap3.put("ECHO", Boolean.FALSE);
            hashMap3.put("APPLY_PITCH", Boolean.FALSE);
            audioFilters.put(Integer.valueOf(100), hashMap3);
            HashMap<String, Object> hashMap4 = new HashMap<>();
            hashMap4.put("FILTER_NAME", "Scary");
            hashMap4.put("FILTER_IMAGE", "path");
            hashMap4.put("FILTER_ID", Integer.valueOf(105));
            hashMap4.put("PITCH_VALUE", -28);
            hashMap4.put("ECHO", Boolean.TRUE);
            hashMap4.put("APPLY_PITCH", Boolean.TRUE);
            hashMap4.put("FILTER_TYPE", 0);
            audioFilters.put(Integer.valueOf(105), hashMap4);
            HashMap<String, Object> hashMap5 = new HashMap<>();
            hashMap5.put("FILTER_NAME", "Echo");
            hashMap5.put("FILTER_IMAGE", "path");
            hashMap5.put("FILTER_ID", Integer.valueOf(106));
            hashMap5.put("PITCH_VALUE", 0);
            hashMap5.put("ECHO", Boolean.TRUE);
            hashMap5.put("APPLY_PITCH", Boolean.FALSE);
            hashMap5.put("FILTER_TYPE", 0);
            audioFilters.put(Integer.valueOf(106), hashMap5);
            HashMap<String, Object> hashMap6 = new HashMap<>();
            hashMap6.put("FILTER_NAME", "fast forward");
            hashMap6.put("FILTER_IMAGE", "path");
            hashMap6.put("FILTER_ID", Integer.valueOf(49));
            hashMap6.put("PITCH_VALUE", -100);
            hashMap6.put("ECHO", Boolean.FALSE);
            hashMap6.put("APPLY_PITCH", Boolean.TRUE);
            hashMap6.put("FILTER_TYPE", 1);
            audioFilters.put(Integer.valueOf(49), hashMap6);
            HashMap<String, Object> hashMap7 = new HashMap<>();
            hashMap7.put("FILTER_NAME", "slowmotion");
            hashMap7.put("FILTER_IMAGE", "path");
            hashMap7.put("FILTER_ID", Integer.valueOf(50));
            hashMap7.put("PITCH_VALUE", 0);
            hashMap7.put("ECHO", Boolean.FALSE);
            hashMap7.put("APPLY_PITCH", Boolean.TRUE);
            hashMap7.put("FILTER_TYPE", 1);
            audioFilters.put(Integer.valueOf(50), hashMap7);
            // Fetched once and shared by entries 109 to 112 below. Those four build
            // FLAVOUR_AUDIO_PATH with buildResourcePath, and they are the only entries in this
            // table marked RESOURCE_IS_ON_DEMAND.
            String audioClipsPath = ResourceLoader.getAudioClipsPath();
            HashMap<String, Object> hashMap8 = new HashMap<>();
            hashMap8.put("FILTER_NAME", "applause");
            hashMap8.put("FILTER_IMAGE", "path");
            hashMap8.put("FILTER_ID", Integer.valueOf(107));
            hashMap8.put("PITCH_VALUE", 0);
            hashMap8.put("ECHO", Boolean.FALSE);
            hashMap8.put("APPLY_PITCH", Boolean.FALSE);
            hashMap8.put("FILTER_TYPE", 0);
            // Entries 107, 108, 113 and 114 build their path by joining the storage root,
            // audioClipsDir and a file name. They carry no RESOURCE_IS_ON_DEMAND key.
            hashMap8.put("FLAVOUR_AUDIO_PATH", MediaAssetManager.getStorageRoot() + MediaAssetManager.audioClipsDir + "applause.mp3");
            hashMap8.put("IMAGE", R.drawable.sound_ia);
            audioFilters.put(Integer.valueOf(107), hashMap8);
            HashMap<String, Object> hashMap9 = new HashMap<>();
            hashMap9.put("FILTER_NAME", "boing");
            hashMap9.put("FILTER_IMAGE", "path");
            hashMap9.put("FILTER_ID", Integer.valueOf(108));
            hashMap9.put("PITCH_VALUE", 0);
            hashMap9.put("ECHO", Boolean.FALSE);
            hashMap9.put("APPLY_PITCH", Boolean.FALSE);
            hashMap9.put("FILTER_TYPE", 0);
            hashMap9.put("FLAVOUR_AUDIO_PATH", MediaAssetManager.getStorageRoot() + MediaAssetManager.audioClipsDir + "boing.mp3");
            hashMap9.put("IMAGE", R.drawable.sound_ia);
            audioFilters.put(Integer.valueOf(108), hashMap9);
            HashMap<String, Object> hashMap10 = new HashMap<>();
            hashMap10.put("FILTER_NAME", "fail");
            hashMap10.put("FILTER_IMAGE", "path");
            hashMap10.put("FILTER_ID", Integer.valueOf(109));
            hashMap10.put("PITCH_VALUE", 0);
            hashMap10.put("ECHO", Boolean.FALSE);
            hashMap10.put("APPLY_PITCH", Boolean.FALSE);
            hashMap10.put("FILTER_TYPE", 0);
            // RESOURCE_IS_ON_DEMAND is put on only some entries. Where it is absent, get returns
            // null rather than FALSE, and unboxing that null through a Boolean cast would throw.
            hashMap10.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(audioClipsPath, VZResourceMapping.FAIL_AUDIO));
            hashMap10.put("RESOURCE_IS_ON_DEMAND", Boolean.TRUE);
            hashMap10.put("IMAGE", R.drawable.sound_ia);
            audioFilters.put(Integer.valueOf(109), hashMap10);
            HashMap<String, Object> hashMap11 = new HashMap<>();
            hashMap11.put("FILTER_NAME", "clap");
            hashMap11.put("FILTER_IMAGE", "path");
            hashMap11.put("FILTER_ID", Integer.valueOf(110));
            hashMap11.put("PITCH_VALUE", 0);
            hashMap11.put("ECHO", Boolean.FALSE);
            hashMap11.put("APPLY_PITCH", Boolean.FALSE);
            hashMap11.put("FILTER_TYPE", 0);
            hashMap11.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(audioClipsPath, VZResourceMapping.CLAP_AUDIO));
            hashMap11.put("RESOURCE_IS_ON_DEMAND", Boolean.TRUE);
            hashMap11.put("IMAGE", R.drawable.sound_ia);
            audioFilters.put(Integer.valueOf(110), hashMap11);
            HashMap<String, Object> hashMap12 = new HashMap<>();
            hashMap12.put("FILTER_NAME", "boo");
            hashMap12.put("FILTER_IMAGE", "path");
            hashMap12.put("FILTER_ID", Integer.valueOf(111));
            hashMap12.put("PITCH_VALUE", 0);
            hashMap12.put("ECHO", Boolean.FALSE);
            hashMap12.put("APPLY_PITCH", Boolean.FALSE);
            hashMap12.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(audioClipsPath, VZResourceMapping.BOO_AUDIO));
            hashMap12.put("RESOURCE_IS_ON_DEMAND", Boolean.TRUE);
            hashMap12.put("FILTER_TYPE", 0);
            hashMap12.put("IMAGE", R.drawable.sound_ia);
            audioFilters.put(Integer.valueOf(111), hashMap12);
            HashMap<String, Object> hashMap13 = new HashMap<>();
            hashMap13.put("FILTER_NAME", "giggle");
            hashMap13.put("FILTER_IMAGE", "path");
            hashMap13.put("FILTER_ID", Integer.valueOf(112));
            hashMap13.put("PITCH_VALUE", 0);
            hashMap13.put("ECHO", Boolean.FALSE);
            hashMap13.put("APPLY_PITCH", Boolean.FALSE);
            hashMap13.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(audioClipsPath, VZResourceMapping.GIGGLE_AUDIO));
            hashMap13.put("RESOURCE_IS_ON_DEMAND", Boolean.TRUE);
            hashMap13.put("FILTER_TYPE", 0);
            hashMap13.put("IMAGE", R.drawable.sound_ia);
            audioFilters.put(Integer.valueOf(112), hashMap13);
            HashMap<String, Object> hashMap14 = new HashMap<>();
            hashMap14.put("FILTER_NAME", "laugh");
            hashMap14.put("FILTER_IMAGE", "path");
            hashMap14.put("FILTER_ID", Integer.valueOf(113));
            hashMap14.put("PITCH_VALUE", 0);
            hashMap14.put("ECHO", Boolean.FALSE);
            hashMap14.put("APPLY_PITCH", Boolean.FALSE);
            hashMap14.put("FLAVOUR_AUDIO_PATH", MediaAssetManager.getStorageRoot() + MediaAssetManager.audioClipsDir + "laugh.mp3");
            hashMap14.put("FILTER_TYPE", 0);
            hashMap14.put("IMAGE", R.drawable.sound_ia);
            audioFilters.put(Integer.valueOf(113), hashMap14);
            HashMap<String, Object> hashMap15 = new HashMap<>();
            hashMap15.put("FILTER_NAME", "twang");
            hashMap15.put("FILTER_IMAGE", "path");
            hashMap15.put("FILTER_ID", Integer.valueOf(114));
            hashMap15.put("PITCH_VALUE", 0);
            hashMap15.put("ECHO", Boolean.FALSE);
            hashMap15.put("APPLY_PITCH", Boolean.FALSE);
            hashMap15.put("FLAVOUR_AUDIO_PATH", MediaAssetManager.getStorageRoot() + MediaAssetManager.audioClipsDir + "twang.mp3");
            hashMap15.put("FILTER_TYPE", 0);
            hashMap15.put("IMAGE", R.drawable.sound_ia);
            audioFilters.put(Integer.valueOf(114), hashMap15);
            // Fetched once for entries 115 to 118. Their clips are resolved under the themes
            // location instead of audioClipsPath, and none of them sets RESOURCE_IS_ON_DEMAND.
            String themesPath = ResourceLoader.getThemesPath();
            HashMap<String, Object> hashMap16 = new HashMap<>();
            hashMap16.put("FILTER_NAME", "KISS");
            hashMap16.put("FILTER_IMAGE", "path");
            hashMap16.put("FILTER_ID", Integer.valueOf(115));
            hashMap16.put("PITCH_VALUE", 0);
            hashMap16.put("ECHO", Boolean.FALSE);
            hashMap16.put("APPLY_PITCH", Boolean.FALSE);
            hashMap16.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(themesPath, VZResourceMapping.KISS_AUDIO));
            hashMap16.put("FILTER_TYPE", 0);
            hashMap16.put("IMAGE", R.drawable.sound_ia);
            audioFilters.put(Integer.valueOf(115), hashMap16);
            HashMap<String, Object> hashMap17 = new HashMap<>();
            hashMap17.put("FILTER_NAME", "LOVEYOU");
            hashMap17.put("FILTER_IMAGE", "path");
            hashMap17.put("FILTER_ID", Integer.valueOf(116));
            hashMap17.put("PITCH_VALUE", 0);
            hashMap17.put("ECHO", Boolean.FALSE);
            hashMap17.put("APPLY_PITCH", Boolean.FALSE);
            hashMap17.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(themesPath, VZResourceMapping.LOVEYOU_AUDIO));
            hashMap17.put("FILTER_TYPE", 0);
            hashMap17.put("IMAGE", R.drawable.sound_ia);
            audioFilters.put(Integer.valueOf(116), hashMap17);
            HashMap<String, Object> hashMap18 = new HashMap<>();
            hashMap18.put("FILTER_NAME", "XMAS");
            hashMap18.put("FILTER_IMAGE", "path");
            hashMap18.put("FILTER_ID", Integer.valueOf(117));
            hashMap18.put("PITCH_VALUE", 0);
            hashMap18.put("ECHO", Boolean.FALSE);
            hashMap18.put("APPLY_PITCH", Boolean.FALSE);
            hashMap18.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(themesPath, VZResourceMapping.XMAS_AUDIO));
            hashMap18.put("FILTER_TYPE", 0);
            hashMap18.put("IMAGE", R.drawable.sound_ia);
            audioFilters.put(Integer.valueOf(117), hashMap18);
            HashMap<String, Object> hashMap19 = new HashMap<>();
            hashMap19.put("FILTER_NAME", "Ho Ho Ho");
            hashMap19.put("FILTER_IMAGE", "path");
            hashMap19.put("FILTER_ID", Integer.valueOf(118));
            hashMap19.put("PITCH_VALUE", 0);
            hashMap19.put("ECHO", Boolean.FALSE);
            hashMap19.put("APPLY_PITCH", Boolean.FALSE);
            hashMap19.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(themesPath, VZResourceMapping.HOHOHO_AUDIO));
            hashMap19.put("FILTER_TYPE", 0);
            hashMap19.put("IMAGE", R.drawable.sound_ia);
            audioFilters.put(Integer.valueOf(118), hashMap19);
        }
    }

    /**
     * Returns the cached flavour table keyed by FLAVOUR_ID, building it on the first call. Only
     * entries 0 and 400 carry the EDIT_ and LIVE_ effect arrays, and only entry 0 has
     * FLAVOUR_NAME_STRING, so reading those keys from any other entry gives null. The map returned
     * is the static field itself, so every caller shares it.
     */
    public static HashMap<Integer, Object> getFlavourMap() {
        if (flavours == null) {
            flavours = new HashMap<>();
            // Entry 0 is the only flavour here whose FILTER_SELECTED is TRUE; every other entry
            // starts FALSE.
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("FLAVOUR_NAME", "ORIGINAL");
            hashMap.put("FLAVOUR_NAME_STRING", R.string.theme_name_original);
            hashMap.put("FLAVOUR_IMAGE", "path");
            hashMap.put("FILTER_SELECTED", Boolean.TRUE);
            hashMap.put("FLAVOUR_ID", 0);
            hashMap.put("default_filter_id", 100);
            // FLAVOUR_AUDIO_PATH holds mixed types across flavours: Integer -1 for no track, an
            // Integer R.raw id (401 to 406, 410), or a String path from buildResourcePath
            // (407, 408, 411). A reader must check the type before casting.
            hashMap.put("FLAVOUR_AUDIO_PATH", -1);
            // SEEK_VALUE in this table is 50 for entries 0 and 409, 0 for entry 400, and 100 for
            // all the rest.
            hashMap.put("SEEK_VALUE", 50);
            hashMap.put("FILTER_VIDEO_EFFECT", Integer.valueOf(500));
            // Holds audio effect ids that match FILTER_ID values in initAudioFilters and
            // getInAppFilters. These are the twelve ids 101, 102 and 105 to 114, kept in listed
            // order rather than sorted.
            hashMap.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109});
            // Holds video effect ids that match FILTER_ID values in getInAppFilters. The
            // LIVE_FLAVOUR_VIDEO_FX list two lines below is this list with the interactive ids 57
            // to 61, 63 and 65 removed.
            hashMap.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 61, 65, 63, 58, 16, 57, 62, 39, 17, 13, 59, 60, 11, 6, 51, 64, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 43, 21, 22, 35, 14, 7, 23, 66, 67});
            // Live audio is a four-id subset of the edit audio list: 101, 102, 105 and 106.
            hashMap.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106, 101});
            hashMap.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 62, 39, 17, 13, 11, 6, 51, 64, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 43, 21, 22, 35, 14, 7, 23, 66, 67});
            flavours.put(0, hashMap);
            // CUSTOM (400) has the same edit audio list as entry 0. Its edit video list leaves out
            // 58, 59, 60, 61, 63, 64 and 65, and its SEEK_VALUE is 0.
            HashMap<String, Object> hashMap2 = new HashMap<>();
            hashMap2.put("FLAVOUR_NAME", "CUSTOM");
            hashMap2.put("FLAVOUR_IMAGE", "path");
            hashMap2.put("FLAVOUR_ID", 400);
            hashMap2.put("FLAVOUR_AUDIO_PATH", -1);
            hashMap2.put("FILTER_SELECTED", Boolean.FALSE);
            hashMap2.put("SEEK_VALUE", 0);
            hashMap2.put("FILTER_VIDEO_EFFECT", Integer.valueOf(500));
            hashMap2.put("default_filter_id", 100);
            hashMap2.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109});
            hashMap2.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 11, 6, 51, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 43, 21, 22, 35, 14, 7, 23, 66, 67});
            hashMap2.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106, 101});
            hashMap2.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 62, 39, 17, 13, 11, 6, 51, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 43, 21, 22, 35, 14, 7, 23, 66, 67});
            flavours.put(400, hashMap2);
            HashMap<String, Object> hashMap3 = new HashMap<>();
            hashMap3.put("FLAVOUR_NAME", "CHAPLIN");
            hashMap3.put("FLAVOUR_IMAGE", "path");
            hashMap3.put("FLAVOUR_ID", 401);
            // Two flavours have a default_filter_id other than 100: this one uses 49 and HAUNTED
            // (402) uses 50.
            hashMap3.put("default_filter_id", Integer.valueOf(49));
            // Here FLAVOUR_AUDIO_PATH is an Integer raw resource id. getFlavourList describes the
            // same FLAVOUR_ID 401 with a String path ending in chaplin.mp3. The value type
            // therefore depends on which of the two lookups supplied the entry.
            hashMap3.put("FLAVOUR_AUDIO_PATH", R.raw.charlie_chaplin_filter);
            hashMap3.put("FILTER_SELECTED", Boolean.FALSE);
            hashMap3.put("SEEK_VALUE", 100);
            hashMap3.put("FILTER_VIDEO_EFFECT", Integer.valueOf(501));
            flavours.put(401, hashMap3);
            HashMap<String, Object> hashMap4 = new HashMap<>();
            hashMap4.put("FLAVOUR_NAME", "8MM");
            hashMap4.put("FLAVOUR_IMAGE", "path");
            hashMap4.put("default_filter_id", 100);
            hashMap4.put("FLAVOUR_AUDIO_PATH", R.raw.eight_mm);
            hashMap4.put("FILTER_VIDEO_EFFECT", Integer.valueOf(504));
            hashMap4.put("FLAVOUR_ID", 403);
            hashMap4.put("FILTER_SELECTED", Boolean.FALSE);
            hashMap4.put("SEEK_VALUE", 100);
            flavours.put(403, hashMap4);
            HashMap<String, Object> hashMap5 = new HashMap<>();
            hashMap5.put("FLAVOUR_NAME", "Dreamy");
            hashMap5.put("FLAVOUR_IMAGE", "path");
            hashMap5.put("default_filter_id", 100);
            // Dreamy has no audio track, marked with Integer -1 as in entries 0, 400 and 404.
            hashMap5.put("FLAVOUR_AUDIO_PATH", -1);
            hashMap5.put("FILTER_VIDEO_EFFECT", Integer.valueOf(519));
            hashMap5.put("FLAVOUR_ID", 409);
            hashMap5.put("FILTER_SELECTED", Boolean.FALSE);
            hashMap5.put("SEEK_VALUE", 50);
            flavours.put(409, hashMap5);
            HashMap<String, Object> hashMap6 = new HashMap<>();
            hashMap6.put("FLAVOUR_NAME", "4th July");
            hashMap6.put("FLAVOUR_IMAGE", "path");
            hashMap6.put("default_filter_id", 100);
            hashMap6.put("FLAVOUR_AUDIO_PATH", R.raw.july_4_theme);
            hashMap6.put("FILTER_VIDEO_EFFECT", Integer.valueOf(520));
            hashMap6.put("FLAVOUR_ID", 410);
            hashMap6.put("FILTER_SELECTED", Boolean.FALSE);
            hashMap6.put("SEEK_VALUE", 100);
            flavours.put(410, hashMap6);
            HashMap<String, Object> hashMap7 = new HashMap<>();
            hashMap7.put("FLAVOUR_NAME", "Creep");
            hashMap7.put("FLAVOUR_IMAGE", "path");
            hashMap7.put("default_filter_id", 100);
            // Creep calls getThemesPath itself rather than using the themesPath local declared
            // further down, so its path comes from a separate call.
            hashMap7.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(ResourceLoader.getThemesPath(), VZResourceMapping.CREEP_AUDIO));
            hashMap7.put("FILTER_VIDEO_EFFECT", Integer.valueOf(522));
            hashMap7.put("FLAVOUR_ID", 411);
            hashMap7.put("FILTER_SELECTED", Boolean.FALSE);
            hashMap7.put("SEEK_VALUE", 100);
            flavours.put(411, hashMap7);
            HashMap<String, Object> hashMap8 = new HashMap<>();
            hashMap8.put("FLAVOUR_NAME", "HAUNTED");
            hashMap8.put("FLAVOUR_IMAGE", "path");
            hashMap8.put("default_filter_id", 50);
            hashMap8.put("FLAVOUR_AUDIO_PATH", R.raw.dazzle_haunted_track);
            hashMap8.put("FILTER_VIDEO_EFFECT", Integer.valueOf(502));
            hashMap8.put("FLAVOUR_ID", 402);
            hashMap8.put("FILTER_SELECTED", Boolean.FALSE);
            hashMap8.put("SEEK_VALUE", 100);
            flavours.put(402, hashMap8);
            HashMap<String, Object> hashMap9 = new HashMap<>();
            hashMap9.put("FLAVOUR_NAME", "FUNNY TALKS");
            hashMap9.put("FLAVOUR_IMAGE", "path");
            hashMap9.put("default_filter_id", 100);
            hashMap9.put("FLAVOUR_ID", 404);
            // FUNNY TALKS uses video effect 500 here. getFlavourList gives the same FLAVOUR_ID 404
            // effect 505, default_filter_id 101 and SEEK_VALUE 50.
            hashMap9.put("FILTER_VIDEO_EFFECT", Integer.valueOf(500));
            hashMap9.put("FLAVOUR_AUDIO_PATH", -1);
            hashMap9.put("FILTER_SELECTED", Boolean.FALSE);
            hashMap9.put("SEEK_VALUE", 100);
            flavours.put(404, hashMap9);
            HashMap<String, Object> hashMap10 = new HashMap<>();
            hashMap10.put("FLAVOUR_NAME", "HIP HOP");
            hashMap10.put("FLAVOUR_IMAGE", "path");
            hashMap10.put("default_filter_id", 100);
            hashMap10.put("FLAVOUR_ID", 405);
            hashMap10.put("FLAVOUR_AUDIO_PATH", R.raw.hip_hop);
            // HIP HOP uses video effect 500 here, while getFlavourList gives the same FLAVOUR_ID
            // 405 effect 507.
            hashMap10.put("FILTER_VIDEO_EFFECT", Integer.valueOf(500));
            hashMap10.put("FILTER_SELECTED", Boolean.FALSE);
            hashMap10.put("SEEK_VALUE", 100);
            flavours.put(405, hashMap10);
            HashMap<String, Object> hashMap11 = new HashMap<>();
            hashMap11.put("FLAVOUR_NAME", "SCI-FI");
            hashMap11.put("FLAVOUR_IMAGE", "path");
            hashMap11.put("default_filter_id", 100);
            hashMap11.put("FLAVOUR_ID", 406);
            hashMap11.put("FLAVOUR_AUDIO_PATH", R.raw.scifi);
            hashMap11.put("FILTER_VIDEO_EFFECT", Integer.valueOf(508));
            hashMap11.put("FILTER_SELECTED", Boolean.FALSE);
            hashMap11.put("SEEK_VALUE", 100);
            flavours.put(406, hashMap11);
            // Shared by entries 407 and 408. Both build their audio path with buildResourcePath,
            // and they are the only flavours in this map flagged RESOURCE_IS_ON_DEMAND.
            String themesPath = ResourceLoader.getThemesPath();
            HashMap<String, Object> hashMap12 = new HashMap<>();
            hashMap12.put("FLAVOUR_NAME", "Lovestruck");
            hashMap12.put("FLAVOUR_IMAGE", "path");
            hashMap12.put("FLAVOUR_ID", 407);
            hashMap12.put("FILTER_VIDEO_EFFECT", Integer.valueOf(517));
            hashMap12.put("default_filter_id", 100);
            hashMap12.put("SEEK_VALUE", 100);
            hashMap12.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(themesPath, VZResourceMapping.LOVE_AUDIO));
            hashMap12.put("FILTER_SELECTED", Boolean.FALSE);
            hashMap12.put("RESOURCE_IS_ON_DEMAND", Boolean.TRUE);
            flavours.put(407, hashMap12);
            HashMap<String, Object> hashMap13 = new HashMap<>();
            hashMap13.put("FLAVOUR_NAME", "Christmas");
            hashMap13.put("FLAVOUR_IMAGE", "path");
            hashMap13.put("FLAVOUR_ID", 408);
            hashMap13.put("FILTER_VIDEO_EFFECT", Integer.valueOf(518));
            hashMap13.put("default_filter_id", 100);
            hashMap13.put("SEEK_VALUE", 100);
            hashMap13.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(themesPath, VZResourceMapping.JINGLE_BELL_AUDIO));
            hashMap13.put("FILTER_SELECTED", Boolean.FALSE);
            hashMap13.put("RESOURCE_IS_ON_DEMAND", Boolean.TRUE);
            flavours.put(408, hashMap13);
        }
        // Every call after the first returns this same map instance.
        return flavours;
    }

    /**
     * Builds a new list of twelve themes on each call. Each theme carries a FILTER_VIDEO_EFFECT, a
     * FLAVOUR_NAME, a string resource, a thumbnail and a purchase flag. All twelve share the two
     * arrays below, so a change made through one theme's array shows in every theme of the same
     * returned list. Nothing is cached, so getThemeByVideoEffect and getThemeName rebuild the
     * whole list on every lookup.
     */
    public static ArrayList<HashMap<String, Object>> getThemeList() {
        // Lists the video effect ids allowed for every theme: 30 ids, none of which is an
        // interactive id (57 to 61, 63, 65).
        int[] iArr = {50, 49, 12, 54, 15, 13, 24, 17, 51, 55, 19, 25, 52, 8, 1, 14, 43, 21, 22, 23, 10, 11, 53, 6, 16, 18, 35, 7, 66, 67};
        int[] iArr2 = {105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109};
        // Both arrays are sorted in place before any theme stores them. iArr becomes 1, 6, 7, 8,
        // 10, ... 66, 67 and iArr2 becomes 101, 102, 105, 106, 107 ... 114. Arrays.binarySearch
        // over them relies on this ascending order.
        Arrays.sort(iArr);
        Arrays.sort(iArr2);
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("FILTER_VIDEO_EFFECT", Integer.valueOf(506));
        hashMap.put("FLAVOUR_NAME", "Memories");
        hashMap.put("FLAVOUR_NAME_STRING", R.string.theme_name_memories);
        hashMap.put("normal_image", R.drawable.image_memories);
        hashMap.put("SUPPORTED_AUDIO_FX", iArr2);
        hashMap.put("SUPPORTED_VIDEO_FX", iArr);
        // Every theme stores is_purchasable as a Boolean: autoboxed false and Boolean.TRUE both
        // give Boolean objects, so readers can cast them the same way. Only Blockbuster and Old
        // School are TRUE.
        hashMap.put("is_purchasable", false);
        arrayList.add(hashMap);
        HashMap<String, Object> hashMap2 = new HashMap<>();
        hashMap2.put("FILTER_VIDEO_EFFECT", Integer.valueOf(515));
        hashMap2.put("FLAVOUR_NAME", "Old BW");
        hashMap2.put("FLAVOUR_NAME_STRING", R.string.theme_name_old_bw);
        hashMap2.put("normal_image", R.drawable.image_oldbw);
        hashMap2.put("SUPPORTED_AUDIO_FX", iArr2);
        hashMap2.put("SUPPORTED_VIDEO_FX", iArr);
        hashMap2.put("is_purchasable", false);
        arrayList.add(hashMap2);
        HashMap<String, Object> hashMap3 = new HashMap<>();
        hashMap3.put("FILTER_VIDEO_EFFECT", Integer.valueOf(521));
        hashMap3.put("FLAVOUR_NAME", "Spooky");
        hashMap3.put("FLAVOUR_NAME_STRING", R.string.theme_name_spooky);
        hashMap3.put("normal_image", R.drawable.image_spooky);
        hashMap3.put("SUPPORTED_AUDIO_FX", iArr2);
        hashMap3.put("SUPPORTED_VIDEO_FX", iArr);
        hashMap3.put("is_purchasable", false);
        arrayList.add(hashMap3);
        HashMap<String, Object> hashMap4 = new HashMap<>();
        hashMap4.put("FILTER_VIDEO_EFFECT", Integer.valueOf(516));
        hashMap4.put("FLAVOUR_NAME", "Vintage");
        hashMap4.put("FLAVOUR_NAME_STRING", R.string.theme_name_vintage);
        hashMap4.put("normal_image", R.drawable.image_vintage);
        hashMap4.put("SUPPORTED_AUDIO_FX", iArr2);
        hashMap4.put("SUPPORTED_VIDEO_FX", iArr);
        hashMap4.put("is_purchasable", false);
        arrayList.add(hashMap4);
        HashMap<String, Object> hashMap5 = new HashMap<>();
        hashMap5.put("FILTER_VIDEO_EFFECT", Integer.valueOf(503));
        hashMap5.put("FLAVOUR_NAME", "Nostalgia");
        hashMap5.put("FLAVOUR_NAME_STRING", R.string.theme_name_nostalgia);
        hashMap5.put("normal_image", R.drawable.image_nostalgia);
        hashMap5.put("SUPPORTED_AUDIO_FX", iArr2);
        hashMap5.put("SUPPORTED_VIDEO_FX", iArr);
        hashMap5.put("is_purchasable", false);
        arrayList.add(hashMap5);
        HashMap<String, Object> hashMap6 = new HashMap<>();
        hashMap6.put("FILTER_VIDEO_EFFECT", Integer.valueOf(514));
        hashMap6.put("FLAVOUR_NAME", "Cine");
        hashMap6.put("FLAVOUR_NAME_STRING", R.string.theme_name_cine);
        hashMap6.put("normal_image", R.drawable.image_cine);
        hashMap6.put("SUPPORTED_AUDIO_FX", iArr2);
        hashMap6.put("SUPPORTED_VIDEO_FX", iArr);
        hashMap6.put("is_purchasable", false);
        arrayList.add(hashMap6);
        HashMap<String, Object> hashMap7 = new HashMap<>();
        hashMap7.put("FILTER_VIDEO_EFFECT", Integer.valueOf(509));
        hashMap7.put("FLAVOUR_NAME", "Noir");
        hashMap7.put("FLAVOUR_NAME_STRING", R.string.theme_name_noir);
        hashMap7.put("normal_image", R.drawable.image_noir);
        hashMap7.put("SUPPORTED_AUDIO_FX", iArr2);
        hashMap7.put("SUPPORTED_VIDEO_FX", iArr);
        hashMap7.put("is_purchasable", false);
        arrayList.add(hashMap7);
        HashMap<String, Object> hashMap8 = new HashMap<>();
        hashMap8.put("FILTER_VIDEO_EFFECT", Integer.valueOf(510));
        hashMap8.put("FLAVOUR_NAME", "Blockbuster");
        hashMap8.put("FLAVOUR_NAME_STRING", R.string.theme_name_block_bluster);
        hashMap8.put("normal_image", R.drawable.image_blockbuster);
        hashMap8.put("SUPPORTED_AUDIO_FX", iArr2);
        hashMap8.put("SUPPORTED_VIDEO_FX", iArr);
        hashMap8.put("is_purchasable", Boolean.TRUE);
        arrayList.add(hashMap8);
        HashMap<String, Object> hashMap9 = new HashMap<>();
        hashMap9.put("FILTER_VIDEO_EFFECT", Integer.valueOf(511));
        hashMap9.put("FLAVOUR_NAME", "Epic");
        hashMap9.put("FLAVOUR_NAME_STRING", R.string.theme_name_epic);
        hashMap9.put("normal_image", R.drawable.image_epic);
        hashMap9.put("SUPPORTED_AUDIO_FX", iArr2);
        hashMap9.put("SUPPORTED_VIDEO_FX", iArr);
        hashMap9.put("is_purchasable", false);
        arrayList.add(hashMap9);
        HashMap<String, Object> hashMap10 = new HashMap<>();
        hashMap10.put("FILTER_VIDEO_EFFECT", Integer.valueOf(512));
        hashMap10.put("FLAVOUR_NAME", "Old School");
        hashMap10.put("FLAVOUR_NAME_STRING", R.string.theme_name_old_school);
        hashMap10.put("normal_image", R.drawable.image_oldschool);
        hashMap10.put("SUPPORTED_AUDIO_FX", iArr2);
        hashMap10.put("SUPPORTED_VIDEO_FX", iArr);
        hashMap10.put("is_purchasable", Boolean.TRUE);
        arrayList.add(hashMap10);
        HashMap<String, Object> hashMap11 = new HashMap<>();
        hashMap11.put("FILTER_VIDEO_EFFECT", Integer.valueOf(513));
        hashMap11.put("FLAVOUR_NAME", "70s");
        hashMap11.put("FLAVOUR_NAME_STRING", R.string.theme_name_70s);
        hashMap11.put("normal_image", R.drawable.image_70s);
        hashMap11.put("SUPPORTED_AUDIO_FX", iArr2);
        hashMap11.put("SUPPORTED_VIDEO_FX", iArr);
        hashMap11.put("is_purchasable", false);
        arrayList.add(hashMap11);
        HashMap<String, Object> hashMap12 = new HashMap<>();
        // The last theme uses effect 500 and the same name string as flavour 0. getThemeName(500)
        // never returns its name "No Effect", because the "None" entry of getFlavourList has the
        // same effect and is searched first.
        hashMap12.put("FILTER_VIDEO_EFFECT", Integer.valueOf(500));
        hashMap12.put("FLAVOUR_NAME", "No Effect");
        hashMap12.put("FLAVOUR_NAME_STRING", R.string.theme_name_original);
        hashMap12.put("normal_image", R.drawable.icon_none);
        hashMap12.put("SUPPORTED_AUDIO_FX", iArr2);
        hashMap12.put("SUPPORTED_VIDEO_FX", iArr);
        hashMap12.put("is_purchasable", false);
        arrayList.add(hashMap12);
        return arrayList;
    }

    /**
     * Makes sure the flavour cache exists, then returns one entry from it. getFlavour(402) yields
     * the HAUNTED map. Any id outside 0 and 400 to 411, such as 100, yields null. The result is
     * the cached entry itself, not a copy.
     */
    public static HashMap<String, Object> getFlavour(int i) {
        getFlavourMap();
        return (HashMap<String, Object>) flavours.get(Integer.valueOf(i));
    }

    /**
     * Returns the ARGB string for index i, mapping -1 and any out-of-range index to index 0.
     * getArgbColor(3) is "#b2e80d4c". getArgbColor(9) or getArgbColor(-2) reach the catch, print a
     * stack trace and return "#b2f51a48".
     */
    public static String getArgbColor(int i) {
        // -1 is tested before indexing, so this value gets index 0 without going through the
        // exception path and its stack trace.
        if (i == -1) {
            return argbColors[0];
        }
        // Indexing out of bounds throws ArrayIndexOutOfBoundsException, a subclass of the caught
        // type, so every int outside 0 to 8 other than -1 ends in the catch.
        try {
            return argbColors[i];
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return argbColors[0];
        }
    }

    /**
     * Follows the same rules as getArgbColor, applied to hexColors. getHexColor(8) is "#21f1e4",
     * and -1 or any index outside 0 to 8 gives "#f51a48".
     */
    public static String getHexColor(int i) {
        if (i == -1) {
            return hexColors[0];
        }
        try {
            return hexColors[i];
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return hexColors[0];
        }
    }

    /**
     * Searches a freshly built theme list for the first entry whose FILTER_VIDEO_EFFECT equals i,
     * so 506 finds "Memories". Effects that exist only in getFlavourList, such as 504, return
     * null. Each call allocates the whole theme list again.
     */
    public static HashMap<String, Object> getThemeByVideoEffect(int i) {
        ArrayList<HashMap<String, Object>> themeList = getThemeList();
        for (HashMap<String, Object> next : themeList) {
            // The cast and unboxing rely on each theme storing FILTER_VIDEO_EFFECT as an Integer,
            // which getThemeList does for all twelve.
            if (i == ((Integer) next.get("FILTER_VIDEO_EFFECT")).intValue()) {
                return next;
            }
        }
        return null;
    }

    /**
     * Scans the in-app filter list in order and returns the first entry whose FILTER_ID equals i,
     * or null if none does. The ids in that list are distinct, so the first match is the only one:
     * 115 gives the "Kiss" sound entry and 23 the "Kiss" visual entry. Ids 66 and 67 are found
     * only when the country at first load was IN or US.
     */
    public static HashMap<String, Object> getFilterById(int i) {
        for (HashMap<String, Object> next : getInAppFilters()) {
            if (((Integer) next.get("FILTER_ID")).intValue() == i) {
                return next;
            }
        }
        return null;
    }

    /**
     * Builds a new list of 12 flavours on every call, ending with "None". Compared with
     * getFlavourMap, each entry adds display data (FLAVOUR_NAME_STRING, normal_image,
     * background_color, is_purchasable) and SUPPORTED_ arrays. In each entry built here,
     * LIVE_FLAVOUR_VIDEO_FX equals EDIT_FLAVOUR_VIDEO_FX minus the ids that getInAppFilters marks
     * key_interactive: 57 to 61, 63 and 65.
     */
    public static ArrayList<HashMap<String, Object>> getFlavourList() {
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
        new HashMap<>();
        // Base path for bundled theme audio: the app's internal files directory plus
        // MediaAssetManager.themesDir. File names are appended to it below with no separator
        // added, as in str + "eight_mm.mp3".
        String str = new ContextWrapper(DZDazzleApplication.getAppContext()).getFilesDir().getPath() + MediaAssetManager.themesDir;
        HashMap<String, Object> hashMap2 = new HashMap<>();
        hashMap2.put("FLAVOUR_NAME", "8mm");
        hashMap2.put("FLAVOUR_NAME_STRING", R.string.theme_name_8mm);
        hashMap2.put("default_filter_id", 100);
        // This list stores a String path for 8mm, while getFlavourMap stores an Integer raw
        // resource id under the same key for FLAVOUR_ID 403.
        hashMap2.put("FLAVOUR_AUDIO_PATH", str + "eight_mm.mp3");
        hashMap2.put("FILTER_VIDEO_EFFECT", Integer.valueOf(504));
        hashMap2.put("FLAVOUR_ID", 403);
        hashMap2.put("background_color", Integer.valueOf(R.color.eight_mm));
        hashMap2.put("FILTER_SELECTED", false);
        hashMap2.put("SEEK_VALUE", 100);
        hashMap2.put("normal_image", Integer.valueOf(R.drawable.image_8mm));
        hashMap2.put("overlay_image", Integer.valueOf(R.drawable.musicicon_themes_normal));
        hashMap2.put("is_purchasable", false);
        // The EDIT_ and SUPPORTED_ arrays hold the same ids but are separate array objects.
        // Sorting the SUPPORTED_ array below therefore leaves the EDIT_ array in its listed order.
        hashMap2.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        hashMap2.put("SUPPORTED_AUDIO_FX", new int[]{102, 105, 106});
        hashMap2.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 11, 24, 19, 18, 55, 52, 10, 54, 25, 53, 66, 67});
        hashMap2.put("SUPPORTED_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 11, 24, 19, 18, 55, 52, 10, 54, 25, 53, 66, 67});
        hashMap2.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        hashMap2.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 62, 39, 17, 13, 11, 24, 19, 18, 55, 52, 10, 54, 25, 53, 66, 67});
        // Sorts the stored SUPPORTED_ arrays in place, and since the map holds those same
        // references, readers see the sorted order. Here SUPPORTED_VIDEO_FX starts 10, 11, 12, 13,
        // 15, and SUPPORTED_AUDIO_FX stays 102, 105, 106.
        Arrays.sort((int[]) hashMap2.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) hashMap2.get("SUPPORTED_AUDIO_FX"));
        arrayList.add(hashMap2);
        HashMap<String, Object> hashMap3 = new HashMap<>();
        hashMap3.put("FLAVOUR_NAME", "Dreamy");
        hashMap3.put("FLAVOUR_NAME_STRING", R.string.theme_name_dreamy);
        hashMap3.put("default_filter_id", 100);
        // Integer -1 marks a flavour with no audio track; Funnytalk and None use the same value.
        hashMap3.put("FLAVOUR_AUDIO_PATH", -1);
        hashMap3.put("FILTER_VIDEO_EFFECT", Integer.valueOf(519));
        hashMap3.put("FLAVOUR_ID", 409);
        hashMap3.put("background_color", Integer.valueOf(R.color.eight_mm));
        hashMap3.put("FILTER_SELECTED", false);
        hashMap3.put("SEEK_VALUE", 50);
        hashMap3.put("normal_image", Integer.valueOf(R.drawable.dreamy));
        // Dreamy carries RESOURCE_IS_ON_DEMAND in this list, but getFlavourMap's entry 409 does
        // not.
        hashMap3.put("RESOURCE_IS_ON_DEMAND", Boolean.TRUE);
        hashMap3.put("is_purchasable", false);
        hashMap3.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        hashMap3.put("SUPPORTED_AUDIO_FX", new int[]{102, 105, 106});
        hashMap3.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 11, 24, 19, 18, 55, 52, 10, 54, 25, 53, 66, 67});
        hashMap3.put("SUPPORTED_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 11, 24, 19, 18, 55, 52, 10, 54, 25, 53, 66, 67});
        hashMap3.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        hashMap3.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 62, 39, 17, 13, 11, 24, 19, 18, 55, 52, 10, 54, 25, 53, 66, 67});
        Arrays.sort((int[]) hashMap3.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) hashMap3.get("SUPPORTED_AUDIO_FX"));
        arrayList.add(hashMap3);
        // Themes directory shared by Creep, Lovestruck and Christmas. These three build their
        // audio path with buildResourcePath instead of appending a name to str.
        String themesPath = ResourceLoader.getThemesPath();
        HashMap<String, Object> hashMap4 = new HashMap<>();
        hashMap4.put("FLAVOUR_NAME", "Creep");
        hashMap4.put("FLAVOUR_NAME_STRING", R.string.theme_name_creep);
        hashMap4.put("default_filter_id", 100);
        hashMap4.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(themesPath, VZResourceMapping.CREEP_AUDIO));
        hashMap4.put("FILTER_VIDEO_EFFECT", Integer.valueOf(522));
        hashMap4.put("FLAVOUR_ID", 411);
        hashMap4.put("background_color", Integer.valueOf(R.color.eight_mm));
        hashMap4.put("FILTER_SELECTED", false);
        hashMap4.put("SEEK_VALUE", 100);
        hashMap4.put("normal_image", Integer.valueOf(R.drawable.creep));
        hashMap4.put("overlay_image", Integer.valueOf(R.drawable.musicicon_themes_normal));
        hashMap4.put("RESOURCE_IS_ON_DEMAND", Boolean.TRUE);
        hashMap4.put("is_purchasable", false);
        hashMap4.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        hashMap4.put("SUPPORTED_AUDIO_FX", new int[]{102, 105, 106});
        // Creep and 4th July share this eleven-id video list, which has no interactive ids, so
        // their LIVE_ lists equal their EDIT_ lists.
        hashMap4.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{12, 15, 16, 17, 13, 11, 24, 19, 18, 10, 25});
        hashMap4.put("SUPPORTED_VIDEO_FX", new int[]{12, 15, 16, 17, 13, 11, 24, 19, 18, 10, 25});
        hashMap4.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        hashMap4.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{12, 15, 16, 17, 13, 11, 24, 19, 18, 10, 25});
        Arrays.sort((int[]) hashMap4.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) hashMap4.get("SUPPORTED_AUDIO_FX"));
        arrayList.add(hashMap4);
        HashMap<String, Object> hashMap5 = new HashMap<>();
        hashMap5.put("FLAVOUR_NAME", "4th July");
        hashMap5.put("FLAVOUR_NAME_STRING", R.string.theme_name_4th_july);
        hashMap5.put("default_filter_id", 100);
        // As with 8mm, this String path stands where getFlavourMap stores a raw resource id for
        // FLAVOUR_ID 410.
        hashMap5.put("FLAVOUR_AUDIO_PATH", str + "july_4_theme.mp3");
        hashMap5.put("FILTER_VIDEO_EFFECT", Integer.valueOf(520));
        hashMap5.put("FLAVOUR_ID", 410);
        hashMap5.put("background_color", Integer.valueOf(R.color.eight_mm));
        hashMap5.put("FILTER_SELECTED", false);
        hashMap5.put("SEEK_VALUE", 100);
        hashMap5.put("normal_image", Integer.valueOf(R.drawable.july_4th));
        hashMap5.put("overlay_image", Integer.valueOf(R.drawable.musicicon_themes_normal));
        hashMap5.put("RESOURCE_IS_ON_DEMAND", Boolean.TRUE);
        hashMap5.put("is_purchasable", false);
        hashMap5.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        hashMap5.put("SUPPORTED_AUDIO_FX", new int[]{102, 105, 106});
        hashMap5.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{12, 15, 16, 17, 13, 11, 24, 19, 18, 10, 25});
        hashMap5.put("SUPPORTED_VIDEO_FX", new int[]{12, 15, 16, 17, 13, 11, 24, 19, 18, 10, 25});
        hashMap5.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        hashMap5.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{12, 15, 16, 17, 13, 11, 24, 19, 18, 10, 25});
        Arrays.sort((int[]) hashMap5.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) hashMap5.get("SUPPORTED_AUDIO_FX"));
        arrayList.add(hashMap5);
        HashMap<String, Object> hashMap6 = new HashMap<>();
        hashMap6.put("FLAVOUR_NAME", "Chaplin");
        hashMap6.put("FLAVOUR_NAME_STRING", R.string.theme_name_chaplin);
        hashMap6.put("FLAVOUR_ID", 401);
        // Chaplin keeps default_filter_id 49, the same value as getFlavourMap's entry 401.
        hashMap6.put("default_filter_id", Integer.valueOf(49));
        hashMap6.put("FLAVOUR_AUDIO_PATH", str + "chaplin.mp3");
        hashMap6.put("FILTER_SELECTED", Boolean.FALSE);
        hashMap6.put("SEEK_VALUE", 100);
        hashMap6.put("background_color", Integer.valueOf(R.color.chaplin));
        hashMap6.put("FILTER_VIDEO_EFFECT", Integer.valueOf(501));
        hashMap6.put("normal_image", Integer.valueOf(R.drawable.image_chaplin));
        hashMap6.put("overlay_image", Integer.valueOf(R.drawable.musicicon_themes_normal));
        hashMap6.put("is_purchasable", false);
        // Chaplin's edit and supported audio lists hold only the eight sound ids 107 to 114. Its
        // live list holds 102, 105 and 106, so the two sets do not overlap.
        hashMap6.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{113, 110, 111, 107, 108, 114, 112, 109});
        hashMap6.put("SUPPORTED_AUDIO_FX", new int[]{113, 110, 111, 107, 108, 114, 112, 109});
        hashMap6.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 17, 13, 11, 24, 19, 18, 55, 52, 10, 54, 25, 53, 66, 67});
        hashMap6.put("SUPPORTED_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 17, 13, 11, 24, 19, 18, 55, 52, 10, 54, 25, 53, 66, 67});
        hashMap6.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        hashMap6.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 17, 13, 11, 24, 19, 18, 55, 52, 10, 54, 25, 53, 66, 67});
        Arrays.sort((int[]) hashMap6.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) hashMap6.get("SUPPORTED_AUDIO_FX"));
        arrayList.add(hashMap6);
        HashMap<String, Object> hashMap7 = new HashMap<>();
        hashMap7.put("FLAVOUR_NAME", "Sci-Fi");
        hashMap7.put("FLAVOUR_NAME_STRING", R.string.theme_name_sci_fi);
        hashMap7.put("default_filter_id", 100);
        hashMap7.put("FLAVOUR_ID", 406);
        hashMap7.put("FLAVOUR_AUDIO_PATH", str + "sci_fi.mp3");
        hashMap7.put("FILTER_VIDEO_EFFECT", Integer.valueOf(508));
        hashMap7.put("FILTER_SELECTED", Boolean.FALSE);
        hashMap7.put("background_color", Integer.valueOf(R.color.sci_fi));
        hashMap7.put("SEEK_VALUE", 100);
        hashMap7.put("normal_image", Integer.valueOf(R.drawable.image_scifi));
        hashMap7.put("overlay_image", Integer.valueOf(R.drawable.musicicon_themes_normal));
        hashMap7.put("is_purchasable", false);
        hashMap7.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        hashMap7.put("SUPPORTED_AUDIO_FX", new int[]{102, 105, 106});
        hashMap7.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 11, 24, 19, 18, 25, 10, 14, 7});
        hashMap7.put("SUPPORTED_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 11, 24, 19, 18, 25, 10, 14, 7});
        hashMap7.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        hashMap7.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 62, 39, 17, 13, 11, 24, 19, 18, 25, 10, 14, 7});
        Arrays.sort((int[]) hashMap7.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) hashMap7.get("SUPPORTED_AUDIO_FX"));
        arrayList.add(hashMap7);
        HashMap<String, Object> hashMap8 = new HashMap<>();
        hashMap8.put("FLAVOUR_NAME", "Haunted");
        hashMap8.put("FLAVOUR_NAME_STRING", R.string.theme_name_haunted);
        hashMap8.put("FLAVOUR_AUDIO_PATH", str + "haunted.mp3");
        hashMap8.put("FILTER_VIDEO_EFFECT", Integer.valueOf(502));
        hashMap8.put("FLAVOUR_ID", 402);
        hashMap8.put("FILTER_SELECTED", Boolean.FALSE);
        hashMap8.put("SEEK_VALUE", 100);
        // Haunted is the flavour in this list whose default_filter_id is 50, matching entry 402 of
        // getFlavourMap.
        hashMap8.put("default_filter_id", 50);
        hashMap8.put("background_color", Integer.valueOf(R.color.haunted));
        hashMap8.put("normal_image", Integer.valueOf(R.drawable.image_haunted));
        hashMap8.put("overlay_image", Integer.valueOf(R.drawable.musicicon_themes_normal));
        hashMap8.put("is_purchasable", false);
        hashMap8.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        hashMap8.put("SUPPORTED_AUDIO_FX", new int[]{102, 105, 106});
        hashMap8.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 17, 13, 11, 24, 18, 55, 52, 10, 54, 25, 53, 7, 66, 67});
        hashMap8.put("SUPPORTED_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 17, 13, 11, 24, 18, 55, 52, 10, 54, 25, 53, 7, 66, 67});
        // Haunted lists its live audio as 105, 102, 106, unlike the 102, 105, 106 order of the
        // other entries. LIVE_ arrays are not sorted here, so that order is kept.
        hashMap8.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{105, 102, 106});
        hashMap8.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 17, 13, 11, 24, 18, 55, 52, 10, 54, 25, 53, 7, 66, 67});
        Arrays.sort((int[]) hashMap8.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) hashMap8.get("SUPPORTED_AUDIO_FX"));
        arrayList.add(hashMap8);
        HashMap<String, Object> hashMap9 = new HashMap<>();
        hashMap9.put("FILTER_VIDEO_EFFECT", Integer.valueOf(517));
        hashMap9.put("FLAVOUR_NAME", "Lovestruck");
        hashMap9.put("FLAVOUR_NAME_STRING", R.string.theme_name_love_struck);
        hashMap9.put("FLAVOUR_ID", 407);
        hashMap9.put("default_filter_id", 100);
        hashMap9.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(themesPath, VZResourceMapping.LOVE_AUDIO));
        hashMap9.put("FILTER_SELECTED", Boolean.FALSE);
        hashMap9.put("SEEK_VALUE", 100);
        hashMap9.put("normal_image", Integer.valueOf(R.drawable.image_lovestruck));
        hashMap9.put("overlay_image", Integer.valueOf(R.drawable.musicicon_themes_normal));
        hashMap9.put("RESOURCE_IS_ON_DEMAND", Boolean.TRUE);
        hashMap9.put("is_purchasable", false);
        hashMap9.put("background_color", Integer.valueOf(R.color.lovestruck));
        // Lovestruck is limited to sound ids 115, 116, 108 and 107, which its SUPPORTED_AUDIO_FX
        // holds sorted as 107, 108, 115, 116. Its video lists include 41, 42, 44 and 45, which no
        // other flavour in this list uses.
        hashMap9.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{115, 116, 108, 107});
        hashMap9.put("SUPPORTED_AUDIO_FX", new int[]{115, 116, 108, 107});
        hashMap9.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{45, 44, 42, 41, 50, 49, 15, 57, 62, 39, 11, 6, 19, 55, 52, 10, 54, 25, 53, 14, 23, 66, 67});
        hashMap9.put("SUPPORTED_VIDEO_FX", new int[]{45, 44, 42, 41, 50, 49, 15, 57, 62, 39, 11, 6, 19, 55, 52, 10, 54, 25, 53, 14, 23, 66, 67});
        hashMap9.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        hashMap9.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{45, 44, 42, 41, 50, 49, 15, 62, 39, 11, 6, 19, 55, 52, 10, 54, 25, 53, 14, 23, 66, 67});
        Arrays.sort((int[]) hashMap9.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) hashMap9.get("SUPPORTED_AUDIO_FX"));
        arrayList.add(hashMap9);
        HashMap<String, Object> hashMap10 = new HashMap<>();
        hashMap10.put("FILTER_VIDEO_EFFECT", Integer.valueOf(518));
        hashMap10.put("FLAVOUR_NAME", "Christmas");
        hashMap10.put("FLAVOUR_NAME_STRING", R.string.theme_name_christmas);
        hashMap10.put("FLAVOUR_ID", 408);
        hashMap10.put("default_filter_id", 100);
        hashMap10.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(themesPath, VZResourceMapping.JINGLE_BELL_AUDIO));
        hashMap10.put("FILTER_SELECTED", Boolean.FALSE);
        hashMap10.put("SEEK_VALUE", 100);
        hashMap10.put("normal_image", Integer.valueOf(R.drawable.image_christmas));
        hashMap10.put("overlay_image", Integer.valueOf(R.drawable.musicicon_themes_normal));
        hashMap10.put("RESOURCE_IS_ON_DEMAND", Boolean.TRUE);
        hashMap10.put("is_purchasable", false);
        hashMap10.put("background_color", Integer.valueOf(R.color.christmas));
        // Christmas allows only sound ids 117 and 118. Its video lists include 46, 47 and 48,
        // which appear in no other flavour here.
        hashMap10.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{117, 118});
        hashMap10.put("SUPPORTED_AUDIO_FX", new int[]{117, 118});
        hashMap10.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{47, 46, 48, 50, 49, 15, 16, 57, 62, 39, 17, 11, 24, 55, 52, 54, 53, 66, 67});
        hashMap10.put("SUPPORTED_VIDEO_FX", new int[]{47, 46, 48, 50, 49, 15, 16, 57, 62, 39, 17, 11, 24, 55, 52, 54, 53, 66, 67});
        hashMap10.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        hashMap10.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{47, 46, 48, 50, 49, 15, 16, 62, 39, 17, 11, 24, 55, 52, 54, 53, 66, 67});
        Arrays.sort((int[]) hashMap10.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) hashMap10.get("SUPPORTED_AUDIO_FX"));
        arrayList.add(hashMap10);
        HashMap<String, Object> hashMap11 = new HashMap<>();
        // Funnytalk differs from getFlavourMap's entry 404 in three values: default_filter_id 101
        // instead of 100, effect 505 instead of 500, and SEEK_VALUE 50 instead of 100.
        hashMap11.put("FLAVOUR_NAME", "Funnytalk");
        hashMap11.put("FLAVOUR_NAME_STRING", R.string.theme_name_funny_talk);
        hashMap11.put("default_filter_id", Integer.valueOf(101));
        hashMap11.put("FLAVOUR_ID", 404);
        hashMap11.put("FILTER_VIDEO_EFFECT", Integer.valueOf(505));
        hashMap11.put("FLAVOUR_AUDIO_PATH", -1);
        hashMap11.put("FILTER_SELECTED", Boolean.FALSE);
        hashMap11.put("SEEK_VALUE", 50);
        hashMap11.put("background_color", Integer.valueOf(R.color.funny_talk));
        hashMap11.put("normal_image", Integer.valueOf(R.drawable.image_funnytalk));
        hashMap11.put("overlay_image", Integer.valueOf(R.drawable.musicicon_themes_normal));
        hashMap11.put("is_purchasable", false);
        // Holds the same twelve audio ids as the None entry, in a different order. The live list
        // adds 101 to the usual 102, 105 and 106.
        hashMap11.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{101, 105, 102, 106, 108, 114, 112, 109, 113, 110, 111, 107});
        hashMap11.put("SUPPORTED_AUDIO_FX", new int[]{101, 105, 102, 106, 108, 114, 112, 109, 113, 110, 111, 107});
        hashMap11.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 6, 24, 19, 55, 52, 54, 25, 53, 7, 66, 67});
        hashMap11.put("SUPPORTED_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 6, 24, 19, 55, 52, 54, 25, 53, 7, 66, 67});
        hashMap11.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{101, 102, 105, 106});
        hashMap11.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 62, 39, 17, 13, 6, 24, 19, 55, 52, 54, 25, 53, 7, 66, 67});
        Arrays.sort((int[]) hashMap11.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) hashMap11.get("SUPPORTED_AUDIO_FX"));
        arrayList.add(hashMap11);
        HashMap<String, Object> hashMap12 = new HashMap<>();
        // HipHop is the only flavour in this list with is_purchasable TRUE. Its effect 507 differs
        // from the 500 that getFlavourMap gives FLAVOUR_ID 405.
        hashMap12.put("FLAVOUR_NAME", "HipHop");
        hashMap12.put("FLAVOUR_NAME_STRING", R.string.theme_name_hip_hop);
        hashMap12.put("default_filter_id", 100);
        hashMap12.put("FLAVOUR_ID", 405);
        hashMap12.put("FLAVOUR_AUDIO_PATH", str + "hip_hop.mp3");
        hashMap12.put("background_color", Integer.valueOf(R.color.hip_hop));
        hashMap12.put("FILTER_VIDEO_EFFECT", Integer.valueOf(507));
        hashMap12.put("overlay_image", Integer.valueOf(R.drawable.musicicon_themes_normal));
        hashMap12.put("is_purchasable", Boolean.TRUE);
        hashMap12.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        hashMap12.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 11, 51, 6, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 14, 7, 66, 67});
        hashMap12.put("SUPPORTED_AUDIO_FX", new int[]{102, 105, 106});
        hashMap12.put("SUPPORTED_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 11, 51, 6, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 14, 7, 66, 67});
        hashMap12.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        hashMap12.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 62, 39, 17, 13, 11, 51, 6, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 14, 7, 66, 67});
        hashMap12.put("FILTER_SELECTED", false);
        hashMap12.put("SEEK_VALUE", 100);
        hashMap12.put("normal_image", Integer.valueOf(R.drawable.image_hiphop));
        Arrays.sort((int[]) hashMap12.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) hashMap12.get("SUPPORTED_AUDIO_FX"));
        arrayList.add(hashMap12);
        // None is the last entry and the only one here with FILTER_SELECTED TRUE and FLAVOUR_ID 0.
        // Its effect lists hold the same ids as entry 0 of getFlavourMap. It is also the first
        // match getThemeName finds for effect 500.
        HashMap<String, Object> hashMap13 = new HashMap<>();
        hashMap13.put("FLAVOUR_NAME", "None");
        hashMap13.put("FLAVOUR_NAME_STRING", R.string.theme_name_original);
        hashMap13.put("FLAVOUR_IMAGE", "path");
        hashMap13.put("FILTER_SELECTED", Boolean.TRUE);
        hashMap13.put("background_color", Integer.valueOf(R.color.white));
        hashMap13.put("FLAVOUR_ID", 0);
        hashMap13.put("default_filter_id", 100);
        hashMap13.put("is_purchasable", false);
        hashMap13.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109});
        hashMap13.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 61, 65, 63, 16, 58, 57, 62, 39, 17, 13, 59, 60, 11, 6, 51, 64, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 43, 21, 22, 35, 14, 7, 23, 66, 67});
        hashMap13.put("SUPPORTED_AUDIO_FX", new int[]{105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109});
        hashMap13.put("SUPPORTED_VIDEO_FX", new int[]{50, 49, 12, 15, 61, 65, 63, 16, 58, 57, 62, 39, 17, 13, 59, 60, 11, 6, 51, 64, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 43, 21, 22, 35, 14, 7, 23, 66, 67});
        hashMap13.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106, 101});
        hashMap13.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 62, 39, 17, 13, 11, 6, 51, 64, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 43, 21, 22, 35, 14, 7, 23, 66, 67});
        hashMap13.put("background_color", Integer.valueOf(R.color.no_theme_color));
        hashMap13.put("FLAVOUR_AUDIO_PATH", -1);
        hashMap13.put("SEEK_VALUE", 50);
        hashMap13.put("normal_image", Integer.valueOf(R.drawable.icon_none));
        hashMap13.put("FILTER_VIDEO_EFFECT", Integer.valueOf(500));
        Arrays.sort((int[]) hashMap13.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) hashMap13.get("SUPPORTED_AUDIO_FX"));
        arrayList.add(hashMap13);
        return arrayList;
    }

    /**
     * Returns the genreImages array itself, not a copy, so a caller writing into it changes what
     * every later caller sees. Its index order matches getGenreNames and getGenreNameResIds.
     */
    public static int[] getGenreImages() {
        return genreImages;
    }

    /**
     * Returns the shared genreNames array, not a copy. Index i names the genre whose string
     * resource and image sit at index i of the two companion arrays.
     */
    public static String[] getGenreNames() {
        return genreNames;
    }

    /**
     * Returns the cached in-app filter list, building it on the first call. The first 18 entries
     * repeat the audio table without id 100 and carry PITCH_VALUE, ECHO and APPLY_PITCH. After
     * them come the visual entries. Every entry has FILTER_NAME, FILTER_NAME_STRING, FILTER_ID,
     * FILTER_TYPE, IMAGE and is_purchasable.
     */
    public static ArrayList<HashMap<String, Object>> getInAppFilters() {
        // The list is built only while the field is null. After that, the same ArrayList is
        // returned and callers share it.
        if (inAppFilters == null) {
            // The country is read once from the configuration locale, and it decides whether the
            // IN or US flag entry is added. Because the list is cached, a later locale change does
            // not alter it. Any other country code adds neither flag.
            String country = DZDazzleApplication.getAppContext().getResources().getConfiguration().locale.getCountry();
            inAppFilters = new ArrayList<>();
            HashMap<String, Object> hashMap = new HashMap<>();
            // The names here are capitalized versions of the audio table's names, "Baby" here and
            // "baby" there. getFilterNameById and getFilterName therefore return different text
            // for the same id.
            hashMap.put("FILTER_NAME", "Baby");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_baby);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("PITCH_VALUE", 45);
            hashMap.put("FILTER_ID", 102);
            hashMap.put("FILTER_TYPE", 0);
            hashMap.put("ECHO", Boolean.FALSE);
            hashMap.put("APPLY_PITCH", Boolean.TRUE);
            hashMap.put("IMAGE", R.drawable.ia_baby);
            hashMap.put("is_purchasable", false);
            inAppFilters.add(hashMap);
            HashMap<String, Object> hashMap2 = new HashMap<>();
            hashMap2.put("FILTER_NAME", "Chipmunk");
            hashMap2.put("FILTER_NAME_STRING", R.string.ia_name_chipmunk);
            hashMap2.put("FILTER_IMAGE", "path");
            hashMap2.put("PITCH_VALUE", 100);
            hashMap2.put("FILTER_ID", Integer.valueOf(101));
            hashMap2.put("FILTER_TYPE", 0);
            hashMap2.put("ECHO", Boolean.FALSE);
            hashMap2.put("APPLY_PITCH", Boolean.TRUE);
            hashMap2.put("IMAGE", R.drawable.ia_chipmunk);
            hashMap2.put("is_purchasable", Boolean.TRUE);
            inAppFilters.add(hashMap2);
            HashMap<String, Object> hashMap3 = new HashMap<>();
            hashMap3.put("FILTER_NAME", "Scary");
            hashMap3.put("FILTER_NAME_STRING", R.string.ia_name_scary);
            hashMap3.put("FILTER_IMAGE", "path");
            hashMap3.put("FILTER_ID", Integer.valueOf(105));
            hashMap3.put("PITCH_VALUE", -28);
            hashMap3.put("ECHO", Boolean.TRUE);
            hashMap3.put("APPLY_PITCH", Boolean.TRUE);
            hashMap3.put("FILTER_TYPE", 0);
            hashMap3.put("IMAGE", R.drawable.ia_scary);
            hashMap3.put("is_purchasable", false);
            inAppFilters.add(hashMap3);
            HashMap<String, Object> hashMap4 = new HashMap<>();
            hashMap4.put("FILTER_NAME", "Echo");
            hashMap4.put("FILTER_NAME_STRING", R.string.ia_name_echo);
            hashMap4.put("FILTER_IMAGE", "path");
            hashMap4.put("FILTER_ID", Integer.valueOf(106));
            hashMap4.put("PITCH_VALUE", 0);
            hashMap4.put("ECHO", Boolean.TRUE);
            hashMap4.put("APPLY_PITCH", Boolean.FALSE);
            hashMap4.put("FILTER_TYPE", 0);
            hashMap4.put("IMAGE", R.drawable.ia_echo);
            hashMap4.put("is_purchasable", false);
            inAppFilters.add(hashMap4);
            HashMap<String, Object> hashMap5 = new HashMap<>();
            hashMap5.put("FILTER_NAME", "Fast");
            hashMap5.put("FILTER_NAME_STRING", R.string.ia_name_fast);
            hashMap5.put("FILTER_IMAGE", "path");
            hashMap5.put("FILTER_ID", Integer.valueOf(49));
            hashMap5.put("PITCH_VALUE", -100);
            hashMap5.put("ECHO", Boolean.FALSE);
            hashMap5.put("APPLY_PITCH", Boolean.TRUE);
            hashMap5.put("FILTER_TYPE", 1);
            hashMap5.put("IMAGE", R.drawable.ia_fast);
            hashMap5.put("is_purchasable", false);
            inAppFilters.add(hashMap5);
            HashMap<String, Object> hashMap6 = new HashMap<>();
            hashMap6.put("FILTER_NAME", "Slow");
            hashMap6.put("FILTER_NAME_STRING", R.string.ia_name_slow);
            hashMap6.put("FILTER_IMAGE", "path");
            hashMap6.put("FILTER_ID", Integer.valueOf(50));
            // Slow stores PITCH_VALUE 100 here, while initAudioFilters stores 0 for id 50, so the
            // value depends on which table a caller reads.
            hashMap6.put("PITCH_VALUE", 100);
            hashMap6.put("ECHO", Boolean.FALSE);
            hashMap6.put("APPLY_PITCH", Boolean.TRUE);
            hashMap6.put("FILTER_TYPE", 1);
            hashMap6.put("IMAGE", R.drawable.ia_slow);
            hashMap6.put("is_purchasable", false);
            inAppFilters.add(hashMap6);
            String audioClipsPath = ResourceLoader.getAudioClipsPath();
            HashMap<String, Object> hashMap7 = new HashMap<>();
            hashMap7.put("FILTER_NAME", "Applause");
            hashMap7.put("FILTER_NAME_STRING", R.string.ia_name_applause);
            hashMap7.put("FILTER_IMAGE", "path");
            hashMap7.put("FILTER_ID", Integer.valueOf(107));
            hashMap7.put("PITCH_VALUE", 0);
            hashMap7.put("ECHO", Boolean.FALSE);
            hashMap7.put("APPLY_PITCH", Boolean.FALSE);
            hashMap7.put("FILTER_TYPE", 0);
            hashMap7.put("FLAVOUR_AUDIO_PATH", MediaAssetManager.getStorageRoot() + MediaAssetManager.audioClipsDir + "applause.mp3");
            hashMap7.put("IMAGE", R.drawable.sound_ia);
            hashMap7.put("is_purchasable", false);
            inAppFilters.add(hashMap7);
            HashMap<String, Object> hashMap8 = new HashMap<>();
            hashMap8.put("FILTER_NAME", "Boing");
            hashMap8.put("FILTER_NAME_STRING", R.string.ia_name_boing);
            hashMap8.put("FILTER_IMAGE", "path");
            hashMap8.put("FILTER_ID", Integer.valueOf(108));
            hashMap8.put("PITCH_VALUE", 0);
            hashMap8.put("ECHO", Boolean.FALSE);
            hashMap8.put("APPLY_PITCH", Boolean.FALSE);
            hashMap8.put("FILTER_TYPE", 0);
            hashMap8.put("FLAVOUR_AUDIO_PATH", MediaAssetManager.getStorageRoot() + MediaAssetManager.audioClipsDir + "boing.mp3");
            hashMap8.put("IMAGE", R.drawable.sound_ia);
            hashMap8.put("is_purchasable", false);
            inAppFilters.add(hashMap8);
            HashMap<String, Object> hashMap9 = new HashMap<>();
            hashMap9.put("FILTER_NAME", "Fail");
            hashMap9.put("FILTER_NAME_STRING", R.string.ia_name_fail);
            hashMap9.put("FILTER_IMAGE", "path");
            hashMap9.put("FILTER_ID", Integer.valueOf(109));
            hashMap9.put("PITCH_VALUE", 0);
            hashMap9.put("ECHO", Boolean.FALSE);
            hashMap9.put("APPLY_PITCH", Boolean.FALSE);
            hashMap9.put("FILTER_TYPE", 0);
            hashMap9.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(audioClipsPath, VZResourceMapping.FAIL_AUDIO));
            hashMap9.put("RESOURCE_IS_ON_DEMAND", Boolean.TRUE);
            hashMap9.put("IMAGE", R.drawable.sound_ia);
            hashMap9.put("is_purchasable", false);
            inAppFilters.add(hashMap9);
            HashMap<String, Object> hashMap10 = new HashMap<>();
            hashMap10.put("FILTER_NAME", "Clap");
            hashMap10.put("FILTER_NAME_STRING", R.string.ia_name_clap);
            hashMap10.put("FILTER_IMAGE", "path");
            hashMap10.put("FILTER_ID", Integer.valueOf(110));
            hashMap10.put("PITCH_VALUE", 0);
            hashMap10.put("ECHO", Boolean.FALSE);
            hashMap10.put("APPLY_PITCH", Boolean.FALSE);
            hashMap10.put("FILTER_TYPE", 0);
            hashMap10.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(audioClipsPath, VZResourceMapping.CLAP_AUDIO));
            hashMap10.put("RESOURCE_IS_ON_DEMAND", Boolean.TRUE);
            hashMap10.put("IMAGE", R.drawable.sound_ia);
            hashMap10.put("is_purchasable", false);
            inAppFilters.add(hashMap10);
            HashMap<String, Object> hashMap11 = new HashMap<>();
            hashMap11.put("FILTER_NAME", "Boo");
            hashMap11.put("FILTER_NAME_STRING", R.string.ia_name_boo);
            hashMap11.put("FILTER_IMAGE", "path");
            hashMap11.put("FILTER_ID", Integer.valueOf(111));
            hashMap11.put("PITCH_VALUE", 0);
            hashMap11.put("ECHO", Boolean.FALSE);
            hashMap11.put("APPLY_PITCH", Boolean.FALSE);
            hashMap11.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(audioClipsPath, VZResourceMapping.BOO_AUDIO));
            hashMap11.put("RESOURCE_IS_ON_DEMAND", Boolean.TRUE);
            hashMap11.put("FILTER_TYPE", 0);
            hashMap11.put("IMAGE", R.drawable.sound_ia);
            hashMap11.put("is_purchasable", false);
            inAppFilters.add(hashMap11);
            HashMap<String, Object> hashMap12 = new HashMap<>();
            hashMap12.put("FILTER_NAME", "Giggle");
            hashMap12.put("FILTER_NAME_STRING", R.string.ia_name_giggle);
            hashMap12.put("FILTER_IMAGE", "path");
            hashMap12.put("FILTER_ID", Integer.valueOf(112));
            hashMap12.put("PITCH_VALUE", 0);
            hashMap12.put("ECHO", Boolean.FALSE);
            hashMap12.put("APPLY_PITCH", Boolean.FALSE);
            hashMap12.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(audioClipsPath, VZResourceMapping.GIGGLE_AUDIO));
            hashMap12.put("RESOURCE_IS_ON_DEMAND", Boolean.TRUE);
            hashMap12.put("FILTER_TYPE", 0);
            hashMap12.put("IMAGE", R.drawable.sound_ia);
            hashMap12.put("is_purchasable", false);
            inAppFilters.add(hashMap12);
            HashMap<String, Object> hashMap13 = new HashMap<>();
            hashMap13.put("FILTER_NAME", "Laugh");
            hashMap13.put("FILTER_NAME_STRING", R.string.ia_name_laugh);
            hashMap13.put("FILTER_IMAGE", "path");
            hashMap13.put("FILTER_ID", Integer.valueOf(113));
            hashMap13.put("PITCH_VALUE", 0);
            hashMap13.put("ECHO", Boolean.FALSE);
            hashMap13.put("APPLY_PITCH", Boolean.FALSE);
            hashMap13.put("FLAVOUR_AUDIO_PATH", MediaAssetManager.getStorageRoot() + MediaAssetManager.audioClipsDir + "laugh.mp3");
            hashMap13.put("FILTER_TYPE", 0);
            hashMap13.put("IMAGE", R.drawable.sound_ia);
            hashMap13.put("is_purchasable", false);
            inAppFilters.add(hashMap13);
            HashMap<String, Object> hashMap14 = new HashMap<>();
            hashMap14.put("FILTER_NAME", "Twang");
            hashMap14.put("FILTER_NAME_STRING", R.string.ia_name_twang);
            hashMap14.put("FILTER_IMAGE", "path");
            hashMap14.put("FILTER_ID", Integer.valueOf(114));
            hashMap14.put("PITCH_VALUE", 0);
            hashMap14.put("ECHO", Boolean.FALSE);
            hashMap14.put("APPLY_PITCH", Boolean.FALSE);
            hashMap14.put("FLAVOUR_AUDIO_PATH", MediaAssetManager.getStorageRoot() + MediaAssetManager.audioClipsDir + "twang.mp3");
            hashMap14.put("FILTER_TYPE", 0);
            hashMap14.put("IMAGE", R.drawable.sound_ia);
            hashMap14.put("is_purchasable", false);
            inAppFilters.add(hashMap14);
            String themesPath = ResourceLoader.getThemesPath();
            HashMap<String, Object> hashMap15 = new HashMap<>();
            hashMap15.put("FILTER_NAME", "Kiss");
            hashMap15.put("FILTER_NAME_STRING", R.string.ia_name_kiss);
            hashMap15.put("FILTER_IMAGE", "path");
            hashMap15.put("FILTER_ID", Integer.valueOf(115));
            hashMap15.put("PITCH_VALUE", 0);
            hashMap15.put("ECHO", Boolean.FALSE);
            hashMap15.put("APPLY_PITCH", Boolean.FALSE);
            hashMap15.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(themesPath, VZResourceMapping.KISS_AUDIO));
            hashMap15.put("FILTER_TYPE", 0);
            hashMap15.put("IMAGE", R.drawable.sound_ia);
            hashMap15.put("is_purchasable", false);
            inAppFilters.add(hashMap15);
            HashMap<String, Object> hashMap16 = new HashMap<>();
            hashMap16.put("FILTER_NAME", "LoveYou");
            hashMap16.put("FILTER_NAME_STRING", R.string.ia_name_love_you);
            hashMap16.put("FILTER_IMAGE", "path");
            hashMap16.put("FILTER_ID", Integer.valueOf(116));
            hashMap16.put("PITCH_VALUE", 0);
            hashMap16.put("ECHO", Boolean.FALSE);
            hashMap16.put("APPLY_PITCH", Boolean.FALSE);
            hashMap16.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(themesPath, VZResourceMapping.LOVEYOU_AUDIO));
            hashMap16.put("FILTER_TYPE", 0);
            hashMap16.put("IMAGE", R.drawable.sound_ia);
            hashMap16.put("is_purchasable", false);
            inAppFilters.add(hashMap16);
            HashMap<String, Object> hashMap17 = new HashMap<>();
            hashMap17.put("FILTER_NAME", "Xmas");
            hashMap17.put("FILTER_NAME_STRING", R.string.ia_name_xmas);
            hashMap17.put("FILTER_IMAGE", "path");
            hashMap17.put("FILTER_ID", Integer.valueOf(117));
            hashMap17.put("PITCH_VALUE", 0);
            hashMap17.put("ECHO", Boolean.FALSE);
            hashMap17.put("APPLY_PITCH", Boolean.FALSE);
            hashMap17.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(themesPath, VZResourceMapping.XMAS_AUDIO));
            hashMap17.put("FILTER_TYPE", 0);
            hashMap17.put("IMAGE", R.drawable.sound_ia);
            hashMap17.put("is_purchasable", false);
            inAppFilters.add(hashMap17);
            HashMap<String, Object> hashMap18 = new HashMap<>();
            hashMap18.put("FILTER_NAME", "Ho Ho Ho");
            hashMap18.put("FILTER_NAME_STRING", R.string.ia_name_ho_ho_ho);
            hashMap18.put("FILTER_IMAGE", "path");
            hashMap18.put("FILTER_ID", Integer.valueOf(118));
            hashMap18.put("PITCH_VALUE", 0);
            hashMap18.put("ECHO", Boolean.FALSE);
            hashMap18.put("APPLY_PITCH", Boolean.FALSE);
            hashMap18.put("FLAVOUR_AUDIO_PATH", AppSettings.buildResourcePath(themesPath, VZResourceMapping.HOHOHO_AUDIO));
            hashMap18.put("FILTER_TYPE", 0);
            hashMap18.put("IMAGE", R.drawable.sound_ia);
            hashMap18.put("is_purchasable", false);
            inAppFilters.add(hashMap18);
            // From Jitter onward every entry is a visual filter with FILTER_TYPE 1 and no pitch or
            // echo keys. Reading PITCH_VALUE from one of them returns null.
            HashMap<String, Object> hashMap19 = new HashMap<>();
            hashMap19.put("FILTER_NAME", "Jitter");
            hashMap19.put("FILTER_NAME_STRING", R.string.ia_name_jitter);
            hashMap19.put("FILTER_IMAGE", "path");
            // Visual ids lie between 1 and 67 and avoid 49 and 50, which belong to the speed
            // entries above. Sound ids are 101 and up, so the two groups never collide in lookups
            // by FILTER_ID.
            hashMap19.put("FILTER_ID", Integer.valueOf(10));
            hashMap19.put("FILTER_TYPE", 1);
            hashMap19.put("IMAGE", R.drawable.ia_jitter);
            hashMap19.put("is_purchasable", Boolean.TRUE);
            inAppFilters.add(hashMap19);
            HashMap<String, Object> hashMap20 = new HashMap<>();
            hashMap20.put("FILTER_NAME", "B&W");
            hashMap20.put("FILTER_NAME_STRING", R.string.ia_name_b_and_w);
            hashMap20.put("FILTER_IMAGE", "path");
            hashMap20.put("FILTER_ID", Integer.valueOf(1));
            hashMap20.put("FILTER_TYPE", 1);
            hashMap20.put("IMAGE", R.drawable.ia_bw);
            hashMap20.put("is_purchasable", false);
            inAppFilters.add(hashMap20);
            HashMap<String, Object> hashMap21 = new HashMap<>();
            hashMap21.put("FILTER_NAME", "Color");
            hashMap21.put("FILTER_NAME_STRING", R.string.ia_name_color);
            hashMap21.put("FILTER_IMAGE", "path");
            hashMap21.put("FILTER_ID", Integer.valueOf(6));
            hashMap21.put("FILTER_TYPE", 1);
            hashMap21.put("IMAGE", R.drawable.ia_color);
            // IMAGE_PRESSED is set only on ids 6, 8, 51, 58, 66 and 67; reading it from any other
            // entry returns null.
            hashMap21.put("IMAGE_PRESSED", Integer.valueOf(R.drawable.ia_color_active));
            hashMap21.put("is_purchasable", Boolean.TRUE);
            inAppFilters.add(hashMap21);
            HashMap<String, Object> hashMap22 = new HashMap<>();
            hashMap22.put("FILTER_NAME", "Invert");
            hashMap22.put("FILTER_NAME_STRING", R.string.ia_name_invert);
            hashMap22.put("FILTER_IMAGE", "path");
            hashMap22.put("FILTER_ID", Integer.valueOf(7));
            hashMap22.put("FILTER_TYPE", 1);
            hashMap22.put("IMAGE", R.drawable.ia_invert);
            hashMap22.put("is_purchasable", false);
            inAppFilters.add(hashMap22);
            HashMap<String, Object> hashMap23 = new HashMap<>();
            hashMap23.put("FILTER_NAME", "Lineart");
            hashMap23.put("FILTER_NAME_STRING", R.string.ia_name_lineart);
            hashMap23.put("FILTER_IMAGE", "path");
            hashMap23.put("FILTER_ID", Integer.valueOf(35));
            hashMap23.put("FILTER_TYPE", 1);
            hashMap23.put("IMAGE", R.drawable.ia_lineart);
            hashMap23.put("is_purchasable", Boolean.TRUE);
            inAppFilters.add(hashMap23);
            HashMap<String, Object> hashMap24 = new HashMap<>();
            hashMap24.put("FILTER_NAME", "RGB Split");
            hashMap24.put("FILTER_NAME_STRING", R.string.ia_name_rgb_split);
            hashMap24.put("FILTER_IMAGE", "path");
            hashMap24.put("FILTER_ID", Integer.valueOf(8));
            hashMap24.put("FILTER_TYPE", 1);
            hashMap24.put("IMAGE", R.drawable.ia_rgb_split);
            hashMap24.put("IMAGE_PRESSED", Integer.valueOf(R.drawable.ia_rgb_split_active));
            hashMap24.put("is_purchasable", Boolean.TRUE);
            inAppFilters.add(hashMap24);
            HashMap<String, Object> hashMap25 = new HashMap<>();
            hashMap25.put("FILTER_NAME", "Radiate");
            hashMap25.put("FILTER_NAME_STRING", R.string.ia_name_radiate);
            hashMap25.put("FILTER_IMAGE", "path");
            hashMap25.put("FILTER_ID", Integer.valueOf(51));
            hashMap25.put("FILTER_TYPE", 1);
            hashMap25.put("IMAGE", R.drawable.ia_radiate);
            hashMap25.put("IMAGE_PRESSED", Integer.valueOf(R.drawable.ia_radiate_selected));
            hashMap25.put("is_purchasable", false);
            inAppFilters.add(hashMap25);
            HashMap<String, Object> hashMap26 = new HashMap<>();
            hashMap26.put("FILTER_NAME", "Pulse");
            hashMap26.put("FILTER_NAME_STRING", R.string.ia_name_pulse);
            hashMap26.put("FILTER_IMAGE", "path");
            hashMap26.put("FILTER_ID", Integer.valueOf(11));
            hashMap26.put("FILTER_TYPE", 1);
            hashMap26.put("IMAGE", R.drawable.ia_pulse);
            hashMap26.put("is_purchasable", false);
            inAppFilters.add(hashMap26);
            HashMap<String, Object> hashMap27 = new HashMap<>();
            hashMap27.put("FILTER_NAME", "Beats");
            hashMap27.put("FILTER_NAME_STRING", R.string.ia_name_beats);
            hashMap27.put("FILTER_IMAGE", "path");
            hashMap27.put("FILTER_ID", Integer.valueOf(12));
            hashMap27.put("FILTER_TYPE", 1);
            hashMap27.put("IMAGE", R.drawable.ia_beats);
            hashMap27.put("is_purchasable", false);
            inAppFilters.add(hashMap27);
            HashMap<String, Object> hashMap28 = new HashMap<>();
            hashMap28.put("FILTER_NAME", "Night vision");
            hashMap28.put("FILTER_NAME_STRING", R.string.ia_name_night_vision);
            hashMap28.put("FILTER_IMAGE", "path");
            hashMap28.put("FILTER_ID", Integer.valueOf(64));
            hashMap28.put("FILTER_TYPE", 1);
            hashMap28.put("IMAGE", R.drawable.ia_night_vision);
            hashMap28.put("is_purchasable", false);
            inAppFilters.add(hashMap28);
            HashMap<String, Object> hashMap29 = new HashMap<>();
            hashMap29.put("FILTER_NAME", "Color bomb");
            hashMap29.put("FILTER_NAME_STRING", R.string.ia_name_color_bomb);
            hashMap29.put("FILTER_IMAGE", "path");
            hashMap29.put("FILTER_ID", Integer.valueOf(58));
            hashMap29.put("FILTER_TYPE", 1);
            hashMap29.put("IMAGE", R.drawable.ia_colorbomb);
            hashMap29.put("IMAGE_PRESSED", Integer.valueOf(R.drawable.ia_colorbomb_selected));
            // key_interactive is set only on ids 57, 58, 59, 60, 61, 63 and 65. These are exactly
            // the ids left out of each LIVE_FLAVOUR_VIDEO_FX list in this class.
            hashMap29.put("key_interactive", Boolean.TRUE);
            hashMap29.put("is_purchasable", Boolean.TRUE);
            inAppFilters.add(hashMap29);
            HashMap<String, Object> hashMap30 = new HashMap<>();
            hashMap30.put("FILTER_NAME", "Happymoji");
            hashMap30.put("FILTER_NAME_STRING", R.string.ia_name_happymoji);
            hashMap30.put("FILTER_IMAGE", "path");
            hashMap30.put("FILTER_ID", Integer.valueOf(59));
            hashMap30.put("FILTER_TYPE", 1);
            hashMap30.put("IMAGE", R.drawable.ia_happymoji);
            hashMap30.put("key_interactive", Boolean.TRUE);
            hashMap30.put("is_purchasable", false);
            inAppFilters.add(hashMap30);
            HashMap<String, Object> hashMap31 = new HashMap<>();
            hashMap31.put("FILTER_NAME", "Flutter");
            hashMap31.put("FILTER_NAME_STRING", R.string.ia_name_flutter);
            hashMap31.put("FILTER_IMAGE", "path");
            hashMap31.put("FILTER_ID", Integer.valueOf(60));
            hashMap31.put("FILTER_TYPE", 1);
            hashMap31.put("IMAGE", R.drawable.ia_flutter);
            hashMap31.put("key_interactive", Boolean.TRUE);
            hashMap31.put("is_purchasable", Boolean.TRUE);
            inAppFilters.add(hashMap31);
            HashMap<String, Object> hashMap32 = new HashMap<>();
            hashMap32.put("FILTER_NAME", "Ripple");
            hashMap32.put("FILTER_NAME_STRING", R.string.ia_name_ripple);
            hashMap32.put("FILTER_IMAGE", "path");
            hashMap32.put("FILTER_ID", Integer.valueOf(57));
            hashMap32.put("FILTER_TYPE", 1);
            hashMap32.put("IMAGE", R.drawable.ia_ripple);
            hashMap32.put("is_purchasable", false);
            hashMap32.put("key_interactive", Boolean.TRUE);
            inAppFilters.add(hashMap32);
            HashMap<String, Object> hashMap33 = new HashMap<>();
            hashMap33.put("FILTER_NAME", "Bubble");
            hashMap33.put("FILTER_NAME_STRING", R.string.ia_name_bubble);
            hashMap33.put("FILTER_IMAGE", "path");
            hashMap33.put("FILTER_ID", Integer.valueOf(63));
            hashMap33.put("FILTER_TYPE", 1);
            hashMap33.put("IMAGE", R.drawable.ia_bubble);
            hashMap33.put("key_interactive", Boolean.TRUE);
            hashMap33.put("is_purchasable", Boolean.TRUE);
            inAppFilters.add(hashMap33);
            HashMap<String, Object> hashMap34 = new HashMap<>();
            hashMap34.put("FILTER_NAME", "SpotLight");
            hashMap34.put("FILTER_NAME_STRING", R.string.ia_name_spot_light);
            hashMap34.put("FILTER_IMAGE", "path");
            hashMap34.put("FILTER_ID", Integer.valueOf(65));
            hashMap34.put("FILTER_TYPE", 1);
            hashMap34.put("IMAGE", R.drawable.ia_spotlight);
            hashMap34.put("key_interactive", Boolean.TRUE);
            hashMap34.put("is_purchasable", Boolean.TRUE);
            inAppFilters.add(hashMap34);
            HashMap<String, Object> hashMap35 = new HashMap<>();
            hashMap35.put("FILTER_NAME", "Halloween");
            hashMap35.put("FILTER_NAME_STRING", R.string.ia_name_halloween);
            hashMap35.put("FILTER_IMAGE", "path");
            hashMap35.put("FILTER_ID", Integer.valueOf(61));
            hashMap35.put("FILTER_TYPE", 1);
            hashMap35.put("IMAGE", R.drawable.ia_halloween);
            hashMap35.put("key_interactive", Boolean.TRUE);
            hashMap35.put("is_purchasable", false);
            inAppFilters.add(hashMap35);
            HashMap<String, Object> hashMap36 = new HashMap<>();
            hashMap36.put("FILTER_NAME", "Split");
            hashMap36.put("FILTER_NAME_STRING", R.string.ia_name_split_screen);
            hashMap36.put("FILTER_IMAGE", "path");
            hashMap36.put("FILTER_ID", Integer.valueOf(62));
            hashMap36.put("FILTER_TYPE", 1);
            hashMap36.put("IMAGE", R.drawable.ia_split);
            hashMap36.put("is_purchasable", Boolean.TRUE);
            inAppFilters.add(hashMap36);
            HashMap<String, Object> hashMap37 = new HashMap<>();
            hashMap37.put("FILTER_NAME", "Trails");
            hashMap37.put("FILTER_NAME_STRING", R.string.ia_name_trails);
            hashMap37.put("FILTER_IMAGE", "path");
            hashMap37.put("FILTER_ID", Integer.valueOf(15));
            hashMap37.put("FILTER_TYPE", 1);
            hashMap37.put("IMAGE", R.drawable.ia_trails);
            hashMap37.put("is_purchasable", false);
            inAppFilters.add(hashMap37);
            HashMap<String, Object> hashMap38 = new HashMap<>();
            hashMap38.put("FILTER_NAME", "Flames");
            hashMap38.put("FILTER_NAME_STRING", R.string.ia_name_flames);
            hashMap38.put("FILTER_IMAGE", "path");
            hashMap38.put("FILTER_ID", Integer.valueOf(52));
            hashMap38.put("FILTER_TYPE", 1);
            hashMap38.put("IMAGE", R.drawable.ia_flame);
            // Among the visual entries, only ids 52, 53, 54 and 55 carry RESOURCE_IS_ON_DEMAND.
            hashMap38.put("RESOURCE_IS_ON_DEMAND", Boolean.TRUE);
            hashMap38.put("is_purchasable", false);
            inAppFilters.add(hashMap38);
            // equalsIgnoreCase accepts "IN" or "in". The two checks are separate ifs, but one
            // country code cannot equal both, so at most one flag entry is added, between Flames
            // and Fireball.
            if (country.equalsIgnoreCase("IN")) {
                HashMap<String, Object> hashMap39 = new HashMap<>();
                hashMap39.put("FILTER_NAME", "Flag India");
                hashMap39.put("FILTER_NAME_STRING", R.string.ia_name_patriotism);
                hashMap39.put("FILTER_IMAGE", "path");
                hashMap39.put("FILTER_ID", Integer.valueOf(66));
                hashMap39.put("FILTER_TYPE", 1);
                hashMap39.put("IMAGE", R.drawable.ia_india_flag);
                hashMap39.put("IMAGE_PRESSED", Integer.valueOf(R.drawable.ia_india_flag_selected));
                hashMap39.put("is_purchasable", false);
                inAppFilters.add(hashMap39);
            }
            if (country.equalsIgnoreCase("US")) {
                HashMap<String, Object> hashMap40 = new HashMap<>();
                hashMap40.put("FILTER_NAME", "Flag USA");
                hashMap40.put("FILTER_NAME_STRING", R.string.ia_name_patriotism);
                hashMap40.put("FILTER_IMAGE", "path");
                hashMap40.put("FILTER_ID", Integer.valueOf(67));
                hashMap40.put("FILTER_TYPE", 1);
                hashMap40.put("IMAGE", R.drawable.ia_usa_flag);
                hashMap40.put("IMAGE_PRESSED", Integer.valueOf(R.drawable.ia_usa_flag_selected));
                hashMap40.put("is_purchasable", false);
                inAppFilters.add(hashMap40);
            }
            HashMap<String, Object> hashMap41 = new HashMap<>();
            hashMap41.put("FILTER_NAME", "Fireball");
            hashMap41.put("FILTER_NAME_STRING", R.string.ia_name_fireball);
            hashMap41.put("FILTER_IMAGE", "path");
            hashMap41.put("FILTER_ID", Integer.valueOf(53));
            hashMap41.put("FILTER_TYPE", 1);
            hashMap41.put("IMAGE", R.drawable.ia_blast);
            hashMap41.put("RESOURCE_IS_ON_DEMAND", Boolean.TRUE);
            hashMap41.put("is_purchasable", false);
            inAppFilters.add(hashMap41);
            HashMap<String, Object> hashMap42 = new HashMap<>();
            hashMap42.put("FILTER_NAME", "Confetti");
            hashMap42.put("FILTER_NAME_STRING", R.string.ia_name_confetti);
            hashMap42.put("FILTER_IMAGE", "path");
            hashMap42.put("FILTER_ID", Integer.valueOf(54));
            hashMap42.put("FILTER_TYPE", 1);
            hashMap42.put("IMAGE", R.drawable.ia_confetti);
            hashMap42.put("RESOURCE_IS_ON_DEMAND", Boolean.TRUE);
            hashMap42.put("is_purchasable", false);
            inAppFilters.add(hashMap42);
            HashMap<String, Object> hashMap43 = new HashMap<>();
            hashMap43.put("FILTER_NAME", "Cashing");
            hashMap43.put("FILTER_NAME_STRING", R.string.ia_name_cashing);
            hashMap43.put("FILTER_IMAGE", "path");
            hashMap43.put("FILTER_ID", Integer.valueOf(55));
            hashMap43.put("FILTER_TYPE", 1);
            hashMap43.put("IMAGE", R.drawable.ia_money_rain);
            hashMap43.put("RESOURCE_IS_ON_DEMAND", Boolean.TRUE);
            hashMap43.put("is_purchasable", false);
            inAppFilters.add(hashMap43);
            HashMap<String, Object> hashMap44 = new HashMap<>();
            hashMap44.put("FILTER_NAME", "Glitch");
            hashMap44.put("FILTER_NAME_STRING", R.string.ia_name_glitch);
            hashMap44.put("FILTER_IMAGE", "path");
            hashMap44.put("FILTER_ID", Integer.valueOf(39));
            hashMap44.put("FILTER_TYPE", 1);
            hashMap44.put("IMAGE", R.drawable.ia_glitch);
            hashMap44.put("is_purchasable", false);
            inAppFilters.add(hashMap44);
            HashMap<String, Object> hashMap45 = new HashMap<>();
            hashMap45.put("FILTER_NAME", "Fluidic");
            hashMap45.put("FILTER_NAME_STRING", R.string.ia_name_fluidic);
            hashMap45.put("FILTER_IMAGE", "path");
            hashMap45.put("FILTER_ID", Integer.valueOf(13));
            hashMap45.put("FILTER_TYPE", 1);
            hashMap45.put("IMAGE", R.drawable.ia_fluidic);
            hashMap45.put("is_purchasable", false);
            inAppFilters.add(hashMap45);
            HashMap<String, Object> hashMap46 = new HashMap<>();
            hashMap46.put("FILTER_NAME", "Pixelate");
            hashMap46.put("FILTER_NAME_STRING", R.string.ia_name_pixelate);
            hashMap46.put("FILTER_IMAGE", "path");
            hashMap46.put("FILTER_ID", Integer.valueOf(14));
            hashMap46.put("FILTER_TYPE", 1);
            hashMap46.put("IMAGE", R.drawable.ia_pixelate);
            hashMap46.put("is_purchasable", false);
            inAppFilters.add(hashMap46);
            HashMap<String, Object> hashMap47 = new HashMap<>();
            hashMap47.put("FILTER_NAME", "Mirror");
            hashMap47.put("FILTER_NAME_STRING", R.string.ia_name_mirror);
            hashMap47.put("FILTER_IMAGE", "path");
            hashMap47.put("FILTER_ID", Integer.valueOf(16));
            hashMap47.put("FILTER_TYPE", 1);
            hashMap47.put("IMAGE", R.drawable.ia_mirror);
            hashMap47.put("is_purchasable", false);
            inAppFilters.add(hashMap47);
            HashMap<String, Object> hashMap48 = new HashMap<>();
            hashMap48.put("FILTER_NAME", "Zoom");
            hashMap48.put("FILTER_NAME_STRING", R.string.ia_name_zoom);
            hashMap48.put("FILTER_IMAGE", "path");
            hashMap48.put("FILTER_ID", Integer.valueOf(17));
            hashMap48.put("FILTER_TYPE", 1);
            hashMap48.put("IMAGE", R.drawable.ia_zoom);
            hashMap48.put("is_purchasable", false);
            inAppFilters.add(hashMap48);
            HashMap<String, Object> hashMap49 = new HashMap<>();
            hashMap49.put("FILTER_NAME", "Shake");
            hashMap49.put("FILTER_NAME_STRING", R.string.ia_name_shake);
            hashMap49.put("FILTER_IMAGE", "path");
            hashMap49.put("FILTER_ID", Integer.valueOf(18));
            hashMap49.put("FILTER_TYPE", 1);
            hashMap49.put("IMAGE", R.drawable.ia_shake);
            hashMap49.put("is_purchasable", Boolean.TRUE);
            inAppFilters.add(hashMap49);
            HashMap<String, Object> hashMap50 = new HashMap<>();
            hashMap50.put("FILTER_NAME", "Inset");
            hashMap50.put("FILTER_NAME_STRING", R.string.ia_name_inset);
            hashMap50.put("FILTER_IMAGE", "path");
            hashMap50.put("FILTER_ID", Integer.valueOf(19));
            hashMap50.put("FILTER_TYPE", 1);
            hashMap50.put("IMAGE", R.drawable.ia_inset);
            hashMap50.put("is_purchasable", false);
            inAppFilters.add(hashMap50);
            HashMap<String, Object> hashMap51 = new HashMap<>();
            hashMap51.put("FILTER_NAME", "Lens");
            hashMap51.put("FILTER_NAME_STRING", R.string.ia_name_lens);
            hashMap51.put("FILTER_IMAGE", "path");
            hashMap51.put("FILTER_ID", Integer.valueOf(24));
            hashMap51.put("FILTER_TYPE", 1);
            hashMap51.put("IMAGE", R.drawable.ia_lens);
            hashMap51.put("is_purchasable", false);
            inAppFilters.add(hashMap51);
            HashMap<String, Object> hashMap52 = new HashMap<>();
            hashMap52.put("FILTER_NAME", "Spin");
            hashMap52.put("FILTER_NAME_STRING", R.string.ia_name_spin);
            hashMap52.put("FILTER_IMAGE", "path");
            hashMap52.put("FILTER_ID", Integer.valueOf(25));
            hashMap52.put("FILTER_TYPE", 1);
            hashMap52.put("IMAGE", R.drawable.ia_spin);
            hashMap52.put("is_purchasable", false);
            inAppFilters.add(hashMap52);
            HashMap<String, Object> hashMap53 = new HashMap<>();
            hashMap53.put("FILTER_NAME", "Heart");
            hashMap53.put("FILTER_NAME_STRING", R.string.ia_name_heart);
            hashMap53.put("FILTER_IMAGE", "path");
            hashMap53.put("FILTER_ID", Integer.valueOf(21));
            hashMap53.put("FILTER_TYPE", 1);
            hashMap53.put("IMAGE", R.drawable.ia_heart);
            hashMap53.put("is_purchasable", false);
            inAppFilters.add(hashMap53);
            HashMap<String, Object> hashMap54 = new HashMap<>();
            hashMap54.put("FILTER_NAME", "Smiley");
            hashMap54.put("FILTER_NAME_STRING", R.string.ia_name_smiley);
            hashMap54.put("FILTER_IMAGE", "path");
            hashMap54.put("FILTER_ID", Integer.valueOf(22));
            hashMap54.put("FILTER_TYPE", 1);
            hashMap54.put("IMAGE", R.drawable.ia_smiley);
            hashMap54.put("is_purchasable", false);
            inAppFilters.add(hashMap54);
            HashMap<String, Object> hashMap55 = new HashMap<>();
            hashMap55.put("FILTER_NAME", "Pow");
            hashMap55.put("FILTER_NAME_STRING", R.string.ia_name_pow);
            hashMap55.put("FILTER_IMAGE", "path");
            hashMap55.put("FILTER_ID", Integer.valueOf(43));
            hashMap55.put("FILTER_TYPE", 1);
            hashMap55.put("IMAGE", R.drawable.ia_pow);
            hashMap55.put("is_purchasable", false);
            inAppFilters.add(hashMap55);
            HashMap<String, Object> hashMap56 = new HashMap<>();
            // Two entries are named "Kiss" (ids 115 and 23), and two share
            // R.string.ia_name_love_you (116 and 41). Only the ids tell these entries apart.
            hashMap56.put("FILTER_NAME", "Kiss");
            hashMap56.put("FILTER_NAME_STRING", R.string.ia_name_kiss);
            hashMap56.put("FILTER_IMAGE", "path");
            hashMap56.put("FILTER_ID", Integer.valueOf(23));
            hashMap56.put("FILTER_TYPE", 1);
            hashMap56.put("IMAGE", R.drawable.ia_kiss);
            hashMap56.put("is_purchasable", false);
            inAppFilters.add(hashMap56);
            HashMap<String, Object> hashMap57 = new HashMap<>();
            hashMap57.put("FILTER_NAME", "Love you");
            hashMap57.put("FILTER_NAME_STRING", R.string.ia_name_love_you);
            hashMap57.put("FILTER_IMAGE", "path");
            hashMap57.put("FILTER_ID", Integer.valueOf(41));
            hashMap57.put("FILTER_TYPE", 1);
            hashMap57.put("IMAGE", R.drawable.ia_love_you);
            hashMap57.put("is_purchasable", false);
            inAppFilters.add(hashMap57);
            HashMap<String, Object> hashMap58 = new HashMap<>();
            hashMap58.put("FILTER_NAME", "Xmas Wish");
            hashMap58.put("FILTER_NAME_STRING", R.string.ia_name_xmas_wish);
            hashMap58.put("FILTER_IMAGE", "path");
            hashMap58.put("FILTER_ID", Integer.valueOf(47));
            hashMap58.put("FILTER_TYPE", 1);
            hashMap58.put("IMAGE", R.drawable.ia_christmas_wish);
            hashMap58.put("is_purchasable", false);
            inAppFilters.add(hashMap58);
            HashMap<String, Object> hashMap59 = new HashMap<>();
            hashMap59.put("FILTER_NAME", "Stars");
            hashMap59.put("FILTER_NAME_STRING", R.string.ia_name_stars);
            hashMap59.put("FILTER_IMAGE", "path");
            hashMap59.put("FILTER_ID", Integer.valueOf(46));
            hashMap59.put("FILTER_TYPE", 1);
            hashMap59.put("IMAGE", R.drawable.ia_stars);
            hashMap59.put("is_purchasable", false);
            inAppFilters.add(hashMap59);
            HashMap<String, Object> hashMap60 = new HashMap<>();
            hashMap60.put("FILTER_NAME", "Hearts");
            hashMap60.put("FILTER_NAME_STRING", R.string.ia_name_hearts);
            hashMap60.put("FILTER_IMAGE", "path");
            hashMap60.put("FILTER_ID", Integer.valueOf(45));
            hashMap60.put("FILTER_TYPE", 1);
            hashMap60.put("IMAGE", R.drawable.ia_lovestruck_heart);
            hashMap60.put("is_purchasable", false);
            inAppFilters.add(hashMap60);
            HashMap<String, Object> hashMap61 = new HashMap<>();
            hashMap61.put("FILTER_NAME", "Wish");
            hashMap61.put("FILTER_NAME_STRING", R.string.ia_name_wish);
            hashMap61.put("FILTER_IMAGE", "path");
            hashMap61.put("FILTER_ID", Integer.valueOf(44));
            hashMap61.put("FILTER_TYPE", 1);
            hashMap61.put("IMAGE", R.drawable.ia_lovestruck_wish);
            hashMap61.put("is_purchasable", false);
            inAppFilters.add(hashMap61);
            HashMap<String, Object> hashMap62 = new HashMap<>();
            hashMap62.put("FILTER_NAME", "Gift");
            hashMap62.put("FILTER_NAME_STRING", R.string.ia_name_gift);
            hashMap62.put("FILTER_IMAGE", "path");
            hashMap62.put("FILTER_ID", Integer.valueOf(48));
            hashMap62.put("FILTER_TYPE", 1);
            hashMap62.put("IMAGE", R.drawable.ia_gift);
            hashMap62.put("is_purchasable", false);
            inAppFilters.add(hashMap62);
            HashMap<String, Object> hashMap63 = new HashMap<>();
            hashMap63.put("FILTER_NAME", "Be Mine");
            hashMap63.put("FILTER_NAME_STRING", R.string.ia_name_be_mine);
            hashMap63.put("FILTER_IMAGE", "path");
            hashMap63.put("FILTER_ID", Integer.valueOf(42));
            hashMap63.put("FILTER_TYPE", 1);
            hashMap63.put("IMAGE", R.drawable.ia_bemine);
            hashMap63.put("is_purchasable", false);
            inAppFilters.add(hashMap63);
        }
        return inAppFilters;
    }

    /**
     * Returns the audio table's FILTER_NAME for id i: "baby" for 102, and for 100 the localized
     * none string. For an id missing from initAudioFilters, such as 10, getAudioFilter returns
     * null and the chained get throws NullPointerException.
     */
    public static String getFilterName(int i) {
        return getAudioFilter(i).get("FILTER_NAME").toString();
    }

    /**
     * Builds the flavour list and the theme list afresh and appends the themes after the flavours.
     * It returns the FLAVOUR_NAME of the first entry whose FILTER_VIDEO_EFFECT equals i, or ""
     * when none matches. With flavours first, 500 gives "None" rather than "No Effect", 504 gives
     * "8mm" and 509 gives "Noir".
     */
    public static String getThemeName(int i) {
        ArrayList<HashMap<String, Object>> flavourList = getFlavourList();
        // addAll appends to the new list returned by getFlavourList, so no cached state is
        // touched.
        flavourList.addAll(getThemeList());
        for (HashMap<String, Object> next : flavourList) {
            // Each entry in both lists stores FILTER_VIDEO_EFFECT as an Integer, so this cast and
            // its unboxing never meet null.
            if (i == ((Integer) next.get("FILTER_VIDEO_EFFECT")).intValue()) {
                return next.get("FLAVOUR_NAME").toString();
            }
        }
        return "";
    }

    /**
     * Maps an in-app FILTER_ID to its FILTER_NAME, and SparseArray.get returns the "" default for
     * unknown ids. 58 gives "Color bomb", while 100 gives "" because the in-app list has no entry
     * 100.
     */
    public static String getFilterNameById(int i) {
        initFilterNames();
        return filterNames.get(i, "");
    }

    /**
     * Returns the shared genreNameResIds array, not a copy. Its order matches genreNames and
     * genreImages entry for entry.
     */
    public static int[] getGenreNameResIds() {
        return genreNameResIds;
    }

    /**
     * Creates the SparseArray once but refills it from the in-app list on every call. put replaces
     * the value at an existing key, so repeated calls leave the same contents. Because
     * getInAppFilters is cached, the set of ids, including any IN or US flag entry, is fixed by
     * its first call.
     */
    private static void initFilterNames() {
        if (filterNames == null) {
            filterNames = new SparseArray<>();
        }
        // The loop uses a raw HashMap type, but each element is one of getInAppFilters' maps. Each
        // of those maps sets FILTER_ID and FILTER_NAME, so neither the cast nor toString meets
        // null.
        for (HashMap next : getInAppFilters()) {
            filterNames.put(((Integer) next.get("FILTER_ID")).intValue(), next.get("FILTER_NAME").toString());
        }
    }
}
