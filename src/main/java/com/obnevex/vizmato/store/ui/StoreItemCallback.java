/*
 * Single callback that shows or hides a purchase dialog, as the flag chooses.
 */
package com.obnevex.vizmato.store.ui;

public interface StoreItemCallback {

    void showPurchaseDialog(boolean isShow);

}
