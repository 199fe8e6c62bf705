/*
 * Holds the app's effect and theme catalogue in memory: voice and sound-clip effects, instant
 * video effects, themes (called flavours), custom video looks, genre labels and accent colours.
 * Each entry is a HashMap<String, Object>, and callers read its fields back by exact key strings
 * such as FILTER_ID, FILTER_VIDEO_EFFECT and FLAVOUR_AUDIO_PATH. Three tables are built on first
 * use and then kept in static fields: the audio-effect map keyed by id, the flavour map keyed by
 * FLAVOUR_ID, and the instant-effects list. getFlavourInfo and fetchCustomVideoEffectData build a
 * new list on every call instead. The lookup methods scan or index these tables by id and return
 * an entry, a name, or null or "" when nothing matches. Building the tables reads the application
 * context and resource directories, so those must be available before the first lookup.
 */
package com.obnevex.vizmato.utils;

import android.content.ContextWrapper;
import android.util.SparseArray;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato_framework.resources.VZResourceLoader;
import com.obnevex.vizmato_framework.resources.VZResourceMapping;
import com.obnevex.vizmato_framework.utils.VZInitializerInternal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class DZDataProvider {

    /**
     * Appended after a bare clip or theme name to form a file path. For example, "applause"
     * becomes base path + clip suffix + "applause.mp3".
     */
    private static final String MP3 = ".mp3";
    private static final String TAG = "DZDataProvider";
    /**
     * Cache behind getInstantEffectsInfo. It stays null until the first call and is never rebuilt,
     * so the flag entries chosen from the device country at that moment stay fixed for the life of
     * the process.
     */
    private static ArrayList<HashMap<String, Object>> mFilterInfo = null;
    /**
     * Keyed by each effect's numeric id, which always equals the FILTER_ID stored inside that
     * entry. Values are typed Object but are always HashMap<String, Object>, and
     * audioEffectInfoForEffect casts them back to that type.
     */
    private static HashMap<Integer, Object> audioEffectInfoMap = null;
    /**
     * Maps a filter id to its FILTER_NAME. mapVfxEffectWithId creates it once and refills it from
     * getInstantEffectsInfo on every getVfxEffectName call.
     */
    private static SparseArray<String> vfxEffectNameMap = null;
    /**
     * Keyed by FLAVOUR_ID and filled once by createFlavourInfoHashMapIfNeeded. The same id can
     * carry different field values in getFlavourInfo: for example, 404 has FILTER_VIDEO_EFFECT 500
     * here but 505 there, so the two are not interchangeable.
     */
    private static HashMap<Integer, Object> flavourInfoMap = null;
    /**
     * Nine colour strings in eight-hex-digit form. Each entry has the same last six digits as the
     * entry at the same index in sColourWithoutOpacity, so a position picks matching colours from
     * both arrays.
     */
    private static String[] sColours = {"#b2f51a48", "#b2aeeb30", "#b2fc9b18", "#b2e80d4c", "#b248e488", "#b2ff5733", "#b2ffc300", "#b2b924a4", "#b221f1e4",};
    /**
     * Nine six-hex-digit colour strings, index-aligned with sColours. getColorWithoutOpacity falls
     * back to index 0 for any position outside 0..8.
     */
    private static String[] sColourWithoutOpacity = {"#f51a48", "#aeeb30", "#fc9b18", "#e80d4c", "#48e488", "#ff5733", "#ffc300", "#b924a4", "#21f1e4",};
    /**
     * Eighteen genre keys. Index i here lines up with sGenreNames[i] and sGenreImages[i], so
     * adding or reordering a genre means changing all three arrays in the same place.
     */
    private static String[] sGenres = {"Happy", "Energetic", "Romantic", "Action", "Comedy", "Chill", "Dream", "Goosebumps", "Drama", "Sad", "Groovy", "Historical", "Rebellion", "Inspirational", "Reflection", "Lifestyle", "Westwinds", "World",};
    /**
     * String resource ids for the genre labels, in the same order and count (18) as sGenres.
     */
    private static int[] sGenreNames = {R.string.genre_name_happy, R.string.genre_name_energetic, R.string.genre_name_romantic,
            R.string.genre_name_action, R.string.genre_name_comedy, R.string.genre_name_chill, R.string.genre_name_dream,
            R.string.genre_name_goosebumps, R.string.genre_name_drama, R.string.genre_name_sad, R.string.genre_name_groovy,
            R.string.genre_name_historical, R.string.genre_name_rebellion, R.string.genre_name_inspirational,
            R.string.genre_name_reflection, R.string.genre_name_lifestyle, R.string.genre_name_westwinds, R.string.genre_name_world,};
    /**
     * Drawable ids for the genres, in the same order and count (18) as sGenres. The getter returns
     * this array itself, so a caller that writes into it changes it for every later caller.
     */
    private static int[] sGenreImages = {R.drawable.im_happy, R.drawable.im_energetic, R.drawable.im_romantic, R.drawable.im_action,
            R.drawable.im_comedy, R.drawable.im_chill, R.drawable.im_dream, R.drawable.im_goosebumps,
            R.drawable.im_drama, R.drawable.im_sad, R.drawable.im_groovy, R.drawable.im_historical,
            R.drawable.im_rebellion, R.drawable.im_inspirational, R.drawable.im_reflection, R.drawable.im_lifestyle,
            R.drawable.im_westwind, R.drawable.im_world,};

    /**
     * Builds the audio map if needed, then looks fxId up by key. For example, 105 gives the entry
     * with PITCH_VALUE -28 and ECHO true, while an id with no entry, such as 103, gives null. The
     * cast is unchecked but holds, because the builder only stores HashMap<String, Object> values.
     */
    public static HashMap<String, Object> audioEffectInfoForEffect(int fxId) {
        createAudioInfoHashMapIfNeeded();
        // fxId is boxed to Integer. The keys were stored as boxed int literals, so equal numbers
        // match through Integer.equals.
        return (HashMap<String, Object>) audioEffectInfoMap.get(fxId);
    }

    /**
     * Fills audioEffectInfoMap with 19 entries: 100, 101, 102, 105, 106, 49, 50 and 107 through
     * 118. Every entry has FILTER_NAME, FILTER_IMAGE, PITCH_VALUE, FILTER_ID, FILTER_TYPE, ECHO
     * and APPLY_PITCH. Entries 107 to 118 also have FLAVOUR_AUDIO_PATH and IMAGE.
     */
    private static void createAudioInfoHashMapIfNeeded() {
        // The map is built only when the field is still null, so later calls do nothing. Names and
        // paths read from the context or the resource directories here are therefore fixed at
        // their first-call values.
        if (audioEffectInfoMap == null) {
            audioEffectInfoMap = new HashMap<>();
            // Each entry is put under the same number it stores as FILTER_ID. If one of the two is
            // changed without the other, key lookups and FILTER_ID reads go out of step.
            HashMap<String, Object> babyFilter = new HashMap<>();
            babyFilter.put("FILTER_NAME", "baby");
            babyFilter.put("FILTER_IMAGE", "path");
            // PITCH_VALUE varies across entries: 45 here, 100 for 101, -28 for 105, -100 for 49
            // and 0 for most others. APPLY_PITCH is a separate flag, so an entry can hold 0 with
            // APPLY_PITCH true, as 50 does.
            babyFilter.put("PITCH_VALUE", 45);
            babyFilter.put("FILTER_ID", 102);
            babyFilter.put("FILTER_TYPE", 0);
            babyFilter.put("ECHO", false);
            babyFilter.put("APPLY_PITCH", true);
            audioEffectInfoMap.put(102, babyFilter);

            HashMap<String, Object> chipMonkFilter = new HashMap<>();
            chipMonkFilter.put("FILTER_NAME", "Chipmunk");
            chipMonkFilter.put("FILTER_IMAGE", "path");
            chipMonkFilter.put("PITCH_VALUE", 100);
            chipMonkFilter.put("FILTER_ID", 101);
            chipMonkFilter.put("FILTER_TYPE", 0);
            chipMonkFilter.put("ECHO", false);
            chipMonkFilter.put("APPLY_PITCH", true);
            audioEffectInfoMap.put(101, chipMonkFilter);

            HashMap<String, Object> noneFilter = new HashMap<>();
            // The only name here read from a string resource rather than written as a literal. It
            // is localized once, at build time, through the application context, which therefore
            // has to exist before the first audio lookup.
            noneFilter.put("FILTER_NAME", DZDazzleApplication.getAppContext().getString(R.string.filter_none));
            noneFilter.put("FILTER_IMAGE", "path");
            noneFilter.put("PITCH_VALUE", 0);
            noneFilter.put("FILTER_ID", 100);
            noneFilter.put("FILTER_TYPE", 0);
            noneFilter.put("ECHO", false);
            noneFilter.put("APPLY_PITCH", false);
            // Id 100 exists only in this map and not in getInstantEffectsInfo.
            // audioEffectInfoForEffect(100) returns this entry, but getFilterInfoForID(100)
            // returns null.
            audioEffectInfoMap.put(100, noneFilter);


            // The only entry with both ECHO and APPLY_PITCH true. Entry 106 below has ECHO without
            // any pitch change.
            HashMap<String, Object> scaryFilter = new HashMap<>();
            scaryFilter.put("FILTER_NAME", "Scary");
            scaryFilter.put("FILTER_IMAGE", "path");
            scaryFilter.put("FILTER_ID", 105);
            scaryFilter.put("PITCH_VALUE", -28);
            scaryFilter.put("ECHO", true);
            scaryFilter.put("APPLY_PITCH", true);
            scaryFilter.put("FILTER_TYPE", 0);
            audioEffectInfoMap.put(105, scaryFilter);

            HashMap<String, Object> echoFilter = new HashMap<>();
            echoFilter.put("FILTER_NAME", "Echo");
            echoFilter.put("FILTER_IMAGE", "path");
            echoFilter.put("FILTER_ID", 106);
            echoFilter.put("PITCH_VALUE", 0);
            echoFilter.put("ECHO", true);
            echoFilter.put("APPLY_PITCH", false);
            echoFilter.put("FILTER_TYPE", 0);
            audioEffectInfoMap.put(106, echoFilter);

            // Ids 49 and 50 are the only entries in this map with FILTER_TYPE 1; all others use 0.
            // The same two ids also appear at the head of the video-effect id lists in the flavour
            // tables.
            HashMap<String, Object> fastFilter = new HashMap<>();
            fastFilter.put("FILTER_NAME", "fast forward");
            fastFilter.put("FILTER_IMAGE", "path");
            fastFilter.put("FILTER_ID", 49);
            fastFilter.put("PITCH_VALUE", -100);
            fastFilter.put("ECHO", false);
            fastFilter.put("APPLY_PITCH", true);
            fastFilter.put("FILTER_TYPE", 1);
            audioEffectInfoMap.put(49, fastFilter);

            // The PITCH_VALUE here is 0, while the same id 50 in getInstantEffectsInfo has 100.
            // What a caller reads depends on which of the two lookups it uses.
            HashMap<String, Object> slowFilter = new HashMap<>();
            slowFilter.put("FILTER_NAME", "slowmotion");
            slowFilter.put("FILTER_IMAGE", "path");
            slowFilter.put("FILTER_ID", 50);
            slowFilter.put("PITCH_VALUE", 0);
            slowFilter.put("ECHO", false);
            slowFilter.put("APPLY_PITCH", true);
            slowFilter.put("FILTER_TYPE", 1);
            audioEffectInfoMap.put(50, slowFilter);


            // This directory is read once and feeds getResourcePath for the fail, clap, boo and
            // giggle clips. Applause, boing, laugh and twang build their paths from
            // ResourceExtractor by string concatenation instead.
            String audioPath = VZResourceLoader.getAudioClipsDirectory();
            HashMap<String, Object> applauseFilter = new HashMap<>();
            applauseFilter.put("FILTER_NAME", "applause");
            applauseFilter.put("FILTER_IMAGE", "path");
            applauseFilter.put("FILTER_ID", 107);
            applauseFilter.put("PITCH_VALUE", 0);
            applauseFilter.put("ECHO", false);
            applauseFilter.put("APPLY_PITCH", false);
            applauseFilter.put("FILTER_TYPE", 0);
            // The path is plain concatenation of base path, clip suffix, name and ".mp3". No
            // separator is inserted, so any slash has to come from the two ResourceExtractor
            // parts.
            applauseFilter.put("FLAVOUR_AUDIO_PATH", ResourceExtractor.getBasePath() + ResourceExtractor.AUDIO_CLIP_DIR_SUFFIX + "applause" + MP3);
            // All clip entries from 107 to 118 use the same sound_ia drawable. The voice entries
            // (100 to 106) and the speed entries 49 and 50 have no IMAGE key, so get("IMAGE")
            // returns null for them.
            applauseFilter.put("IMAGE", R.drawable.sound_ia);
            audioEffectInfoMap.put(107, applauseFilter);

            HashMap<String, Object> boingFilter = new HashMap<>();
            boingFilter.put("FILTER_NAME", "boing");
            boingFilter.put("FILTER_IMAGE", "path");
            boingFilter.put("FILTER_ID", 108);
            boingFilter.put("PITCH_VALUE", 0);
            boingFilter.put("ECHO", false);
            boingFilter.put("APPLY_PITCH", false);
            boingFilter.put("FILTER_TYPE", 0);
            boingFilter.put("FLAVOUR_AUDIO_PATH", ResourceExtractor.getBasePath() + ResourceExtractor.AUDIO_CLIP_DIR_SUFFIX + "boing" + MP3);
            boingFilter.put("IMAGE", R.drawable.sound_ia);
            audioEffectInfoMap.put(108, boingFilter);

            HashMap<String, Object> failFilter = new HashMap<>();
            failFilter.put("FILTER_NAME", "fail");
            failFilter.put("FILTER_IMAGE", "path");
            failFilter.put("FILTER_ID", 109);
            failFilter.put("PITCH_VALUE", 0);
            failFilter.put("ECHO", false);
            failFilter.put("APPLY_PITCH", false);
            failFilter.put("FILTER_TYPE", 0);
            // The path comes from getResourcePath on the audio-clips directory rather than from
            // concatenation.
            failFilter.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(audioPath, VZResourceMapping.FAIL_AUDIO));
            // In this map, RESOURCE_IS_ON_DEMAND is set only on the four clips whose path comes
            // from the audio-clips directory (109 to 112). For every other entry the key is absent
            // and get returns null, not false.
            failFilter.put("RESOURCE_IS_ON_DEMAND", true);
            failFilter.put("IMAGE", R.drawable.sound_ia);
            audioEffectInfoMap.put(109, failFilter);

            HashMap<String, Object> clapFilter = new HashMap<>();
            clapFilter.put("FILTER_NAME", "clap");
            clapFilter.put("FILTER_IMAGE", "path");
            clapFilter.put("FILTER_ID", 110);
            clapFilter.put("PITCH_VALUE", 0);
            clapFilter.put("ECHO", false);
            clapFilter.put("APPLY_PITCH", false);
            clapFilter.put("FILTER_TYPE", 0);
            clapFilter.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(audioPath, VZResourceMapping.CLAP_AUDIO));
            clapFilter.put("RESOURCE_IS_ON_DEMAND", true);
            clapFilter.put("IMAGE", R.drawable.sound_ia);
            audioEffectInfoMap.put(110, clapFilter);

            HashMap<String, Object> booFilter = new HashMap<>();
            booFilter.put("FILTER_NAME", "boo");
            booFilter.put("FILTER_IMAGE", "path");
            booFilter.put("FILTER_ID", 111);
            booFilter.put("PITCH_VALUE", 0);
            booFilter.put("ECHO", false);
            booFilter.put("APPLY_PITCH", false);
            booFilter.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(audioPath, VZResourceMapping.BOO_AUDIO));
            booFilter.put("RESOURCE_IS_ON_DEMAND", true);
            booFilter.put("FILTER_TYPE", 0);
            booFilter.put("IMAGE", R.drawable.sound_ia);
            audioEffectInfoMap.put(111, booFilter);

            HashMap<String, Object> giggleFilter = new HashMap<>();
            giggleFilter.put("FILTER_NAME", "giggle");
            giggleFilter.put("FILTER_IMAGE", "path");
            giggleFilter.put("FILTER_ID", 112);
            giggleFilter.put("PITCH_VALUE", 0);
            giggleFilter.put("ECHO", false);
            giggleFilter.put("APPLY_PITCH", false);
            giggleFilter.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(audioPath, VZResourceMapping.GIGGLE_AUDIO));
            giggleFilter.put("RESOURCE_IS_ON_DEMAND", true);
            giggleFilter.put("FILTER_TYPE", 0);
            giggleFilter.put("IMAGE", R.drawable.sound_ia);
            audioEffectInfoMap.put(112, giggleFilter);

            HashMap<String, Object> laughFilter = new HashMap<>();
            laughFilter.put("FILTER_NAME", "laugh");
            laughFilter.put("FILTER_IMAGE", "path");
            laughFilter.put("FILTER_ID", 113);
            laughFilter.put("PITCH_VALUE", 0);
            laughFilter.put("ECHO", false);
            laughFilter.put("APPLY_PITCH", false);
            laughFilter.put("FLAVOUR_AUDIO_PATH", ResourceExtractor.getBasePath() + ResourceExtractor.AUDIO_CLIP_DIR_SUFFIX + "laugh" + MP3);
            laughFilter.put("FILTER_TYPE", 0);
            laughFilter.put("IMAGE", R.drawable.sound_ia);
            audioEffectInfoMap.put(113, laughFilter);

            HashMap<String, Object> twangFilter = new HashMap<>();
            twangFilter.put("FILTER_NAME", "twang");
            twangFilter.put("FILTER_IMAGE", "path");
            twangFilter.put("FILTER_ID", 114);
            twangFilter.put("PITCH_VALUE", 0);
            twangFilter.put("ECHO", false);
            twangFilter.put("APPLY_PITCH", false);
            twangFilter.put("FLAVOUR_AUDIO_PATH", ResourceExtractor.getBasePath() + ResourceExtractor.AUDIO_CLIP_DIR_SUFFIX + "twang" + MP3);
            twangFilter.put("FILTER_TYPE", 0);
            twangFilter.put("IMAGE", R.drawable.sound_ia);
            audioEffectInfoMap.put(114, twangFilter);

            // Theme directory used for clips 115 to 118. These build paths the same way as the
            // audio-clips ones but carry no RESOURCE_IS_ON_DEMAND flag.
            String themePath = VZResourceLoader.getThemesDirectory();

            HashMap<String, Object> kissFilter = new HashMap<>();
            kissFilter.put("FILTER_NAME", "KISS");
            kissFilter.put("FILTER_IMAGE", "path");
            kissFilter.put("FILTER_ID", 115);
            kissFilter.put("PITCH_VALUE", 0);
            kissFilter.put("ECHO", false);
            kissFilter.put("APPLY_PITCH", false);
            // The path comes from the themes directory rather than the audio-clips directory,
            // although the entry otherwise has the same shape as the clips above.
            kissFilter.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(themePath, VZResourceMapping.KISS_AUDIO));
            kissFilter.put("FILTER_TYPE", 0);
            kissFilter.put("IMAGE", R.drawable.sound_ia);
            audioEffectInfoMap.put(115, kissFilter);

            HashMap<String, Object> loveYouFilter = new HashMap<>();
            loveYouFilter.put("FILTER_NAME", "LOVEYOU");
            loveYouFilter.put("FILTER_IMAGE", "path");
            loveYouFilter.put("FILTER_ID", 116);
            loveYouFilter.put("PITCH_VALUE", 0);
            loveYouFilter.put("ECHO", false);
            loveYouFilter.put("APPLY_PITCH", false);
            loveYouFilter.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(themePath, VZResourceMapping.LOVEYOU_AUDIO));
            loveYouFilter.put("FILTER_TYPE", 0);
            loveYouFilter.put("IMAGE", R.drawable.sound_ia);
            audioEffectInfoMap.put(116, loveYouFilter);

            HashMap<String, Object> xmasFilter = new HashMap<>();
            xmasFilter.put("FILTER_NAME", "XMAS");
            xmasFilter.put("FILTER_IMAGE", "path");
            xmasFilter.put("FILTER_ID", 117);
            xmasFilter.put("PITCH_VALUE", 0);
            xmasFilter.put("ECHO", false);
            xmasFilter.put("APPLY_PITCH", false);
            xmasFilter.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(themePath, VZResourceMapping.XMAS_AUDIO));
            xmasFilter.put("FILTER_TYPE", 0);
            xmasFilter.put("IMAGE", R.drawable.sound_ia);
            audioEffectInfoMap.put(117, xmasFilter);

            HashMap<String, Object> hoHoFilter = new HashMap<>();
            hoHoFilter.put("FILTER_NAME", "Ho Ho Ho");
            hoHoFilter.put("FILTER_IMAGE", "path");
            hoHoFilter.put("FILTER_ID", 118);
            hoHoFilter.put("PITCH_VALUE", 0);
            hoHoFilter.put("ECHO", false);
            hoHoFilter.put("APPLY_PITCH", false);
            hoHoFilter.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(themePath, VZResourceMapping.HOHOHO_AUDIO));
            hoHoFilter.put("FILTER_TYPE", 0);
            hoHoFilter.put("IMAGE", R.drawable.sound_ia);
            audioEffectInfoMap.put(118, hoHoFilter);
        }
    }

    /**
     * Builds the flavour map on the first call and returns the stored map itself, not a copy. A
     * caller that puts or removes entries changes what flavourInfoForFlavourID returns later. Only
     * ORIGINAL (0) and CUSTOM (400) carry the EDIT_ and LIVE_ effect arrays; all other flavours
     * return null for those keys.
     */
    public static HashMap<Integer, Object> createFlavourInfoHashMapIfNeeded() {
        if (flavourInfoMap == null) {
            flavourInfoMap = new HashMap<>();

            // Flavour 0 is the only entry in this map with FILTER_SELECTED true and with
            // FLAVOUR_NAME_STRING. Each default_filter_id in this map (100, 49 or 50) is a key of
            // audioEffectInfoMap, so it can be passed to audioEffectInfoForEffect.
            HashMap<String, Object> original = new HashMap<>();
            original.put("FLAVOUR_NAME", "ORIGINAL");
            original.put("FLAVOUR_NAME_STRING", R.string.theme_name_original);
            original.put("FLAVOUR_IMAGE", "path");
            original.put("FILTER_SELECTED", true);
            original.put("FLAVOUR_ID", 0);
            original.put("default_filter_id", 100);
            // FLAVOUR_AUDIO_PATH holds different types in this map: the Integer -1, a raw resource
            // id for CHAPLIN, EIGHT_MM, JULY_4, HAUNTED, HIP_HOP and SCIFI, or a String path for
            // CREEP, lovestruck and Christmas. Readers must check the runtime type before casting.
            original.put("FLAVOUR_AUDIO_PATH", -1);
            original.put("SEEK_VALUE", 50);
            // Video look 500 is shared by ORIGINAL, CUSTOM, FUNNY_TALKS and HIP_HOP in this map,
            // so a FILTER_VIDEO_EFFECT value does not identify a single flavour here.
            original.put("FILTER_VIDEO_EFFECT", 500);
            // These arrays keep their listed order, because only getFlavourInfo sorts its arrays.
            // The LIVE video list leaves out 61, 65, 63, 58, 57, 59 and 60, exactly the ids
            // flagged key_interactive in getInstantEffectsInfo. The LIVE audio list keeps only
            // 102, 105, 106 and 101.
            original.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109});
            original.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 61, 65, 63, 58, 16, 57, 62, 39, 17, 13, 59, 60, 11, 6, 51, 64, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 43, 21, 22, 35, 14, 7, 23, 66, 67});
            original.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106, 101});
            original.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 62, 39, 17, 13, 11, 6, 51, 64, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 43, 21, 22, 35, 14, 7, 23, 66, 67});
            flavourInfoMap.put(0, original);


            // CUSTOM starts with SEEK_VALUE 0, while the other entries use 50 or 100. Its EDIT
            // video list also leaves out the interactive ids and 64, which ORIGINAL includes.
            HashMap<String, Object> CUSTOM = new HashMap<>();
            CUSTOM.put("FLAVOUR_NAME", "CUSTOM");
            CUSTOM.put("FLAVOUR_IMAGE", "path");
            CUSTOM.put("FLAVOUR_ID", 400);
            CUSTOM.put("FLAVOUR_AUDIO_PATH", -1);
            CUSTOM.put("FILTER_SELECTED", false);
            CUSTOM.put("SEEK_VALUE", 0);
            CUSTOM.put("FILTER_VIDEO_EFFECT", 500);
            CUSTOM.put("default_filter_id", 100);
            CUSTOM.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109});
            CUSTOM.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 11, 6, 51, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 43, 21, 22, 35, 14, 7, 23, 66, 67});
            CUSTOM.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106, 101});
            CUSTOM.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 62, 39, 17, 13, 11, 6, 51, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 43, 21, 22, 35, 14, 7, 23, 66, 67});
            flavourInfoMap.put(400, CUSTOM);


            // From here on the flavours carry no EDIT_ or LIVE_ arrays. default_filter_id 49
            // points at the fast-forward entry of the audio map, and the audio path is a raw
            // resource id, not a file path.
            HashMap<String, Object> CHAPLIN = new HashMap<>();
            CHAPLIN.put("FLAVOUR_NAME", "CHAPLIN");
            CHAPLIN.put("FLAVOUR_IMAGE", "path");
            CHAPLIN.put("FLAVOUR_ID", 401);
            CHAPLIN.put("default_filter_id", 49);
            CHAPLIN.put("FLAVOUR_AUDIO_PATH", R.raw.charlie_chaplin_filter);
            CHAPLIN.put("FILTER_SELECTED", false);
            CHAPLIN.put("SEEK_VALUE", 100);
            CHAPLIN.put("FILTER_VIDEO_EFFECT", 501);
            flavourInfoMap.put(401, CHAPLIN);


            // The map key 403 must stay equal to FLAVOUR_ID, which is put a few lines earlier than
            // the other fields are.
            HashMap<String, Object> EIGHT_MM = new HashMap<>();
            EIGHT_MM.put("FLAVOUR_NAME", "8MM");
            EIGHT_MM.put("FLAVOUR_IMAGE", "path");
            EIGHT_MM.put("default_filter_id", 100);
            EIGHT_MM.put("FLAVOUR_AUDIO_PATH", R.raw.eight_mm);
            EIGHT_MM.put("FILTER_VIDEO_EFFECT", 504);
            EIGHT_MM.put("FLAVOUR_ID", 403);
            EIGHT_MM.put("FILTER_SELECTED", false);
            EIGHT_MM.put("SEEK_VALUE", 100);
            flavourInfoMap.put(403, EIGHT_MM);

            // DREAMY has no audio track (-1) and uses SEEK_VALUE 50, the same as ORIGINAL, while
            // the other themed flavours use 100.
            HashMap<String, Object> DREAMY = new HashMap<>();
            DREAMY.put("FLAVOUR_NAME", "Dreamy");
            DREAMY.put("FLAVOUR_IMAGE", "path");
            DREAMY.put("default_filter_id", 100);
            DREAMY.put("FLAVOUR_AUDIO_PATH", -1);
            DREAMY.put("FILTER_VIDEO_EFFECT", 519);
            DREAMY.put("FLAVOUR_ID", 409);
            DREAMY.put("FILTER_SELECTED", false);
            DREAMY.put("SEEK_VALUE", 50);
            flavourInfoMap.put(409, DREAMY);

            HashMap<String, Object> JULY_4 = new HashMap<>();
            JULY_4.put("FLAVOUR_NAME", "4th July");
            JULY_4.put("FLAVOUR_IMAGE", "path");
            JULY_4.put("default_filter_id", 100);
            JULY_4.put("FLAVOUR_AUDIO_PATH", R.raw.july_4_theme);
            JULY_4.put("FILTER_VIDEO_EFFECT", 520);
            JULY_4.put("FLAVOUR_ID", 410);
            JULY_4.put("FILTER_SELECTED", false);
            JULY_4.put("SEEK_VALUE", 100);
            flavourInfoMap.put(410, JULY_4);


            // The themes directory is read again inline here, rather than through the themePath
            // local used further down, so this string path is resolved at build time like the
            // others.
            HashMap<String, Object> CREEP = new HashMap<>();
            CREEP.put("FLAVOUR_NAME", "Creep");
            CREEP.put("FLAVOUR_IMAGE", "path");
            CREEP.put("default_filter_id", 100);
            CREEP.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(VZResourceLoader.getThemesDirectory(), VZResourceMapping.CREEP_AUDIO));
            CREEP.put("FILTER_VIDEO_EFFECT", 522);
            CREEP.put("FLAVOUR_ID", 411);
            CREEP.put("FILTER_SELECTED", false);
            CREEP.put("SEEK_VALUE", 100);
            flavourInfoMap.put(411, CREEP);


            // default_filter_id 50 selects the slowmotion audio entry, the only flavour in this
            // map that starts with it.
            HashMap<String, Object> HAUNTED = new HashMap<>();
            HAUNTED.put("FLAVOUR_NAME", "HAUNTED");
            HAUNTED.put("FLAVOUR_IMAGE", "path");
            HAUNTED.put("default_filter_id", 50);
            HAUNTED.put("FLAVOUR_AUDIO_PATH", R.raw.dazzle_haunted_track);
            HAUNTED.put("FILTER_VIDEO_EFFECT", 502);
            HAUNTED.put("FLAVOUR_ID", 402);
            HAUNTED.put("FILTER_SELECTED", false);
            HAUNTED.put("SEEK_VALUE", 100);
            flavourInfoMap.put(402, HAUNTED);

            // Here 404 has FILTER_VIDEO_EFFECT 500 and default_filter_id 100. getFlavourInfo gives
            // the same flavour 505 and 101, so code must not mix fields from the two sources for
            // one id.
            HashMap<String, Object> FUNNY_TALKS = new HashMap<>();
            FUNNY_TALKS.put("FLAVOUR_NAME", "FUNNY TALKS");
            FUNNY_TALKS.put("FLAVOUR_IMAGE", "path");
            FUNNY_TALKS.put("default_filter_id", 100);
            FUNNY_TALKS.put("FLAVOUR_ID", 404);
            FUNNY_TALKS.put("FILTER_VIDEO_EFFECT", 500);
            FUNNY_TALKS.put("FLAVOUR_AUDIO_PATH", -1);
            FUNNY_TALKS.put("FILTER_SELECTED", false);
            FUNNY_TALKS.put("SEEK_VALUE", 100);
            flavourInfoMap.put(404, FUNNY_TALKS);


            // Here 405 has FILTER_VIDEO_EFFECT 500. In getFlavourInfo the same flavour has 507,
            // which is the value getThemeName matches on.
            HashMap<String, Object> HIP_HOP = new HashMap<>();
            HIP_HOP.put("FLAVOUR_NAME", "HIP HOP");
            HIP_HOP.put("FLAVOUR_IMAGE", "path");
            HIP_HOP.put("default_filter_id", 100);
            HIP_HOP.put("FLAVOUR_ID", 405);
            HIP_HOP.put("FLAVOUR_AUDIO_PATH", R.raw.hip_hop);
            HIP_HOP.put("FILTER_VIDEO_EFFECT", 500);
            HIP_HOP.put("FILTER_SELECTED", false);
            HIP_HOP.put("SEEK_VALUE", 100);
            flavourInfoMap.put(405, HIP_HOP);


            HashMap<String, Object> SCIFI = new HashMap<>();
            SCIFI.put("FLAVOUR_NAME", "SCI-FI");
            SCIFI.put("FLAVOUR_IMAGE", "path");
            SCIFI.put("default_filter_id", 100);
            SCIFI.put("FLAVOUR_ID", 406);
            SCIFI.put("FLAVOUR_AUDIO_PATH", R.raw.scifi);
            SCIFI.put("FILTER_VIDEO_EFFECT", 508);
            SCIFI.put("FILTER_SELECTED", false);
            SCIFI.put("SEEK_VALUE", 100);
            flavourInfoMap.put(406, SCIFI);


            // The themes directory is read once more for the two flavours that follow, which both
            // resolve their tracks through getResourcePath.
            String themePath = VZResourceLoader.getThemesDirectory();
            HashMap<String, Object> lovestruck = new HashMap<>();
            lovestruck.put("FLAVOUR_NAME", "Lovestruck");
            lovestruck.put("FLAVOUR_IMAGE", "path");
            lovestruck.put("FLAVOUR_ID", 407);
            lovestruck.put("FILTER_VIDEO_EFFECT", 517);
            lovestruck.put("default_filter_id", 100);
            lovestruck.put("SEEK_VALUE", 100);
            lovestruck.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(themePath, VZResourceMapping.LOVE_AUDIO));
            lovestruck.put("FILTER_SELECTED", false);
            // Only lovestruck and Christmas carry RESOURCE_IS_ON_DEMAND in this map. For other
            // flavours the key is absent rather than false.
            lovestruck.put("RESOURCE_IS_ON_DEMAND", true);
            flavourInfoMap.put(407, lovestruck);

            HashMap<String, Object> Christmas = new HashMap<>();
            Christmas.put("FLAVOUR_NAME", "Christmas");
            Christmas.put("FLAVOUR_IMAGE", "path");
            Christmas.put("FLAVOUR_ID", 408);
            Christmas.put("FILTER_VIDEO_EFFECT", 518);
            Christmas.put("default_filter_id", 100);
            Christmas.put("SEEK_VALUE", 100);
            Christmas.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(themePath, VZResourceMapping.JINGLE_BELL_AUDIO));
            Christmas.put("FILTER_SELECTED", false);
            Christmas.put("RESOURCE_IS_ON_DEMAND", true);
            flavourInfoMap.put(408, Christmas);
        }
        return flavourInfoMap;
    }

    /**
     * Returns twelve custom video looks, built fresh on each call, so changes a caller makes to
     * the list stay within that list. These entries have no FLAVOUR_ID or audio path. They carry
     * SUPPORTED_ arrays instead of EDIT_ or LIVE_ ones, and is_purchasable is true only for
     * Blockbuster and Old School.
     */
    public static ArrayList<HashMap<String, Object>> fetchCustomVideoEffectData() {

        // One video array and one audio array are created per call and shared by all twelve
        // entries. Writing into one entry's SUPPORTED_VIDEO_FX changes it for the other eleven in
        // the same returned list.
        int[] editVFX = new int[]{50, 49, 12, 54, 15, 13, 24, 17, 51, 55, 19, 25, 52, 8, 1, 14, 43, 21, 22, 23, 10, 11, 53, 6, 16, 18, 35, 7, 66, 67};
        int[] editAFX = new int[]{105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109};
        // Both arrays are sorted in place before any entry stores them. editVFX becomes 1, 6, 7,
        // 8, 10 … 66, 67 (30 ids), and editAFX becomes 101, 102, 105, 106, 107 … 114.
        Arrays.sort(editVFX);
        Arrays.sort(editAFX);
        ArrayList<HashMap<String, Object>> vfxThemes = new ArrayList<>();
        // Entries are appended in display-list order. getCustomVideoInfoForId and getThemeName
        // scan them in this order and stop at the first match.
        HashMap<String, Object> memory = new HashMap<>();
        memory.put("FILTER_VIDEO_EFFECT", 506);
        memory.put("FLAVOUR_NAME", "Memories");
        memory.put("FLAVOUR_NAME_STRING", R.string.theme_name_memories);
        memory.put("normal_image", (R.drawable.image_memories));
        memory.put("SUPPORTED_AUDIO_FX", editAFX);
        memory.put("SUPPORTED_VIDEO_FX", editVFX);
        memory.put("is_purchasable", false);
        vfxThemes.add(memory);

        HashMap<String, Object> oldBw = new HashMap<>();
        oldBw.put("FILTER_VIDEO_EFFECT", 515);
        oldBw.put("FLAVOUR_NAME", "Old BW");
        oldBw.put("FLAVOUR_NAME_STRING", R.string.theme_name_old_bw);
        oldBw.put("normal_image", (R.drawable.image_oldbw));
        oldBw.put("SUPPORTED_AUDIO_FX", editAFX);
        oldBw.put("SUPPORTED_VIDEO_FX", editVFX);
        oldBw.put("is_purchasable", false);
        vfxThemes.add(oldBw);

        HashMap<String, Object> spookyData = new HashMap<>();
        spookyData.put("FILTER_VIDEO_EFFECT", 521);
        spookyData.put("FLAVOUR_NAME", "Spooky");
        spookyData.put("FLAVOUR_NAME_STRING", R.string.theme_name_spooky);
        spookyData.put("normal_image", (R.drawable.image_spooky));
        spookyData.put("SUPPORTED_AUDIO_FX", editAFX);
        spookyData.put("SUPPORTED_VIDEO_FX", editVFX);
        spookyData.put("is_purchasable", false);
        vfxThemes.add(spookyData);

        HashMap<String, Object> vintage = new HashMap<>();
        vintage.put("FILTER_VIDEO_EFFECT", 516);
        vintage.put("FLAVOUR_NAME", "Vintage");
        vintage.put("FLAVOUR_NAME_STRING", R.string.theme_name_vintage);
        vintage.put("normal_image", (R.drawable.image_vintage));
        vintage.put("SUPPORTED_AUDIO_FX", editAFX);
        vintage.put("SUPPORTED_VIDEO_FX", editVFX);
        vintage.put("is_purchasable", false);
        vfxThemes.add(vintage);

        HashMap<String, Object> nostalgia = new HashMap<>();
        nostalgia.put("FILTER_VIDEO_EFFECT", 503);
        nostalgia.put("FLAVOUR_NAME", "Nostalgia");
        nostalgia.put("FLAVOUR_NAME_STRING", R.string.theme_name_nostalgia);
        nostalgia.put("normal_image", (R.drawable.image_nostalgia));
        nostalgia.put("SUPPORTED_AUDIO_FX", editAFX);
        nostalgia.put("SUPPORTED_VIDEO_FX", editVFX);
        nostalgia.put("is_purchasable", false);
        vfxThemes.add(nostalgia);

        HashMap<String, Object> cine = new HashMap<>();
        cine.put("FILTER_VIDEO_EFFECT", 514);
        cine.put("FLAVOUR_NAME", "Cine");
        cine.put("FLAVOUR_NAME_STRING", R.string.theme_name_cine);
        cine.put("normal_image", (R.drawable.image_cine));
        cine.put("SUPPORTED_AUDIO_FX", editAFX);
        cine.put("SUPPORTED_VIDEO_FX", editVFX);
        cine.put("is_purchasable", false);
        vfxThemes.add(cine);

        HashMap<String, Object> noir = new HashMap<>();
        noir.put("FILTER_VIDEO_EFFECT", 509);
        noir.put("FLAVOUR_NAME", "Noir");
        noir.put("FLAVOUR_NAME_STRING", R.string.theme_name_noir);
        noir.put("normal_image", (R.drawable.image_noir));
        noir.put("SUPPORTED_AUDIO_FX", editAFX);
        noir.put("SUPPORTED_VIDEO_FX", editVFX);
        noir.put("is_purchasable", false);
        vfxThemes.add(noir);

        HashMap<String, Object> blockBluster = new HashMap<>();
        blockBluster.put("FILTER_VIDEO_EFFECT", 510);
        blockBluster.put("FLAVOUR_NAME", "Blockbuster");
        blockBluster.put("FLAVOUR_NAME_STRING", R.string.theme_name_block_bluster);
        blockBluster.put("normal_image", (R.drawable.image_blockbuster));
        blockBluster.put("SUPPORTED_AUDIO_FX", editAFX);
        blockBluster.put("SUPPORTED_VIDEO_FX", editVFX);
        // Blockbuster and, further down, Old School are the only looks here with is_purchasable
        // true.
        blockBluster.put("is_purchasable", true);
        vfxThemes.add(blockBluster);

        HashMap<String, Object> epic = new HashMap<>();
        epic.put("FILTER_VIDEO_EFFECT", 511);
        epic.put("FLAVOUR_NAME", "Epic");
        epic.put("FLAVOUR_NAME_STRING", R.string.theme_name_epic);
        epic.put("normal_image", (R.drawable.image_epic));
        epic.put("SUPPORTED_AUDIO_FX", editAFX);
        epic.put("SUPPORTED_VIDEO_FX", editVFX);
        epic.put("is_purchasable", false);
        vfxThemes.add(epic);

        HashMap<String, Object> oldSchool = new HashMap<>();
        oldSchool.put("FILTER_VIDEO_EFFECT", 512);
        oldSchool.put("FLAVOUR_NAME", "Old School");
        oldSchool.put("FLAVOUR_NAME_STRING", R.string.theme_name_old_school);
        oldSchool.put("normal_image", (R.drawable.image_oldschool));
        oldSchool.put("SUPPORTED_AUDIO_FX", editAFX);
        oldSchool.put("SUPPORTED_VIDEO_FX", editVFX);
        oldSchool.put("is_purchasable", true);
        vfxThemes.add(oldSchool);

        HashMap<String, Object> ss = new HashMap<>();
        ss.put("FILTER_VIDEO_EFFECT", 513);
        ss.put("FLAVOUR_NAME", "70s");
        ss.put("FLAVOUR_NAME_STRING", R.string.theme_name_70s);
        ss.put("normal_image", (R.drawable.image_70s));
        ss.put("SUPPORTED_AUDIO_FX", editAFX);
        ss.put("SUPPORTED_VIDEO_FX", editVFX);
        ss.put("is_purchasable", false);
        vfxThemes.add(ss);


        // The "No Effect" look reuses video id 500 and the theme_name_original string. In
        // getThemeName the flavour list is searched first, so id 500 resolves to "None" from
        // getFlavourInfo, never to this entry.
        HashMap<String, Object> noEffect = new HashMap<>();
        noEffect.put("FILTER_VIDEO_EFFECT", 500);
        noEffect.put("FLAVOUR_NAME", "No Effect");
        noEffect.put("FLAVOUR_NAME_STRING", R.string.theme_name_original);
        noEffect.put("normal_image", (R.drawable.icon_none));
        noEffect.put("SUPPORTED_AUDIO_FX", editAFX);
        noEffect.put("SUPPORTED_VIDEO_FX", editVFX);
        noEffect.put("is_purchasable", false);
        vfxThemes.add(noEffect);

        // The list always has all twelve entries; no entry depends on device settings.
        return vfxThemes;

    }

    /**
     * Builds the flavour map on first use, then gets by FLAVOUR_ID. For example, 0 gives ORIGINAL,
     * 401 gives CHAPLIN with default_filter_id 49, and any id not put there, such as 1, gives
     * null.
     */
    public static HashMap<String, Object> flavourInfoForFlavourID(int fxID) {
        createFlavourInfoHashMapIfNeeded();
        return (HashMap<String, Object>) flavourInfoMap.get(fxID);
    }

    /**
     * -1 is answered with entry 0 directly, without going through the exception path, so no stack
     * trace is printed for it. Any other index outside 0..8, such as 9 or -2, is caught, printed
     * and also falls back to entry 0.
     */
    public static String getColorAt(int position) {
        if (position == -1) {
            return (sColours[0]);
        }
        // Java arrays throw ArrayIndexOutOfBoundsException, a subclass of
        // IndexOutOfBoundsException, so this catch handles every out-of-range position.
        try {
            return sColours[position];
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return sColours[0];
    }

    /**
     * Works like getColorAt on the six-digit array: -1 returns entry 0 quietly, and any other bad
     * index prints a stack trace before returning entry 0.
     */
    public static String getColorWithoutOpacity(int position) {
        if (position == -1) {
            return (sColourWithoutOpacity[0]);
        }
        try {
            return sColourWithoutOpacity[position];
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return sColourWithoutOpacity[0];
    }

    /**
     * Rebuilds the custom look list and scans it linearly for a matching FILTER_VIDEO_EFFECT. For
     * example, 509 gives the Noir entry and 500 gives "No Effect". A theme-only id such as 504
     * gives null, because 8mm is not in this list.
     */
    public static HashMap<String, Object> getCustomVideoInfoForId(int effectId) {
        ArrayList<HashMap<String, Object>> vfxThemeData = fetchCustomVideoEffectData();
        for (HashMap<String, Object> style : vfxThemeData) {
            // Every custom entry stores FILTER_VIDEO_EFFECT, so the unboxing cast never meets a
            // missing key here.
            int vfxID = (int) style.get("FILTER_VIDEO_EFFECT");
            if (effectId == vfxID)
                return style;
        }
        return null;
    }

    /**
     * Scans the cached instant-effects list in order and returns the first entry whose FILTER_ID
     * matches, or null. Id 100 is never found, and ids 66 and 67 are found only when the device
     * country added that flag entry.
     */
    public static HashMap<String, Object> getFilterInfoForID(int filterID) {
        ArrayList<HashMap<String, Object>> filterData = getInstantEffectsInfo();
        for (HashMap<String, Object> style : filterData) {
            // Every entry built by getInstantEffectsInfo has FILTER_ID, so the cast to int does
            // not meet a null key.
            int vfxID = (int) style.get("FILTER_ID");
            if (vfxID == filterID)
                return style;
        }
        return null;
    }

    /**
     * Builds twelve theme entries anew on each call, in display order, ending with "None". Each
     * entry holds both EDIT_ and SUPPORTED_ arrays, created as separate array objects with equal
     * contents. Only the SUPPORTED_ arrays are sorted, so EDIT_ and LIVE_ keep their listed order.
     */
    public static ArrayList<HashMap<String, Object>> getFlavourInfo() {
        ArrayList<HashMap<String, Object>> flavourInfo = new ArrayList<>();
        HashMap<String, Object> flavour;

        //fetching some resources values
        String INT_STORE_PATH = new ContextWrapper(DZDazzleApplication.getAppContext()).getFilesDir().getPath();
        // Theme music paths here are the app's internal files directory plus
        // ResourceExtractor.THEME_MUSIC plus a name and ".mp3". No separator is added between the
        // parts.
        String FULL_MUSIC_PATH = INT_STORE_PATH + ResourceExtractor.THEME_MUSIC;
        // The 8mm entry points to a file under internal storage, whereas
        // createFlavourInfoHashMapIfNeeded uses the raw resource R.raw.eight_mm for the same
        // FLAVOUR_ID 403.
        flavour = new HashMap<>();
        flavour.put("FLAVOUR_NAME", "8mm");
        flavour.put("FLAVOUR_NAME_STRING", R.string.theme_name_8mm);
        flavour.put("default_filter_id", 100);
        flavour.put("FLAVOUR_AUDIO_PATH", FULL_MUSIC_PATH + "eight_mm" + MP3);
        flavour.put("FILTER_VIDEO_EFFECT", 504);
        flavour.put("FLAVOUR_ID", 403);
        flavour.put("background_color", R.color.eight_mm);
        flavour.put("FILTER_SELECTED", false);
        flavour.put("SEEK_VALUE", 100);
        flavour.put("normal_image", R.drawable.image_8mm);
        flavour.put("overlay_image", R.drawable.musicicon_themes_normal);
        flavour.put("is_purchasable", false);
        // EDIT_FLAVOUR_AUDIO_FX and SUPPORTED_AUDIO_FX are distinct arrays even though their
        // contents match. Sorting SUPPORTED_AUDIO_FX below leaves EDIT_FLAVOUR_AUDIO_FX in its
        // listed order.
        flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("SUPPORTED_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 11, 24, 19, 18, 55, 52, 10, 54, 25, 53, 66, 67});
        flavour.put("SUPPORTED_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 11, 24, 19, 18, 55, 52, 10, 54, 25, 53, 66, 67});
        flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 62, 39, 17, 13, 11, 24, 19, 18, 55, 52, 10, 54, 25, 53, 66, 67});
        // Sorts the stored arrays in place. For the 8mm entry, SUPPORTED_VIDEO_FX becomes 10, 11,
        // 12, 13, 15 … 66, 67, and SUPPORTED_AUDIO_FX stays 102, 105, 106 because it is already
        // ascending.
        Arrays.sort((int[]) flavour.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) flavour.get("SUPPORTED_AUDIO_FX"));
        flavourInfo.add(flavour);

        // Dreamy has no overlay_image key, so get("overlay_image") returns null for it, while
        // every other entry except "None" sets one.
        flavour = new HashMap<>();
        flavour.put("FLAVOUR_NAME", "Dreamy");
        flavour.put("FLAVOUR_NAME_STRING", R.string.theme_name_dreamy);
        flavour.put("default_filter_id", 100);
        flavour.put("FLAVOUR_AUDIO_PATH", -1);
        flavour.put("FILTER_VIDEO_EFFECT", 519);
        flavour.put("FLAVOUR_ID", 409);
        flavour.put("background_color", R.color.eight_mm);
        flavour.put("FILTER_SELECTED", false);
        flavour.put("SEEK_VALUE", 50);
        flavour.put("normal_image", R.drawable.dreamy);
        flavour.put("RESOURCE_IS_ON_DEMAND", true);
        flavour.put("is_purchasable", false);
        flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("SUPPORTED_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 11, 24, 19, 18, 55, 52, 10, 54, 25, 53, 66, 67});
        flavour.put("SUPPORTED_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 11, 24, 19, 18, 55, 52, 10, 54, 25, 53, 66, 67});
        flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 62, 39, 17, 13, 11, 24, 19, 18, 55, 52, 10, 54, 25, 53, 66, 67});
        Arrays.sort((int[]) flavour.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) flavour.get("SUPPORTED_AUDIO_FX"));
        flavourInfo.add(flavour);

        // The themes directory is read once and reused by Creep, Lovestruck and Christmas, whose
        // tracks come from getResourcePath rather than the internal music folder.
        String themePath = VZResourceLoader.getThemesDirectory();
        flavour = new HashMap<>();
        flavour.put("FLAVOUR_NAME", "Creep");
        flavour.put("FLAVOUR_NAME_STRING", R.string.theme_name_creep);
        flavour.put("default_filter_id", 100);
        flavour.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(themePath, VZResourceMapping.CREEP_AUDIO));
        flavour.put("FILTER_VIDEO_EFFECT", 522);
        flavour.put("FLAVOUR_ID", 411);
        flavour.put("background_color", R.color.eight_mm);
        flavour.put("FILTER_SELECTED", false);
        flavour.put("SEEK_VALUE", 100);
        flavour.put("normal_image", R.drawable.creep);
        flavour.put("overlay_image", R.drawable.musicicon_themes_normal);
        flavour.put("RESOURCE_IS_ON_DEMAND", true);
        flavour.put("is_purchasable", false);
        flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("SUPPORTED_AUDIO_FX", new int[]{102, 105, 106});
        // Creep's video list is the short set of eleven. After sorting, SUPPORTED_VIDEO_FX reads
        // 10, 11, 12, 13, 15, 16, 17, 18, 19, 24, 25, while EDIT_ and LIVE_ keep 12, 15, 16 … 10,
        // 25.
        flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{12, 15, 16, 17, 13, 11, 24, 19, 18, 10, 25});
        flavour.put("SUPPORTED_VIDEO_FX", new int[]{12, 15, 16, 17, 13, 11, 24, 19, 18, 10, 25});
        flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{12, 15, 16, 17, 13, 11, 24, 19, 18, 10, 25});
        Arrays.sort((int[]) flavour.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) flavour.get("SUPPORTED_AUDIO_FX"));
        flavourInfo.add(flavour);

        // 4th July takes its track from the internal music folder like 8mm, but it is also marked
        // RESOURCE_IS_ON_DEMAND.
        flavour = new HashMap<>();
        flavour.put("FLAVOUR_NAME", "4th July");
        flavour.put("FLAVOUR_NAME_STRING", R.string.theme_name_4th_july);
        flavour.put("default_filter_id", 100);
        flavour.put("FLAVOUR_AUDIO_PATH", FULL_MUSIC_PATH + "july_4_theme" + MP3);
        flavour.put("FILTER_VIDEO_EFFECT", 520);
        flavour.put("FLAVOUR_ID", 410);
        flavour.put("background_color", R.color.eight_mm);
        flavour.put("FILTER_SELECTED", false);
        flavour.put("SEEK_VALUE", 100);
        flavour.put("normal_image", R.drawable.july_4th);
        flavour.put("overlay_image", R.drawable.musicicon_themes_normal);
        flavour.put("RESOURCE_IS_ON_DEMAND", true);
        flavour.put("is_purchasable", false);
        flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("SUPPORTED_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{12, 15, 16, 17, 13, 11, 24, 19, 18, 10, 25});
        flavour.put("SUPPORTED_VIDEO_FX", new int[]{12, 15, 16, 17, 13, 11, 24, 19, 18, 10, 25});
        flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{12, 15, 16, 17, 13, 11, 24, 19, 18, 10, 25});
        Arrays.sort((int[]) flavour.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) flavour.get("SUPPORTED_AUDIO_FX"));
        flavourInfo.add(flavour);


        // Chaplin starts on audio id 49, the fast-forward entry. Its EDIT_ and SUPPORTED_ audio
        // lists hold only the eight clip ids 107 to 114, while its LIVE_ audio list is the voice
        // set 102, 105, 106, so editing and live recording offer different sounds.
        flavour = new HashMap<>();
        flavour.put("FLAVOUR_NAME", "Chaplin");
        flavour.put("FLAVOUR_NAME_STRING", R.string.theme_name_chaplin);
        flavour.put("FLAVOUR_ID", 401);
        flavour.put("default_filter_id", 49);
        flavour.put("FLAVOUR_AUDIO_PATH", FULL_MUSIC_PATH + "chaplin" + MP3);
        flavour.put("FILTER_SELECTED", false);
        flavour.put("SEEK_VALUE", 100);
        flavour.put("background_color", R.color.chaplin);
        flavour.put("FILTER_VIDEO_EFFECT", 501);
        flavour.put("normal_image", R.drawable.image_chaplin);
        flavour.put("overlay_image", R.drawable.musicicon_themes_normal);
        flavour.put("is_purchasable", false);
        flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{113, 110, 111, 107, 108, 114, 112, 109});
        flavour.put("SUPPORTED_AUDIO_FX", new int[]{113, 110, 111, 107, 108, 114, 112, 109});
        flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 17, 13, 11, 24, 19, 18, 55, 52, 10, 54, 25, 53, 66, 67});
        flavour.put("SUPPORTED_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 17, 13, 11, 24, 19, 18, 55, 52, 10, 54, 25, 53, 66, 67});
        flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 17, 13, 11, 24, 19, 18, 55, 52, 10, 54, 25, 53, 66, 67});
        Arrays.sort((int[]) flavour.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) flavour.get("SUPPORTED_AUDIO_FX"));
        flavourInfo.add(flavour);

        // The track file name "sci_fi" differs from the raw resource name R.raw.scifi used for 406
        // in createFlavourInfoHashMapIfNeeded.
        flavour = new HashMap<>();
        flavour.put("FLAVOUR_NAME", "Sci-Fi");
        flavour.put("FLAVOUR_NAME_STRING", R.string.theme_name_sci_fi);
        flavour.put("default_filter_id", 100);
        flavour.put("FLAVOUR_ID", 406);
        flavour.put("FLAVOUR_AUDIO_PATH", FULL_MUSIC_PATH + "sci_fi" + MP3);
        flavour.put("FILTER_VIDEO_EFFECT", 508);
        flavour.put("FILTER_SELECTED", false);
        flavour.put("background_color", R.color.sci_fi);
        flavour.put("SEEK_VALUE", 100);
        flavour.put("normal_image", R.drawable.image_scifi);
        flavour.put("overlay_image", R.drawable.musicicon_themes_normal);
        flavour.put("is_purchasable", false);
        flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("SUPPORTED_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 11, 24, 19, 18, 25, 10, 14, 7});
        flavour.put("SUPPORTED_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 11, 24, 19, 18, 25, 10, 14, 7});
        flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 62, 39, 17, 13, 11, 24, 19, 18, 25, 10, 14, 7});
        Arrays.sort((int[]) flavour.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) flavour.get("SUPPORTED_AUDIO_FX"));
        flavourInfo.add(flavour);

        // Haunted starts on audio id 50 (slowmotion). Its LIVE audio list is in the order 105,
        // 102, 106, while the other entries list 102 first.
        flavour = new HashMap<>();
        flavour.put("FLAVOUR_NAME", "Haunted");
        flavour.put("FLAVOUR_NAME_STRING", R.string.theme_name_haunted);
        flavour.put("FLAVOUR_AUDIO_PATH", FULL_MUSIC_PATH + "haunted" + MP3);
        flavour.put("FILTER_VIDEO_EFFECT", 502);
        flavour.put("FLAVOUR_ID", 402);
        flavour.put("FILTER_SELECTED", false);
        flavour.put("SEEK_VALUE", 100);
        flavour.put("default_filter_id", 50);
        flavour.put("background_color", R.color.haunted);
        flavour.put("normal_image", (R.drawable.image_haunted));
        flavour.put("overlay_image", R.drawable.musicicon_themes_normal);
        flavour.put("is_purchasable", false);
        flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("SUPPORTED_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 17, 13, 11, 24, 18, 55, 52, 10, 54, 25, 53, 7, 66, 67});
        flavour.put("SUPPORTED_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 17, 13, 11, 24, 18, 55, 52, 10, 54, 25, 53, 7, 66, 67});
        flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{105, 102, 106});
        flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 17, 13, 11, 24, 18, 55, 52, 10, 54, 25, 53, 7, 66, 67});
        Arrays.sort((int[]) flavour.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) flavour.get("SUPPORTED_AUDIO_FX"));
        flavourInfo.add(flavour);

        // Lovestruck's audio set is 115, 116, 108, 107, which sorts to 107, 108, 115, 116. Its
        // video set is the only one in this list with 41, 42, 44 and 45.
        flavour = new HashMap<>();
        flavour.put("FILTER_VIDEO_EFFECT", 517);
        flavour.put("FLAVOUR_NAME", "Lovestruck");
        flavour.put("FLAVOUR_NAME_STRING", R.string.theme_name_love_struck);
        flavour.put("FLAVOUR_ID", 407);
        flavour.put("default_filter_id", 100);
        flavour.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(themePath, VZResourceMapping.LOVE_AUDIO));
        flavour.put("FILTER_SELECTED", false);
        flavour.put("SEEK_VALUE", 100);
        flavour.put("normal_image", (R.drawable.image_lovestruck));
        flavour.put("overlay_image", R.drawable.musicicon_themes_normal);
        flavour.put("RESOURCE_IS_ON_DEMAND", true);
        flavour.put("is_purchasable", false);
        flavour.put("background_color", R.color.lovestruck);
        flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{115, 116, 108, 107});
        flavour.put("SUPPORTED_AUDIO_FX", new int[]{115, 116, 108, 107});
        flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{45, 44, 42, 41, 50, 49, 15, 57, 62, 39, 11, 6, 19, 55, 52, 10, 54, 25, 53, 14, 23, 66, 67});
        flavour.put("SUPPORTED_VIDEO_FX", new int[]{45, 44, 42, 41, 50, 49, 15, 57, 62, 39, 11, 6, 19, 55, 52, 10, 54, 25, 53, 14, 23, 66, 67});
        flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{45, 44, 42, 41, 50, 49, 15, 62, 39, 11, 6, 19, 55, 52, 10, 54, 25, 53, 14, 23, 66, 67});
        Arrays.sort((int[]) flavour.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) flavour.get("SUPPORTED_AUDIO_FX"));
        flavourInfo.add(flavour);

        // Christmas uses only the theme clips 117 and 118 for editing. Its video set adds 46, 47
        // and 48, which no other entry in this list includes.
        flavour = new HashMap<>();
        flavour.put("FILTER_VIDEO_EFFECT", 518);
        flavour.put("FLAVOUR_NAME", "Christmas");
        flavour.put("FLAVOUR_NAME_STRING", R.string.theme_name_christmas);
        flavour.put("FLAVOUR_ID", 408);
        flavour.put("default_filter_id", 100);
        flavour.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(themePath, VZResourceMapping.JINGLE_BELL_AUDIO));
        flavour.put("FILTER_SELECTED", false);
        flavour.put("SEEK_VALUE", 100);
        flavour.put("normal_image", (R.drawable.image_christmas));
        flavour.put("overlay_image", R.drawable.musicicon_themes_normal);
        flavour.put("RESOURCE_IS_ON_DEMAND", true);
        flavour.put("is_purchasable", false);
        flavour.put("background_color", R.color.christmas);
        flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{117, 118});
        flavour.put("SUPPORTED_AUDIO_FX", new int[]{117, 118});
        flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{47, 46, 48, 50, 49, 15, 16, 57, 62, 39, 17, 11, 24, 55, 52, 54, 53, 66, 67});
        flavour.put("SUPPORTED_VIDEO_FX", new int[]{47, 46, 48, 50, 49, 15, 16, 57, 62, 39, 17, 11, 24, 55, 52, 54, 53, 66, 67});
        flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{47, 46, 48, 50, 49, 15, 16, 62, 39, 17, 11, 24, 55, 52, 54, 53, 66, 67});
        Arrays.sort((int[]) flavour.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) flavour.get("SUPPORTED_AUDIO_FX"));
        flavourInfo.add(flavour);


        // Funnytalk starts on audio id 101 and offers all twelve clip and voice ids for editing.
        // Its LIVE audio list is 101, 102, 105, 106.
        flavour = new HashMap<>();
        flavour.put("FLAVOUR_NAME", "Funnytalk");
        flavour.put("FLAVOUR_NAME_STRING", R.string.theme_name_funny_talk);
        flavour.put("default_filter_id", 101);
        flavour.put("FLAVOUR_ID", 404);
        flavour.put("FILTER_VIDEO_EFFECT", 505);
        flavour.put("FLAVOUR_AUDIO_PATH", -1);
        flavour.put("FILTER_SELECTED", false);
        flavour.put("SEEK_VALUE", 50);
        flavour.put("background_color", R.color.funny_talk);
        flavour.put("normal_image", (R.drawable.image_funnytalk));
        flavour.put("overlay_image", R.drawable.musicicon_themes_normal);
        flavour.put("is_purchasable", false);
        flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{101, 105, 102, 106, 108, 114, 112, 109, 113, 110, 111, 107});
        flavour.put("SUPPORTED_AUDIO_FX", new int[]{101, 105, 102, 106, 108, 114, 112, 109, 113, 110, 111, 107});
        flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 6, 24, 19, 55, 52, 54, 25, 53, 7, 66, 67});
        flavour.put("SUPPORTED_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 6, 24, 19, 55, 52, 54, 25, 53, 7, 66, 67});
        flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{101, 102, 105, 106});
        flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 62, 39, 17, 13, 6, 24, 19, 55, 52, 54, 25, 53, 7, 66, 67});
        Arrays.sort((int[]) flavour.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) flavour.get("SUPPORTED_AUDIO_FX"));
        flavourInfo.add(flavour);

        // HipHop is the only entry in this list with is_purchasable true. Its FILTER_VIDEO_EFFECT
        // 507 differs from the 500 stored for 405 in createFlavourInfoHashMapIfNeeded.
        flavour = new HashMap<>();
        flavour.put("FLAVOUR_NAME", "HipHop");
        flavour.put("FLAVOUR_NAME_STRING", R.string.theme_name_hip_hop);
        flavour.put("default_filter_id", 100);
        flavour.put("FLAVOUR_ID", 405);
        flavour.put("FLAVOUR_AUDIO_PATH", FULL_MUSIC_PATH + "hip_hop" + MP3);
        flavour.put("background_color", R.color.hip_hop);
        flavour.put("FILTER_VIDEO_EFFECT", 507);
        flavour.put("overlay_image", R.drawable.musicicon_themes_normal);
        flavour.put("is_purchasable", true);
        flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 11, 51, 6, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 14, 7, 66, 67});
        flavour.put("SUPPORTED_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("SUPPORTED_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 57, 62, 39, 17, 13, 11, 51, 6, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 14, 7, 66, 67});
        flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 62, 39, 17, 13, 11, 51, 6, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 14, 7, 66, 67});
        flavour.put("FILTER_SELECTED", false);
        flavour.put("SEEK_VALUE", 100);
        flavour.put("normal_image", R.drawable.image_hiphop);
        Arrays.sort((int[]) flavour.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) flavour.get("SUPPORTED_AUDIO_FX"));

        flavourInfo.add(flavour);

        // "None" is the only entry here with FILTER_SELECTED true and with FLAVOUR_ID 0. Its EDIT
        // video list includes the interactive ids (57 to 61, 63, 65) that the LIVE list leaves
        // out.
        flavour = new HashMap<>();
        flavour.put("FLAVOUR_NAME", "None");
        flavour.put("FLAVOUR_NAME_STRING", R.string.theme_name_original);
        flavour.put("FLAVOUR_IMAGE", "path");
        flavour.put("FILTER_SELECTED", true);
        flavour.put("background_color", R.color.white);
        flavour.put("FLAVOUR_ID", 0);
        flavour.put("default_filter_id", 100);
        flavour.put("is_purchasable", false);
        flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109});
        flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 61, 65, 63, 16, 58, 57, 62, 39, 17, 13, 59, 60, 11, 6, 51, 64, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 43, 21, 22, 35, 14, 7, 23, 66, 67});
        flavour.put("SUPPORTED_AUDIO_FX", new int[]{105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109});
        flavour.put("SUPPORTED_VIDEO_FX", new int[]{50, 49, 12, 15, 61, 65, 63, 16, 58, 57, 62, 39, 17, 13, 59, 60, 11, 6, 51, 64, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 43, 21, 22, 35, 14, 7, 23, 66, 67});
        flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106, 101});
        flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 12, 15, 16, 62, 39, 17, 13, 11, 6, 51, 64, 8, 24, 19, 18, 55, 52, 10, 54, 25, 1, 53, 43, 21, 22, 35, 14, 7, 23, 66, 67});

        // The second put replaces the white colour set a few lines earlier, so the entry ends with
        // no_theme_color.
        flavour.put("background_color", R.color.no_theme_color);
        flavour.put("normal_image", (R.drawable.icon_none));
        flavour.put("FLAVOUR_AUDIO_PATH", -1);
        flavour.put("SEEK_VALUE", 50);
        flavour.put("FILTER_VIDEO_EFFECT", 500);
        Arrays.sort((int[]) flavour.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) flavour.get("SUPPORTED_AUDIO_FX"));
        flavourInfo.add(flavour);

        // The caller gets a new list of twelve entries. Changes made to it do not reach later
        // calls, because nothing here is cached.
        return flavourInfo;
    }

    /**
     * Returns the static array itself, not a copy. Index i is the image for getGenres()[i].
     */
    public static int[] getGenreImages() {
        return sGenreImages;
    }

    /**
     * Returns the static array itself. Writing into it changes the genre keys for every later
     * caller.
     */
    public static String[] getGenres() {
        return sGenres;
    }

    /**
     * Builds the instant-effects list on the first call and returns the same list afterwards.
     * Audio entries come first in the order 102, 101, 105, 106, 49, 50, 107 to 118. Video entries
     * follow, each with FILTER_TYPE 1 and is_purchasable. At most one flag entry is added, chosen
     * by the device country.
     */
    public static ArrayList<HashMap<String, Object>> getInstantEffectsInfo() {
        if (mFilterInfo == null) {

            // The country is read once while the cache is built, so changing the device locale
            // later does not add or remove the flag entries.
            String country = DZDazzleApplication.getAppContext().getResources().getConfiguration().locale.getCountry();

            mFilterInfo = new ArrayList<>();
            HashMap<String, Object> hashMap;
            // Entries here add FILTER_NAME_STRING, IMAGE and is_purchasable to the fields the
            // audio map has. FILTER_NAME is capitalized differently from the audio map, for
            // example "Baby" here and "baby" there.
            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Baby");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_baby);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("PITCH_VALUE", 45);
            hashMap.put("FILTER_ID", 102);
            hashMap.put("FILTER_TYPE", 0);
            hashMap.put("ECHO", false);
            hashMap.put("APPLY_PITCH", true);
            hashMap.put("IMAGE", R.drawable.ia_baby);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            // Chipmunk is the only audio entry with is_purchasable true.
            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Chipmunk");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_chipmunk);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("PITCH_VALUE", 100);
            hashMap.put("FILTER_ID", 101);
            hashMap.put("FILTER_TYPE", 0);
            hashMap.put("ECHO", false);
            hashMap.put("APPLY_PITCH", true);
            hashMap.put("IMAGE", R.drawable.ia_chipmunk);
            hashMap.put("is_purchasable", true);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Scary");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_scary);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 105);
            hashMap.put("PITCH_VALUE", -28);
            hashMap.put("ECHO", true);
            hashMap.put("APPLY_PITCH", true);
            hashMap.put("FILTER_TYPE", 0);
            hashMap.put("IMAGE", R.drawable.ia_scary);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Echo");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_echo);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 106);
            hashMap.put("PITCH_VALUE", 0);
            hashMap.put("ECHO", true);
            hashMap.put("APPLY_PITCH", false);
            hashMap.put("FILTER_TYPE", 0);
            hashMap.put("IMAGE", R.drawable.ia_echo);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Fast");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_fast);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 49);
            hashMap.put("PITCH_VALUE", -100);
            hashMap.put("ECHO", false);
            hashMap.put("APPLY_PITCH", true);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_fast);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            // Slow has PITCH_VALUE 100 in this list, where the audio map has 0 for the same id 50.
            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Slow");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_slow);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 50);
            hashMap.put("PITCH_VALUE", 100);
            hashMap.put("ECHO", false);
            hashMap.put("APPLY_PITCH", true);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_slow);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            // As in the audio map, clips 109 to 112 resolve through the audio-clips directory and
            // carry RESOURCE_IS_ON_DEMAND, while 107, 108, 113 and 114 use ResourceExtractor
            // concatenation.
            String audioPath = VZResourceLoader.getAudioClipsDirectory();
            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Applause");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_applause);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 107);
            hashMap.put("PITCH_VALUE", 0);
            hashMap.put("ECHO", false);
            hashMap.put("APPLY_PITCH", false);
            hashMap.put("FILTER_TYPE", 0);
            hashMap.put("FLAVOUR_AUDIO_PATH", ResourceExtractor.getBasePath() + ResourceExtractor.AUDIO_CLIP_DIR_SUFFIX + "applause" + MP3);
            hashMap.put("IMAGE", R.drawable.sound_ia);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Boing");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_boing);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 108);
            hashMap.put("PITCH_VALUE", 0);
            hashMap.put("ECHO", false);
            hashMap.put("APPLY_PITCH", false);
            hashMap.put("FILTER_TYPE", 0);
            hashMap.put("FLAVOUR_AUDIO_PATH", ResourceExtractor.getBasePath() + ResourceExtractor.AUDIO_CLIP_DIR_SUFFIX + "boing" + MP3);
            hashMap.put("IMAGE", R.drawable.sound_ia);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Fail");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_fail);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 109);
            hashMap.put("PITCH_VALUE", 0);
            hashMap.put("ECHO", false);
            hashMap.put("APPLY_PITCH", false);
            hashMap.put("FILTER_TYPE", 0);
            hashMap.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(audioPath, VZResourceMapping.FAIL_AUDIO));
            hashMap.put("RESOURCE_IS_ON_DEMAND", true);
            hashMap.put("IMAGE", R.drawable.sound_ia);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Clap");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_clap);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 110);
            hashMap.put("PITCH_VALUE", 0);
            hashMap.put("ECHO", false);
            hashMap.put("APPLY_PITCH", false);
            hashMap.put("FILTER_TYPE", 0);
            hashMap.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(audioPath, VZResourceMapping.CLAP_AUDIO));
            hashMap.put("RESOURCE_IS_ON_DEMAND", true);
            hashMap.put("IMAGE", R.drawable.sound_ia);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Boo");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_boo);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 111);
            hashMap.put("PITCH_VALUE", 0);
            hashMap.put("ECHO", false);
            hashMap.put("APPLY_PITCH", false);
            hashMap.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(audioPath, VZResourceMapping.BOO_AUDIO));
            hashMap.put("RESOURCE_IS_ON_DEMAND", true);
            hashMap.put("FILTER_TYPE", 0);
            hashMap.put("IMAGE", R.drawable.sound_ia);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Giggle");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_giggle);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 112);
            hashMap.put("PITCH_VALUE", 0);
            hashMap.put("ECHO", false);
            hashMap.put("APPLY_PITCH", false);
            hashMap.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(audioPath, VZResourceMapping.GIGGLE_AUDIO));
            hashMap.put("RESOURCE_IS_ON_DEMAND", true);
            hashMap.put("FILTER_TYPE", 0);
            hashMap.put("IMAGE", R.drawable.sound_ia);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Laugh");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_laugh);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 113);
            hashMap.put("PITCH_VALUE", 0);
            hashMap.put("ECHO", false);
            hashMap.put("APPLY_PITCH", false);
            hashMap.put("FLAVOUR_AUDIO_PATH", ResourceExtractor.getBasePath() + ResourceExtractor.AUDIO_CLIP_DIR_SUFFIX + "laugh" + MP3);
            hashMap.put("FILTER_TYPE", 0);
            hashMap.put("IMAGE", R.drawable.sound_ia);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Twang");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_twang);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 114);
            hashMap.put("PITCH_VALUE", 0);
            hashMap.put("ECHO", false);
            hashMap.put("APPLY_PITCH", false);
            hashMap.put("FLAVOUR_AUDIO_PATH", ResourceExtractor.getBasePath() + ResourceExtractor.AUDIO_CLIP_DIR_SUFFIX + "twang" + MP3);
            hashMap.put("FILTER_TYPE", 0);
            hashMap.put("IMAGE", R.drawable.sound_ia);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            // Clips 115 to 118 resolve through the themes directory and have no
            // RESOURCE_IS_ON_DEMAND key.
            String themePath = VZResourceLoader.getThemesDirectory();
            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Kiss");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_kiss);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 115);
            hashMap.put("PITCH_VALUE", 0);
            hashMap.put("ECHO", false);
            hashMap.put("APPLY_PITCH", false);
            hashMap.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(themePath, VZResourceMapping.KISS_AUDIO));
            hashMap.put("FILTER_TYPE", 0);
            hashMap.put("IMAGE", R.drawable.sound_ia);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "LoveYou");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_love_you);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 116);
            hashMap.put("PITCH_VALUE", 0);
            hashMap.put("ECHO", false);
            hashMap.put("APPLY_PITCH", false);
            hashMap.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(themePath, VZResourceMapping.LOVEYOU_AUDIO));
            hashMap.put("FILTER_TYPE", 0);
            hashMap.put("IMAGE", R.drawable.sound_ia);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Xmas");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_xmas);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 117);
            hashMap.put("PITCH_VALUE", 0);
            hashMap.put("ECHO", false);
            hashMap.put("APPLY_PITCH", false);
            hashMap.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(themePath, VZResourceMapping.XMAS_AUDIO));
            hashMap.put("FILTER_TYPE", 0);
            hashMap.put("IMAGE", R.drawable.sound_ia);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Ho Ho Ho");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_ho_ho_ho);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 118);
            hashMap.put("PITCH_VALUE", 0);
            hashMap.put("ECHO", false);
            hashMap.put("APPLY_PITCH", false);
            hashMap.put("FLAVOUR_AUDIO_PATH", VZInitializerInternal.getResourcePath(themePath, VZResourceMapping.HOHOHO_AUDIO));
            hashMap.put("FILTER_TYPE", 0);
            hashMap.put("IMAGE", R.drawable.sound_ia);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            /**********
             * Video Effects
             *******************************/

            hashMap = new HashMap<>();
            // Video entries have no PITCH_VALUE, ECHO or APPLY_PITCH keys. A caller that casts
            // those to a primitive without checking for null gets a NullPointerException on these
            // entries.
            hashMap.put("FILTER_NAME", "Jitter");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_jitter);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 10);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_jitter);
            hashMap.put("is_purchasable", true);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "B&W");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_b_and_w);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 1);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_bw);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Color");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_color);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 6);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_color);
            // IMAGE_PRESSED is set only for ids 6, 8, 51, 58, 66 and 67. Other entries return null
            // for that key.
            hashMap.put("IMAGE_PRESSED", R.drawable.ia_color_active);
            hashMap.put("is_purchasable", true);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Invert");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_invert);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 7);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_invert);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Lineart");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_lineart);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 35);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_lineart);
            hashMap.put("is_purchasable", true);
            mFilterInfo.add(hashMap);


            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "RGB Split");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_rgb_split);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 8);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_rgb_split);
            hashMap.put("IMAGE_PRESSED", R.drawable.ia_rgb_split_active);
            hashMap.put("is_purchasable", true);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Radiate");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_radiate);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 51);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_radiate);
            hashMap.put("IMAGE_PRESSED", R.drawable.ia_radiate_selected);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Pulse");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_pulse);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 11);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_pulse);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Beats");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_beats);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 12);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_beats);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Night vision");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_night_vision);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 64);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_night_vision);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Color bomb");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_color_bomb);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 58);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_colorbomb);
            hashMap.put("IMAGE_PRESSED", R.drawable.ia_colorbomb_selected);
            // key_interactive is set only on ids 57, 58, 59, 60, 61, 63 and 65, and these are the
            // ids the LIVE_ video lists in the flavour tables leave out. Elsewhere the key is
            // absent, not false.
            hashMap.put("key_interactive", true);
            hashMap.put("is_purchasable", true);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Happymoji");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_happymoji);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 59);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_happymoji);
            hashMap.put("key_interactive", true);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Flutter");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_flutter);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 60);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_flutter);
            hashMap.put("key_interactive", true);
            hashMap.put("is_purchasable", true);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Ripple");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_ripple);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 57);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_ripple);
            hashMap.put("is_purchasable", false);
            hashMap.put("key_interactive", true);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Bubble");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_bubble);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 63);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_bubble);
            hashMap.put("key_interactive", true);
            hashMap.put("is_purchasable", true);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "SpotLight");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_spot_light);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 65);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_spotlight);
            hashMap.put("key_interactive", true);
            hashMap.put("is_purchasable", true);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Halloween");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_halloween);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 61);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_halloween);
            hashMap.put("key_interactive", true);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);


            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Split");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_split_screen);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 62);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_split);
            hashMap.put("is_purchasable", true);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Trails");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_trails);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 15);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_trails);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Flames");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_flames);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 52);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_flame);
            // Flames, Fireball, Confetti and Cashing are the video entries marked
            // RESOURCE_IS_ON_DEMAND.
            hashMap.put("RESOURCE_IS_ON_DEMAND", true);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            // The country is compared with the two-letter code ignoring case. "IN" adds entry 66
            // and "US" adds 67, and because the codes differ at most one of the two is ever added.
            if (country.equalsIgnoreCase("IN")) {
                hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "Flag India");
                hashMap.put("FILTER_NAME_STRING", R.string.ia_name_patriotism);
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 66);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_india_flag);
                hashMap.put("IMAGE_PRESSED", R.drawable.ia_india_flag_selected);
                hashMap.put("is_purchasable", false);
                mFilterInfo.add(hashMap);
            }
            // When neither code matches, ids 66 and 67 are missing from the list even though the
            // flavour tables still name them. getFilterInfoForID and getVfxEffectName then return
            // null and "" for them.
            if (country.equalsIgnoreCase("US")) {
                hashMap = new HashMap<>();
                hashMap.put("FILTER_NAME", "Flag USA");
                hashMap.put("FILTER_NAME_STRING", R.string.ia_name_patriotism);
                hashMap.put("FILTER_IMAGE", "path");
                hashMap.put("FILTER_ID", 67);
                hashMap.put("FILTER_TYPE", 1);
                hashMap.put("IMAGE", R.drawable.ia_usa_flag);
                hashMap.put("IMAGE_PRESSED", R.drawable.ia_usa_flag_selected);
                hashMap.put("is_purchasable", false);
                mFilterInfo.add(hashMap);
            }
            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Fireball");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_fireball);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 53);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_blast);
            hashMap.put("RESOURCE_IS_ON_DEMAND", true);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Confetti");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_confetti);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 54);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_confetti);
            hashMap.put("RESOURCE_IS_ON_DEMAND", true);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Cashing");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_cashing);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 55);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_money_rain);
            hashMap.put("RESOURCE_IS_ON_DEMAND", true);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Glitch");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_glitch);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 39);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_glitch);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Fluidic");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_fluidic);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 13);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_fluidic);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Pixelate");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_pixelate);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 14);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_pixelate);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Mirror");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_mirror);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 16);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_mirror);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Zoom");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_zoom);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 17);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_zoom);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Shake");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_shake);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 18);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_shake);
            hashMap.put("is_purchasable", true);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Inset");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_inset);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 19);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_inset);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Lens");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_lens);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 24);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_lens);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Spin");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_spin);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 25);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_spin);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Heart");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_heart);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 21);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_heart);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Smiley");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_smiley);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 22);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_smiley);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Pow");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_pow);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 43);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_pow);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            // Video id 23 has the same FILTER_NAME "Kiss" and string resource as audio id 115.
            // Name lookups keyed by id keep them apart, but the name alone does not.
            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Kiss");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_kiss);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 23);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_kiss);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            // Reuses ia_name_love_you, the string resource of audio id 116, whose FILTER_NAME is
            // "LoveYou" rather than "Love you".
            hashMap.put("FILTER_NAME", "Love you");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_love_you);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 41);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_love_you);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Xmas Wish");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_xmas_wish);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 47);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_christmas_wish);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Stars");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_stars);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 46);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_stars);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Hearts");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_hearts);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 45);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_lovestruck_heart);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Wish");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_wish);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 44);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_lovestruck_wish);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Gift");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_gift);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 48);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_gift);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);

            hashMap = new HashMap<>();
            hashMap.put("FILTER_NAME", "Be Mine");
            hashMap.put("FILTER_NAME_STRING", R.string.ia_name_be_mine);
            hashMap.put("FILTER_IMAGE", "path");
            hashMap.put("FILTER_ID", 42);
            hashMap.put("FILTER_TYPE", 1);
            hashMap.put("IMAGE", R.drawable.ia_bemine);
            hashMap.put("is_purchasable", false);
            mFilterInfo.add(hashMap);
        }
        // Later calls return this same list, so callers that add or remove entries change the
        // catalogue for every later lookup.
        return mFilterInfo;
    }

    /**
     * The argument is a sound-effect id used as a map key. An id not in the audio map makes result
     * null, and the toString call then throws NullPointerException.
     */
    public static String getSfxEffectName(int effectId) {
        HashMap<String, Object> result = audioEffectInfoForEffect(effectId);
        // The name comes from the audio map, not from the instant-effects list. For example, 102
        // gives "baby", 49 gives "fast forward", and 100 gives the localized none string.
        return result.get("FILTER_NAME").toString();
    }

    /**
     * Searches getFlavourInfo's entries first and then the custom looks, matching on
     * FILTER_VIDEO_EFFECT and returning FLAVOUR_NAME. For example, 507 gives "HipHop", 509 gives
     * "Noir", and 500 gives "None" because the flavour list is checked first.
     */
    public static String getThemeName(int videoEffectId) {
        ArrayList<HashMap<String, Object>> standardTheme = DZDataProvider.getFlavourInfo();
        ArrayList<HashMap<String, Object>> vfxTheme = DZDataProvider.fetchCustomVideoEffectData();
        // getFlavourInfo returns a new list on each call, so appending the custom looks here does
        // not affect any other caller.
        standardTheme.addAll(vfxTheme);
        int videoEffect;
        for (HashMap<String, Object> aStandardTheme : standardTheme) {
            videoEffect = (int) aStandardTheme.get("FILTER_VIDEO_EFFECT");
            if (videoEffectId == videoEffect)
                return aStandardTheme.get("FLAVOUR_NAME").toString();
        }
        // An id that matches no entry gives an empty string rather than null.
        return "";
    }

    /**
     * Refreshes the id-to-name map from the instant-effects list and reads effectId, defaulting to
     * "". For example, 102 gives "Baby" here but "baby" from getSfxEffectName, and 100 gives "".
     */
    public static String getVfxEffectName(int effectId) {
        mapVfxEffectWithId();
        return vfxEffectNameMap.get(effectId, "");
    }

    /**
     * Returns the static array of string resource ids, aligned index by index with getGenres().
     */
    public static int[] getsGenreNames() {
        return sGenreNames;
    }

    /**
     * Creates the SparseArray on the first call only, but loops over the whole instant-effects
     * list on every call, putting the same id-name pairs again each time.
     */
    private static void mapVfxEffectWithId() {
        if (vfxEffectNameMap == null)
            vfxEffectNameMap = new SparseArray<>();

        ArrayList<HashMap<String, Object>> standardFilter = DZDataProvider.getInstantEffectsInfo();
        for (HashMap<String, Object> aStandardFilter : standardFilter) {
            // Each FILTER_ID is unboxed to an int key. Audio and video ids share one key space, so
            // if two entries ever shared an id, the later one in the list would overwrite the name
            // of the earlier one.
            vfxEffectNameMap.put((Integer) aStandardFilter.get("FILTER_ID"), aStandardFilter.get("FILTER_NAME").toString());
        }
    }
}
