/*
 * Groups store product ids into families, maps a base product to a product chosen in remote
 * config, and saves discount offers from a user's purchase history. getSkuList turns a base id
 * into its family list, which isSubscribedSku hands to GateKeepClass. getDefaultProduct falls back
 * to the base product when the configured id is not known to the store. showSpendingOffers saves a
 * pair of offer messages and sets offer_version to 1, needsOfferUpdate is true while the version
 * is below 1, and resetOffers puts it back to 0 before asking InAppManager to check messages
 * again.
 */
package com.obnevex.vizmato.InApp.sku;

import android.content.Context;

import app.media.player.RemoteConfigManager;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;

public class SkuCatalog {
    /**
     * Each family lists its base id first, then its discounted variants; getSkuList returns these
     * lists themselves, so a change a caller makes to a returned list affects every later caller.
     */
    private static ArrayList<String> sixMonthSkus = new ArrayList<String>(Arrays.asList(
            "com.obnevex.vizmato.prosubscription_6months",
            "com.obnevex.vizmato.prosubscription_6months_offer60",
            "com.obnevex.vizmato.prosubscription_6months_offer50",
            "com.obnevex.vizmato.prosubscription_6months_offer25",
            "com.obnevex.vizmato.prosubscription_6months_offer10"
            ));

    private static  ArrayList<String> twelveMonthSkus = new ArrayList<String>(Arrays.asList(
            "com.obnevex.vizmato.prosubscription_12months",
            "com.obnevex.vizmato.prosubscription_12months_offer60",
            "com.obnevex.vizmato.prosubscription_12months_offer50",
            "com.obnevex.vizmato.prosubscription_12months_offer25",
            "com.obnevex.vizmato.prosubscription_12months_offer10"

            ));

    /**
     * Only the 12-month trial id is a key in getSkuList, but the list it returns holds both trial
     * ids.
     */
    private static ArrayList<String> trialSkus = new ArrayList<String>(Arrays.asList(
            "com.obnevex.vizmato.prosubscription_12months_trial7", "com.obnevex.vizmato.prosubscription_1month_trial7"));

    private static  ArrayList<String> lifetimeSkus = new ArrayList<String>(Arrays.asList(
            "com.obnevex.vizmato.lifetime_pack",
            "com.obnevex.vizmato.lifetimepack20",
            "com.obnevex.vizmato.lifetimepack40",
            "com.obnevex.vizmato.lifetimepack50",
            "com.obnevex.vizmato.lifetimepack60",
            "com.obnevex.vizmato.lifetimepack70"));

    private static  ArrayList<String> sessionSkus = new ArrayList<String>(Arrays.asList(
            "com.obnevex.vizmato.session_1"));

    private static  ArrayList<String> monthlyMusicSkus = new ArrayList<String>(Collections
            .singletonList("com.obnevex.vizmato.musicpack_monthly"));

    private static  ArrayList<String> yearlyMusicSkus = new ArrayList<String>(Collections
            .singletonList("com.obnevex.vizmato.musicpack_yearly"));

    public static void resetOffers(Context context) {
        // clear the saved offers and the offer version
        InAppManager.saveEntry(0, "com.obnevex.vizmato.lifetimepack50", -1L);
        InAppManager.saveEntry(1, "com.obnevex.vizmato.lifetimepack50", -1L);
        InAppManager.saveEntry(2, "com.obnevex.vizmato.lifetimepack50", -1L);
        Utils.getVizmatoPrefs(context).edit().putInt("offer_version", 0).apply();
        // Runs after offer_version is back to 0, so needsOfferUpdate is true again when the check
        // runs.
        InAppManager.getInstance().checkForIam(context);
    }

    /**
     * Starts from the 6-month key, so any id not matched below, such as a music pack id, also
     * reads default_6month_sku.
     */
    public static StoreProduct getDefaultProduct(Context context, String originalSkuId) {
        String productKey = "default_6month_sku";
        if ("com.obnevex.vizmato.prosubscription_6months".equals(originalSkuId)) {
            productKey = "default_6month_sku";
        } else if ("com.obnevex.vizmato.prosubscription_12months".equals(originalSkuId)) {
            productKey = "default_1year_sku";
        } else if ("com.obnevex.vizmato.lifetime_pack".equals(originalSkuId)) {
            productKey = "default_lifetime_sku";
        } else if ("com.obnevex.vizmato.session_1".equals(originalSkuId)) {
            productKey = "default_sessions_sku";
        }

        String defaultSku = RemoteConfigManager.INSTANCE.getConfigString(productKey);
        StoreProduct defaultProduct = GateKeepClass.getInstance(context).getProductForID(defaultSku);
        // When the configured id is missing or not known to the store, the original id is looked
        // up instead, and that lookup may give null too.
        if (defaultProduct == null) {
            return GateKeepClass.getInstance(context).getProductForID(originalSkuId);
        }

        return defaultProduct;
    }

    /**
     * Returns null for any id other than these seven base ids, including the discounted variants
     * and the 1-month trial; isSubscribedSku passes that null on to GateKeepClass.
     */
    public static ArrayList<String> getSkuList(String mSkuId) {
        if("com.obnevex.vizmato.prosubscription_6months".equals(mSkuId)){
            return sixMonthSkus;
        }else if("com.obnevex.vizmato.prosubscription_12months".equals(mSkuId)){
            return twelveMonthSkus;
        }else if("com.obnevex.vizmato.musicpack_monthly".equals(mSkuId)){
            return monthlyMusicSkus;
        }else if("com.obnevex.vizmato.musicpack_yearly".equals(mSkuId)){
            return yearlyMusicSkus;
        }else if ("com.obnevex.vizmato.prosubscription_12months_trial7".equals(mSkuId)) {
            return trialSkus;
        }else if("com.obnevex.vizmato.lifetime_pack".equals(mSkuId)){
            return lifetimeSkus;
        }else if("com.obnevex.vizmato.session_1".equals(mSkuId)){
            return sessionSkus;
        }
        return null;
    }

    public static boolean isSubscribedSku(Context context, String mSkuId) {
        return GateKeepClass.getInstance(context).isSubscribedProduct(getSkuList(mSkuId));
    }

    /**
     * Returns true only when an offer pair was saved. Example: 18.98 spent with one "Music 1 year"
     * label leaves 1.99, which is above 0 but below 2.00, so the offer10 pair is saved.
     */
    public static boolean showSpendingOffers(Context context, double amountSpent, JSONArray purchaseKeyList) {
        try {
            // A pro subscriber gets no spending offers, whatever the amount.
            if (GateKeepClass.getInstance(context).isSubscribedToVizmato()) return false;

            // no offers once a pro subscription was bought; music packs don't count towards the amount
            int length = purchaseKeyList.length();
            // Labels must match exactly, including case; any other label leaves the amount
            // unchanged, and any pro label ends the scan with false.
            for (int index = 0; index < length; index++) {
                String info = purchaseKeyList.getString(index);
                if ("pro 6 month".equals(info) || "pro 1 year".equals(info))
                    return false;

                if ("Music 1 Month".equals(info))
                    amountSpent -= 1.99;

                if ("Music 1 year".equals(info))
                    amountSpent -= 16.99;
            }

            // 5.00 or more saves the offer50 pair, 2.00 up to 5.00 the offer25 pair, and above 0
            // the offer10 pair; each pair holds a 6-month target with iam_type 0 and a 12-month
            // target with iam_type 1.
            if (amountSpent >= 5.00) {
                InAppManager.saveJson("{\"iam_target\":\"com.obnevex.vizmato.prosubscription_6months_offer50\",\"iam_type\":\"0\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"", false);
                InAppManager.saveJson("{\"iam_target\":\"com.obnevex.vizmato.prosubscription_12months_offer50\",\"iam_type\":\"1\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"", false);
            } else if (amountSpent >= 2.00) {
                InAppManager.saveJson("{\"iam_target\":\"com.obnevex.vizmato.prosubscription_6months_offer25\",\"iam_type\":\"0\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"", false);
                InAppManager.saveJson("{\"iam_target\":\"com.obnevex.vizmato.prosubscription_12months_offer25\",\"iam_type\":\"1\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"", false);
            } else if (amountSpent > 0) {
                InAppManager.saveJson("{\"iam_target\":\"com.obnevex.vizmato.prosubscription_6months_offer10\",\"iam_type\":\"0\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"", false);
                InAppManager.saveJson("{\"iam_target\":\"com.obnevex.vizmato.prosubscription_12months_offer10\",\"iam_type\":\"1\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"", false);
            } else {
                // Zero or a negative amount after the music deductions saves nothing and leaves
                // offer_version unchanged.
                return false;
            }

            // Set only after both messages are saved, so needsOfferUpdate returns false from then
            // on.
            Utils.getVizmatoPrefs(context).edit().putInt("offer_version", 1).apply();
            return true;
        } catch (Exception ex) {
        }

        // Also reached when anything above throws, such as a null purchaseKeyList, so a failure
        // reports that no offer was saved.
        return false;
    }

    /**
     * Only the map's size counts; the context is never read, and an empty map gives false.
     */
    public static boolean hasInAppMessages(Context context, HashMap<String, String> messages) {
        return messages.size() > 0;
    }

    public static boolean needsOfferUpdate(Context context) {
        Utils.getVizmatoPrefs(context);
        int installedOfferVersion = Utils.getVizmatoPrefs(context)
                .getInt("offer_version", 0);

        // An absent value reads as 0, so a fresh install needs an update; showSpendingOffers sets
        // 1 and resetOffers sets 0 again.
        return installedOfferVersion < 1;
    }
}
