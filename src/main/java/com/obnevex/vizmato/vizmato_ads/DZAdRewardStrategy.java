/*
 * Tracks which store products were unlocked through rewarded ads and how many reward sessions
 * remain. Unlocked ids are kept in SharedPreferences in two forms: an indexed string array (a size
 * key plus one key per index) and a Gson JSON list of StoreProduct objects. execute unlocks the
 * current product through GateKeepClass and records it in both forms. lockProductsAfterOneSession
 * ends a session and relocks the recorded ids, and itemPurchasedOfId removes ids linked to a
 * purchased product. Session counting is delegated to a SessionManager that the constructor
 * creates and initializes.
 */
package com.obnevex.vizmato.vizmato_ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obnevex.vizmato.InApp.BusinessModel2;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.referrals.DZRewardStrategy;
import com.obnevex.vizmato.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DZAdRewardStrategy implements DZRewardStrategy {
  private static final String TAG = DZAdRewardStrategy.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * Session type values; addSessions passes the chosen one on to SessionManager.recordSession.
     */
    public static final int PREMIUM_SESSION = 0;
    public static final int REWARDED_SESSION = 1;
    public static final int FREE_SESSION = 2;


    /**
     * Key prefix for the indexed id array, stored as Unlocked_Product_ids_size,
     * Unlocked_Product_ids_0, Unlocked_Product_ids_1 and so on.
     */
    private static String KEY_UNLOCKED_PRODUCTS = "Unlocked_Product_ids";
    /**
     * Key holding the JSON list of unlocked StoreProduct objects.
     */
    private static String KEY_UNLOCKED_PRODUCTS2 = "Unlocked_Products";

    private SessionManager mSessionManager;
    private SharedPreferences mSharedPreferences;
    private GateKeepClass mGateKeeper;
    /**
     * Current product for execute, which does nothing while this is null.
     */
    private StoreProduct mStoreProduct = null;
    /**
     * Set by itemPurchasedOfId; its linked product ids are removed from both stored lists on later
     * saves.
     */
    private StoreProduct mPurchasedProduct;

    DZAdRewardStrategy(Context context) {
        mGateKeeper = GateKeepClass.getInstance(context);
        mSharedPreferences = Utils.getVizmatoPrefs(context);
        mSessionManager = new SessionManager(context);
        mSessionManager.initialize();
        // Runs after initialize because hasSessions reads from the session manager.
        BusinessModel2.getInstance().load(mSharedPreferences, hasSessions());
    }

    // Store product getter
    private StoreProduct getmStoreProduct() {
        return mStoreProduct;
    }

    //Save the purchased products in the form of arrays
    private void saveArray(String[] array, String arrayName) {
        // Get all the unlocked product ids
        String[] unlocked_array = loadArray(KEY_UNLOCKED_PRODUCTS);
        // Get list
        ArrayList<String> list = new ArrayList<>(Arrays.asList(unlocked_array));
        // Remove the purchased product's linked products from the list
        if (mPurchasedProduct != null && mPurchasedProduct.getLinkedProducts() != null) {
          // Drops every id linked to the purchased product from the stored list before the new id
          // is added.
          for (String product : mPurchasedProduct.getLinkedProducts()) {
            if (list.contains(product)) {
              list.remove(product);
            }
          }
        }

        String[] updated_array = list.toArray(new String[0]);
        List<String> new_list = new ArrayList<String>();
        if(updated_array.length == 0) {
            new_list = new ArrayList<String>();
        } else {
            new_list = new ArrayList<>(Arrays.asList(updated_array));
        }
        // Add unlocked ids if not exists
        Log.i(TAG, "saveArray: List   " + new_list.toString());
        // Only the first element of array is added, and only if it is absent. For stored [a, b]
        // and array [c] the result is [a, b, c]; an empty array just rewrites the filtered list.
        if (array.length > 0) {
            Log.i(TAG, "saveArray: Array   " + array[0]);
            if (!new_list.contains(array[0]))
                new_list.add(array[0]);
        }
        String[] total_array = new_list.toArray(new String[0]);
        // Save the final unlocked ids array
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The size key is rewritten each time, and loadArray never reads entries at indexes past
        // the new size.
        editor.putInt(arrayName + "_size", total_array.length);
        for (int i = 0; i < total_array.length; i++) {
            editor.putString(arrayName + "_" + i, total_array[i]);
        }
        // apply writes asynchronously, but later reads through the same SharedPreferences object
        // see the new values at once.
        editor.apply();

    }
    // Save the purchased product as store product
    private void saveUnlockedProduct(StoreProduct storeProduct) {
        List<StoreProduct> unlockedProducts = getUnlockedProducts();
        List<StoreProduct> new_products = new ArrayList<>();
          // With a purchased product that has linked ids, the stored list is only filtered and
          // storeProduct is not appended. Otherwise storeProduct is appended even if it is already
          // present.
          if (mPurchasedProduct != null && mPurchasedProduct.getLinkedProducts() != null) {
            int unlocked_listsize = unlockedProducts.size();
            List<String> all_linked_products = Arrays.asList(mPurchasedProduct.getLinkedProducts());
            for (int i = 0; i < unlocked_listsize; i++) {
              if (!all_linked_products.contains(unlockedProducts.get(i).getProductId())) {
                new_products.add(unlockedProducts.get(i));
              }
            }
          } else {
            new_products.addAll(unlockedProducts);
            new_products.add(storeProduct);
          }
          String updated_products = new Gson().toJson(new_products);
          mSharedPreferences.edit().putString(KEY_UNLOCKED_PRODUCTS2, updated_products).apply();
    }
    // Return the list of unlocked products i.e Store product from shared preferences
    private List<StoreProduct> getUnlockedProducts() {
        String json = mSharedPreferences.getString(KEY_UNLOCKED_PRODUCTS2, null);
        // Gson returns null for a null JSON string, so a missing key produces an empty list here.
        StoreProduct[] unlockedProducts = new Gson().fromJson(json, StoreProduct[].class);
        List<StoreProduct> localunlockedProducts = new ArrayList<>();
        if(unlockedProducts != null && unlockedProducts.length > 0) {
            // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add
            // to it or remove from it.
            localunlockedProducts = Arrays.asList(unlockedProducts);
        }
        return localunlockedProducts;
    }
   /* Load a saved string array by name*/
    private String[] loadArray(String arrayName) {
        // A missing size key gives an empty array, and a missing element key gives a null entry.
        int size = mSharedPreferences.getInt( arrayName + "_size", 0);
        String array [] = new String[size];
        for(int i = 0; i < size; i++)
            array[i] = mSharedPreferences.getString(arrayName + "_" + i, null);
        return array;
    }
    /*Function will return the recently Rewarded product*/
  @Override
    public ArrayList<String> recentlyRewardedProduct() {
        String[] unlocked_array = loadArray(KEY_UNLOCKED_PRODUCTS);
        ArrayList<String> list = new ArrayList<>(Arrays.asList(unlocked_array));
        Log.w(TAG, "recentlyRewardedProduct: " + list.toString());
        return list;
    }

    public void reset() {
        String[] previouslyUnlockedProducts = new String[0];
        saveArray(previouslyUnlockedProducts, KEY_UNLOCKED_PRODUCTS);
        String updated_products = new Gson().toJson(new ArrayList<StoreProduct>());
        mSharedPreferences.edit().putString(KEY_UNLOCKED_PRODUCTS2, updated_products).apply();
    }
/*Checks whether the product with the given identifier was unlocked by watching an ad*/
    public boolean isUnlockedForAd(int internalIdentifier) {
        boolean isRequiredIdAvailable = false;
        List<StoreProduct> unlockedProducts = getUnlockedProducts();
        if (unlockedProducts != null) {
            for (StoreProduct storeProduct : getUnlockedProducts()) {
                // The result is true only when the did-watch-ad flag is set and a stored product
                // has the given internal identifier; the loop stops at the first match.
                if (mSharedPreferences.getBoolean(DZAdUtils.KEY_DID_WATCH_AD, false) && storeProduct.getInternalIdentifier() == internalIdentifier) {
                    isRequiredIdAvailable = true;
                } else {
                    isRequiredIdAvailable = false;
                }
                if (isRequiredIdAvailable) {
                    break;
                }
            }
        } else {
            isRequiredIdAvailable = false;
        }
        return isRequiredIdAvailable;
    }
  /*Function will add reward sessions in session manager*/
  public void addSessions(int sessionTYpe, int noOfSessions) {
    // Note the argument order: the count comes first and the type second in the recordSession
    // call.
    mSessionManager.recordSession(noOfSessions, sessionTYpe);
  }

    @Override
    public boolean execute(int sessionType, int productId) {
        boolean retval = false;
        // Returns false and changes nothing when no current store product is set; sessionType and
        // productId are not read.
        if (getmStoreProduct() != null) {
            mGateKeeper.unlockProduct(getmStoreProduct().getProductId());
            Log.i(TAG, "execute: " + getmStoreProduct().getProductId());
            String[] previouslyUnlockedProducts = { getmStoreProduct().getProductId() };
            saveArray(previouslyUnlockedProducts, KEY_UNLOCKED_PRODUCTS);
            saveUnlockedProduct(getmStoreProduct());
            retval = true;
        }
        return retval;
    }

    @Override
    public void restore(int product) {
    }

    public void itemPurchasedOfId(StoreProduct storeProduct) {
        mPurchasedProduct = storeProduct;
        // Saving an empty array rewrites the id list without the purchased product's linked ids.
        String[] reset = {};
        saveArray(reset, KEY_UNLOCKED_PRODUCTS);
        saveUnlockedProduct(mPurchasedProduct);
    }

    public boolean hasPremiumSessions() {
        return mSessionManager.hasPlaySession();
    }

    public boolean hasSessions() {
        return mSessionManager.hasAnySession();
    }

    public void resetSessions() {
        mSessionManager.resetSessions();
    }

    public void lockProductsAfterOneSession() {
        // The session is ended before relocking. The ids are relocked through the gatekeeper but
        // remain in the stored list.
        decrementSession();
        for (String productid : recentlyRewardedProduct()) {
          Log.i(TAG, "lockProductsAfterOneSession: " + productid);
          mGateKeeper.lockProduct(productid);
        }
    }

    private void decrementSession() {
        mSessionManager.endSession();

    }

    public String getSessionInfo() {
        return mSessionManager.getSessionInfo();
    }

}
