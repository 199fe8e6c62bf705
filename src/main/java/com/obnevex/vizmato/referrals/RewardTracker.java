/*
 * Lets ReferralManager list, restore and grant referral rewards without depending on
 * ReferralRewardTracker.
 */
package com.obnevex.vizmato.referrals;

import java.util.ArrayList;

public interface RewardTracker {

   ArrayList<String> getRewardedProducts();

   void restore(int newRewardPoint);

   boolean reward(int oldRewardPoint, int newRewardPoint);
}
