/*
 * Declares the store contract: fetch product info, purchase, restore, consume, attach a callback,
 * and pass activity results back with a boolean return. Two nested callbacks carry results out.
 * IUIStoreCallback uses StoreProduct items and int error codes; StoreCallback uses the billing
 * library's Purchase, BillingResult and SkuDetails types.
 */
package com.obnevex.vizmato.InApp.store;

import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface StoreHelper {


    void getProductInfo(List<StoreProduct> productIds);

    void purchaseProduct( StoreProduct product);

    void restoreProduct(StoreProduct product);

    void checkForPurchasedItem();

    void consumeProduct(StoreProduct product);

    void setStoreCallback(StoreCallback storeCallback);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
    interface IUIStoreCallback{

        public void onFailed(StoreProduct item, int errorCode);

        public void onConsumed(StoreProduct item);

        public void onPurchase(StoreProduct item);

        public void onError(StoreProduct item);

        public void onStoreInfoFetchComplete(boolean isPending);

        public Context getContext();
    }

    public interface StoreCallback {
        /**
         * Both callbacks expose getContext so the store can reach a Context through its listener.
         */
        public Context getContext();

        public void onFailed(Purchase item, BillingResult result);

        public void onProductInfoAvailable(List<SkuDetails> skuDetails);

        public void onConsumed(Purchase item);

        public void onPurchased(Purchase item);

        public void onCancelled(StoreProduct item);

        public void onFetchInfoFailed();

        public void onProductUpdateCompletion();
    }

}
