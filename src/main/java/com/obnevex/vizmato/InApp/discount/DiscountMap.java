/*
 * Groups store product IDs into families, each a base product and its discounted variants, and
 * decides which discounted offers an existing buyer without a subscription should get.
 * getProductList maps a base product ID to its family list, and the Context overload passes that
 * list to GateKeepClass to check for a subscription anywhere in the family.
 * loadOfferForExistingUser takes listed music purchases off the buyer's total spend, picks a
 * discount tier, saves two in-app message definitions through InAppManager and records
 * CURRENT_OFFER_VERSION under "offer_version". showOffer reads that same preference, and clean
 * resets it to 0 before asking InAppManager to check messages again.
 */
package com.obnevex.vizmato.InApp.discount;

import android.content.Context;

import com.obnevex.vizmato.InApp.sku.InAppManager;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.helper.FirebaseRemoteConfigHelper;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;

public class DiscountMap {

    /**
     * Value written to "offer_version" once an offer is saved; showOffer returns true only while
     * the stored value is below this, so raising it makes users who saved an earlier version
     * eligible again.
     */
    private static final int CURRENT_OFFER_VERSION = 1;

    /**
     * Each family list starts with its base product ID, followed by the discounted variants;
     * getProductList returns these shared static instances, so a caller that changes a returned
     * list changes it for every later lookup.
     */
    private static ArrayList<String> mVizmatoProProducts6month = new ArrayList<String>(Arrays.asList("com.obnevex.vizmato.prosubscription_6months", "com.obnevex.vizmato.prosubscription_6months_offer15", "com.obnevex.vizmato.prosubscription_6months_offer30", "com.obnevex.vizmato.prosubscription_6months_offer45", "com.obnevex.vizmato.prosubscription_6months_offer60", "com.obnevex.vizmato.prosubscription_6months_offer50", "com.obnevex.vizmato.prosubscription_6months_offer25", "com.obnevex.vizmato.prosubscription_6months_offer10"));
    private static ArrayList<String> mVizmatoProProducts1year = new ArrayList<String>(Arrays.asList("com.obnevex.vizmato.prosubscription_12months", "com.obnevex.vizmato.prosubscription_12months_offer16", "com.obnevex.vizmato.prosubscription_12months_offer33", "com.obnevex.vizmato.prosubscription_12months_offer50", "com.obnevex.vizmato.prosubscription_12months_offer60", "com.obnevex.vizmato.prosubscription_12months_offer25", "com.obnevex.vizmato.prosubscription_12months_offer10", "com.obnevex.vizmato.musicpack_yearly"));
    private static ArrayList<String> mVizmatoProProductsTrial = new ArrayList<String>(Arrays.asList("com.obnevex.vizmato.prosubscription_12months_trial7", "com.obnevex.vizmato.prosubscription_1month_trial7"));
    private static ArrayList<String> mVizmatoLifetimePack = new ArrayList<String>(Arrays.asList("com.obnevex.vizmato.lifetime_pack", "com.obnevex.vizmato.lifetimepack20", "com.obnevex.vizmato.lifetimepack40", "com.obnevex.vizmato.lifetimepack50", "com.obnevex.vizmato.lifetimepack60", "com.obnevex.vizmato.lifetimepack70"));
    private static ArrayList<String> mVizmatoSessions = new ArrayList<String>(Arrays.asList("com.obnevex.vizmato.session_1"));
    private static ArrayList<String> mMusic1month = new ArrayList<>(Collections.singletonList("com.obnevex.vizmato.musicpack_monthly"));
    private static ArrayList<String> mMusic1year = new ArrayList<>(Collections.singletonList("com.obnevex.vizmato.musicpack_yearly"));

    /**
     * Puts the value only when the key is absent, so an existing entry is kept; a key already
     * mapped to null also counts as present.
     */
    private static void addDiscountIfNot(HashMap<String, String> map, String key, String value) {
        if (!map.containsKey(key)) {
            map.put(key, value);
        }
    }

    /**
     * The ID picks a remote config key, Firebase Remote Config turns that key into a product ID,
     * and GateKeepClass looks that product up. Any unlisted ID uses the six-month key, so a music
     * pack ID is resolved through "default_6month_sku". The result is null when neither the
     * default nor the requested product is found.
     */
    public static StoreProduct getDefaultProduct(Context context, String productID){

        //here each product id has corresponding default sku
        String skukey = "default_6month_sku";

        if ("com.obnevex.vizmato.prosubscription_6months".equals(productID)) {
            skukey =  "default_6month_sku";
        } else if ("com.obnevex.vizmato.prosubscription_12months".equals(productID)) {
            skukey =  "default_1year_sku";
        } else if ("com.obnevex.vizmato.lifetime_pack".equals(productID)) {
            skukey =  "default_lifetime_sku";
        } else if ("com.obnevex.vizmato.session_1".equals(productID)) {
            skukey =  "default_sessions_sku";
        }

        StoreProduct storeProduct = GateKeepClass.getInstance(context).getProductForID(FirebaseRemoteConfigHelper.getInstance().getDefaultProduct(skukey));

        if(storeProduct == null){
            //fall back to the requested product when the configured default is not available
            storeProduct = GateKeepClass.getInstance(context).getProductForID(productID);
        }

        return  storeProduct;
    }

    /**
     * Ignores the context and reports only whether the map has at least one entry: an empty map
     * gives false, and a null map throws.
     */
    public static boolean loadOfferForExistingUser(Context context, HashMap<String, String> map) {
        return map.size() > 0;
    }

    /**
     * A missing preference reads as 0, so a fresh install is below version 1 and is shown the
     * offer.
     */
    public static boolean showOffer(Context context){
        int offerVersionShown = Utils.getVizmatoPrefs(context).
                getInt("offer_version", 0);

        return offerVersionShown < CURRENT_OFFER_VERSION;

    }

    /**
     * Returns true only when offers were saved and the version recorded; subscribers, and buyers
     * whose list contains "pro 6 month" or "pro 1 year", get false before anything is written.
     */
    public static boolean loadOfferForExistingUser(Context context, double totalSpent, JSONArray productIdList){
        try {
            if (GateKeepClass.getInstance(context).isSubscribedToVizmato())
                return false;

            for(int i = 0; i < productIdList.length() ; i++){
                String id = productIdList.getString(i);
                if("pro 6 month".equals(id) || "pro 1 year".equals(id) )
                    return false;

                // The music prices are taken off so that only other spending counts toward a tier.
                // For example, a total of 6.99 with "Music 1 Month" leaves 5.00, which still
                // reaches the 50% tier, while the same total with "Music 1 year" leaves -10.00 and
                // gets nothing. The labels must match exactly, including case.
                if("Music 1 Month".equals(id))
                    totalSpent -= 1.99;

                if("Music 1 year".equals(id))
                    totalSpent -= 16.99;
            }

            // Tiers are checked from the highest down: 5.0 or more gives offer50, 2.0 up to just
            // under 5.0 gives offer25, and anything above zero gives offer10. Each tier saves a
            // six-month target with iam_type 0 and a twelve-month target with iam_type 1 under the
            // campaign "loyal patrons".
            if(totalSpent >= 5.0) {
                //50% discount
                InAppManager.saveJson("{\"iam_target\":\"com.obnevex.vizmato.prosubscription_6months_offer50\",\"iam_type\":\"0\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"", false);
                InAppManager.saveJson("{\"iam_target\":\"com.obnevex.vizmato.prosubscription_12months_offer50\",\"iam_type\":\"1\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"", false);

            } else if (totalSpent >= 2.0){
                //25% discount
                InAppManager.saveJson("{\"iam_target\":\"com.obnevex.vizmato.prosubscription_6months_offer25\",\"iam_type\":\"0\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"", false);
                InAppManager.saveJson("{\"iam_target\":\"com.obnevex.vizmato.prosubscription_12months_offer25\",\"iam_type\":\"1\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"", false);
            } else if( totalSpent > 0.0){
                //10% discount
                InAppManager.saveJson("{\"iam_target\":\"com.obnevex.vizmato.prosubscription_6months_offer10\",\"iam_type\":\"0\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"", false);
                InAppManager.saveJson("{\"iam_target\":\"com.obnevex.vizmato.prosubscription_12months_offer10\",\"iam_type\":\"1\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"", false);
            } else{
                // Zero or negative spend after deductions saves nothing and leaves the offer
                // version unchanged.
                return false;
            }

            // Written only after the messages are saved, so showOffer turns false only for users
            // who actually received an offer; apply writes to storage asynchronously.
            Utils.getVizmatoPrefs(context).edit().
                    putInt("offer_version", CURRENT_OFFER_VERSION).apply();

            return true;
        } catch (Exception e){

        }
        // Any exception from reading the array or from the calls above also ends here with false.
        return false;
    }

    /**
     * Saves an entry for lifetimepack50 with -1 under indexes 0, 1 and 2, resets the offer version
     * so that showOffer returns true again, and then asks InAppManager to check for in-app
     * messages.
     */
    public static void clean(Context context){
        InAppManager.saveEntry(0, "com.obnevex.vizmato.lifetimepack50", -1L);
        InAppManager.saveEntry(1, "com.obnevex.vizmato.lifetimepack50", -1L);
        InAppManager.saveEntry(2, "com.obnevex.vizmato.lifetimepack50", -1L);

        Utils.getVizmatoPrefs(context).edit().putInt("offer_version", 0).apply();
        InAppManager.getInstance().checkForIam(context);
    }

    /**
     * Looks up the family for the scope and asks GateKeepClass whether any product in it is
     * subscribed, so the result is a boolean rather than a list.
     */
    public static boolean getProductList(Context context, String scope) {
        boolean offer = GateKeepClass.getInstance(context).isSubscribedProduct(getProductList(scope));
        return offer;
    }

    /**
     * Matches only exact base IDs; a discounted ID such as an "_offer50" variant, or any unknown
     * scope, returns null. The trial list is reached only through the twelve-month trial ID.
     */
    public static ArrayList<String> getProductList(String scope) {

        if ("com.obnevex.vizmato.prosubscription_6months".equals(scope)) {
            return mVizmatoProProducts6month;
        } else if ("com.obnevex.vizmato.prosubscription_12months".equals(scope)) {
            return mVizmatoProProducts1year;
        } else if ("com.obnevex.vizmato.musicpack_monthly".equals(scope)) {
            return mMusic1month;
        } else if ("com.obnevex.vizmato.musicpack_yearly".equals(scope)) {
            return mMusic1year;
        } else if ("com.obnevex.vizmato.prosubscription_12months_trial7".equals(scope)) {
            return mVizmatoProProductsTrial;
        } else if ("com.obnevex.vizmato.lifetime_pack".equals(scope)) {
            return mVizmatoLifetimePack;
        } else if ("com.obnevex.vizmato.session_1".equals(scope)) {
            return mVizmatoSessions;
        }
        return null;
    }
}
