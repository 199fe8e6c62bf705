/*
 * Records which store products were unlocked by watching ads, and locks them again when a session
 * ends. Ids are kept in preferences as a size entry plus indexed strings, while whole products are
 * kept as one Gson JSON array. startUnlock, reward and clearUnlockedProducts update both stores,
 * and lockExpiredProducts reads the id list back to relock each id in GateKeepClass. Session
 * counts are delegated to a SessionManager created in the constructor.
 */
package com.obnevex.vizmato.vizmato_ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obnevex.vizmato.InApp.BusinessModel2;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.referrals.RewardTracker;
import com.obnevex.vizmato.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RewardedProductStore implements RewardTracker {

    private static final String TAG = "RewardedProductStore";
    /**
     * Prefix for the id list: the count lives under this key plus "_size", and each id under this
     * key plus "_" and its index.
     */
    private static String unlockedIdsKey = "Unlocked_Product_ids";
    private static String unlockedProductsKey = "Unlocked_Products";
    private StoreProduct lastProduct;
    private SharedPreferences prefs;
    private GateKeepClass gateKeep;
    private SessionManager sessionManager;
    /**
     * Only reward reads this; while it is null, reward does nothing and returns false.
     */
    private StoreProduct pendingProduct = null;


    /**
     * The SessionManager must exist before BusinessModel2.load, because that call receives
     * hasRemainingSessions.
     */
    RewardedProductStore(Context context) {
        gateKeep = GateKeepClass.getInstance(context);
        prefs = Utils.getVizmatoPrefs(context);
        sessionManager = new SessionManager(context);
        sessionManager.initialize();
        (BusinessModel2.getInstance()).load(prefs, hasRemainingSessions());
    }

    @Override
    public void restore(int rewardType) {
    }

    /**
     * Get the list of all Product Ids for which user has viewed ads
     **/
    @Override
    public ArrayList<String> getRewardedProducts() {

        ArrayList<String> list = new ArrayList<>(Arrays.asList(loadStringArray(unlockedIdsKey)));
        Log.w(TAG, "recentlyRewardedProduct: " + list.toString());
        return list;
    }

    /**
     * Unlocks the pending product in the gatekeeper, appends its id to the id list and its data to
     * the product list, then returns true; the reward type and count are not used.
     */
    @Override
    public boolean reward(int rewardType, int rewardCount) {

        if (getPendingProduct() != null) {
            String productId = getPendingProduct().getProductId();
            gateKeep.unlockProduct(productId);
            Log.i(TAG, "execute: " + getPendingProduct().getProductId());
            String[] mArray = {getPendingProduct().getProductId()};
            saveStringArray(mArray, unlockedIdsKey);
            saveUnlockedProduct(getPendingProduct());
            return true;
        }


        return false;
    }

    public void recordSession(int rewardType, int rewardCount) {
        sessionManager.recordSession(rewardType, rewardCount);
    }

    public boolean hasPendingSession() {
        return sessionManager.hasPlaySession();
    }

    private void endSession() {
        sessionManager.endSession();
    }

    public boolean hasRemainingSessions() {
        return sessionManager.hasAnySession();
    }

    /**
     * Returns true only when the "did_watch_ad" flag is set and a stored product's internal
     * identifier equals the given id; with the flag unset, every iteration leaves the result
     * false.
     */
    public boolean isUnlockedByAd(int currentStyleInternalId) {

        List<StoreProduct> storeProducts = loadUnlockedProducts();
        boolean isUnlocked = false;
        if (storeProducts != null) {
            for (StoreProduct product : loadUnlockedProducts()) {
                if (prefs.getBoolean("did_watch_ad", false)) {
                    if (product.getInternalIdentifier() == currentStyleInternalId)
                        isUnlocked = true;
                } else
                    isUnlocked = false;
                if (isUnlocked)
                    break;
            }

        }

        return isUnlocked;
    }

    /**
     * Gives an empty mutable list when nothing, or an empty array, is stored; otherwise it gives a
     * fixed-size list backed by the parsed array, so callers must not add to it.
     */
    private List<StoreProduct> loadUnlockedProducts() {

        Gson gson = new Gson();
        StoreProduct[] unlockedProducts = gson.fromJson(prefs.getString(unlockedProductsKey, null), StoreProduct[].class);
        List<StoreProduct> products = new ArrayList();
        if (unlockedProducts != null && unlockedProducts.length > 0) {
            products = Arrays.asList(unlockedProducts);
        }
        return products;
    }

    private String[] loadStringArray(String arrayName) {

        int size = prefs.getInt(arrayName + "_size", 0);
        String[] array = new String[size];
        for (int i = 0; i < size; i++) {
            array[i] = prefs.getString(arrayName + "_" + i, null);
        }
        return array;
    }

    /**
     * Remembers the product so both save steps can strip its linked products; the empty array adds
     * no id, and the product itself is appended only when it has no linked products.
     */
    public void startUnlock(StoreProduct style) {

        lastProduct = style;
        String[] emptyArray = {};
        saveStringArray(emptyArray, unlockedIdsKey);
        saveUnlockedProduct(style);
    }

    /**
     * Reads the current ids, drops any that lastProduct lists as linked, then appends the first
     * element of productArray if it is not already present. Example: stored [a, b, c], linked [b]
     * and productArray {d} give [a, c, d]; with {a} the result is [a, c].
     */
    private void saveStringArray(String[] productArray, String key) {

        String[] UpdatedArray = loadStringArray(unlockedIdsKey);
        ArrayList<String> productIds = new ArrayList<>(Arrays.asList(UpdatedArray));

        if (lastProduct != null && lastProduct.getLinkedProducts() != null) {
            for (String id : lastProduct.getLinkedProducts()) {
                if (productIds.contains(id)) {
                    productIds.remove(id);
                }
            }
        }
        UpdatedArray = productIds.toArray(new String[0]);
        List<String> currentList = new ArrayList<>();

        if (UpdatedArray.length != 0)
            currentList = new ArrayList<>(Arrays.asList(UpdatedArray));
        Log.i(TAG, "saveArray: List   " + currentList.toString());
        if (productArray.length > 0) {
            Log.i(TAG, "saveArray: Array   " + productArray[0]);
            if (!currentList.contains(productArray[0])) {
                currentList.add(productArray[0]);
            }
        }
        productArray = currentList.toArray(new String[0]);
        // The size is written together with the entries, so loadStringArray reads exactly this
        // many; indexed keys past the new size remain but are never read.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key + "_size", productArray.length);
        for (int i = 0; i < productArray.length; i++) {
            editor.putString(key + "_" + i, productArray[i]);
        }
        editor.apply();

    }

    private StoreProduct getPendingProduct() {
        return pendingProduct;
    }

    private void saveUnlockedProduct(StoreProduct product) {

        List<StoreProduct> unlockedProductsList = loadUnlockedProducts();
        List<StoreProduct> finalProductList = new ArrayList<>();

        // With linked products, stored products whose ids are linked are dropped and the given
        // product is not added; without them, the given product is appended to the stored list.
        if (lastProduct != null && lastProduct.getLinkedProducts() != null) {

            int count = unlockedProductsList.size();
            List<String> newProductList = Arrays.asList(lastProduct.getLinkedProducts());
            for (int i = 0; i < count; i++) {
                if (!newProductList.contains(unlockedProductsList.get(i).getProductId())) {
                    finalProductList.add(unlockedProductsList.get(i));
                }
            }

        } else {
            finalProductList.addAll(unlockedProductsList);
            finalProductList.add(product);
        }
        Gson gson = new Gson();
        String jsonString = gson.toJson(finalProductList);
        prefs.edit().putString(unlockedProductsKey, jsonString).apply();
    }

    /**
     * Ends one session first, then locks every id in the stored list; the list itself is left in
     * place.
     */
    public void lockExpiredProducts() {

        endSession();
        List<String> unlockedIds = getRewardedProducts();

        for (String id : unlockedIds) {
            Log.i(TAG, "lockProductsAfterOneSession: " + id);
            gateKeep.lockProduct(id);
        }
    }

    /**
     * The id list goes through saveStringArray, which with an empty array only removes ids linked
     * to lastProduct, while the product list is overwritten with an empty JSON array.
     */
    public void clearUnlockedProducts() {

        String[] sample = {};
        saveStringArray(sample, unlockedIdsKey);
        Gson gson = new Gson();
        List<StoreProduct> products = new ArrayList<>();// empty list
        String jsonString = gson.toJson(products);
        prefs.edit().putString(unlockedProductsKey, jsonString).apply();
    }
}
