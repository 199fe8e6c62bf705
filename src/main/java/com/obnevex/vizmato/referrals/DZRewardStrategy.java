/*
 * Contract for granting rewards by day and point counts and restoring them by points.
 */
package com.obnevex.vizmato.referrals;

import java.util.ArrayList;

public interface DZRewardStrategy {

    boolean execute(int currentRewardDays, int rewardPoints);
    ArrayList<String> recentlyRewardedProduct();
    void restore(int rewardPoint);
}
