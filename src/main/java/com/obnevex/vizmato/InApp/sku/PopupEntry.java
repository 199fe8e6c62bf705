/*
 * Holds one stored popup slot's fields, and types below 3 count as subscriptions whose deepLink
 * names a product.
 */
package com.obnevex.vizmato.InApp.sku;

import com.obnevex.vizmato.InApp.store.StoreProduct;

class PopupEntry {

    String campaign;
    String title;
    String description;
    String imagePath;
    String buttonText;

    long type;
    String deepLink;
    StoreProduct product;

    long validity;
    boolean notified;

    boolean isSubscription(){
        return type < 3;
    }
}
