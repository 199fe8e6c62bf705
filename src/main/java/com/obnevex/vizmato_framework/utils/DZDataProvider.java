/*
 * Holds built-in effect and theme catalogs as hand-filled HashMaps whose String keys, such as
 * FILTER_ID or FLAVOUR_ID, name each field and whose Object values are autoboxed Integers,
 * Booleans, Strings or int arrays. Three catalogs are built on first use and cached in static
 * fields: an ID-keyed audio-effect map, an ID-keyed flavour map and a list of instant audio and
 * video effects. The other lists are rebuilt on every call. ID lookups either get from a cached
 * map or scan a list in order, and return null when nothing matches. Callers cast values by key,
 * so key spellings and value types must stay consistent.
 */
package com.obnevex.vizmato_framework.utils;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every member is static, so the class works as a global lookup table with no instance state. The
 * three static fields are its only shared data, and each is filled once and never cleared or
 * rebuilt afterwards.
 */
public class DZDataProvider {
    /**
     * Cached instant-effect list. It stays null until the first getInstantEffectsInfo call, then
     * holds 45 maps: 18 with FILTER_TYPE 0 followed by 27 with FILTER_TYPE 1, in the order
     * getFilterInfoForID scans them.
     */
    private static ArrayList<HashMap<String, Object>> mFilterInfo;
    /**
     * Audio-effect catalog keyed by the same Integer as each entry's FILTER_ID. Values are
     * declared Object but are always HashMap<String, Object>, which is what lets
     * audioEffectInfoForEffect cast them back. It holds 19 entries once
     * createAudioInfoHashMapIfNeeded has run and stays null before that.
     */
    private static HashMap<Integer, Object> audioEffectInfoMap;
    /**
     * Flavour catalog keyed by FLAVOUR_ID, holding 10 entries after
     * createFlavourInfoHashMapIfNeeded runs. Like the audio map, its Object values are
     * HashMap<String, Object> and are cast on the way out.
     */
    private static HashMap<Integer, Object> flavourInfoMap;

    /**
     * Builds audioEffectInfoMap on the first call and returns at once on later calls, because the
     * null check guards the whole body. The only reader of the map, audioEffectInfoForEffect,
     * calls this first, so it never reads the field while it is still null.
     */
    private static void createAudioInfoHashMapIfNeeded() {
        if (audioEffectInfoMap == null) {
            audioEffectInfoMap = new HashMap<>();
            HashMap<String, Object> filterEffectMap = null;
            // Each entry gets its own new HashMap before it is filled. Putting into the previous
            // map instead would leave every ID pointing at one shared map that holds only the last
            // values written.
            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FILTER_NAME", "baby");
            filterEffectMap.put("FILTER_IMAGE", "path");
            // Each audio entry carries the same seven keys: name, image, pitch, ID, type, echo
            // flag and pitch flag. Here ID 102 stores pitch 45 with APPLY_PITCH true and ECHO
            // false.
            filterEffectMap.put("PITCH_VALUE", 45);
            filterEffectMap.put("FILTER_ID", 102);
            filterEffectMap.put("FILTER_TYPE", 0);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", true);

            // The map key repeats the entry's FILTER_ID, so audioEffectInfoForEffect(102) returns
            // the map whose FILTER_ID is also 102. Changing one without the other would make the
            // lookup key disagree with the stored ID.
            audioEffectInfoMap.put(102,filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FILTER_NAME", "chipmunk");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("FILTER_ID", 101);
            filterEffectMap.put("FILTER_TYPE", 0);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", true);

            audioEffectInfoMap.put(101,filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            // Unlike the other names, this one is read from the app's string resources through the
            // application context. The text is resolved in the locale active when the map is first
            // built, and that value is then cached unchanged.
            filterEffectMap.put("FILTER_NAME", DZDazzleApplication.getAppContext().getString(R.string.filter_none));
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("PITCH_VALUE", 0);
            // ID 100 appears only in this map and not in the instant-effects list, so
            // getFilterInfoForID(100) returns null while audioEffectInfoForEffect(100) returns
            // this entry. Most flavours name 100 as their default_filter_id.
            filterEffectMap.put("FILTER_ID", 100);
            filterEffectMap.put("FILTER_TYPE", 0);
            filterEffectMap.put("ECHO", false);
            // This is the only audio entry with pitch 0 and both ECHO and APPLY_PITCH false. ID
            // 106 also has pitch 0 but sets ECHO.
            filterEffectMap.put("APPLY_PITCH", false);

            audioEffectInfoMap.put(100,filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FILTER_NAME", "Scary");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 105);
            // Scary holds one of the two negative pitch values in this map (the other is -100 for
            // ID 49) and is one of the two entries with ECHO true. Its different key order has no
            // effect, since HashMap does not keep insertion order.
            filterEffectMap.put("PITCH_VALUE", -28);
            filterEffectMap.put("ECHO", true);
            filterEffectMap.put("APPLY_PITCH", true);
            filterEffectMap.put("FILTER_TYPE", 0);

            audioEffectInfoMap.put(105,filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FILTER_NAME", "Echo");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 106);
            filterEffectMap.put("PITCH_VALUE", 0);
            // Echo sets ECHO but leaves APPLY_PITCH false with pitch 0. Of the two ECHO entries,
            // only 105 also sets APPLY_PITCH.
            filterEffectMap.put("ECHO", true);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);

            audioEffectInfoMap.put(106,filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FILTER_NAME", "fast forward");
            filterEffectMap.put("FILTER_IMAGE", "path");
            // IDs 49 and 50 sit below the 100-series audio IDs yet are stored here with
            // FILTER_TYPE 0. The flavour tables use 49 and 50 both as default_filter_id values and
            // inside their video-effect arrays.
            filterEffectMap.put("FILTER_ID", 49);
            filterEffectMap.put("PITCH_VALUE", -100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", true);
            filterEffectMap.put("FILTER_TYPE", 0);

            audioEffectInfoMap.put(49,filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FILTER_NAME", "slowmotion");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 50);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", true);
            filterEffectMap.put("FILTER_TYPE", 0);

            audioEffectInfoMap.put(50,filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            // From 107 through 118, every entry is identical apart from name and ID: pitch 100,
            // ECHO false and APPLY_PITCH false. Only FILTER_ID tells them apart to code that reads
            // these fields.
            filterEffectMap.put("FILTER_NAME", "applause");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 107);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);

            audioEffectInfoMap.put(107,filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FILTER_NAME", "boing");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 108);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);

            audioEffectInfoMap.put(108,filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FILTER_NAME", "fail");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 109);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);

            audioEffectInfoMap.put(109,filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FILTER_NAME", "clap");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 110);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);

            audioEffectInfoMap.put(110,filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FILTER_NAME", "boo");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 111);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);

            audioEffectInfoMap.put(111,filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FILTER_NAME", "giggle");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 112);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);

            audioEffectInfoMap.put(112,filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FILTER_NAME", "laugh");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 113);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);

            audioEffectInfoMap.put(113,filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FILTER_NAME", "twang");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 114);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);

            audioEffectInfoMap.put(114,filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FILTER_NAME", "KISS");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 115);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);

            audioEffectInfoMap.put(115,filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FILTER_NAME", "LOVEYOU");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 116);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);

            audioEffectInfoMap.put(116,filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FILTER_NAME", "XMAS");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 117);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);

            audioEffectInfoMap.put(117,filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FILTER_NAME", "Ho Ho Ho");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 118);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);

            // With 118 added, the audio map has its full 19 keys: 49, 50, 100 to 102, and 105 to
            // 118.
            audioEffectInfoMap.put(118,filterEffectMap);

        }
    }

    /**
     * Unlike the audio builder, this one is public and returns the cached map itself. A second
     * call skips the body and hands back the same instance, so changes a caller makes to the map
     * or its entries are seen by all later lookups.
     */
    public static HashMap<Integer, Object> createFlavourInfoHashMapIfNeeded() {
        if (flavourInfoMap == null) {
            flavourInfoMap = new HashMap<>();
            HashMap<String, Object> filterEffectMap = null;
            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FLAVOUR_NAME", "ORIGINAL");
            filterEffectMap.put("FLAVOUR_IMAGE", "path");
            filterEffectMap.put("FILTER_SELECTED", true);
            // Key 0 is the ORIGINAL flavour, the only entry in this map with FILTER_SELECTED true.
            filterEffectMap.put("FLAVOUR_ID", 0);
            filterEffectMap.put("SEEK_VALUE", 50);
            // default_filter_id is spelled in lower case, unlike the other keys, and get matches
            // keys exactly, so readers must use this spelling. Its value 100 is the audio map's
            // entry whose name comes from the filter_none string.
            filterEffectMap.put("default_filter_id", 100);
            filterEffectMap.put("FILTER_VIDEO_EFFECT", 500);
            // The ID lists are int arrays stored as Object, so a reader casts them back to int[]
            // and sees them in array order. In this map, only keys 0 and 400 carry these arrays.
            filterEffectMap.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109});
            // For ORIGINAL, the edit and live video lists are identical, as are the two premium
            // lists. Only the audio lists differ: 12 IDs for edit and 4 for live.
            filterEffectMap.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23});
            filterEffectMap.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{10, 11, 6, 16, 18, 35, 7});
            filterEffectMap.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106, 101});
            filterEffectMap.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23});
            filterEffectMap.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{10, 11, 6, 16, 18, 35, 7});
            // FLAVOUR_ACTIONS_FX is stored with a null value, so containsKey reports the key while
            // get returns null, just as for an absent key. The put on the next line writes the
            // same null again.
            filterEffectMap.put("FLAVOUR_ACTIONS_FX", null);
            filterEffectMap.put("FLAVOUR_ACTIONS_FX", null);
            flavourInfoMap.put(0, filterEffectMap);

            //custom flavour
            filterEffectMap = new HashMap<String, Object>();
            // CUSTOM holds the same six ID arrays as ORIGINAL but has FILTER_SELECTED false and
            // SEEK_VALUE 0 instead of 50.
            filterEffectMap.put("FLAVOUR_NAME", "CUSTOM");
            filterEffectMap.put("FLAVOUR_IMAGE", "path");
            filterEffectMap.put("FLAVOUR_ID", 400);
            filterEffectMap.put("FILTER_SELECTED", false);
            filterEffectMap.put("SEEK_VALUE", 0);
            // CUSTOM keeps FILTER_VIDEO_EFFECT 500, the value fetchCustomVideoEffectData labels No
            // Effect.
            filterEffectMap.put("FILTER_VIDEO_EFFECT", 500);
            filterEffectMap.put("default_filter_id", 100);
            filterEffectMap.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109});
            filterEffectMap.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23});
            filterEffectMap.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{10, 11, 6, 16, 18, 35, 7});
            filterEffectMap.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106, 101});
            filterEffectMap.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23});
            filterEffectMap.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{10, 11, 6, 16, 18, 35, 7});
            filterEffectMap.put("FLAVOUR_ACTIONS_FX", null);
            flavourInfoMap.put(400, filterEffectMap);


            // From here on, each flavour has only six keys: name, image, ID, default_filter_id,
            // FILTER_SELECTED and SEEK_VALUE. A get on any array key or on FILTER_VIDEO_EFFECT
            // returns null, so flavourInfoForFlavourID(401) yields no effect lists.
            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FLAVOUR_NAME", "CHAPLIN");
            filterEffectMap.put("FLAVOUR_IMAGE", "path");
            filterEffectMap.put("FLAVOUR_ID", 401);
            // CHAPLIN defaults to 49, which is the fast forward entry in the audio map and Fast in
            // the instant list.
            filterEffectMap.put("default_filter_id", 49);
            filterEffectMap.put("FILTER_SELECTED", false);
            filterEffectMap.put("SEEK_VALUE", 100);
            flavourInfoMap.put(401, filterEffectMap);

            //8MM
            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FLAVOUR_NAME", "8MM");
            filterEffectMap.put("FLAVOUR_IMAGE", "path");
            filterEffectMap.put("default_filter_id", 100);
            // 403 is put before 402, but HashMap iteration does not follow insertion order, so
            // nothing should rely on the iteration order of flavourInfoMap.
            filterEffectMap.put("FLAVOUR_ID", 403);
            filterEffectMap.put("FILTER_SELECTED", false);
            filterEffectMap.put("SEEK_VALUE", 100);
            flavourInfoMap.put(403, filterEffectMap);

            //haunted
            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FLAVOUR_NAME", "HAUNTED");
            filterEffectMap.put("FLAVOUR_IMAGE", "path");
            // HAUNTED defaults to 50, which is the slowmotion entry in the audio map and Slow in
            // the instant list.
            filterEffectMap.put("default_filter_id", 50);
            filterEffectMap.put("FLAVOUR_ID", 402);
            filterEffectMap.put("FILTER_SELECTED", false);
            filterEffectMap.put("SEEK_VALUE", 100);
            flavourInfoMap.put(402, filterEffectMap);

            // FUNNYTALKZ
            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FLAVOUR_NAME", "FUNNY TALKS");
            filterEffectMap.put("FLAVOUR_IMAGE", "path");
            filterEffectMap.put("default_filter_id", 100);
            filterEffectMap.put("FLAVOUR_ID", 404);
            filterEffectMap.put("FILTER_SELECTED", false);
            filterEffectMap.put("SEEK_VALUE", 100);
            flavourInfoMap.put(404, filterEffectMap);

            // HipHop
            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FLAVOUR_NAME", "HIP HOP");
            filterEffectMap.put("FLAVOUR_IMAGE", "path");
            filterEffectMap.put("default_filter_id", 100);
            filterEffectMap.put("FLAVOUR_ID", 405);
            filterEffectMap.put("FILTER_SELECTED", false);
            filterEffectMap.put("SEEK_VALUE", 100);
            flavourInfoMap.put(405, filterEffectMap);

            // SCIFI
            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FLAVOUR_NAME", "SCI-FI");
            filterEffectMap.put("FLAVOUR_IMAGE", "path");
            filterEffectMap.put("default_filter_id", 100);
            filterEffectMap.put("FLAVOUR_ID", 406);
            filterEffectMap.put("FILTER_SELECTED", false);
            filterEffectMap.put("SEEK_VALUE", 100);
            flavourInfoMap.put(406, filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            // Lovestruck and Christmas write the same keys in a different order, which has no
            // effect on get.
            filterEffectMap.put("FLAVOUR_NAME", "Lovestruck");
            filterEffectMap.put("FLAVOUR_IMAGE", "path");
            filterEffectMap.put("FLAVOUR_ID", 407);
            filterEffectMap.put("default_filter_id", 100);
            filterEffectMap.put("SEEK_VALUE", 100);
            filterEffectMap.put("FILTER_SELECTED", false);
            flavourInfoMap.put(407, filterEffectMap);

            filterEffectMap = new HashMap<String, Object>();
            filterEffectMap.put("FLAVOUR_NAME", "Christmas");
            filterEffectMap.put("FLAVOUR_IMAGE", "path");
            filterEffectMap.put("FLAVOUR_ID", 408);
            filterEffectMap.put("default_filter_id", 100);
            filterEffectMap.put("SEEK_VALUE", 100);
            filterEffectMap.put("FILTER_SELECTED", false);
            flavourInfoMap.put(408, filterEffectMap);
        }
        // Returned on every call, including the first. The maps built above are reachable only
        // through this field.
        return flavourInfoMap;
    }

    /**
     * Builds a new four-entry list on each call, so callers may modify it without affecting later
     * calls. The order is Baby, Chipmunk, Echo, Scary, which differs from the order of the same
     * IDs in the other tables.
     */
    public static ArrayList<HashMap<String, Object>> fetchChangeVoiceData() {
        HashMap<String, Object> filterEffectMap = null;
        ArrayList<HashMap<String, Object>> filterEffectList = new ArrayList<>();
        filterEffectMap = new HashMap<String, Object>();
        // Each entry holds only FILTER_ID and FILTER_NAME. The IDs 102, 101, 106 and 105 are keys
        // of the audio map, which holds the full pitch and echo settings for each.
        filterEffectMap.put("FILTER_ID", 102);
        filterEffectMap.put("FILTER_NAME", "Baby");
        filterEffectList.add(filterEffectMap);

        filterEffectMap = new HashMap<String, Object>();
        filterEffectMap.put("FILTER_ID", 101);
        filterEffectMap.put("FILTER_NAME", "Chipmunk");
        filterEffectList.add(filterEffectMap);

        filterEffectMap = new HashMap<String, Object>();
        filterEffectMap.put("FILTER_ID", 106);
        filterEffectMap.put("FILTER_NAME", "Echo");
        filterEffectList.add(filterEffectMap);

        filterEffectMap = new HashMap<String, Object>();
        filterEffectMap.put("FILTER_ID", 105);
        filterEffectMap.put("FILTER_NAME", "Scary");
        filterEffectList.add(filterEffectMap);

        return filterEffectList;
    }

    /**
     * Returns a new 12-entry list on each call, each map holding a FILTER_VIDEO_EFFECT number and
     * a display name. getCustomVideoInfoForId rebuilds this list for every lookup.
     */
    public static ArrayList<HashMap<String, Object>> fetchCustomVideoEffectData() {
        ArrayList<HashMap<String, Object>> flavoursList = new ArrayList<>();

        HashMap<String, Object> flavoursMap = new HashMap<>();

        flavoursMap = new HashMap<>();
        // FILTER_VIDEO_EFFECT values here run from 500 to 521 with gaps. They are the values
        // getCustomVideoInfoForId matches against.
        flavoursMap.put("FILTER_VIDEO_EFFECT", 506);
        flavoursMap.put("FLAVOUR_NAME", "Memories");
        flavoursList.add(flavoursMap);

        flavoursMap = new HashMap<>();
        flavoursMap.put("FILTER_VIDEO_EFFECT", 515);
        flavoursMap.put("FLAVOUR_NAME", "Old BW");
        flavoursList.add(flavoursMap);

        flavoursMap = new HashMap<>();
        flavoursMap.put("FILTER_VIDEO_EFFECT", 521);
        flavoursMap.put("FLAVOUR_NAME", "Spooky");
        flavoursList.add(flavoursMap);

        flavoursMap = new HashMap<>();
        flavoursMap.put("FILTER_VIDEO_EFFECT", 516);
        flavoursMap.put("FLAVOUR_NAME", "Vintage");
        flavoursList.add(flavoursMap);

        flavoursMap = new HashMap<>();
        flavoursMap.put("FILTER_VIDEO_EFFECT", 503);
        flavoursMap.put("FLAVOUR_NAME", "Nostalgia");
        flavoursList.add(flavoursMap);

        flavoursMap = new HashMap<>();
        flavoursMap.put("FILTER_VIDEO_EFFECT", 514);
        flavoursMap.put("FLAVOUR_NAME", "Cine");
        flavoursList.add(flavoursMap);

        flavoursMap = new HashMap<>();
        flavoursMap.put("FILTER_VIDEO_EFFECT", 509);
        flavoursMap.put("FLAVOUR_NAME", "Noir");
        flavoursList.add(flavoursMap);

        flavoursMap = new HashMap<>();
        flavoursMap.put("FILTER_VIDEO_EFFECT", 510);
        flavoursMap.put("FLAVOUR_NAME", "Blockbuster");
        flavoursList.add(flavoursMap);

        flavoursMap = new HashMap<>();
        flavoursMap.put("FILTER_VIDEO_EFFECT", 511);
        flavoursMap.put("FLAVOUR_NAME", "Epic");
        flavoursList.add(flavoursMap);

        flavoursMap = new HashMap<>();
        flavoursMap.put("FILTER_VIDEO_EFFECT", 512);
        flavoursMap.put("FLAVOUR_NAME", "Old School");
        flavoursList.add(flavoursMap);

        flavoursMap = new HashMap<>();
        flavoursMap.put("FILTER_VIDEO_EFFECT", 513);
        flavoursMap.put("FLAVOUR_NAME", "70s");
        flavoursList.add(flavoursMap);

        flavoursMap = new HashMap<>();
        // No Effect carries 500, the same value that ORIGINAL, CUSTOM and No Theme store under
        // FILTER_VIDEO_EFFECT. It is placed last, so a lookup of 500 walks all twelve entries.
        flavoursMap.put("FILTER_VIDEO_EFFECT", 500);
        flavoursMap.put("FLAVOUR_NAME", "No Effect");
        flavoursList.add(flavoursMap);

        return flavoursList;
    }

    /**
     * Ensures the audio map exists, then returns the entry under effectID, or null when the ID is
     * not a key (for example 103). The result is the cached entry, not a copy, so edits to it
     * persist for later calls.
     */
    public static HashMap<String, Object> audioEffectInfoForEffect(int effectID) {
        createAudioInfoHashMapIfNeeded();
        // The cast is unchecked; it holds because every value put into audioEffectInfoMap is a
        // HashMap<String, Object>.
        return (HashMap<String, Object>) audioEffectInfoMap.get(effectID);
    }

    /**
     * Follows the same pattern as the audio lookup, on flavourInfoMap. flavourInfoForFlavourID(0)
     * returns ORIGINAL, while an ID such as 409 that is not a key returns null. Only IDs 0 and 400
     * return maps that contain the effect arrays.
     */
    public static HashMap<String, Object> flavourInfoForFlavourID(int flavourID) {
        createFlavourInfoHashMapIfNeeded();
        return (HashMap<String, Object>) flavourInfoMap.get(flavourID);
    }

    /**
     * Scans the cached instant-effects list from the start and returns the first map whose
     * FILTER_ID equals filterID, or null when none does. IDs in that list do not repeat, so the
     * first match is the only one. For example, filterID 12 passes the 18 audio entries and the
     * first seven video entries and is found at index 25, the Beats map.
     */
    public static HashMap<String, Object> getFilterInfoForID(int filterID) {
        ArrayList<HashMap<String, Object>> filterList = getInstantEffectsInfo();

        HashMap<String, Object> filterMap;

        for (int i = 0; i < filterList.size(); i++) {
            filterMap = filterList.get(i);
            // get returns an Integer typed as Object, and the cast unboxes it. Every entry in the
            // list sets FILTER_ID, so the unboxing never meets a null here.
            if (((int) (filterMap.get("FILTER_ID"))) == filterID)
                return filterMap;
        }
        // Reached when no entry matches, for instance 100 or 0, neither of which is a FILTER_ID in
        // the instant list.
        return null;
    }

    /**
     * Rebuilds the custom video-look list and returns the first map whose FILTER_VIDEO_EFFECT
     * equals filterID, or null if none does. The list is new each time, so the caller may change
     * the returned map without affecting later calls. For example, getCustomVideoInfoForId(509)
     * returns Noir at index 6.
     */
    public static HashMap<String, Object> getCustomVideoInfoForId(int filterID) {
        ArrayList<HashMap<String, Object>> videoList = fetchCustomVideoEffectData();

        HashMap<String, Object> filterMap;

        for (int i = 0; i < videoList.size(); i++) {
            filterMap = videoList.get(i);
            // The cast unboxes the stored Integer. All twelve entries set FILTER_VIDEO_EFFECT, so
            // the unboxing cannot meet a null.
            if (filterID == (int) (filterMap.get("FILTER_VIDEO_EFFECT")))
                return filterMap;
        }
        return null;
    }

    /**
     * Builds a fresh list of nine themed flavours on each call, in a fixed order that ends with No
     * Theme, and each flavour has its own effect-ID arrays. This list is separate from
     * flavourInfoMap, where only IDs 0 and 400 carry arrays. Changes to the returned list do not
     * persist.
     */
    public static ArrayList<HashMap<String, Object>> getFlavourInfo() {
        HashMap<String, Object> filterEffectMap = null;
        ArrayList<HashMap<String, Object>> filterEffectList = new ArrayList<HashMap<String, Object>>();

        filterEffectMap = new HashMap<String, Object>();
        filterEffectMap.put("FLAVOUR_NAME", "Chaplin");
        filterEffectMap.put("FLAVOUR_ID", 401);
        // Chaplin defaults to 49. Like every entry here, it keeps separate EDIT_ and LIVE_
        // variants of the audio, video and premium lists. Chaplin's edit and live audio lists
        // differ, while its video and premium lists match.
        filterEffectMap.put("default_filter_id", 49);
        filterEffectMap.put("FILTER_SELECTED", false);
        filterEffectMap.put("SEEK_VALUE", 100);
        filterEffectMap.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{113, 110, 111, 107, 108, 114, 112, 109});
        filterEffectMap.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{49, 50, 15, 13, 12, 24, 19, 25, 17});
        filterEffectMap.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{10, 18, 11, 16});
        filterEffectMap.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        filterEffectMap.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{49, 50, 15, 13, 12, 24, 19, 25, 17});
        filterEffectMap.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{10, 18, 11, 16});
        // FLAVOUR_ACTIONS_FX mixes audio and video IDs from the instant list: 12 Beats, 11 Pulse,
        // 18 Shake, 106 Echo and 10 Jitter, each found by getFilterInfoForID.
        filterEffectMap.put("FLAVOUR_ACTIONS_FX", new int[]{12, 11, 18, 106, 10});
        filterEffectList.add(filterEffectMap);

        filterEffectMap = new HashMap<String, Object>();
        filterEffectMap.put("FLAVOUR_NAME", "Sci-Fi");
        // Sci-Fi defaults to 100 and uses the same three audio IDs, 102, 105 and 106, for both
        // edit and live.
        filterEffectMap.put("default_filter_id", 100);
        filterEffectMap.put("FLAVOUR_ID", 406);
        filterEffectMap.put("FILTER_SELECTED", false);
        filterEffectMap.put("SEEK_VALUE", 100);
        filterEffectMap.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        filterEffectMap.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 12, 14, 19, 13, 25, 17, 24});
        filterEffectMap.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{18, 6, 11, 10, 16, 7});
        filterEffectMap.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        filterEffectMap.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 12, 14, 19, 13, 25, 17, 24});
        filterEffectMap.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{18, 6, 11, 10, 16, 7});
        filterEffectMap.put("FLAVOUR_ACTIONS_FX", new int[]{11, 106, 18, 19, 16});
        filterEffectList.add(filterEffectMap);

        filterEffectMap = new HashMap<String, Object>();
        filterEffectMap.put("FLAVOUR_NAME", "8mm");
        filterEffectMap.put("default_filter_id", 100);
        filterEffectMap.put("FLAVOUR_ID", 403);
        filterEffectMap.put("FILTER_SELECTED", false);
        filterEffectMap.put("SEEK_VALUE", 100);
        filterEffectMap.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        filterEffectMap.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 15, 49, 13, 12, 24, 25, 19, 17});
        filterEffectMap.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{10, 18, 11, 16});
        filterEffectMap.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        filterEffectMap.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 15, 49, 13, 12, 24, 25, 19, 17});
        filterEffectMap.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{10, 18, 11, 16});
        // 8mm's action list, 18, 106 and 10, resolves to Shake, Echo and Jitter in the instant
        // list.
        filterEffectMap.put("FLAVOUR_ACTIONS_FX", new int[]{18, 106, 10});
        filterEffectList.add(filterEffectMap);

        filterEffectMap = new HashMap<String, Object>();
        filterEffectMap.put("FLAVOUR_NAME", "Haunted");
        filterEffectMap.put("FLAVOUR_ID", 402);
        filterEffectMap.put("FILTER_SELECTED", false);
        filterEffectMap.put("SEEK_VALUE", 100);
        // Haunted is the only flavour here that defaults to 50. Its live audio list holds the same
        // IDs as its edit list but in a different order, starting with 105 instead of 102.
        filterEffectMap.put("default_filter_id", 50);
        filterEffectMap.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        filterEffectMap.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 15, 25, 13, 12, 24, 17, 49});
        filterEffectMap.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{18, 10, 7, 11, 16});
        filterEffectMap.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{105, 102, 106});
        filterEffectMap.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 15, 25, 13, 12, 24, 17, 49});
        filterEffectMap.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{18, 10, 7, 11, 16});
        filterEffectMap.put("FLAVOUR_ACTIONS_FX", new int[]{18, 16, 106, 24});
        filterEffectList.add(filterEffectMap);

        filterEffectMap = new HashMap<String, Object>();
        filterEffectMap.put("FLAVOUR_NAME", "Lovestruck");
        filterEffectMap.put("FLAVOUR_ID", 407);
        filterEffectMap.put("default_filter_id", 100);
        filterEffectMap.put("FILTER_SELECTED", false);
        filterEffectMap.put("SEEK_VALUE", 50);
        // Lovestruck's edit audio IDs 115, 116, 108 and 107 are Kiss, LoveYou, Boing and Applause
        // in the instant list, while its live audio uses 102, 105 and 106. SEEK_VALUE is 50 here,
        // against 100 for ID 407 in flavourInfoMap.
        filterEffectMap.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{115, 116, 108, 107});
        // Video IDs 45, 44, 42 and 41 are Hearts, Wish, Be Mine and Love you in the instant list.
        filterEffectMap.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{45, 44, 42, 41, 50, 49, 15, 19, 25, 23, 14});
        filterEffectMap.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{11, 10, 6});
        filterEffectMap.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        filterEffectMap.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{45, 44, 42, 41, 50, 49, 15, 19, 25, 23, 14});
        filterEffectMap.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{11, 10, 6});
        filterEffectMap.put("FLAVOUR_ACTIONS_FX", new int[]{11, 10, 19});
        filterEffectList.add(filterEffectMap);

        filterEffectMap = new HashMap<String, Object>();
        filterEffectMap.put("FLAVOUR_NAME", "Christmas");
        filterEffectMap.put("FLAVOUR_ID", 408);
        filterEffectMap.put("default_filter_id", 100);
        filterEffectMap.put("FILTER_SELECTED", false);
        filterEffectMap.put("SEEK_VALUE", 50);
        // Christmas has only two edit audio IDs: 117 Xmas and 118 Ho Ho Ho. Its video IDs 47, 46
        // and 48 are Xmas Wish, Stars and Gift.
        filterEffectMap.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{117, 118});
        filterEffectMap.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 47, 46, 48, 24, 17});
        filterEffectMap.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{11, 16});
        filterEffectMap.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        filterEffectMap.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 47, 46, 48, 24, 17});
        filterEffectMap.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{11, 16});
        filterEffectMap.put("FLAVOUR_ACTIONS_FX", new int[]{11, 19});
        filterEffectList.add(filterEffectMap);

        filterEffectMap = new HashMap<String, Object>();
        filterEffectMap.put("FLAVOUR_NAME", "Funnytalk");
        // Funnytalk is the only flavour that defaults to an ID other than 100, 49 or 50. Its
        // default is 101, the Chipmunk entry.
        filterEffectMap.put("default_filter_id", 101);
        filterEffectMap.put("FLAVOUR_ID", 404);
        filterEffectMap.put("FILTER_SELECTED", false);
        filterEffectMap.put("SEEK_VALUE", 50);
        filterEffectMap.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{101, 105, 102, 106, 108, 114, 112, 109, 113, 110, 111, 107});
        filterEffectMap.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 13, 12, 19, 17, 24});
        filterEffectMap.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{16, 6, 7});
        filterEffectMap.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{101, 102, 105, 106});
        filterEffectMap.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 25, 13, 12, 19, 17, 24});
        filterEffectMap.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{16, 6, 7});
        filterEffectMap.put("FLAVOUR_ACTIONS_FX", new int[]{106, 11, 13, 17, 24});
        filterEffectList.add(filterEffectMap);

        filterEffectMap = new HashMap<String, Object>();
        filterEffectMap.put("FLAVOUR_NAME", "HipHop");
        filterEffectMap.put("default_filter_id", 100);
        // HipHop writes its keys in another order but still holds the same twelve keys as the
        // other themed entries, with no FLAVOUR_IMAGE.
        filterEffectMap.put("FLAVOUR_ID", 405);
        filterEffectMap.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        filterEffectMap.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{12, 15, 50, 49, 17, 19, 13, 25, 24, 8, 1, 14});
        filterEffectMap.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{6, 18, 11, 16, 10, 7});
        filterEffectMap.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106});
        filterEffectMap.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{12, 15, 50, 49, 17, 19, 13, 25, 24, 8, 1, 14});
        filterEffectMap.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{6, 18, 11, 16, 10, 7});
        filterEffectMap.put("FLAVOUR_ACTIONS_FX", new int[]{6, 12, 11, 18, 19, 17, 106, 16});
        filterEffectMap.put("FILTER_SELECTED", false);
        filterEffectMap.put("SEEK_VALUE", 100);
        filterEffectList.add(filterEffectMap);

        filterEffectMap = new HashMap<String, Object>();
        // No Theme is the only entry here with FLAVOUR_IMAGE, FILTER_VIDEO_EFFECT and
        // FILTER_SELECTED true. Its six arrays, null action list, SEEK_VALUE 50 and default 100
        // match ORIGINAL in flavourInfoMap, and both use FLAVOUR_ID 0.
        filterEffectMap.put("FLAVOUR_NAME", "No Theme");
        filterEffectMap.put("FLAVOUR_IMAGE", "path");
        filterEffectMap.put("FILTER_SELECTED", true);
        filterEffectMap.put("FLAVOUR_ID", 0);
        filterEffectMap.put("default_filter_id", 100);
        filterEffectMap.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109});
        filterEffectMap.put("EDIT_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23});
        filterEffectMap.put("EDIT_FLAVOUR_PREMIUM_FX", new int[]{10, 11, 6, 16, 18, 35, 7});
        filterEffectMap.put("LIVE_FLAVOUR_AUDIO_FX", new int[]{102, 105, 106, 101});
        filterEffectMap.put("LIVE_FLAVOUR_VIDEO_FX", new int[]{50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23});
        filterEffectMap.put("LIVE_FLAVOUR_PREMIUM_FX", new int[]{10, 11, 6, 16, 18, 35, 7});
        filterEffectMap.put("FLAVOUR_ACTIONS_FX", null);
        filterEffectMap.put("SEEK_VALUE", 50);
        filterEffectMap.put("FILTER_VIDEO_EFFECT", 500);
        // Added last, so No Theme sits at index 8 of the returned list.
        filterEffectList.add(filterEffectMap);

        return filterEffectList;
    }

    /**
     * Builds the instant-effects list on the first call and returns the same cached list
     * afterwards. getFilterInfoForID calls this on every lookup and reuses the list built on the
     * first call. All callers share one list, so changes to it or its maps are seen everywhere.
     */
    public static ArrayList<HashMap<String, Object>> getInstantEffectsInfo() {
        if (mFilterInfo == null) {

            mFilterInfo = new ArrayList<>();

            HashMap<String, Object> filterEffectMap = null;
            filterEffectMap = new HashMap<>();
            // The first 18 entries mirror the audio map with FILTER_TYPE 0 and the same pitch and
            // echo values. They use different display names and leave out ID 100.
            filterEffectMap.put("FILTER_NAME", "Baby");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("PITCH_VALUE", 45);
            filterEffectMap.put("FILTER_ID", 102);
            filterEffectMap.put("FILTER_TYPE", 0);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", true);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Chipmunk");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("FILTER_ID", 101);
            filterEffectMap.put("FILTER_TYPE", 0);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", true);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Scary");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 105);
            filterEffectMap.put("PITCH_VALUE", -28);
            filterEffectMap.put("ECHO", true);
            filterEffectMap.put("APPLY_PITCH", true);
            filterEffectMap.put("FILTER_TYPE", 0);
            mFilterInfo.add(filterEffectMap);


            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Echo");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 106);
            filterEffectMap.put("PITCH_VALUE", 0);
            filterEffectMap.put("ECHO", true);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            // ID 49 is named Fast here but fast forward in the audio map, so a name from one table
            // will not match the other. The IDs are the shared link between tables.
            filterEffectMap.put("FILTER_NAME", "Fast");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 49);
            filterEffectMap.put("PITCH_VALUE", -100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", true);
            filterEffectMap.put("FILTER_TYPE", 0);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Slow");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 50);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", true);
            filterEffectMap.put("FILTER_TYPE", 0);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Applause");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 107);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Boing");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 108);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Fail");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 109);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Clap");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 110);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Boo");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 111);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Giggle");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 112);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Laugh");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 113);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Twang");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 114);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Kiss");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 115);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "LoveYou");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 116);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Xmas");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 117);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Ho Ho Ho");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 118);
            filterEffectMap.put("PITCH_VALUE", 100);
            filterEffectMap.put("ECHO", false);
            filterEffectMap.put("APPLY_PITCH", false);
            filterEffectMap.put("FILTER_TYPE", 0);
            mFilterInfo.add(filterEffectMap);


            filterEffectMap = new HashMap<>();
            // Entries from here on have FILTER_TYPE 1 and only four keys. PITCH_VALUE, ECHO and
            // APPLY_PITCH are absent, so get returns null for them, and casting that null to int
            // or boolean throws NullPointerException.
            filterEffectMap.put("FILTER_NAME", "Jitter");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 10);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            // B&W has the smallest ID, 1, yet sits second among the video entries. Position in the
            // list follows insertion order, not ID.
            filterEffectMap.put("FILTER_NAME", "B&W");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 1);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Color");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 6);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Invert");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 7);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Lineart");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 35);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);


            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "RGB Split");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 8);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Pulse");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 11);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Beats");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 12);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Fluidic");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 13);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Pixellate");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 14);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);


            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Mirror");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 16);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Zoom");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 17);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Shake");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 18);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Inset");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 19);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Lens");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 24);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Spin");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 25);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Heart");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 21);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Smiley");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 22);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Pow");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 43);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            // Kiss is also the name of audio ID 115. The two are told apart only by FILTER_ID and
            // FILTER_TYPE.
            filterEffectMap.put("FILTER_NAME", "Kiss");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 23);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Love you");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 41);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Xmas Wish");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 47);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Stars");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 46);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Hearts");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 45);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Wish");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 44);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);

            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Gift");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 48);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);


            // Be Mine, ID 42, is the last entry, so getFilterInfoForID(42) scans all 45 maps
            // before returning it.
            filterEffectMap = new HashMap<>();
            filterEffectMap.put("FILTER_NAME", "Be Mine");
            filterEffectMap.put("FILTER_IMAGE", "path");
            filterEffectMap.put("FILTER_ID", 42);
            filterEffectMap.put("FILTER_TYPE", 1);
            mFilterInfo.add(filterEffectMap);
        }
        // Returns the cached list itself, with the 27 video entries after the 18 audio ones, which
        // is the order a scan visits them.
        return mFilterInfo;
    }
}
