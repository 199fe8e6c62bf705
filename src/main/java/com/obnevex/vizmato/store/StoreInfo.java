/*
 * Contract for supplying the full list of store products.
 */
package com.obnevex.vizmato.store;

import com.obnevex.vizmato.InApp.store.StoreProduct;

import java.util.ArrayList;

public interface StoreInfo {
    ArrayList<StoreProduct> getStoreProducts();
}
