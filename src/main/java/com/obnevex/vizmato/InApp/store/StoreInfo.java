/*
 * Builds a fixed in-memory catalog of StoreProduct entries once and hands out the list through
 * getStoreProducts. getInstance creates the shared instance lazily and calls init on it. init
 * first builds single items and then bundle entries whose linked lists point at those same item
 * objects, appending most of them to mStoreProducts in creation order. Two bundles are stamped
 * with a time one day before now, taken from getTimeOffsetToday.
 */
package com.obnevex.vizmato.InApp.store;

import java.util.ArrayList;
import java.util.Calendar;

public class StoreInfo implements com.obnevex.vizmato.store.StoreInfo {
    private static final boolean VERBOSE = true;
    private static final String TAG = "StoreInfo";
    /**
     * Holds the catalog in the order init appends to it; getStoreProducts returns this same list
     * object, so callers see the live list.
     */
    private ArrayList<StoreProduct> mStoreProducts = new ArrayList<StoreProduct>();
    private static StoreInfo sStoreInfo;

    /**
     * The first call creates the instance and fills it through init; later calls return that same
     * object, so init runs once through this path.
     */
    public static StoreInfo getInstance() {

        if (sStoreInfo == null) {
            sStoreInfo = new StoreInfo();

            sStoreInfo.init();

        }
        return sStoreInfo;
    }


    //define all products
    public void init() {

        StoreProduct visualRGBSplit = new StoreProduct("Buy RGB Split Effect", 8, null, -2, "1.99f",
                null, -2);

        visualRGBSplit.setProductId("com.obnevex.vizmato.visual_fx_rgb_split");

        StoreProduct visualJitter = new StoreProduct("Buy Jitter", 10, null, -2,
                "1.99f", null, -2);
        visualJitter.setProductId("com.obnevex.vizmato.visual_fx_jitter");

        StoreProduct visualFlicker = new StoreProduct("Buy Flicker", 6, null,
                -2, "1.99f", null, -2);

        visualFlicker.setProductId("com.obnevex.vizmato.flicker");

        StoreProduct visualLineArt = new StoreProduct("Buy LineArt", 35, null, -2,
                "1.99f", null, -2);

        visualLineArt.setProductId("com.obnevex.vizmato.visual_fx_lineart");

        StoreProduct visualShake = new StoreProduct("Buy Shake", 35, null, -2,
                "1.99f", null, -2);

        visualShake.setProductId("com.obnevex.vizmato.shake");

        // The same StoreProduct objects sit in this list, in mStoreProducts and later in the trial
        // pack list, so a change to one entry shows wherever it is linked.
        ArrayList<StoreProduct> visualLinkedProducts = new ArrayList<StoreProduct>();
        visualLinkedProducts.add(visualRGBSplit);
        visualLinkedProducts.add(visualJitter);
        visualLinkedProducts.add(visualFlicker);
        visualLinkedProducts.add(visualLineArt);
        visualLinkedProducts.add(visualShake);

        // Bundle entry whose linked list is the five visual items above.
        StoreProduct visualPack = new StoreProduct("Visual FX Pack", -3,
                visualLinkedProducts, -2, "1.99f", "FREE for 1 month- All Themes - All Filters", -2);
        visualPack.setProductId("com.obnevex.vizmato.visualfx_pack");
        //add products to arraylist
        mStoreProducts.add(visualRGBSplit);
        mStoreProducts.add(visualJitter);
        mStoreProducts.add(visualFlicker);
        mStoreProducts.add(visualLineArt);
        mStoreProducts.add(visualShake);
        mStoreProducts.add(visualPack);

        StoreProduct soundChipmunkPack = new StoreProduct("Buy Chipmunk", 101, null,
                -2, "1.99f", null, -2);
        soundChipmunkPack.setProductId("com.obnevex.vizmato.audio_fx_chipmunk");
        mStoreProducts.add(soundChipmunkPack);


        // Current time minus one day in epoch milliseconds; called at noon, it yields noon of the
        // previous day.
        long offsetTime = getTimeOffsetToday(-1);
        // Reuses visualLinkedProducts as its linked list and only gets a product id below.
        StoreProduct freshPack = new StoreProduct("Background Tracks", -3, visualLinkedProducts, offsetTime,
                "1.99f", " All Background track", -1);

        freshPack.setProductId("com.obnevex.vizmato.background_music");

        StoreProduct liveTracks = new StoreProduct("Buy 'Hip-Hop' Theme", 405, null, -2,
                "1.99f", null, -2);

        liveTracks.setProductId("com.obnevex.vizmato.theme_hiphop");
        mStoreProducts.add(liveTracks);

        StoreProduct themeDynamicNightsPack = new StoreProduct("Buy 'Blockbuster' Theme", 510, null, -2,
                "1.99f", null, -2);
        themeDynamicNightsPack.setProductId("com.obnevex.vizmato.filter_blockbuster");
        mStoreProducts.add(themeDynamicNightsPack);


        StoreProduct oldSchoolTheme = new StoreProduct("Buy 'Old School' Theme", 512, null, -2,
                "1.99f", null, -2);
        oldSchoolTheme.setProductId("com.obnevex.vizmato.filter_old_school");
        mStoreProducts.add(oldSchoolTheme);

        StoreProduct marketTrack = new StoreProduct("Buy 'MIGRD Funk Junk' Music Track", 1005, null, -2,
                "1.20f", null, -2);
        marketTrack.setProductId("com.obnevex.vizmato.background_track_migrd_funk_junk");
        mStoreProducts.add(marketTrack);


        long offsetTimePack = getTimeOffsetToday(-1);
        // Gathers ten entries built so far, including the visual pack bundle itself; marketTrack
        // is not among them.
        ArrayList<StoreProduct> trialPackLinkedProducts = new ArrayList<StoreProduct>();

        trialPackLinkedProducts.add(visualRGBSplit);
        trialPackLinkedProducts.add(visualJitter);
        trialPackLinkedProducts.add(visualFlicker);
        trialPackLinkedProducts.add(visualLineArt);
        trialPackLinkedProducts.add(visualShake);
        trialPackLinkedProducts.add(visualPack);
        trialPackLinkedProducts.add(liveTracks);
        trialPackLinkedProducts.add(themeDynamicNightsPack);
        trialPackLinkedProducts.add(oldSchoolTheme);
        trialPackLinkedProducts.add(soundChipmunkPack);


        StoreProduct trialPack = new StoreProduct("One Month Trial Pack", -3,
                trialPackLinkedProducts, offsetTimePack, "1.99f", "FREE for 1 month- All Themes - All Filters", -1);
        trialPack.setProductId("com.obnevex.vizmato.trail_pack");
        mStoreProducts.add(trialPack);
    }

    /**
     * Calendar.add rolls the month and year as needed, so -1 on the first of a month gives the
     * last day of the previous month at the same clock time.
     */
    private long getTimeOffsetToday(int days) {
        Calendar calender = Calendar.getInstance();
        calender.add(Calendar.DATE, days);
        return calender.getTime().getTime();
    }

    @Override
    public ArrayList<StoreProduct> getStoreProducts() {

        return mStoreProducts;

    }

}
