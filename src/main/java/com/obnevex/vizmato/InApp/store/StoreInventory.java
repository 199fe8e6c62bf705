/*
 * Caches sku details and purchases in two maps keyed by product id, filled by Store3 from store
 * answers; a later entry for the same id replaces the earlier one.
 */
package com.obnevex.vizmato.InApp.store;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreInventory {

    Map<String, SkuDetails> mSkuMap = new HashMap<>();

    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public void addPurchase(Purchase purchase, String sku) {
        mPurchaseMap.put(sku, purchase);
    }


    public void addSkuDetails(List<SkuDetails> skuDetails)
    {
        for (SkuDetails item : skuDetails) {
             mSkuMap.put(item.getSku(), item);
        }
    }

    public void erasePurchase(String key){
        if(mPurchaseMap.containsKey(key)){
            mPurchaseMap.remove(key);
        }
    }

    /**
     * A purchase stored under several ids is visited once per entry, so its products can repeat in
     * the result.
     */
    List<String> getAllOwnedSkus() {
         List<String> result = new ArrayList<>();
        for (Purchase purchase : mPurchaseMap.values()) {
            result.addAll(purchase.getProducts());
         }
         return result;
    }

    List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchaseMap.values());
    }

    public Purchase getPurchase(String key) {
        return mPurchaseMap.get(key);
    }

    /**
     * Returns the live map, so changes made by the caller change the inventory.
     */
    public Map<String, Purchase> getPurchaseMap() {
        return mPurchaseMap;
    }

    /**
     * Returns a fixed-size list backed by a fresh array of the cached details, in map iteration
     * order.
     */
    public  List<SkuDetails> getSkuList()
    {
        SkuDetails[] dummy = new SkuDetails[mSkuMap.size()];
        return Arrays.asList(mSkuMap.values().toArray(dummy));
     }

    public  boolean hasPurchase(String key) {
        return mPurchaseMap.containsKey(key);
     }

}
