/*
 * Holds the store's product ID strings: one-time items, base-price entries, subscription and
 * lifetime variants, display names, and lists grouping IDs by renewal length plus one combined
 * subscription list. Everything is static, so the IDs can be read without an instance. The lists
 * are built once when the class loads, and their contents can still change, because final fixes
 * only the reference.
 */
package com.obnevex.vizmato.InApp.store;

import java.util.ArrayList;
import java.util.Arrays;

public class StoreConstants {

    public static final String VIZMATO_SESSION_1 = "com.obnevex.vizmato.session_1";
    /**
     * This field is neither final nor a compile-time constant, so other code can reassign it and
     * its value is not inlined into callers.
     */
    public static String REMOVE_WATERMARK_ONCE="com.obnevex.vizmato.onetime_removewatermark";
    public static final String REMOVE_WATER_PERMANENTLY_PRODUCT_ID = "com.obnevex.vizmato.remove_watermark";
    public static final String VISUAL_FX_PACK_PRODUCT_ID = "com.obnevex.vizmato.visualfx_pack";
    public static final String PRO_VISUAL_FX_PACK_PRODUCT_ID = "com.obnevex.vizmato.provisualfx_pack";

    /**
     * The three base-price IDs are kept apart from the purchasable plans below and appear in none
     * of this class's lists.
     */
    public static final String VIZMATO_PRO_YEARLY_BASE_PRODUCT_ID =
            "com.obnevex.vizmato.prosubscription_12months_baseprice";
    public static final String VIZMATO_PRO_6_MONTH_BASE_PRODUCT_ID =
            "com.obnevex.vizmato.prosubscription_6months_baseprice";
    public static final String VIZMATO_LIFETIME_BASE_PRODUCT_ID =
            "com.obnevex.vizmato.lifetimepack_base_pack";

    public static final String PRO_6_MONTH_SUBSCRIPTION =
            "com.obnevex.vizmato.prosubscription_6months";
    public static final String PRO_1_YEAR_SUBSCRIPTION =
            "com.obnevex.vizmato.prosubscription_12months";
    /**
     * Each offer and trial ID is its own store product, and all ten of them are included in
     * sSubscriptions.
     */
    public static final String PRO_1_YEAR_OFFER_25 =
            "com.obnevex.vizmato.prosubscription_12months_offer25";
    public static final String PRO_1_YEAR_OFFER_50 =
            "com.obnevex.vizmato.prosubscription_12months_offer50";
    public static final String PRO_1_YEAR_OFFER_60 =
            "com.obnevex.vizmato.prosubscription_12months_offer60";
    public static final String PRO_1_YEAR_OFFER_10 =
            "com.obnevex.vizmato.prosubscription_12months_offer10";
    public static final String PRO_6_MONTH_OFFER_25 =
            "com.obnevex.vizmato.prosubscription_6months_offer25";
    public static final String PRO_6_MONTH_OFFER_50 =
            "com.obnevex.vizmato.prosubscription_6months_offer50";
    public static final String PRO_6_MONTH_OFFER_60 =
            "com.obnevex.vizmato.prosubscription_6months_offer60";
    public static final String PRO_6_MONTH_OFFER_10 =
            "com.obnevex.vizmato.prosubscription_6months_offer10";
    public static final String PRO_1_YEAR_TRAIL =
            "com.obnevex.vizmato.prosubscription_12months_trial7";
    public static final String PRO_1_MONTH_TRAIL =
            "com.obnevex.vizmato.prosubscription_1month_trial7";


    /**
     * Order matters: index 0 is the 6-month plan, 1 the 12-month plan and 2 the lifetime pack. The
     * qualified name reaches VIZMATO_LIFETIME_PACK, which is declared below; because it is a
     * compile-time constant, its value is already fixed here.
     */
    public static final String[] SUBSCRIPTION_INDEX = {PRO_6_MONTH_SUBSCRIPTION,
            PRO_1_YEAR_SUBSCRIPTION,
            StoreConstants.VIZMATO_LIFETIME_PACK};

    /**
     * These category labels differ from the category strings in StoreProduct.IProductCategory.
     */
    public static final String CATEGORY_PRO_SUBSCRIPTION = "proSubscription";
    public static final String CATEGORY_LIFETIME = "lifetime";
    public static final String VIZMATO_LIFETIME_PACK = "com.obnevex.vizmato.lifetime_pack";
    /**
     * None of the lifetime IDs is in sSubscriptions or in the expiry lists.
     */
    public static final String VIZMATO_LIFETIME_PACK_70 = "com.obnevex.vizmato.lifetimepack70";
    public static final String VIZMATO_LIFETIME_PACK_60 = "com.obnevex.vizmato.lifetimepack60";
    public static final String VIZMATO_LIFETIME_PACK_50 = "com.obnevex.vizmato.lifetimepack50";
    public static final String VIZMATO_LIFETIME_PACK_40 = "com.obnevex.vizmato.lifetimepack40";
    public static final String VIZMATO_LIFETIME_PACK_20 = "com.obnevex.vizmato.lifetimepack20";

    public static final String MUSIC_1_MONTH_SUBSCRIPTION = "com.obnevex.vizmato.musicpack_monthly";
    public static final String MUSIC_1_YEAR_PRODUCT_NAME="Music 1 year";
    public static final String MUSIC_1_MONTH_PRODUCT_NAME="Music 1 Month";
    public static final String MUSIC_YEARLY_SUBSCRIPTION = "com.obnevex.vizmato.musicpack_yearly";

    public static final String PRO_1_YEAR_PRODUCT_NAME="pro 1 year";
    public static final String PRO_TRIAL_PACK="trail pack";
    public static final String PRO_6_MONTH_PRODUCT_NAME="pro 6 month";

    /**
     * This list is package-private and not final, and it holds two IDs: the pro visual FX pack and
     * the permanent watermark removal.
     */
    static ArrayList<String> mProductIdsWithNoAds = new ArrayList<String>(Arrays
            .asList(StoreConstants.PRO_VISUAL_FX_PACK_PRODUCT_ID ,
                    StoreConstants.REMOVE_WATER_PERMANENTLY_PRODUCT_ID));

    /**
     * The expiry lists group IDs by renewal length, monthly here. Two entries are literals with no
     * named constant, and add or remove still change the contents.
     */
    static final ArrayList<String> MONTHLY_EXPIRING_PRODUCTS=new ArrayList<>(Arrays.asList(
            "com.obnevex.vizmato.flicker",
            MUSIC_1_MONTH_SUBSCRIPTION,
            "com.obnevex.vizmato.trial_pack"));

    static final ArrayList<String> SEMI_ANNUAL_EXPIRING_PRODUCTS=new ArrayList<>(Arrays.asList(
            PRO_6_MONTH_SUBSCRIPTION
    ));



    static final ArrayList<String> YEARLY_EXPIRING_PRODUCTS=new ArrayList<>(Arrays.asList(
           MUSIC_YEARLY_SUBSCRIPTION,
            PRO_1_YEAR_SUBSCRIPTION
    ));

    /**
     * This public, non-final list holds 14 renewable IDs: the two base pro plans, both music plans
     * and ten offer or trial variants. Lifetime packs and one-time items are left out.
     */
    public static ArrayList<String> sSubscriptions=new ArrayList<>(Arrays.asList(
            PRO_6_MONTH_SUBSCRIPTION,
            PRO_1_YEAR_SUBSCRIPTION,
            MUSIC_1_MONTH_SUBSCRIPTION,
            MUSIC_YEARLY_SUBSCRIPTION,
            PRO_6_MONTH_OFFER_60,
            PRO_6_MONTH_OFFER_50,
            PRO_6_MONTH_OFFER_25,
            PRO_6_MONTH_OFFER_10,
            PRO_1_YEAR_OFFER_50,
            PRO_1_YEAR_OFFER_60,
            PRO_1_YEAR_OFFER_25,
            PRO_1_YEAR_OFFER_10,
            PRO_1_YEAR_TRAIL,
            PRO_1_MONTH_TRAIL));
}
