/*
 * Covers the store's paths that can run without the native licence library. Opening the store
 * screen from home must throw a LinkageError raised inside UtilsFacade. With the shared
 * GateKeepClass loaded by getServerUpdate, the expanded product screen hands a purchase to the
 * gate but the product stays unowned and the watermark is kept. Offline, the screen warns instead
 * of buying. The product list fragment, hosted on a plain activity, shows three products, the
 * lifetime pack last with its price.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreConstants;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.fragments.DZStoreRemoveWatermarkPermanently;
import com.obnevex.vizmato.fragments.LaunchSlideTrialFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The store: the screen home opens stops at the licence check; behind it, the product list it
 * hosts and a product bought from its expanded view, which the billing connection leaves unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class StorePurchaseTest {

    /**
     * JUnit makes a new instance for each test method, so each test reads the application of its
     * own run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theStoreOpenedFromHomeStopsAtTheLicenceCheck() {
        // DZMainActivity's store button starts the store with a bare Intent.
        Intent fromHome = new Intent(app, DZStoreActivity.class);

        // assertThrows returns the error for inspection; LinkageError also covers
        // UnsatisfiedLinkError.
        LinkageError error = assertThrows(LinkageError.class,
                () -> Robolectric.buildActivity(DZStoreActivity.class, fromHome).setup());

        boolean atTheCheck = false;
        // Every frame is checked and the results are OR-ed, so one UtilsFacade frame anywhere in
        // the trace is enough; the message prints the error when none is found.
        for (StackTraceElement frame : error.getStackTrace())
            atTheCheck |= frame.getClassName().equals("com.obnevex.multimedia.utils.UtilsFacade");
        assertTrue(String.valueOf(error), atTheCheck);
    }

    @Test
    public void aProductBoughtFromItsExpandedViewGoesToTheStoreAndStaysLocked() {
        // The screen keeps store images on the device's storage, mounted as on a phone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // getInstance returns the shared gate, and getServerUpdate loads the products before
        // getProductForID looks one up.
        GateKeepClass gate = GateKeepClass.getInstance(app);
        gate.getServerUpdate();
        StoreProduct product = gate.getProductForID(StoreConstants.REMOVE_WATER_PERMANENTLY_PRODUCT_ID);

        // The extras DZStoreComboFragment gives when a store row is tapped.
        Intent intent = new Intent(app, DZStoreExpandedActivity.class);
        intent.putExtra("Bitmap", product.getImageName());
        intent.putExtra("Color", product.getColorCode());
        intent.putExtra("product_id", product.getProductId());
        // The product goes in whole as a parcel, along with its image name, color and id given
        // separately above.
        intent.putExtra(DZStoreExpandedActivity.EXPAND_PRODUCT, product);
        DZStoreExpandedActivity screen = Robolectric.buildActivity(DZStoreExpandedActivity.class, intent).setup().get();
        // Runs posted work so the product's fragment is attached before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        Button purchase = screen.findViewById(R.id.store_expanded_purchase);
        // The button reads "Purchase in " followed by the product's price string.
        assertEquals("Purchase in " + product.getPrice(), purchase.getText().toString());
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof DZStoreRemoveWatermarkPermanently);

        purchase.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // assertSame shows that the purchase handed this very screen to the gate as its context.
        assertSame("the purchase went to the store with this screen to answer", screen, gate.getContext());
        assertFalse(product.isPurchased());
        assertFalse(gate.isProductOwned(product.getProductId()));
        // With no payment completed, the product is neither purchased nor owned, and the watermark
        // stays.
        assertFalse(gate.shouldRemoveWaterMark(app));
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.onBackPressed();
        // Going back without a purchase leaves RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void offlineATapOnPurchaseOnlyWarnsAndAProductWithoutAPriceSaysSo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GateKeepClass gate = GateKeepClass.getInstance(app);
        gate.getServerUpdate();
        gate.setHelperCallback(null);
        // A product made by hand with no price, given the watermark product's id so that the
        // screen handles it as that product.
        StoreProduct priceless = new StoreProduct("Remove watermark", -3, null, -2L, null, null, -2);
        priceless.setProductId(StoreConstants.REMOVE_WATER_PERMANENTLY_PRODUCT_ID);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Intent intent = new Intent(app, DZStoreExpandedActivity.class);
        intent.putExtra("Color", priceless.getColorCode());
        intent.putExtra("product_id", priceless.getProductId());
        intent.putExtra(DZStoreExpandedActivity.EXPAND_PRODUCT, priceless);
        DZStoreExpandedActivity screen = Robolectric.buildActivity(DZStoreExpandedActivity.class, intent).setup().get();

        Button purchase = screen.findViewById(R.id.store_expanded_purchase);
        // Offline, the button shows the no-network text instead of a price.
        assertEquals(app.getString(R.string.purchase_no_net), purchase.getText().toString());

        purchase.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // getLatestDialog returns the most recently created dialog, and the test requires that it
        // is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // assertNotSame is used rather than assertNull because the shared gate may still hold a
        // context from an earlier test.
        assertNotSame("no purchase reached the store", screen, gate.getContext());
    }

    @Test
    public void theStoreListShowsTheProProductsWithTheirPrices() {
        GateKeepClass gate = GateKeepClass.getInstance(app);
        gate.getServerUpdate();
        // The list the store screen hosts, shown here on a plain host since the screen stops at
        // the licence check first.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LaunchSlideTrialFragment list = LaunchSlideTrialFragment.newInstance();
        // commitNow attaches the fragment synchronously, so getView() is no longer null on the
        // lines below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout rows = list.getView().findViewById(R.id.expanded_view);
        // Three product rows; index 2 is the last one and must show the lifetime pack's price.
        assertEquals(3, rows.getChildCount());
        StoreProduct lifetime = gate.getProductForID(StoreConstants.VIZMATO_LIFETIME_PACK);
        TextView lastPrice = rows.getChildAt(2).findViewById(R.id.product_price);
        assertEquals(lifetime.getPrice(), lastPrice.getText().toString());
    }
}
