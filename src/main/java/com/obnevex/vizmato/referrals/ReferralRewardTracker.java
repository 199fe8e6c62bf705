/*
 * Turns a referral count into unlocked freebies: a count of 1 or 2 unlocks the freebies whose
 * reward point is "1", and 3 or more also unlocks those marked "3". Each unlock records the
 * freebie's product info once in rewardedProducts and has GateKeepClass unlock its first linked
 * product. restore applies a count directly, while reward also depends on the previous count.
 */
package com.obnevex.vizmato.referrals;

import android.content.Context;
import android.util.Log;

import com.obnevex.vizmato.InApp.store.FreebiesList;
import com.obnevex.vizmato.InApp.store.FreebiesProduct;
import com.obnevex.vizmato.InApp.store.GateKeepClass;

import java.util.ArrayList;

public class ReferralRewardTracker implements RewardTracker {

   private static final String LOG_TAG = "ReferralRewardTracker";
   private ArrayList<String> rewardedProducts = new ArrayList<>();
   private GateKeepClass gateKeeper;
   private FreebiesList freebiesList;

   ReferralRewardTracker(Context context){
      gateKeeper = GateKeepClass.getInstance(context);
      freebiesList = FreebiesList.getInstance(context);

   }

   /**
    * A null or already listed name is skipped, so repeated unlocks do not add duplicate entries.
    */
   private void addRewardedProduct(String name) {
      if (name != null && !rewardedProducts.contains(name))
         rewardedProducts.add(name);
   }

   private void unlockPointOneRewards(){
      // Reward points are compared as strings, ignoring case. Each matching freebie needs at least
      // one linked product, since index 0 is read.
      for (FreebiesProduct freebie : freebiesList.getFreebiesProductList()) {
         if (freebie.getRewardPoint().equalsIgnoreCase("1")) {
            addRewardedProduct(freebie.getProductInfo());
            gateKeeper.unlockProduct(freebie.getLinkedProducts()[0]);
         }
      }
   }

   private void unlockPointThreeRewards(){
      for (FreebiesProduct freebie : freebiesList.getFreebiesProductList()) {
         if (freebie.getRewardPoint().equalsIgnoreCase("3")) {
            addRewardedProduct(freebie.getProductInfo());
            gateKeeper.unlockProduct(freebie.getLinkedProducts()[0]);
         }
      }
   }

   @Override
   public ArrayList<String> getRewardedProducts() {
      return rewardedProducts;
   }

   @Override
   public void restore(int newRewardPoint) {
      Log.i(LOG_TAG, "restore: " + newRewardPoint);
      // A count of 0 or a negative count unlocks nothing.
      switch (newRewardPoint) {
         case 1:
         case 2:
            unlockPointOneRewards();
            break;
         default:
            if(newRewardPoint >= 3){
               unlockPointOneRewards();
               unlockPointThreeRewards();
            }

            break;

      }
   }

   @Override
   public boolean reward(int oldRewardPoint, int newRewardPoint) {

      // Example: 0 to 0 returns false with nothing unlocked, while 0 to 5 unlocks both tiers. Any
      // previous count other than 0 returns true, even when the count did not grow, as with 3 to
      // 3.
      if (oldRewardPoint == 0) {

         switch (newRewardPoint) {
            case 1:
            case 2:
               unlockPointOneRewards();
               return true;
            default:
               if(newRewardPoint >= 3){
                  unlockPointOneRewards();
                  unlockPointThreeRewards();
                  return true;
               }

               break;
         }
      }else if(oldRewardPoint == 1 || oldRewardPoint == 2 ){
         if(newRewardPoint >= 3){
            unlockPointOneRewards();
            unlockPointThreeRewards();
         }else{
            unlockPointOneRewards();
         }
         return true;
      } else {
         unlockPointOneRewards();
         unlockPointThreeRewards();
         return true;
      }

      return false;
   }
}
