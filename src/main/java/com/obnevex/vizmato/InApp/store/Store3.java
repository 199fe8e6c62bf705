/*
 * Wraps the Play Billing client behind StoreHelper and reports results through StoreCallback.
 * Info, purchase and consume requests run at once when the client is ready. Otherwise they are
 * queued in mRequestObject, and a new connection is started unless one is already under way. When
 * setup finishes, checkForRequestQueue drains the queue, running each request or failing it
 * through the callback. Owned purchases are acknowledged, checked with Security.verifyPurchase and
 * stored with sku details in StoreInventory. Two flags let later info requests answer from that
 * cache. setupStoreHelper must be called to supply the context used for queued purchases and
 * client rebuilds.
 */
package com.obnevex.vizmato.InApp.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class Store3 implements StoreHelper, PurchasesUpdatedListener {

    private final static boolean VERBOSE = false;
    private static final String TAG = "Store3";
    /**
     * Public key passed to Security.verifyPurchase to check each purchase signature before it is
     * stored.
     */
    private final static String API_KEY = "YOUR_PLAY_LICENSE_KEY" ;

    /**
     * Set only by setupStoreHelper and null until then; used for purchases replayed from the queue
     * and for rebuilding the client in disposeStoreHelper.
     */
    private  Context mContext;
    private StoreCallback mCallback;
    /**
     * Set from the size of the last successful subscription details answer; reset() clears both
     * flags so the next info request queries the store again.
     */
    private boolean mSubscriptionLoaded =false;
    private boolean mIapLoaded =false;
    /**
     * Written by setupStoreInfo, its listener and disposeStoreHelper; decides whether a request
     * made while not ready restarts the connection.
     */
    private ServiceConnectionState mConnectionState = ServiceConnectionState.UN_INITIALIZED;
    private final StoreInventory mStoreInventory = new StoreInventory();
    private BillingClient mBillingClient;
    /**
     * Requests made while the client was not ready, kept in the order they were made and drained
     * from the front.
     */
    private final ArrayList<RequestHelper> mRequestObject;

    /**
     * On an OK result with a list, reports and caches the subscription details; the loaded flag is
     * set only for a non-empty list, so an empty answer makes the next request query again. Any
     * other result reports onFetchInfoFailed.
     */
    private final SkuDetailsResponseListener mSubSkuDetailListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
            if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                mCallback.onProductInfoAvailable(skuDetailsList);
                mStoreInventory.addSkuDetails(skuDetailsList);
                mSubscriptionLoaded = ! skuDetailsList.isEmpty();
            }
            else
            {
                Log.e(TAG, "onQueryInventoryFinished: fail "+billingResult.getDebugMessage() );
                mCallback.onFetchInfoFailed();
            }
        }
    };

    /**
     * Same as the subscription listener, but sets the in-app loaded flag.
     */
    private final SkuDetailsResponseListener mIapSkuDetailListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
            if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                mCallback.onProductInfoAvailable(skuDetailsList);
                mStoreInventory.addSkuDetails(skuDetailsList);
                mIapLoaded = ! skuDetailsList.isEmpty();
            }
            else
            {
                Log.e(TAG, "onQueryInventoryFinished: fail "+billingResult.getDebugMessage() );
                mCallback.onFetchInfoFailed();
            }
        }
    };


    /**
     * The context here only builds the first client and is not kept; registering this object as
     * listener routes billing flow results to onPurchasesUpdated.
     */
    public Store3(Context context, final StoreCallback callback)
    {
        this.mCallback =callback;
        mBillingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases().setListener(this).build();
        mRequestObject = new ArrayList<>();
    }

    private void addToRequestQueue(List<String> productInfo, int type )
    {   RequestHelper request = new RequestHelper(type, productInfo);
        mRequestObject.add(request);
     }

    /**
     * The context is cast to Activity because the billing flow is launched from it, and the
     * product must already carry its SkuDetails from an earlier info request.
     */
    private void buyNow(Context context, StoreProduct product) {
        try {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(product.getSkuDetail())
                    .build();
            mBillingClient.launchBillingFlow((Activity) context, billingFlowParams);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Runs after connection setup ends and after a successful consume. When ready, each queued
     * request is taken from the front and executed; otherwise each is taken and reported through
     * the callback, info requests as onFetchInfoFailed and purchase or consume requests as
     * onCancelled.
     */
    private void checkForRequestQueue()
    {
        try {
            if(mRequestObject != null)
            {
                if (mBillingClient.isReady()) {
                    while (mRequestObject.size() > 0) {
                        // Removing index 0 keeps requests in the order they were queued.
                        final RequestHelper requestHelper = mRequestObject.remove(0);
                        if (requestHelper.mType == RequestHelper.IRequestType.REQUEST_GET_INFO) {
                            executeProductInfoRequest(requestHelper.mProductInfo);
                        } else if (requestHelper.mType == RequestHelper.IRequestType.REQUEST_PURCHASE_PRODUCT) {
                            // Replayed purchases use the stored mContext, not the context passed
                            // to the original purchaseProduct call.
                            buyNow(mContext, requestHelper.getProduct());
                        } else if (requestHelper.mType == RequestHelper.IRequestType.REQUEST_CONSUME_PRODUCT) {
                            consumeProduct(requestHelper.getProduct());
                        }
                        else if(requestHelper.mType == RequestHelper.IRequestType.REQUEST_GET_INFO_SUB)
                        {
                            executeSubscribeInfoRequest(requestHelper.mProductInfo);
                        }
                    }
                } else {
                    while (mRequestObject.size() > 0) {
                        final RequestHelper requestHelper = mRequestObject.remove(0);
                        if (requestHelper.mType == RequestHelper.IRequestType.REQUEST_GET_INFO) {
                            mCallback.onFetchInfoFailed();
                        } else if (requestHelper.mType == RequestHelper.IRequestType.REQUEST_PURCHASE_PRODUCT) {
                            mCallback.onCancelled(requestHelper.getProduct());
                        } else if (requestHelper.mType == RequestHelper.IRequestType.REQUEST_CONSUME_PRODUCT) {
                            mCallback.onCancelled(requestHelper.getProduct());
                        } else if (requestHelper.mType == RequestHelper.IRequestType.REQUEST_GET_INFO_SUB) {
                            mCallback.onFetchInfoFailed();
                        }
                    }
                }
            }
            }
        catch(Exception e){

        }
    }

    /**
     * A non-OK query result is ignored; purchases are stored only from an OK answer.
     */
    private void checkResult(BillingResult billingResult, List<Purchase> purchases )
    {
        if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
            return;

        storeValidPurchases(purchases);
    }
    /**
     * The purchase is looked up and removed from the inventory before the consume call. As a
     * result, hasPurchase is false for it while the consume is pending, and also if the consume
     * fails. If no purchase is stored for the id, the lookup yields null and the token read throws
     * into the catch, so nothing is consumed. On an OK result the callback gets the purchase and
     * the queue is checked again.
     */
    private void consumeProductInternal(StoreProduct product)
    {    try {
            final Purchase purchase = mStoreInventory.getPurchase(product.getSkuDetail().getSku());
            mStoreInventory.erasePurchase(product.getSkuDetail().getSku());
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        mCallback.onConsumed(purchase);
                        Store3.this.checkForRequestQueue();
                    }
                }
            };
            mBillingClient.consumeAsync(consumeParams, listener);
        }catch (Exception e)
        {

        }
    }
    /**
     * If in-app details are already loaded, it answers from the cached details without contacting
     * the store. Otherwise it first queries owned in-app purchases and stores the valid ones.
     * After that it asks for details of skuList, which reach mIapSkuDetailListener. The details
     * query runs even when the purchases query was not OK. If building or starting the query
     * throws, the request goes back on the queue for the next drain.
     */
    private void executeProductInfoRequest(final List<String> skuList)
    {
        try {
            if(mIapLoaded == true) {
                mCallback.onProductInfoAvailable(mStoreInventory.getSkuList());
                return;
            }

        // Purchases are loaded before details, so hasPurchase is up to date when the details
        // callback fires.
        QueryPurchasesParams param = QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build();
        mBillingClient.queryPurchasesAsync(param, (billingResult, purchases) -> {
            checkResult(billingResult, purchases);
            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                    .setType(BillingClient.SkuType.INAPP)
                    .setSkusList(skuList)
                    .build();
            mBillingClient.querySkuDetailsAsync(skuDetailsParams, mIapSkuDetailListener);
        });
        }catch (Exception e)
        {
            Log.e(TAG, "executeProductInfoRequest: " ,e);
            e.printStackTrace();
            mRequestObject.add(new RequestHelper(RequestHelper.IRequestType.REQUEST_GET_INFO, skuList));
        }
    }
    /**
     * Subscription counterpart of executeProductInfoRequest, using the SUBS type, its own loaded
     * flag and mSubSkuDetailListener.
     */
    private void executeSubscribeInfoRequest(final List<String> skuList)
    {
        try {
            if(mSubscriptionLoaded == true) {
                mCallback.onProductInfoAvailable(mStoreInventory.getSkuList());
                return;
            }

        QueryPurchasesParams param = QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build();
        mBillingClient.queryPurchasesAsync(param, (billingResult, purchases) -> {
            checkResult(billingResult, purchases);
            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                    .setType(BillingClient.SkuType.SUBS)
                    .setSkusList(skuList)
                    .build();
            mBillingClient.querySkuDetailsAsync(skuDetailsParams, mSubSkuDetailListener);
        });
        }catch (Exception e)
        {
            Log.e(TAG, "executeSubscribeInfoRequest: ",e );
            e.printStackTrace();
            mRequestObject.add(new RequestHelper(RequestHelper.IRequestType.REQUEST_GET_INFO_SUB, skuList));
        }
    }

    /**
     * When ready, the query runs now. Otherwise the connection is restarted unless it is already
     * connecting, and the request is queued so the setup callback replays or fails it.
     */
    private void getIapInfo( List<String> skuList){
        if (mBillingClient.isReady()) {
            executeProductInfoRequest(skuList);
        } else {
            if (mConnectionState.shouldRestartConnection()) {
                restartConnection();
            }
            addToRequestQueue(skuList, RequestHelper.IRequestType.REQUEST_GET_INFO);
        }
    }

    /**
     * Subscription counterpart of getIapInfo, queued as REQUEST_GET_INFO_SUB.
     */
    private void getSubInfo(List<String> skuList)
    {
        if (mBillingClient.isReady()) {
            executeSubscribeInfoRequest(skuList);
        } else {
            if (mConnectionState.shouldRestartConnection()) {
                restartConnection();
            }
            addToRequestQueue(skuList, RequestHelper.IRequestType.REQUEST_GET_INFO_SUB);
        }
    }
    /**
     * Acknowledges a purchase only if it is in PURCHASED state and not yet acknowledged; pending
     * purchases are left alone. The acknowledgement result is not used.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {

                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                    }
                } );
            }
         }
     }

    /**
     * Ends the current client, building a new one if mContext is set, and then starts connecting
     * again.
     */
    private void restartConnection()
    {
        disposeStoreHelper();
        setupStoreInfo();
     }
    /**
     * Returns at once if already connected. The state goes to CONNECTING, then to CONNECTED or
     * FAILED when setup ends.
     */
    private void setupStoreInfo()
    {
        if (mBillingClient.isReady())
            return;
        mConnectionState = ServiceConnectionState.CONNECTING;
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult ) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                       mConnectionState = ServiceConnectionState.CONNECTED;
                 } else {
                    Log.e(TAG, "Problem setting up In-app Billing: "+ billingResult.getDebugMessage());
                    mConnectionState = ServiceConnectionState.FAILED;
                  }
                  // The queue is drained on both outcomes, so queued callers get an answer either
                  // way: executed on success, failed or cancelled otherwise.
                  Store3.this.checkForRequestQueue();

            }


            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected");
                // UN_INITIALIZED lets the next request that finds the client not ready start a new
                // connection.
                mConnectionState  =ServiceConnectionState.UN_INITIALIZED;
            }
         });
    }
    /**
     * Every purchase goes to handlePurchase for acknowledgement before its signature is checked.
     * Only verified purchases are stored, once per product id, so a purchase covering two products
     * gets two inventory entries. Returns true if at least one entry was stored; a null list gives
     * false. An exception stops the loop and keeps whatever was stored so far.
     */
    private boolean storeValidPurchases(List<Purchase> purchases)
    {
        if(purchases == null)
            return false;

        boolean result= false;
        try {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
                if (Security.verifyPurchase(API_KEY, purchase.getOriginalJson(), purchase.getSignature())) {

                    List<String> skus = purchase.getProducts();
                    for (String sku : skus) {
                        mStoreInventory.addPurchase(purchase, sku);
                        result = true;
                    }
                 }
            }
        }catch(Exception e){
            Log.e(TAG, "Exception in storeValidPurchases", e );
        }

        return result;
    }

    /**
     * Consumes now when ready; otherwise it restarts the connection if allowed and queues the
     * request. The request is also queued if anything throws.
     */
    @Override
    public void consumeProduct(StoreProduct product) {
        try {
            if (mBillingClient.isReady()) {
                consumeProductInternal(product);
            } else {
                if (mConnectionState.shouldRestartConnection()) {
                    restartConnection();
                }
                mRequestObject.add(new RequestHelper(RequestHelper.IRequestType.REQUEST_CONSUME_PRODUCT, product));
            }
        }catch(Exception e){
            mRequestObject.add(new RequestHelper(RequestHelper.IRequestType.REQUEST_CONSUME_PRODUCT, product));
            e.printStackTrace();
        }
    }

    /**
     * Cleans resources: ends the billing connection and, when a context is set, builds a fresh client.
     */
    public void disposeStoreHelper() {
        // Nothing happens if the client never started connecting; when mContext is null the ended
        // client is kept as the current one.
        if(mConnectionState.shouldDisconnect()) {
            mBillingClient.endConnection();
            mConnectionState = ServiceConnectionState.UN_INITIALIZED;
            if (mContext != null)
                mBillingClient = BillingClient.newBuilder(mContext)
                        .enablePendingPurchases().setListener(this).build();
        }
        }

    /**
     * Splits products by type: subscription ids go to getSubInfo and the rest to getIapInfo, each
     * called only for a non-empty list. Example: one subscription and two in-app products give
     * lists of sizes one and two. Both queries run, so the callback may get two
     * onProductInfoAvailable calls. A null list does nothing.
     */
    @Override
    public void getProductInfo(List<StoreProduct> productList) {
        final List<String> productList1 = new ArrayList<>();
        final List<String> subsList = new ArrayList<>();

        if (productList != null) {
            for (StoreProduct product : productList) {
                if(StoreProduct.IProductType.SUBSCRIPTION.equals(product.getProductType()))
                {
                     subsList.add(product.getProductId());
                    continue;
                }
                productList1.add(product.getProductId());
            }
            if (subsList.size() > 0)
            {
                getSubInfo(subsList);
            }
            if (productList1.size() > 0) {
                 getIapInfo(productList1);
            }
        }
    }

    public Purchase getPurchase(String productId) {
        return mStoreInventory.getPurchase(productId);
     }

    public boolean hasPurchase(String productId) {
        return mStoreInventory.hasPurchase(productId);
    }

    /**
     * True until both details queries have returned non-empty lists, and again after reset().
     */
    public boolean isUpdatedRequired() {
        return ! (mSubscriptionLoaded && mIapLoaded);
    }

    /**
     * Receives results of billing flows. Success needs an OK result and at least one verified
     * purchase stored. Then only the first purchase in the list is passed to onPurchased. Every
     * other case, including a user cancel, calls onFailed with a null product and the raw result.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        boolean success = false;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            success =storeValidPurchases(purchases);
        }
        if (success) {
            try {
                Purchase p = purchases.get(0);
                this.mCallback.onPurchased(p);
            }catch(Exception e) {

            }
        }
        else
        {
            this.mCallback.onFailed(null, billingResult);
        }

  }

    /**
     * Launches the flow now when ready; otherwise restarts the connection if allowed and queues
     * the purchase for replay with mContext.
     */
    public void purchaseProduct(Context context, StoreProduct product) {
        if (mBillingClient.isReady()) {
            buyNow(context, product);
        } else {
            if (mConnectionState.shouldRestartConnection()) {
                restartConnection();
            }
            mRequestObject.add(new RequestHelper(RequestHelper.IRequestType.REQUEST_PURCHASE_PRODUCT, product));
        }
    }

    /**
     * Clearing both flags makes the next info requests query the store instead of the cache.
     */
    public void reset() {
        mSubscriptionLoaded =false;
        mIapLoaded = false;
    }

    /**
     * Stores the context that queued purchases and client rebuilds rely on, then starts
     * connecting.
     */
    public void setupStoreHelper(Context context){
        mContext= context;
        setupStoreInfo();
    }

    /**
     * Uses the stored context, which must be an Activity for the billing flow to launch.
     */
    @Override
    public void purchaseProduct(StoreProduct product ) {
        purchaseProduct(mContext, product);
    }

    /**
     * Asks the store again for the owned purchases and the details of this product.
     */
    @Override
    public void restoreProduct(StoreProduct product) {
        // Clearing the loaded flags first stops getProductInfo from answering from the cache.
        reset();
        List<StoreProduct> list = new ArrayList<>();
        list.add(product);
        getProductInfo(list);
    }

    /**
     * Refreshes the owned in-app and subscription purchases from the store.
     */
    @Override
    public void checkForPurchasedItem() {
        // Does nothing when not connected. The two queries run independently, each storing only
        // its own valid purchases, and nothing is reported to the callback.
        if (!mBillingClient.isReady())
            return;
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(),
                (billingResult, purchases) -> checkResult(billingResult, purchases));
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(),
                (billingResult, purchases) -> checkResult(billingResult, purchases));
    }

    /**
     * The listeners read mCallback when they fire, so replies to requests made earlier also go to
     * the new callback.
     */
    @Override
    public void setStoreCallback(StoreCallback storeCallback) {
        mCallback = storeCallback;
    }

    /**
     * Play Billing reports purchases through onPurchasesUpdated, not through activity results.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
