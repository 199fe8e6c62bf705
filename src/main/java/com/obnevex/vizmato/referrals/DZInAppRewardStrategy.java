/*
 * Unlocks freebie products as rewards by scanning the freebie list for entries whose reward point
 * is "1" or "3". For each match, the first linked product is unlocked through the gatekeeper and
 * the freebie's product info is recorded. execute chooses which tiers to unlock from the reward
 * day count and the points. restore chooses them from the points alone. recentlyRewardedProduct
 * returns the recorded names.
 */
package com.obnevex.vizmato.referrals;

import android.content.Context;
import android.util.Log;

import com.obnevex.vizmato.InApp.store.FreebiesList;
import com.obnevex.vizmato.InApp.store.FreebiesProduct;
import com.obnevex.vizmato.InApp.store.GateKeepClass;

import java.util.ArrayList;

public class DZInAppRewardStrategy implements DZRewardStrategy{

    private static final String TAG = DZInAppRewardStrategy.class.getSimpleName();

    private static final boolean VERBOSE = false;
    private FreebiesList mFreebieList;
    private GateKeepClass mGateKeeper;
    /**
     * Accumulates across every unlock call without duplicates and is returned directly, so callers
     * see later additions.
     */
    private ArrayList<String> mProductList = new ArrayList<>();

    DZInAppRewardStrategy(Context context) {
        mGateKeeper = GateKeepClass.getInstance(context);
        mFreebieList = FreebiesList.getInstance(context);
    }

    /**
     * Null product info is skipped, and a name already present is not added twice, though the
     * unlock itself still runs.
     */
    private void addProduct(String product) {
        if( product != null) {
            if( !mProductList.contains(product)) {
                mProductList.add(product);
            }
        }
    }

    private void unlockFreebieForOneReward(){

        ArrayList<FreebiesProduct> products = mFreebieList.getFreebiesProductList();
        for(FreebiesProduct product : products){
            if(product.getRewardPoint().equalsIgnoreCase("1")){
                addProduct(product.getProductInfo());
                // Only the first linked product is unlocked, so each matching freebie needs at
                // least one linked product.
                mGateKeeper.unlockProduct(product.getLinkedProducts()[0]);
            }
        }
    }

    private void unlockFreebieForThreeRewards(){

        ArrayList<FreebiesProduct> products = mFreebieList.getFreebiesProductList();
        for(FreebiesProduct product : products){
            if(product.getRewardPoint().equalsIgnoreCase("3")){
                addProduct(product.getProductInfo());
                mGateKeeper.unlockProduct(product.getLinkedProducts()[0]);
            }
        }
    }

    @Override
    public boolean execute(int currentRewardDays, int rewardPoints) {

        boolean bResult = false;

        // On day 0 the result depends on the points: 1 or 2 unlocks the one-point tier, 3 or more
        // unlocks both tiers, and 0 or less unlocks nothing, which is the only path that returns
        // false.
        if(currentRewardDays == 0){
            if (rewardPoints == 1 || rewardPoints == 2) {
                unlockFreebieForOneReward();
                bResult = true;
            } else if (rewardPoints >= 3) {
                unlockFreebieForOneReward();
                unlockFreebieForThreeRewards();
                bResult = true;
            }
        } else if(currentRewardDays == 1 || currentRewardDays == 2){
            if(rewardPoints >= 3){
                unlockFreebieForOneReward();
                unlockFreebieForThreeRewards();
            } else {
                unlockFreebieForOneReward();
            }
            bResult = true;
        } else {
            unlockFreebieForOneReward();
            unlockFreebieForThreeRewards();
            bResult = true;
        }

        return bResult;
    }

    @Override
    public ArrayList<String> recentlyRewardedProduct() {
        return mProductList;
    }

    @Override
    public void restore(int rewardPoints) {
        Log.i(TAG, "restore: "+ rewardPoints);
        // Uses the same tiers as day 0 in execute, so points of 0 or less unlock nothing.
        if (rewardPoints == 1 || rewardPoints == 2) {
            unlockFreebieForOneReward();
        } else if (rewardPoints >= 3) {
            unlockFreebieForOneReward();
            unlockFreebieForThreeRewards();
        }
    }
}
