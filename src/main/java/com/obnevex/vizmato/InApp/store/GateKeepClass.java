/*
 * Central gate for paid content. A singleton holds the product catalogue keyed by id, the
 * categories that point at those same product objects, and a Store3 instance whose callbacks come
 * back into this class. Catalogue data comes from this class's saved copy, then the server data in
 * Dazzle_Sh_Prefs, then raw resources. Purchase flags come only from Store3, through
 * createHashMapOfProducts and updatePurchaseState. Ownership checks combine those flags, linked
 * packs, the pro list and an in-memory set of reward unlocks, and screens hear results through the
 * IUIStoreCallback given to setHelperCallback.
 */
package com.obnevex.vizmato.InApp.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.obnevex.vizmato.InApp.modelstore.StoreCategory;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.store.GateKeeper;
import com.obnevex.multimedia.utils.CipherHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Decides what is locked. It holds the store catalogue (products and categories), drives the Play
 * Billing store (Store3) and marks a product purchased only when the store reports a verified
 * purchase of it or of a pack that links it. Rewards from referrals or ads unlock a product for
 * this process only.
 */
public class GateKeepClass implements GateKeeper, StoreHelper.StoreCallback {
    private static final String TAG = "GateKeepClass";
    private static final String PREFS_NAME = "gatekeep_store";
    private static final String KEY_STORE_OBJECTS = "store_objects";
    private static final String KEY_ONE_TIME_WATERMARK = "one_time_watermark_purchased";

    /**
     * Ids whose purchase makes the user a Vizmato pro subscriber.
     */
    private static final List<String> PRO_PRODUCTS = Arrays.asList(
            StoreConstants.PRO_6_MONTH_SUBSCRIPTION,
            StoreConstants.PRO_1_YEAR_SUBSCRIPTION,
            StoreConstants.PRO_1_YEAR_OFFER_10,
            StoreConstants.PRO_1_YEAR_OFFER_25,
            StoreConstants.PRO_1_YEAR_OFFER_50,
            StoreConstants.PRO_1_YEAR_OFFER_60,
            StoreConstants.PRO_6_MONTH_OFFER_10,
            StoreConstants.PRO_6_MONTH_OFFER_25,
            StoreConstants.PRO_6_MONTH_OFFER_50,
            StoreConstants.PRO_6_MONTH_OFFER_60,
            StoreConstants.PRO_1_YEAR_TRAIL,
            StoreConstants.PRO_1_MONTH_TRAIL,
            StoreConstants.VIZMATO_LIFETIME_PACK,
            StoreConstants.VIZMATO_LIFETIME_PACK_70,
            StoreConstants.VIZMATO_LIFETIME_PACK_60,
            StoreConstants.VIZMATO_LIFETIME_PACK_50,
            StoreConstants.VIZMATO_LIFETIME_PACK_40,
            StoreConstants.VIZMATO_LIFETIME_PACK_20);

    /**
     * Both ids are also in PRO_PRODUCTS, so owning a trial also makes isSubscribedToVizmato true.
     */
    private static final List<String> TRIAL_PRODUCTS = Arrays.asList(
            StoreConstants.PRO_1_YEAR_TRAIL, StoreConstants.PRO_1_MONTH_TRAIL);

    /**
     * Owning either of these unlocks every music track in isViztuneOwned, whatever its identifier.
     */
    private static final List<String> MUSIC_PRODUCTS = Arrays.asList(
            StoreConstants.MUSIC_1_MONTH_SUBSCRIPTION, StoreConstants.MUSIC_YEARLY_SUBSCRIPTION);

    private static GateKeepClass sInstance;

    private final Context mContext;
    private final Store3 mStore;
    /**
     * LinkedHashMap keeps the order of the catalogue JSON, so getProductList, the identifier
     * searches and the saved copy all follow that order.
     */
    private final LinkedHashMap<String, StoreProduct> mProducts = new LinkedHashMap<>();
    private ArrayList<StoreCategory> mCategories = new ArrayList<>();
    /**
     * Reward unlocks live only in this set. Nothing writes it to preferences, so they end with the
     * process.
     */
    private final Set<String> mUnlockedProducts = new HashSet<>();
    private StoreHelper.IUIStoreCallback mUICallback;
    /**
     * The product of the purchase in flight, so onFailed can tell the screen which product failed.
     * onFailed, onPurchased and onCancelled clear it.
     */
    private StoreProduct mPendingProduct;

    private GateKeepClass(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Store3 must exist before loadStoreObjects, because createHashMapOfProducts asks it about
        // purchases while filling the map.
        mStore = new Store3(mContext, this);
        loadStoreObjects();
        // With no saved catalogue, the catalogue is built at once from server data or resources,
        // so lookups work before any store answer.
        if (mProducts.isEmpty())
            fetchStoreInfo();
    }

    public static synchronized GateKeepClass getInstance(Context context) {
        if (sInstance == null)
            sInstance = new GateKeepClass(context);
        return sInstance;
    }

    /*************************************************************************************
     *	Store connection
     ************************************************************************************/

    public void setUpStoreHelper(Context context) {
        mStore.setupStoreHelper(context);
    }

    public void setHelperCallback(StoreHelper.IUIStoreCallback callback) {
        mUICallback = callback;
    }

    public void disposeHelper() {
        mStore.disposeStoreHelper();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mStore.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the store for the details and the owned purchases of every catalogue product.
     */
    public void fetchProductInfo() {
        // Guarantees a catalogue before the query. Store3 gets a copy of the product collection,
        // so a later catalogue rebuild does not change what it was given.
        if (mProducts.isEmpty())
            fetchStoreInfo();
        mStore.getProductInfo(new ArrayList<>(mProducts.values()));
    }

    /**
     * Asks the store again even when details were loaded before.
     */
    public void updateStoreInfo() {
        mStore.reset();
        fetchProductInfo();
    }

    public void updateStoreDataIfRequired() {
        if (mStore.isUpdatedRequired())
            fetchProductInfo();
    }

    /**
     * Rebuilds the catalogue from the server data saved at start, or from the copy in the app.
     */
    public void getServerUpdate() {
        fetchStoreInfo();
    }

    /**
     * Forgets the validation of every product, so that the next store answer decides again.
     */
    public void resetReceiptValidation() {
        // Only the validation state is cleared here. mIsPurchased keeps its value until the fresh
        // store answer reaches updatePurchaseState.
        for (StoreProduct product : mProducts.values()) {
            product.mValidationState = ValidationState.STATE_UNKNOWN;
        }
        updateStoreInfo();
    }

    public void restore(Context context) {
        // Unlike updateStoreInfo, this also sets the store helper up again with the caller's
        // context before querying.
        mStore.reset();
        mStore.setupStoreHelper(context);
        fetchProductInfo();
    }

    /*************************************************************************************
     *	Catalogue
     ************************************************************************************/

    public void fetchStoreInfo() {
        String productJson = null;
        String categoryJson = null;
        // Both reads share one try. An error on the product data also leaves the category data
        // unread, so both fall back to resources; an error on the categories keeps the products
        // already read.
        try {
            productJson = readSavedStoreData("store_product");
            categoryJson = readSavedStoreData("store_category");
        } catch (Exception e) {
            Log.e(TAG, "fetchStoreInfo: saved store data unreadable", e);
        }
        ArrayList<StoreProduct> products = parse(productJson, new TypeToken<ArrayList<StoreProduct>>() {
        });
        // Products and categories fall back separately, so saved products can be paired with
        // shipped categories.
        if (products == null)
            products = parse(readRaw(R.raw.store_file), new TypeToken<ArrayList<StoreProduct>>() {
            });
        // If both product sources fail, the current catalogue stays instead of being emptied.
        if (products != null)
            createHashMapOfProducts(products);

        // Categories are built after products because createCategoryList looks each child up in
        // mProducts.
        ArrayList<StoreCategory> categories = parse(categoryJson, new TypeToken<ArrayList<StoreCategory>>() {
        });
        if (categories == null)
            categories = parse(readRaw(R.raw.store_category), new TypeToken<ArrayList<StoreCategory>>() {
            });
        if (categories != null)
            createCategoryList(categories);
    }

    /**
     * Replaces the catalogue. Purchase state comes from the store only: a product is marked
     * purchased here only when the store has reported a verified purchase of it.
     */
    public void createHashMapOfProducts(ArrayList<StoreProduct> products) {
        if (products == null)
            return;
        // The clear and refill happen under the mProducts lock.
        synchronized (mProducts) {
            mProducts.clear();
            for (StoreProduct product : products) {
                // Entries without an id are dropped because the id is the map key. A later entry
                // with the same id replaces the earlier one but keeps the earlier position.
                if (product == null || product.getProductId() == null)
                    continue;
                // Any purchase flag in the JSON is overwritten here, so a flag saved by
                // writeStoreObjects or present in server data has no effect.
                product.mIsPurchased = mStore.hasPurchase(product.getProductId());
                mProducts.put(product.getProductId(), product);
            }
        }
    }

    /**
     * Points each category's children at the catalogue's own product objects, so that purchase
     * state shows the same through both.
     */
    public void createCategoryList(ArrayList<StoreCategory> categories) {
        if (categories == null)
            return;
        for (StoreCategory category : categories) {
            ArrayList<StoreProduct> children = new ArrayList<>();
            if (category.getChildList() != null) {
                for (StoreProduct child : category.getChildList()) {
                    if (child == null)
                        continue;
                    // A child with no id, or an id the catalogue lacks, stays as the parsed object
                    // and so never receives store details or purchase updates.
                    StoreProduct known = child.getProductId() != null ? mProducts.get(child.getProductId()) : null;
                    children.add(known != null ? known : child);
                }
            }
            // Always a fresh list, so a null child_list becomes empty and null children are gone.
            category.setChildList(children);
        }
        // Swaps the whole reference. Callers still holding the list from an earlier getCategory
        // keep the old categories.
        mCategories = categories;
    }

    public ArrayList<StoreCategory> getCategory() {
        return mCategories;
    }

    public StoreProduct getProductForID(String productId) {
        if (productId == null)
            return null;
        return mProducts.get(productId);
    }

    public ArrayList<StoreProduct> getProductList() {
        // A copy, so callers may reorder or trim it without touching the catalogue.
        return new ArrayList<>(mProducts.values());
    }

    @Override
    public ArrayList<StoreProduct> getProductsForIdentifier(int identifier) {
        ArrayList<StoreProduct> result = new ArrayList<>();
        for (StoreProduct product : mProducts.values()) {
            // Collects every product sold under the identifier, for example two packs selling the
            // same filter. An unknown identifier gives an empty list.
            if (product.getInternalIdentifier() == identifier)
                result.add(product);
        }
        return result;
    }

    /**
     * Saves the catalogue with its prices. Purchase flags are not trusted when read back.
     */
    public void writeStoreObjects() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Saved as one JSON array of the products in map order. loadStoreObjects reads it back on
        // the next start.
        editor.putString(KEY_STORE_OBJECTS, new Gson().toJson(new ArrayList<>(mProducts.values()))).apply();
    }

    private void loadStoreObjects() {
        // Missing or unparseable saved data leaves the map empty, and the constructor then calls
        // fetchStoreInfo.
        ArrayList<StoreProduct> saved = parse(mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_STORE_OBJECTS, null), new TypeToken<ArrayList<StoreProduct>>() {
        });
        if (saved != null)
            createHashMapOfProducts(saved);
    }

    /*************************************************************************************
     *	Purchases
     ************************************************************************************/

    public void purchaseProduct(StoreProduct product) {
        purchaseProduct(product, null, null);
    }

    public void purchaseProduct(StoreProduct product, String source) {
        purchaseProduct(product, source, null);
    }

    public void purchaseProduct(StoreProduct product, String source, String campaign) {
        // A null product is ignored and leaves any earlier pending product as it was.
        if (product == null)
            return;
        Log.i(TAG, "purchaseProduct: " + product.getProductId() + " from " + source
                + (campaign != null ? " campaign " + campaign : ""));
        // Set before the store call, so a failure reported while that call runs still finds the
        // product.
        mPendingProduct = product;
        mStore.purchaseProduct(product);
    }

    public void purchaseProduct(Context context, StoreProduct product, String source) {
        // Same as the other overloads but hands the caller's context to Store3, and takes no
        // campaign.
        if (product == null)
            return;
        Log.i(TAG, "purchaseProduct: " + product.getProductId() + " from " + source);
        mPendingProduct = product;
        mStore.purchaseProduct(context, product);
    }

    private void consume(String productId) {
        StoreProduct product = mProducts.get(productId);
        // Consumes only catalogue products the store currently holds a purchase of. Anything else
        // is skipped without a store call.
        if (product != null && mStore.hasPurchase(productId))
            mStore.consumeProduct(product);
    }

    public void consumeOneTimeWaterMark() {
        consume(StoreConstants.REMOVE_WATERMARK_ONCE);
    }

    public void consumeVizmatoSession() {
        consume(StoreConstants.VIZMATO_SESSION_1);
    }

    public void consumeAll() {
        // Iterates over a copy of the keys, so a catalogue rebuild during the loop does not
        // disturb the iteration.
        for (String productId : new ArrayList<>(mProducts.keySet())) {
            consume(productId);
        }
    }

    /**
     * Set by the screens once the store reported the one-time watermark purchase, cleared when it
     * has been used.
     */
    public void updateOneTimeWaterMarkPreferences(boolean purchased) {
        // Kept in this class's own preferences file, apart from the store's purchase records.
        mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_ONE_TIME_WATERMARK, purchased).apply();
    }

    public boolean isOneTimeWaterMarkPurchased() {
        // Defaults to false when never set.
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_ONE_TIME_WATERMARK, false);
    }

    /*************************************************************************************
     *	Ownership
     ************************************************************************************/

    /**
     * Owned when the store reported a purchase of the product, or of a purchased pack that links
     * it, or when a reward unlocked it in this process.
     */
    public boolean isProductOwned(String productId) {
        if (productId == null)
            return false;
        // Reward unlocks are checked first and need no catalogue or store data.
        if (mUnlockedProducts.contains(productId))
            return true;
        if (isPurchased(productId))
            return true;
        // Linked packs: if pack P lists X and P itself is purchased, X is owned. Only one level is
        // followed, so a pack that is owned only through another pack or a reward unlocks none of
        // its own links.
        for (StoreProduct product : mProducts.values()) {
            String[] linked = product.getLinkedProducts();
            if (linked != null && Arrays.asList(linked).contains(productId) && isPurchased(product.getProductId()))
                return true;
        }
        return false;
    }

    private boolean isPurchased(String productId) {
        // Catalogue products use the flag set from the store answers. Ids outside the catalogue
        // ask the store directly.
        StoreProduct product = mProducts.get(productId);
        if (product != null)
            return product.isPurchased();
        return mStore.hasPurchase(productId);
    }

    private boolean isAnyOwned(List<String> productIds) {
        if (productIds == null)
            return false;
        for (String productId : productIds) {
            // Uses full ownership, so rewards and linked packs count as well.
            if (isProductOwned(productId))
                return true;
        }
        return false;
    }

    public boolean isSubscribedToVizmato() {
        return isAnyOwned(PRO_PRODUCTS);
    }

    public boolean isSubscribedToTrial() {
        return isAnyOwned(TRIAL_PRODUCTS);
    }

    public boolean isSubscribedProduct(List<String> productIds) {
        return isAnyOwned(productIds);
    }

    public boolean hasAnyPurchase() {
        return !getPurchasedProduct().isEmpty();
    }

    public ArrayList<StoreProduct> getPurchasedProduct() {
        ArrayList<StoreProduct> result = new ArrayList<>();
        // Counts purchase flags of catalogue products only. Reward unlocks and products owned
        // through a pack do not count.
        for (StoreProduct product : mProducts.values()) {
            if (product.isPurchased())
                result.add(product);
        }
        return result;
    }

    public PurchaseType getPurchaseType() {
        // Any purchased catalogue product, even a consumable, makes the type premium.
        return hasAnyPurchase() ? PurchaseType.STATE_PREMIUM : PurchaseType.STATE_FREE;
    }

    /**
     * An item that no product sells is free. An item that products sell is owned when one of them
     * is owned, or with a pro subscription.
     */
    private boolean isIdentifierOwned(int identifier) {
        ArrayList<StoreProduct> products = getProductsForIdentifier(identifier);
        // For example, identifier 7 with no product selling it is free. If products A and B sell
        // 7, it is owned with a pro subscription or when A or B is owned. While the catalogue is
        // empty, every identifier counts as owned.
        if (products.isEmpty())
            return true;
        if (isSubscribedToVizmato())
            return true;
        for (StoreProduct product : products) {
            if (isProductOwned(product.getProductId()))
                return true;
        }
        return false;
    }

    @Override
    public boolean isThemeOwned(int invokingThemeNumber) {
        return isIdentifierOwned(invokingThemeNumber);
    }

    @Override
    public boolean isFilterOwned(int invokingFilterNumber) {
        return isIdentifierOwned(invokingFilterNumber);
    }

    @Override
    public boolean isVideoIAOwned(int invokingVideoIANumber) {
        return isIdentifierOwned(invokingVideoIANumber);
    }

    @Override
    public boolean isAudioIAOwned(int invokingAudioIANumber) {
        return isIdentifierOwned(invokingAudioIANumber);
    }

    /**
     * Music tracks come with a music subscription or with Vizmato pro.
     */
    @Override
    public boolean isViztuneOwned(int invokingVizTuneNumber) {
        // Unlike isIdentifierOwned, an identifier no product sells stays locked here unless the
        // user has a music subscription or pro.
        return isAnyOwned(MUSIC_PRODUCTS) || isSubscribedToVizmato() || isIdentifierPurchased(invokingVizTuneNumber);
    }

    /**
     * Slideshow pro is a pro feature, or a product sold under this identifier.
     */
    public boolean isSlideshowProOwned(int identifier) {
        // Same rule as music: an identifier with no product is locked unless pro is owned.
        return isSubscribedToVizmato() || isIdentifierPurchased(identifier);
    }

    private boolean isIdentifierPurchased(int identifier) {
        for (StoreProduct product : getProductsForIdentifier(identifier)) {
            if (isProductOwned(product.getProductId()))
                return true;
        }
        return false;
    }

    public boolean shouldRemoveWaterMark(Context context) {
        return isProductOwned(StoreConstants.REMOVE_WATER_PERMANENTLY_PRODUCT_ID) || isSubscribedToVizmato();
    }

    public boolean shouldShowAds() {
        // Ads stay on unless some id in StoreConstants.mProductIdsWithNoAds is owned, including
        // through a pack or reward, or pro is owned.
        return !isAnyOwned(StoreConstants.mProductIdsWithNoAds) && !isSubscribedToVizmato();
    }

    public boolean showNoAdsBadge(StoreProduct product) {
        // The badge depends only on what the product grants, not on whether the user owns it.
        if (product == null)
            return false;
        // A product counts when it is a no-ads product itself, when it links one, or when it is a
        // pro product.
        if (StoreConstants.mProductIdsWithNoAds.contains(product.getProductId()))
            return true;
        String[] linked = product.getLinkedProducts();
        if (linked != null) {
            for (String productId : linked) {
                if (StoreConstants.mProductIdsWithNoAds.contains(productId))
                    return true;
            }
        }
        return PRO_PRODUCTS.contains(product.getProductId());
    }

    /**
     * Identifiers of the visual effects that still need a purchase.
     */
    public ArrayList<Integer> getPremiumVfxs() {
        return getLockedIdentifiers(StoreProduct.IProductCategory.VISUAL_FX);
    }

    public ArrayList<Integer> getPremiumSfxs() {
        return getLockedIdentifiers(StoreProduct.IProductCategory.SOUND_FX);
    }

    private ArrayList<Integer> getLockedIdentifiers(String category) {
        ArrayList<Integer> result = new ArrayList<>();
        for (StoreProduct product : mProducts.values()) {
            // Categories match without regard to case. Negative identifiers are skipped, and each
            // identifier appears once even when several products sell it.
            int identifier = product.getInternalIdentifier();
            if (category.equalsIgnoreCase(product.getCategory()) && identifier >= 0
                    && !result.contains(identifier) && !isIdentifierOwned(identifier))
                result.add(identifier);
        }
        return result;
    }

    /**
     * Unlocks a product earned as a reward, for this process only.
     */
    public void unlockProduct(String productId) {
        // Null ids are ignored, and adding the same id twice changes nothing because this is a
        // set.
        if (productId != null)
            mUnlockedProducts.add(productId);
    }

    public void lockProduct(String productId) {
        mUnlockedProducts.remove(productId);
    }

    /*************************************************************************************
     *	Store callbacks
     ************************************************************************************/

    @Override
    public Context getContext() {
        // Prefers the screen's context when a UI callback supplies one, otherwise the application
        // context kept at construction.
        if (mUICallback != null && mUICallback.getContext() != null)
            return mUICallback.getContext();
        return mContext;
    }

    @Override
    public void onFailed(Purchase item, BillingResult result) {
        // Reads and clears the pending product before notifying, so a null product reaches the
        // screen when nothing was pending. A missing BillingResult is reported as -1.
        StoreProduct product = mPendingProduct;
        mPendingProduct = null;
        if (mUICallback != null)
            mUICallback.onFailed(product, result != null ? result.getResponseCode() : -1);
    }

    @Override
    public void onProductInfoAvailable(List<SkuDetails> skuDetails) {
        if (skuDetails != null) {
            for (SkuDetails details : skuDetails) {
                // Details for SKUs outside the catalogue are ignored.
                StoreProduct product = mProducts.get(details.getSku());
                if (product == null)
                    continue;
                product.setSkuDetail(details);
                product.setPrice(details.getPrice());
                product.setPriceCurrencyCode(details.getPriceCurrencyCode());
                product.setPriceAmountInMicros(details.getPriceAmountMicros());
                product.setSubscriptionInterval(details.getSubscriptionPeriod());
            }
        }
        // Purchase state is refreshed even when skuDetails is null, so flags still follow the
        // store's purchases.
        updatePurchaseState();
        if (mUICallback != null)
            mUICallback.onStoreInfoFetchComplete(mStore.isUpdatedRequired());
    }

    /**
     * Marks each product purchased exactly when the store holds a verified purchase of it.
     */
    private void updatePurchaseState() {
        for (StoreProduct product : mProducts.values()) {
            Purchase purchase = mStore.getPurchase(product.getProductId());
            // Works in both directions: a product the store no longer reports becomes not
            // purchased, but keeps its old purchase date and validation state.
            product.mIsPurchased = purchase != null;
            if (purchase != null) {
                product.setPurchaseDate(purchase.getPurchaseTime());
                product.mValidationState = ValidationState.STATE_VALID;
            }
        }
    }

    @Override
    public void onConsumed(Purchase item) {
        if (item == null)
            return;
        // One Purchase can cover several product ids. Each known one is cleared and reported to
        // the screen separately.
        for (String productId : item.getProducts()) {
            StoreProduct product = mProducts.get(productId);
            if (product == null)
                continue;
            product.mIsPurchased = false;
            product.setPurchaseDate(StoreProduct.NOT_PURCHASED);
            if (mUICallback != null)
                mUICallback.onConsumed(product);
        }
    }

    @Override
    public void onPurchased(Purchase item) {
        // Cleared even when the item is null, so a later failure is not blamed on this purchase.
        mPendingProduct = null;
        if (item == null)
            return;
        // Flags are refreshed before the screen hears of the purchase, so ownership checks made in
        // onPurchase already see it.
        updatePurchaseState();
        for (String productId : item.getProducts()) {
            StoreProduct product = mProducts.get(productId);
            if (product != null && mUICallback != null)
                mUICallback.onPurchase(product);
        }
    }

    @Override
    public void onCancelled(StoreProduct item) {
        mPendingProduct = null;
        // Reports the product Store3 passes, not mPendingProduct, and reports it through onError.
        if (mUICallback != null)
            mUICallback.onError(item);
    }

    @Override
    public void onFetchInfoFailed() {
        if (mUICallback != null)
            mUICallback.onStoreInfoFetchComplete(false);
    }

    @Override
    public void onProductUpdateCompletion() {
        // Store3 signals that its purchase records changed, so flags are recomputed before the
        // screen is told.
        updatePurchaseState();
        if (mUICallback != null)
            mUICallback.onStoreInfoFetchComplete(mStore.isUpdatedRequired());
    }

    /*************************************************************************************
     *	Reading data
     ************************************************************************************/

    /**
     * The store data the startup service saved from the server, read back the way the app's
     * preferences (DazzlePrefs) read it: stored encoded in "Dazzle_Sh_Prefs". Null when none.
     */
    private String readSavedStoreData(String key) {
        String stored = mContext.getSharedPreferences("Dazzle_Sh_Prefs", Context.MODE_PRIVATE).getString(key, null);
        // Null when the startup service never saved this key. A Base64 or CipherHelper error
        // throws to fetchStoreInfo, which then uses the resources.
        if (stored == null)
            return null;
        return CipherHelper.getInstance().getOrigString(Base64.decode(stored, Base64.DEFAULT));
    }

    private <T> T parse(String json, TypeToken<T> type) {
        // Generic over the TypeToken, so one method parses both products and categories. Blank
        // input and any Gson error both give null.
        if (json == null || json.trim().isEmpty())
            return null;
        try {
            return new Gson().fromJson(json, type.getType());
        } catch (Exception e) {
            Log.e(TAG, "parse: " + e.getMessage());
            return null;
        }
    }

    private String readRaw(int id) {
        try (InputStream in = mContext.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4096-byte chunks and decodes as UTF-8. An error gives null, which leaves
            // the current catalogue or category list in place.
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
