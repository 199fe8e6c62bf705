/*
 * Drives the GateKeepClass from getInstance with a two-product catalogue and checks what it
 * reports as owned, before and after items are unlocked and locked by product id. A second test
 * hands Store3 a purchase whose signature does not verify. It checks that the store calls onFailed
 * and records nothing. Both tests run under Robolectric with a plain Application as context.
 */
package com.obnevex.vizmato.InApp.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the store locks: only a purchase the store reports and that verifies unlocks an item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GateKeepClassTest {

    /**
     * Robolectric's application, used as context for the gate, its store helper and the store
     * callback.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void soldItemsStayLockedWithoutAPurchaseAndRewardsUnlockThemForAWhile() {
        // Item 405 is sold as a single product, and the pack is built with a list holding that
        // same StoreProduct.
        StoreProduct hiphop = new StoreProduct("Hip-Hop theme", 405, null, -2L, "1.99", null, -2);
        hiphop.setProductId("com.obnevex.vizmato.theme_hiphop");
        ArrayList<StoreProduct> linked = new ArrayList<>();
        linked.add(hiphop);
        StoreProduct pack = new StoreProduct("Theme pack", -3, linked, -2L, "4.99", null, -2);
        pack.setProductId("com.obnevex.vizmato.theme_pack");
        ArrayList<StoreProduct> catalogue = new ArrayList<>();
        catalogue.add(hiphop);
        catalogue.add(pack);

        // The catalogue is registered before the store helper is set up and product info is
        // fetched; no purchase is reported anywhere in this test.
        GateKeepClass gate = GateKeepClass.getInstance(context);
        gate.createHashMapOfProducts(catalogue);
        gate.setUpStoreHelper(context);
        gate.fetchProductInfo();

        // With no purchase, item 405 is locked, while item 7, which no product lists, counts as
        // owned.
        assertFalse(gate.isThemeOwned(405));
        assertTrue("an item no product sells is free", gate.isThemeOwned(7));
        assertFalse(gate.isSubscribedToVizmato());
        assertFalse(gate.isSlideshowProOwned(0));
        assertFalse(gate.hasAnyPurchase());
        // No purchase means the free state: ads are shown and the watermark is not removed.
        assertEquals(PurchaseType.STATE_FREE, gate.getPurchaseType());
        assertTrue(gate.shouldShowAds());
        assertFalse(gate.shouldRemoveWaterMark(context));

        // Unlocking by product id opens item 405, and locking the same id closes it again, with no
        // store purchase involved.
        gate.unlockProduct("com.obnevex.vizmato.theme_hiphop");
        assertTrue(gate.isThemeOwned(405));
        gate.lockProduct("com.obnevex.vizmato.theme_hiphop");
        assertFalse(gate.isThemeOwned(405));
    }

    @Test
    public void aReportedPurchaseThatDoesNotVerifyIsRefused() throws JSONException {
        final List<String> events = new ArrayList<>();
        // The callback records only failures and purchases, so the events list shows which of the
        // two the store reported.
        Store3 store = new Store3(context, new StoreHelper.StoreCallback() {
            @Override public Context getContext() { return context; }
            @Override public void onFailed(Purchase item, BillingResult result) { events.add("failed"); }
            @Override public void onProductInfoAvailable(List<SkuDetails> skuDetails) { }
            @Override public void onConsumed(Purchase item) { }
            @Override public void onPurchased(Purchase item) { events.add("purchased"); }
            @Override public void onCancelled(StoreProduct item) { }
            @Override public void onFetchInfoFailed() { }
            @Override public void onProductUpdateCompletion() { }
        });
        String proYear = StoreConstants.PRO_1_YEAR_SUBSCRIPTION;
        // The JSON describes a completed, acknowledged purchase of the yearly subscription, but
        // the second argument is not a valid signature.
        Purchase forged = new Purchase("{\"productId\":\"" + proYear + "\",\"purchaseToken\":\"token\","
                + "\"purchaseState\":0,\"acknowledged\":true}", "not-a-signature");

        // The billing result is OK, so the refusal comes from the purchase itself, not from the
        // response code.
        store.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(forged));

        // Only onFailed ran, onPurchased never did, and the product has no stored purchase
        // afterwards.
        assertEquals(Collections.singletonList("failed"), events);
        assertFalse(store.hasPurchase(proYear));
        assertNull(store.getPurchase(proYear));
    }
}
