/*
 * Builds a static catalogue of flavour presets, video-effect choices and filter entries. Each
 * entry is a HashMap from string keys to boxed values, which callers read and cast. getFlavours
 * and getAudioFilters fill their static field on the first call and return that same collection
 * after that, so a change one caller makes is seen by every later caller. getFlavour goes through
 * getFlavours so the cache exists before the lookup. getVideoEffects and getFlavourList build new
 * collections on every call, and findVideoEffect scans a fresh getVideoEffects list. Many numbers
 * in the flavours' arrays match FILTER_ID values in getAudioFilters, such as 105 for Scary.
 */
package app.effects;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Flavour presets used in application
 */
public class FilterPresets {
	/**
	 * Cache filled only by getFlavours and null until its first call. Each key is the same number
	 * as the FLAVOUR_ID stored in its entry. Values are typed Object, so readers cast them back to
	 * HashMap<String, Object>, as getFlavour does.
	 */
	private static HashMap<Integer, Object> flavours;
	/**
	 * Cache filled only by getAudioFilters and null until its first call. It holds both
	 * FILTER_TYPE 0 entries, which carry pitch and echo keys, and FILTER_TYPE 1 entries, which
	 * carry only name, image, id and type.
	 */
	private static ArrayList<HashMap<String, Object>> audioFilters;

	/**
	 * Returns the flavour table keyed by FLAVOUR_ID: 0, 400 and 401 to 408, ten entries in all.
	 * The table is built once and the same map is returned on every later call.
	 */
	public static HashMap<Integer, Object> getFlavours() {
		// The null test makes the build run only once. Entries a caller adds, removes or edits in
		// the returned map stay in place, because nothing rebuilds the table.
		if (flavours == null) {
			flavours = new HashMap<Integer, Object>();

			// The ORIGINAL entry is the only one in this table with FILTER_SELECTED set to true.
			// It is also one of just two entries here, with CUSTOM, that carry FILTER_VIDEO_EFFECT
			// and the EDIT_, LIVE_ and FLAVOUR_ACTIONS_FX keys.
			HashMap<String, Object> currentFlavour = new HashMap<String, Object>();
			currentFlavour.put("FLAVOUR_NAME", "ORIGINAL");
			currentFlavour.put("FLAVOUR_IMAGE", "path");
			currentFlavour.put("FILTER_SELECTED", true);
			currentFlavour.put("FLAVOUR_ID", 0);
			currentFlavour.put("default_filter_id", 100);
			currentFlavour.put("SEEK_VALUE", 50);
			// The value 500 equals the FILTER_VIDEO_EFFECT of the "No Effect" entry in
			// getVideoEffects, so findVideoEffect(500) resolves it to that entry.
			currentFlavour.put("FILTER_VIDEO_EFFECT", 500);
			// The arrays are created during the one-time build and reached by reference through
			// the cached map. An element a caller changes inside one stays changed for later
			// readers. Numbers such as 105, 102 and 106 equal the FILTER_IDs of Scary, Baby and
			// Echo in getAudioFilters.
			currentFlavour.put("EDIT_FLAVOUR_AUDIO_FX",
					new int[] { 105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109 });
			currentFlavour.put("EDIT_FLAVOUR_VIDEO_FX",
					new int[] { 50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23 });
			currentFlavour.put("EDIT_FLAVOUR_PREMIUM_FX", new int[] { 10, 11, 6, 16, 18, 35, 7 });
			currentFlavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[] { 102, 105, 106, 101 });
			currentFlavour.put("LIVE_FLAVOUR_VIDEO_FX",
					new int[] { 50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23 });
			currentFlavour.put("LIVE_FLAVOUR_PREMIUM_FX", new int[] { 10, 11, 6, 16, 18, 35, 7 });
			// A HashMap accepts null values, so after this put containsKey("FLAVOUR_ACTIONS_FX")
			// is true while get returns null. Code reading this key has to handle null.
			currentFlavour.put("FLAVOUR_ACTIONS_FX", null);

			currentFlavour.put("FLAVOUR_ACTIONS_FX", null);

			// The key matches the FLAVOUR_ID put above, so getFlavour(0) returns this entry.
			flavours.put(0, currentFlavour);

			// CUSTOM has the same array contents as ORIGINAL but different arrays. It differs in
			// FLAVOUR_ID 400, SEEK_VALUE 0 and FILTER_SELECTED false.
			currentFlavour = new HashMap<String, Object>();
			currentFlavour.put("FLAVOUR_NAME", "CUSTOM");
			currentFlavour.put("FLAVOUR_IMAGE", "path");
			currentFlavour.put("FLAVOUR_ID", 400);
			currentFlavour.put("FILTER_SELECTED", false);
			currentFlavour.put("SEEK_VALUE", 0);
			currentFlavour.put("FILTER_VIDEO_EFFECT", 500);
			currentFlavour.put("default_filter_id", 100);
			currentFlavour.put("EDIT_FLAVOUR_AUDIO_FX",
					new int[] { 105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109 });
			currentFlavour.put("EDIT_FLAVOUR_VIDEO_FX",
					new int[] { 50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23 });
			currentFlavour.put("EDIT_FLAVOUR_PREMIUM_FX", new int[] { 10, 11, 6, 16, 18, 35, 7 });
			currentFlavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[] { 102, 105, 106, 101 });
			currentFlavour.put("LIVE_FLAVOUR_VIDEO_FX",
					new int[] { 50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23 });
			currentFlavour.put("LIVE_FLAVOUR_PREMIUM_FX", new int[] { 10, 11, 6, 16, 18, 35, 7 });
			currentFlavour.put("FLAVOUR_ACTIONS_FX", null);
			flavours.put(400, currentFlavour);

			// From here on, each entry holds only six keys: name, image, id, default_filter_id,
			// FILTER_SELECTED and SEEK_VALUE. get returns null for FILTER_VIDEO_EFFECT and the FX
			// arrays on ids 401 to 408. The entries of getFlavourList with the same FLAVOUR_IDs do
			// carry those arrays.
			currentFlavour = new HashMap<String, Object>();
			currentFlavour.put("FLAVOUR_NAME", "CHAPLIN");
			currentFlavour.put("FLAVOUR_IMAGE", "path");
			currentFlavour.put("FLAVOUR_ID", 401);
			// 49 equals the FILTER_ID of the "Fast" entry in getAudioFilters.
			currentFlavour.put("default_filter_id", 49);
			currentFlavour.put("FILTER_SELECTED", false);
			currentFlavour.put("SEEK_VALUE", 100);

			flavours.put(401, currentFlavour);

			currentFlavour = new HashMap<String, Object>();
			currentFlavour.put("FLAVOUR_NAME", "8MM");
			currentFlavour.put("FLAVOUR_IMAGE", "path");
			currentFlavour.put("default_filter_id", 100);
			currentFlavour.put("FLAVOUR_ID", 403);
			currentFlavour.put("FILTER_SELECTED", false);
			currentFlavour.put("SEEK_VALUE", 100);

			flavours.put(403, currentFlavour);

			// HAUNTED goes under key 402 after 403 was put. The order of puts has no effect on
			// lookups, since HashMap finds entries by key and does not keep insertion order.
			currentFlavour = new HashMap<String, Object>();
			currentFlavour.put("FLAVOUR_NAME", "HAUNTED");
			currentFlavour.put("FLAVOUR_IMAGE", "path");
			// 50 equals the FILTER_ID of the "Slow" entry in getAudioFilters.
			currentFlavour.put("default_filter_id", 50);
			currentFlavour.put("FLAVOUR_ID", 402);
			currentFlavour.put("FILTER_SELECTED", false);
			currentFlavour.put("SEEK_VALUE", 100);

			flavours.put(402, currentFlavour);

			currentFlavour = new HashMap<String, Object>();
			currentFlavour.put("FLAVOUR_NAME", "FUNNY TALKS");
			currentFlavour.put("FLAVOUR_IMAGE", "path");
			currentFlavour.put("default_filter_id", 100);
			currentFlavour.put("FLAVOUR_ID", 404);
			currentFlavour.put("FILTER_SELECTED", false);
			currentFlavour.put("SEEK_VALUE", 100);

			flavours.put(404, currentFlavour);

			currentFlavour = new HashMap<String, Object>();
			currentFlavour.put("FLAVOUR_NAME", "HIP HOP");
			currentFlavour.put("FLAVOUR_IMAGE", "path");
			currentFlavour.put("default_filter_id", 100);
			currentFlavour.put("FLAVOUR_ID", 405);
			currentFlavour.put("FILTER_SELECTED", false);
			currentFlavour.put("SEEK_VALUE", 100);

			flavours.put(405, currentFlavour);

			currentFlavour = new HashMap<String, Object>();
			currentFlavour.put("FLAVOUR_NAME", "SCI-FI");
			currentFlavour.put("FLAVOUR_IMAGE", "path");
			currentFlavour.put("default_filter_id", 100);
			currentFlavour.put("FLAVOUR_ID", 406);
			currentFlavour.put("FILTER_SELECTED", false);
			currentFlavour.put("SEEK_VALUE", 100);

			flavours.put(406, currentFlavour);

			currentFlavour = new HashMap<String, Object>();
			// The name strings are not in one case style ("Lovestruck" here, upper case above), so
			// matching on FLAVOUR_NAME has to use the exact string.
			currentFlavour.put("FLAVOUR_NAME", "Lovestruck");
			currentFlavour.put("FLAVOUR_IMAGE", "path");
			currentFlavour.put("FLAVOUR_ID", 407);
			currentFlavour.put("default_filter_id", 100);
			currentFlavour.put("SEEK_VALUE", 100);
			currentFlavour.put("FILTER_SELECTED", false);

			flavours.put(407, currentFlavour);

			currentFlavour = new HashMap<String, Object>();
			currentFlavour.put("FLAVOUR_NAME", "Christmas");
			currentFlavour.put("FLAVOUR_IMAGE", "path");
			currentFlavour.put("FLAVOUR_ID", 408);
			currentFlavour.put("default_filter_id", 100);
			currentFlavour.put("SEEK_VALUE", 100);
			currentFlavour.put("FILTER_SELECTED", false);

			flavours.put(408, currentFlavour);

		}
		// Returns the cached map itself, not a copy.
		return flavours;

	}

	/**
	 * Builds a new list of twelve maps on every call, each holding only FILTER_VIDEO_EFFECT and
	 * FLAVOUR_NAME. The FILTER_VIDEO_EFFECT values are all distinct, so at most one entry matches
	 * a given id.
	 */
	public static ArrayList<HashMap<String, Object>> getVideoEffects() {
		ArrayList<HashMap<String, Object>> videoFxList = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> filter = new HashMap<String, Object>();
		// The list keeps the order of the add calls, and findVideoEffect returns the first match
		// in that order.
		filter.put("FILTER_VIDEO_EFFECT", 506);
		filter.put("FLAVOUR_NAME", "Memories");
		videoFxList.add(filter);

		filter = new HashMap<String, Object>();
		filter.put("FILTER_VIDEO_EFFECT", 515);
		filter.put("FLAVOUR_NAME", "Old BW");
		videoFxList.add(filter);

		filter = new HashMap<String, Object>();
		filter.put("FILTER_VIDEO_EFFECT", 521);
		filter.put("FLAVOUR_NAME", "Spooky");
		videoFxList.add(filter);

		filter = new HashMap<String, Object>();
		filter.put("FILTER_VIDEO_EFFECT", 516);
		filter.put("FLAVOUR_NAME", "Vintage");
		videoFxList.add(filter);

		filter = new HashMap<String, Object>();
		filter.put("FILTER_VIDEO_EFFECT", 503);
		filter.put("FLAVOUR_NAME", "Nostalgia");
		videoFxList.add(filter);

		filter = new HashMap<String, Object>();
		filter.put("FILTER_VIDEO_EFFECT", 514);
		filter.put("FLAVOUR_NAME", "Cine");
		videoFxList.add(filter);

		filter = new HashMap<String, Object>();
		filter.put("FILTER_VIDEO_EFFECT", 509);
		filter.put("FLAVOUR_NAME", "Noir");
		videoFxList.add(filter);

		filter = new HashMap<String, Object>();
		filter.put("FILTER_VIDEO_EFFECT", 510);
		filter.put("FLAVOUR_NAME", "Blockbuster");
		videoFxList.add(filter);

		filter = new HashMap<String, Object>();
		filter.put("FILTER_VIDEO_EFFECT", 511);
		filter.put("FLAVOUR_NAME", "Epic");
		videoFxList.add(filter);

		filter = new HashMap<String, Object>();
		filter.put("FILTER_VIDEO_EFFECT", 512);
		filter.put("FLAVOUR_NAME", "Old School");
		videoFxList.add(filter);

		filter = new HashMap<String, Object>();
		filter.put("FILTER_VIDEO_EFFECT", 513);
		filter.put("FLAVOUR_NAME", "70s");
		videoFxList.add(filter);

		// No effect
		filter = new HashMap<String, Object>();
		// This entry is added last, so findVideoEffect(500) compares against all twelve entries
		// before it returns this one.
		filter.put("FILTER_VIDEO_EFFECT", 500);
		filter.put("FLAVOUR_NAME", "No Effect");
		videoFxList.add(filter);

		// Each caller gets its own list and maps, so changes made to them do not reach any other
		// call.
		return videoFxList;
	}

	/**
	 * Looks up one flavour by FLAVOUR_ID in the cached table. The int argument is autoboxed to
	 * Integer, which matches the Integer keys used by the put calls.
	 */
	public static HashMap<String, Object> getFlavour(int flavour_type) {
		// Called only for its side effect of filling the flavours field. Without it, a first call
		// to getFlavour would read a null field and throw NullPointerException.
		getFlavours();
		// The cast is unchecked, and it holds because every value put into flavours is a
		// HashMap<String, Object>. An id with no entry, such as 409, returns null.
		return (HashMap<String, Object>) flavours.get(flavour_type);
	}
	
	/**
	 * Returns the getVideoEffects entry whose FILTER_VIDEO_EFFECT equals the argument, or null if
	 * none does.
	 */
	public static HashMap<String, Object> findVideoEffect(int videoEffectId) {

		// The list is rebuilt on every lookup, so the returned map is a new instance each time,
		// and editing it has no effect on later calls.
		ArrayList<HashMap<String, Object>> videoFXlist = getVideoEffects();
		for (HashMap<String, Object> effect : videoFXlist) {
			// Every entry has the FILTER_VIDEO_EFFECT key, so the Integer cast and unboxing never
			// meet null here. The comparison is between int values, not references. For example,
			// 509 fails against 506, 515, 521, 516, 503 and 514, then matches "Noir" on the
			// seventh entry.
			if(videoEffectId == (Integer)effect.get("FILTER_VIDEO_EFFECT")) {
				return effect;
			}
		}

		// Reached when no entry matches, as for 501, which lies between listed values but is not
		// one of them.
		return null;
	}

	/**
	 * Builds a new list of nine flavour maps on every call, in this order: Chaplin, Sci-Fi, 8mm,
	 * Haunted, Lovestruck, Christmas, Funnytalk, HipHop and No Theme. They share FLAVOUR_IDs with
	 * getFlavours entries, though their names and some values differ. Unlike the getFlavours
	 * entries for 401 to 408, these carry the EDIT_, LIVE_ and FLAVOUR_ACTIONS_FX arrays.
	 */
	public static ArrayList<HashMap<String, Object>> getFlavourList() {
		ArrayList<HashMap<String, Object>> flavourList = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> flavour = new HashMap<String, Object>();
		flavour.put("FLAVOUR_NAME", "Chaplin");
		flavour.put("FLAVOUR_ID", 401);
		flavour.put("default_filter_id", 49);
		flavour.put("FILTER_SELECTED", false);
		flavour.put("SEEK_VALUE", 100);
		// Chaplin's EDIT_ audio array differs from its LIVE_ one (113, 110 and so on, against 102,
		// 105, 106). Its video and premium arrays have the same contents for EDIT_ and LIVE_.
		flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[] { 113, 110, 111, 107, 108, 114, 112, 109 });
		flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[] { 49, 50, 15, 13, 12, 24, 19, 25, 17 });
		flavour.put("EDIT_FLAVOUR_PREMIUM_FX", new int[] { 10, 18, 11, 16 });

		flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[] { 102, 105, 106 });
		flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[] { 49, 50, 15, 13, 12, 24, 19, 25, 17 });
		flavour.put("LIVE_FLAVOUR_PREMIUM_FX", new int[] { 10, 18, 11, 16 });

		// This array mixes numbers that are FILTER_TYPE 1 ids in getAudioFilters (12 Beats, 11
		// Pulse, 18 Shake, 10 Jitter) with 106, which is the FILTER_TYPE 0 Echo entry. The array
		// alone does not tell audio ids from video ids.
		flavour.put("FLAVOUR_ACTIONS_FX", new int[] { 12, 11, 18, 106, 10 });
		flavourList.add(flavour);

		flavour = new HashMap<String, Object>();
		// Sci-Fi uses the same three-number audio array (102, 105, 106) for both EDIT_ and LIVE_.
		flavour.put("FLAVOUR_NAME", "Sci-Fi");
		flavour.put("default_filter_id", 100);
		flavour.put("FLAVOUR_ID", 406);
		flavour.put("FILTER_SELECTED", false);
		flavour.put("SEEK_VALUE", 100);
		flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[] { 102, 105, 106 });
		flavour.put("EDIT_FLAVOUR_VIDEO_FX",
				new int[] { 50, 49, 15, 12, 14, 19, 13, 25, 17, 24 });
		flavour.put("EDIT_FLAVOUR_PREMIUM_FX", new int[] { 18, 6, 11, 10, 16, 7 });
		flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[] { 102, 105, 106 });
		flavour.put("LIVE_FLAVOUR_VIDEO_FX",
				new int[] { 50, 49, 15, 12, 14, 19, 13, 25, 17, 24 });
		flavour.put("LIVE_FLAVOUR_PREMIUM_FX", new int[] { 18, 6, 11, 10, 16, 7 });
		flavour.put("FLAVOUR_ACTIONS_FX", new int[] { 11, 106, 18, 19, 16 });
		flavourList.add(flavour);

		flavour = new HashMap<String, Object>();
		// 8mm has the same video numbers as Chaplin in a different order, and the same premium
		// array contents.
		flavour.put("FLAVOUR_NAME", "8mm");
		flavour.put("default_filter_id", 100);
		flavour.put("FLAVOUR_ID", 403);
		flavour.put("FILTER_SELECTED", false);
		flavour.put("SEEK_VALUE", 100);
		flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[] { 102, 105, 106 });
		flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[] { 50, 15, 49, 13, 12, 24, 25, 19, 17 });
		flavour.put("EDIT_FLAVOUR_PREMIUM_FX", new int[] { 10, 18, 11, 16 });
		flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[] { 102, 105, 106 });
		flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[] { 50, 15, 49, 13, 12, 24, 25, 19, 17 });
		flavour.put("LIVE_FLAVOUR_PREMIUM_FX", new int[] { 10, 18, 11, 16 });
		flavour.put("FLAVOUR_ACTIONS_FX", new int[] { 18, 106, 10 });
		flavourList.add(flavour);

		flavour = new HashMap<String, Object>();
		// Haunted keeps default_filter_id 50, the same as its HAUNTED counterpart in getFlavours.
		flavour.put("FLAVOUR_NAME", "Haunted");
		flavour.put("FLAVOUR_ID", 402);
		flavour.put("FILTER_SELECTED", false);
		flavour.put("SEEK_VALUE", 100);
		flavour.put("default_filter_id", 50);
		flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[] { 102, 105, 106 });
		flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[] { 50, 15, 25, 13, 12, 24, 17, 49 });
		flavour.put("EDIT_FLAVOUR_PREMIUM_FX", new int[] { 18, 10, 7, 11, 16 });
		flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[] { 105, 102, 106 });
		flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[] { 50, 15, 25, 13, 12, 24, 17, 49 });
		flavour.put("LIVE_FLAVOUR_PREMIUM_FX", new int[] { 18, 10, 7, 11, 16 });
		flavour.put("FLAVOUR_ACTIONS_FX", new int[] { 18, 16, 106, 24 });
		flavourList.add(flavour);

		flavour = new HashMap<String, Object>();
		flavour.put("FLAVOUR_NAME", "Lovestruck");
		flavour.put("FLAVOUR_ID", 407);
		flavour.put("default_filter_id", 100);
		flavour.put("FILTER_SELECTED", false);
		flavour.put("SEEK_VALUE", 50);

		// 115 and 116 are the Kiss and LoveYou FILTER_TYPE 0 entries. In the video array, 45, 44,
		// 42 and 41 are the Hearts, Wish, Be Mine and Love you FILTER_TYPE 1 entries in
		// getAudioFilters.
		flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[] { 115, 116, 108, 107 });
		flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[] { 45, 44, 42, 41, 50, 49, 15, 19, 25, 23, 14});
		flavour.put("EDIT_FLAVOUR_PREMIUM_FX", new int[] { 11, 10, 6 });

		// The LIVE_ audio array does not repeat the EDIT_ one here. It holds 102, 105 and 106
		// instead.
		flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[] { 102, 105, 106 });
		flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[] { 45, 44, 42, 41, 50, 49, 15, 19, 25, 23, 14});
		flavour.put("LIVE_FLAVOUR_PREMIUM_FX", new int[] { 11, 10, 6 });

		flavour.put("FLAVOUR_ACTIONS_FX", new int[] { 11, 10, 19 });

		flavourList.add(flavour);

		flavour = new HashMap<String, Object>();
		flavour.put("FLAVOUR_NAME", "Christmas");
		flavour.put("FLAVOUR_ID", 408);
		flavour.put("default_filter_id", 100);
		flavour.put("FILTER_SELECTED", false);
		flavour.put("SEEK_VALUE", 50);

		// 117 and 118 are the Xmas and Ho Ho Ho FILTER_TYPE 0 entries. In the video array, 47, 46
		// and 48 are Xmas Wish, Stars and Gift.
		flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[] { 117, 118 });
		flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[] { 50, 49, 15, 47, 46, 48, 24, 17 });
		flavour.put("EDIT_FLAVOUR_PREMIUM_FX", new int[] { 11, 16 });

		flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[] { 102, 105, 106 });
		flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[] { 50, 49, 15, 47, 46, 48, 24, 17 });
		flavour.put("LIVE_FLAVOUR_PREMIUM_FX", new int[] { 11, 16 });

		flavour.put("FLAVOUR_ACTIONS_FX", new int[] { 11, 19 });

		flavourList.add(flavour);

		flavour = new HashMap<String, Object>();
		// Funnytalk's EDIT_ and LIVE_ arrays differ: the LIVE_ audio array is a four-number
		// subset, and 25 appears only in the LIVE_ video array.
		flavour.put("FLAVOUR_NAME", "Funnytalk");
		flavour.put("default_filter_id", 101);
		flavour.put("FLAVOUR_ID", 404);
		flavour.put("FILTER_SELECTED", false);
		flavour.put("SEEK_VALUE", 50);
		flavour.put("EDIT_FLAVOUR_AUDIO_FX",
				new int[] { 101, 105, 102, 106, 108, 114, 112, 109, 113, 110, 111, 107 });
		flavour.put("EDIT_FLAVOUR_VIDEO_FX", new int[] { 50, 49, 15, 13, 12, 19, 17, 24 });
		flavour.put("EDIT_FLAVOUR_PREMIUM_FX", new int[] { 16, 6, 7 });
		flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[] { 101, 102, 105, 106 });
		flavour.put("LIVE_FLAVOUR_VIDEO_FX", new int[] { 50, 49, 15, 25, 13, 12, 19, 17, 24 });
		flavour.put("LIVE_FLAVOUR_PREMIUM_FX", new int[] { 16, 6, 7 });
		flavour.put("FLAVOUR_ACTIONS_FX", new int[] { 106, 11, 13, 17, 24 });
		flavourList.add(flavour);

		flavour = new HashMap<String, Object>();
		flavour.put("FLAVOUR_NAME", "HipHop");
		flavour.put("default_filter_id", 100);
		flavour.put("FLAVOUR_ID", 405);
		flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[] { 102, 105, 106 });
		flavour.put("EDIT_FLAVOUR_VIDEO_FX",
				new int[] { 12, 15, 50, 49, 17, 19, 13, 25, 24, 8, 1, 14 });
		flavour.put("EDIT_FLAVOUR_PREMIUM_FX", new int[] { 6, 18, 11, 16, 10, 7 });
		flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[] { 102, 105, 106 });
		flavour.put("LIVE_FLAVOUR_VIDEO_FX",
				new int[] { 12, 15, 50, 49, 17, 19, 13, 25, 24, 8, 1, 14 });
		flavour.put("LIVE_FLAVOUR_PREMIUM_FX", new int[] { 6, 18, 11, 16, 10, 7 });
		flavour.put("FLAVOUR_ACTIONS_FX", new int[] { 6, 12, 11, 18, 19, 17, 106, 16 });
		// FILTER_SELECTED and SEEK_VALUE are put last here. Put order does not matter, because
		// each key is read separately.
		flavour.put("FILTER_SELECTED", false);
		flavour.put("SEEK_VALUE", 100);
		flavourList.add(flavour);

		flavour = new HashMap<String, Object>();
		// No Theme has FLAVOUR_ID 0 and the same array contents as ORIGINAL in getFlavours, under
		// a different name. It is the only entry in this list with FILTER_SELECTED true, a
		// FLAVOUR_IMAGE key or a FILTER_VIDEO_EFFECT key.
		flavour.put("FLAVOUR_NAME", "No Theme");
		flavour.put("FLAVOUR_IMAGE", "path");
		flavour.put("FILTER_SELECTED", true);
		flavour.put("FLAVOUR_ID", 0);
		flavour.put("default_filter_id", 100);
		flavour.put("EDIT_FLAVOUR_AUDIO_FX",
				new int[] { 105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109 });
		flavour.put("EDIT_FLAVOUR_VIDEO_FX",
				new int[] { 50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23 });
		flavour.put("EDIT_FLAVOUR_PREMIUM_FX", new int[] { 10, 11, 6, 16, 18, 35, 7 });
		flavour.put("LIVE_FLAVOUR_AUDIO_FX", new int[] { 102, 105, 106, 101 });
		flavour.put("LIVE_FLAVOUR_VIDEO_FX",
				new int[] { 50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23 });

		flavour.put("LIVE_FLAVOUR_PREMIUM_FX", new int[] { 10, 11, 6, 16, 18, 35, 7 });
		// As in getFlavours, the key is present with a null value, unlike the other eight entries
		// here, which hold an array.
		flavour.put("FLAVOUR_ACTIONS_FX", null);
		flavour.put("SEEK_VALUE", 50);
		flavour.put("FILTER_VIDEO_EFFECT", 500);
		flavourList.add(flavour);

		// Each call returns a new list, so changes to it or its maps do not reach any other
		// caller.
		return flavourList;
	}

	/**
	 * Returns one cached list of 45 entries: 18 with FILTER_TYPE 0 first, then 27 with FILTER_TYPE
	 * 1. Every FILTER_ID in it is distinct across both types, so an id picks out a single entry
	 * even where names repeat.
	 */
	public static ArrayList<HashMap<String, Object>> getAudioFilters() {
		// The list is built only on the first call. Later calls return the same list, with any
		// changes callers made to it.
		if (audioFilters == null) {
			audioFilters = new ArrayList<HashMap<String, Object>>();
			// Each FILTER_TYPE 0 entry carries PITCH_VALUE, ECHO and APPLY_PITCH besides name,
			// image, id and type.
			HashMap<String, Object> filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Baby");
			filter.put("FILTER_IMAGE", "path");
			filter.put("PITCH_VALUE", 45);
			filter.put("FILTER_ID", 102);
			filter.put("FILTER_TYPE", 0);
			filter.put("ECHO", false);
			filter.put("APPLY_PITCH", true);
			audioFilters.add(filter);

			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Chipmunk");
			filter.put("FILTER_IMAGE", "path");
			filter.put("PITCH_VALUE", 100);
			filter.put("FILTER_ID", 101);
			filter.put("FILTER_TYPE", 0);
			filter.put("ECHO", false);
			filter.put("APPLY_PITCH", true);
			audioFilters.add(filter);

			// Scary
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Scary");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 105);
			// PITCH_VALUE can be negative: Scary uses -28, and Fast further down uses -100.
			filter.put("PITCH_VALUE", -28);
			filter.put("ECHO", true);
			filter.put("APPLY_PITCH", true);
			filter.put("FILTER_TYPE", 0);
			audioFilters.add(filter);

			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Echo");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 106);
			// Echo stores PITCH_VALUE 0 with APPLY_PITCH false, and turns on only ECHO.
			filter.put("PITCH_VALUE", 0);
			filter.put("ECHO", true);
			filter.put("APPLY_PITCH", false);
			filter.put("FILTER_TYPE", 0);
			audioFilters.add(filter);

			// Fast
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Fast");
			filter.put("FILTER_IMAGE", "path");
			// 49 and 50 are the two FILTER_TYPE 0 ids that match default_filter_id values in the
			// flavour tables (CHAPLIN and HAUNTED).
			filter.put("FILTER_ID", 49);
			filter.put("PITCH_VALUE", -100);
			filter.put("ECHO", false);
			filter.put("APPLY_PITCH", true);
			filter.put("FILTER_TYPE", 0);
			audioFilters.add(filter);

			// Slow
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Slow");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 50);
			filter.put("PITCH_VALUE", 100);
			filter.put("ECHO", false);
			filter.put("APPLY_PITCH", true);
			filter.put("FILTER_TYPE", 0);
			audioFilters.add(filter);

			// Applause
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Applause");
			filter.put("FILTER_IMAGE", "path");
			// From Applause through Ho Ho Ho, every entry has PITCH_VALUE 100, ECHO false and
			// APPLY_PITCH false.
			filter.put("FILTER_ID", 107);
			filter.put("PITCH_VALUE", 100);
			filter.put("ECHO", false);
			filter.put("APPLY_PITCH", false);
			filter.put("FILTER_TYPE", 0);
			audioFilters.add(filter);

			// Boing
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Boing");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 108);
			filter.put("PITCH_VALUE", 100);
			filter.put("ECHO", false);
			filter.put("APPLY_PITCH", false);
			filter.put("FILTER_TYPE", 0);
			audioFilters.add(filter);

			// Fail
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Fail");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 109);
			filter.put("PITCH_VALUE", 100);
			filter.put("ECHO", false);
			filter.put("APPLY_PITCH", false);
			filter.put("FILTER_TYPE", 0);
			audioFilters.add(filter);

			// Clap
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Clap");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 110);
			filter.put("PITCH_VALUE", 100);
			filter.put("ECHO", false);
			filter.put("APPLY_PITCH", false);
			filter.put("FILTER_TYPE", 0);
			audioFilters.add(filter);

			// Boo
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Boo");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 111);
			filter.put("PITCH_VALUE", 100);
			filter.put("ECHO", false);
			filter.put("APPLY_PITCH", false);
			filter.put("FILTER_TYPE", 0);
			audioFilters.add(filter);

			// Giggle
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Giggle");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 112);
			filter.put("PITCH_VALUE", 100);
			filter.put("ECHO", false);
			filter.put("APPLY_PITCH", false);
			filter.put("FILTER_TYPE", 0);
			audioFilters.add(filter);

			// Laugh
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Laugh");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 113);
			filter.put("PITCH_VALUE", 100);
			filter.put("ECHO", false);
			filter.put("APPLY_PITCH", false);
			filter.put("FILTER_TYPE", 0);
			audioFilters.add(filter);

			// Twang
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Twang");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 114);
			filter.put("PITCH_VALUE", 100);
			filter.put("ECHO", false);
			filter.put("APPLY_PITCH", false);
			filter.put("FILTER_TYPE", 0);
			audioFilters.add(filter);

			// Kiss sound
			filter = new HashMap<String, Object>();
			// The name "Kiss" is used again by the FILTER_TYPE 1 entry with id 23, so a lookup by
			// FILTER_NAME alone can hit either entry.
			filter.put("FILTER_NAME", "Kiss");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 115);
			filter.put("PITCH_VALUE", 100);
			filter.put("ECHO", false);
			filter.put("APPLY_PITCH", false);
			filter.put("FILTER_TYPE", 0);

			audioFilters.add(filter);

			// Loveyou sound
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "LoveYou");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 116);
			filter.put("PITCH_VALUE", 100);
			filter.put("ECHO", false);
			filter.put("APPLY_PITCH", false);
			filter.put("FILTER_TYPE", 0);

			audioFilters.add(filter);

			// Xmas sound
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Xmas");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 117);
			filter.put("PITCH_VALUE", 100);
			filter.put("ECHO", false);
			filter.put("APPLY_PITCH", false);
			filter.put("FILTER_TYPE", 0);

			audioFilters.add(filter);

			// Ho Ho Ho sound
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Ho Ho Ho");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 118);
			filter.put("PITCH_VALUE", 100);
			filter.put("ECHO", false);
			filter.put("APPLY_PITCH", false);
			filter.put("FILTER_TYPE", 0);
			audioFilters.add(filter);


			// Video filters

			// Jitter
			filter = new HashMap<String, Object>();
			// FILTER_TYPE 1 entries have no PITCH_VALUE, ECHO or APPLY_PITCH keys, so get returns
			// null for them. Unboxing that null to a primitive throws NullPointerException, which
			// means FILTER_TYPE has to be checked first.
			filter.put("FILTER_NAME", "Jitter");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 10);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "B&W");
			filter.put("FILTER_IMAGE", "path");
			// Ids in this part are not in order of addition (10, 1, 6, 7, 35 and so on), so the
			// list position of an entry says nothing about its FILTER_ID.
			filter.put("FILTER_ID", 1);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Color");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 6);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Invert");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 7);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Lineart");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 35);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "RGB Split");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 8);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Pulse");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 11);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Beats");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 12);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Fluidic");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 13);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Pixellate");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 14);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Mirror");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 16);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Zoom");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 17);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Shake");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 18);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Inset");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 19);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Lens");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 24);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			// Spin
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Spin");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 25);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			// Heart
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Heart");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 21);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			// Smiley
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Smiley");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 22);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			// Pow
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Pow");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 43);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			// Kiss
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Kiss");
			filter.put("FILTER_IMAGE", "path");
			// This second "Kiss" has FILTER_ID 23, and the first one has 115.
			filter.put("FILTER_ID", 23);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			// Love you
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Love you");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 41);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			// Xmas
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Xmas Wish");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 47);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			// Stars
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Stars");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 46);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			// Hearts
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Hearts");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 45);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			// Wish
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Wish");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 44);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			// Gift
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Gift");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 48);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

			// Be Mine
			filter = new HashMap<String, Object>();
			filter.put("FILTER_NAME", "Be Mine");
			filter.put("FILTER_IMAGE", "path");
			filter.put("FILTER_ID", 42);
			filter.put("FILTER_TYPE", 1);
			audioFilters.add(filter);

		}

		// Returns the cached list itself, with all 45 entries in the order of the add calls.
		return audioFilters;
	}
}
