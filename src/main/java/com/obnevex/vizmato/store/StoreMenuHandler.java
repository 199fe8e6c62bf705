/*
 * Shows a purchase dialog for a given title and pack type, or hides it.
 */
package com.obnevex.vizmato.store;

public interface StoreMenuHandler {

    void showPurchaseDialog(String title, int PackType);

    void hidePurchaseDialog();
}
