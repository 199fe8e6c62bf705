package com.obnevex.vizmato.InApp.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obnevex.vizmato.InApp.util.BillingResult;
import com.obnevex.vizmato.InApp.util.Inventory;
import com.obnevex.vizmato.InApp.util.InAppBillingHelper;
import com.obnevex.vizmato.InApp.util.Purchase;
import com.obnevex.vizmato.InApp.util.StoreRequest;
import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps InAppBillingHelper. Calls made before billing setup has finished are queued as
 * StoreRequest objects and replayed, or failed, once setup reports back.
 */
public class Store implements StoreHelper {

    private static final String api_key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    private static final String TAG = "Store";

    private static final boolean VERBOSE = false;

    // The helper object
    InAppBillingHelper mHelper;

    // Requests queued until the billing setup has finished
    private ArrayList<StoreRequest> mRequestObject;
    private boolean IS_ERROR;

    Context mContext;
    /**
     * Gates every entry point. While it is false, requests are queued instead of being sent to
     * mHelper.
     */
    private boolean mSetUpComplete = false;
    private StoreCallback mCallback;
    private Inventory mInventory;
    private static final String DEVELOPER_PAYLOAD="MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIB";

    /**
     * The context argument is not stored here; mContext is only set through setupStoreHelper.
     */
    public Store(Context context, StoreCallback callback) {
        this.mCallback = callback;
    }

    /**
     * get the product details for all the products in the argument
     */

    @Override
    public void getProductInfo(List<String> productIds){
        if (mSetUpComplete) {
            mHelper.queryInventoryAsync(productIds, null,mQueryFinishedListener);
        } else {
            // Type 0 is the product info request code read by checkForRequestQueue.
            addToRequestQueue(productIds, 0);
        }
    }

    /**
     * Type codes must match checkForRequestQueue: 0 product info, 1 purchase, 2 consume, 3
     * subscription info. The queue is created on first use.
     */
    private void addToRequestQueue(List<String> items, int type) {
        if (mRequestObject == null)
            mRequestObject = new ArrayList<StoreRequest>();

        StoreRequest request = new StoreRequest(type, items);

        mRequestObject.add(request);
    }

    /**
     * Start a purchase for the given product. If the store is not set up yet
     * the request is queued and handled once setup completes.
     * <p/>
     * Once the purchase completes the mPurchaseFinishedListener get
     * called.
     */
    @Override
    public void purchaseProduct(StoreProduct product) {
        if (mSetUpComplete) {
            // Uses the stored mContext, which must be an Activity for the purchase flow to start.
            beginPurchaseProduct(mContext, product);
        } else {
            if (mRequestObject == null)
                mRequestObject = new ArrayList<StoreRequest>();
            mRequestObject.add(new StoreRequest(1, product));
        }
    }


    /**
     * consume the perticular product if it is purchased. If the store is not
     * set up yet it will do the consumption later.
     */
    @Override
    public void consumeProduct(StoreProduct product) {

        try {
            if (mSetUpComplete) {
                // Looks up the purchase in the inventory from the last successful query. With no
                // matching purchase, nothing is consumed and no callback fires.
                Purchase purchase = mInventory.getPurchase(product.getProductId());
                if (purchase != null)
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else {
                if (mRequestObject == null)
                    mRequestObject = new ArrayList<StoreRequest>();
                mRequestObject.add(new StoreRequest(2, product));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Call back listener for getting the product details
     */

    InAppBillingHelper.QueryInventoryListener mQueryFinishedListener =new InAppBillingHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            // On failure the inventory from an earlier successful query is kept.
            if (result.isFailure()) {
                Log.e(TAG, "onQueryInventoryFinished: fail " + result.getMessage() );
                mCallback.onFetchInfoFailed();
                return;
            } else {
                // Cached for consumeProduct lookups and for isUpdatedRequired.
                mInventory = inventory;
                mCallback.onProductInfoAvailable(inventory);
            }

        }
    };
    /**
     * Reports the purchase result to the callback: purchased on success,
     * failed otherwise.
     */
    InAppBillingHelper.PurchaseFinishedListener mPurchaseFinishedListener = new InAppBillingHelper.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(BillingResult result,
                                          Purchase purchase) {

            // A success result with a null purchase is still reported as a failure, so onFailed
            // may receive a null purchase.
            if (result.isFailure()||purchase==null) {
                mCallback.onFailed(purchase,result);
            }
            else {
                mCallback.onPurchased(purchase);
            }
        }
    };

    /**
     * On successful consumption notifies the callback and processes the
     * pending requests.
     */
    InAppBillingHelper.ConsumeFinishedListener mConsumeFinishedListener = new InAppBillingHelper.ConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            // A failed consumption produces no callback and leaves the queue untouched.
            if (result.isSuccess()) {
                    mCallback.onConsumed(purchase);
                    // Drains any requests queued while the consumption was running.
                    checkForRequestQueue();
            }
        }
    };
    /**
     * Initiate the setup process and if it is success then check for the
     * pending requests.
     */
    public void setupStoreHelper(Context context) {
        // Kept for the purchase flow and for creating the helper.
        mContext = context;
        setupStoreInfo();
    }


    private void setupStoreInfo() {
        Context context = mContext;

        // The helper is created only once. Repeated calls do nothing until disposeStoreHelper
        // clears mHelper.
        if (mHelper == null) {

            mSetUpComplete = false;
            if (context == null) {
                // Falls back to the application context when no context was given.
                context = DZDazzleApplication.getAppContext();
            }
            // Create the helper, passing it our context and the public key to
            // verify signatures with
            mHelper = new InAppBillingHelper(context,api_key);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.

            try {
                mHelper.startSetup(new InAppBillingHelper.SetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(BillingResult result) {
                        if (result.isSuccess()) {
                            mSetUpComplete = true;
                            IS_ERROR=false;
                        }
                        else {
                            IS_ERROR=true;
                            mSetUpComplete=false;
                        }

                        // Runs on both outcomes. After success the queue is replayed; after
                        // failure each queued request gets a failure or cancel callback.
                        checkForRequestQueue();

                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * This private function will be responsible to start a purchase procedure
     * for a perticular product. It init the purchase with the needed parameters
     */


    private void beginPurchaseProduct(Context context, StoreProduct product) {
        try {
            if (mContext == null) {
                mContext = mCallback.getContext();
            }

            // The context is cast to Activity. Request code 10001 must be what the host passes to
            // handleActivityResult. The payload is the constant followed by the product id.
            mHelper.launchPurchaseFlow((Activity) context, product.getProductId(), 10001,
                    mPurchaseFinishedListener, DEVELOPER_PAYLOAD + product.getProductId());

        } catch (InAppBillingHelper.BillingException e) {
            e.printStackTrace();
            // Any failure to launch, including a non-Activity context, is reported to the caller
            // as a cancellation.
            mCallback.onCancelled(product);
        } catch (ClassCastException e) {
            e.printStackTrace();
            mCallback.onCancelled(product);
        }
        catch (Exception e){
            e.printStackTrace();
            mCallback.onCancelled(product);
        }
    }

    @Override
    public void setStoreCallback(StoreCallback callback) {

    }

    /**
     *This private function will be responsible to process all the pending requests
     */

    private void checkForRequestQueue() {
        try {
            if (mRequestObject == null)
                return;
            // request types: 0 product info, 1 purchase, 2 consume, 3 subscription info
            if (mSetUpComplete) {
                // Each request is removed before it is handled. Setup is complete here, so the
                // handlers act at once and do not queue again.
                while (mRequestObject.size() > 0) {
                    StoreRequest request = mRequestObject.remove(0);
                    if (request.type == 0)
                        getProductInfo((List<String>) request.list);
                    else if (request.type == 1)
                        beginPurchaseProduct(mContext, request.getProduct());
                    else if (request.type == 2) {
                        consumeProduct(request.getProduct());
                    }else if (request.type == 3)
                        getProductInfoForSubScription((List<String>) request.list);

                    }
                } else {
                    // Error in setting the store info
                    while (mRequestObject.size() > 0) {
                        // Setup failed. Every pending request is answered with onFetchInfoFailed
                        // or onCancelled so that no caller waits forever.
                        StoreRequest request = mRequestObject.remove(0);
                        if (request.type == 0)
                            mCallback.onFetchInfoFailed();
                        else if (request.type == 1)
                            mCallback.onCancelled(request.getProduct());
                        else if (request.type == 2)
                            mCallback.onCancelled(request.getProduct());
                        else if (request.type == 3)
                            mCallback.onFetchInfoFailed();

                    }
                }
        } catch (Exception x) {

        }
    }

    /**
     * returns the details for subscription productw
     * @param productIds
     */
    public void getProductInfoForSubScription(List<String> productIds) {
        if (mSetUpComplete) {
            // The ids go in the subscription slot, with null for in-app items.
            mHelper.queryInventoryAsync(null, productIds,mQueryFinishedListener);
        } else {
            addToRequestQueue(productIds, 3);
        }
    }
    /**
     * Handles the purchase callback from Google play
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode,
                                        Intent data) {
        // Returns false when no helper exists yet or it was disposed, so the caller handles the
        // result itself.
        if (mHelper != null)
            return mHelper.handleActivityResult(requestCode, resultCode, data);
        return false;
    }

    /**
     * True until an inventory query has succeeded at least once.
     */
    public boolean isUpdatedRequired() {
        boolean bReturn = false;
        if (mInventory == null)
            bReturn = true;

        return bReturn;
    }
    public void disposeStoreHelper(){
        // Cleared first so that later calls queue instead of reaching the disposed helper.
        mSetUpComplete = false;

        if (mHelper != null)
            try {
                mHelper.dispose();
                // The context is only cleared when dispose does not throw.
                mContext = null;
            } catch (InAppBillingHelper.BillingException e) {
                e.printStackTrace();
            }
        // Null lets the next setupStoreInfo call build a fresh helper.
        mHelper = null;
    }

    @Override
    public void restoreProduct(StoreProduct product) {

    }

    @Override
    public void checkForPurchasedItem() {

    }

    /**
     * Same as purchaseProduct but uses the given context. A queued request is later replayed with
     * mContext instead.
     */
    public void purchaseProduct(Context context, StoreProduct product) {
        if (mSetUpComplete) {
            beginPurchaseProduct(context, product);
        } else {
            if (mRequestObject == null)
                mRequestObject = new ArrayList<StoreRequest>();
            mRequestObject.add(new StoreRequest(1, product));
        }
    }
}
