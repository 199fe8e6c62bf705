/*
 * Contract for a store backend that purchases, consumes and restores products, with a
 * StoreCallback to receive purchased, consumed, canceled or failed results.
 */
package com.obnevex.vizmato.store.ui;

import com.obnevex.vizmato.InApp.store.StoreProduct;

public interface StoreHelper {

    void setStoreCallback(StoreCallback callback);

    void purchaseProduct(StoreProduct product);

    void consumeProduct(StoreProduct product);

    void restore();

    interface StoreCallback {

        void onPurchased(StoreProduct product);

        void onConsumed(StoreProduct product);

        void onCanceled(StoreProduct product);

        void onFailed(StoreProduct product);

    }

}
