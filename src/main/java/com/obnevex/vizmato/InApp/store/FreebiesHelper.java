/*
 * Static helpers that format the freebies texts from string resources through the application-wide
 * context, and map a product id to its store drawable. Nothing here keeps state.
 */
package com.obnevex.vizmato.InApp.store;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;

/**
 * Texts and icons of the freebies list: what a freebie costs in reward points, how far the user
 * is toward it, and the icon of the product it unlocks.
 */
public class FreebiesHelper {

    public static String getRewardPointsText(int rewardPoints) {
        // The point count fills the freebies_reward_points resource. The context comes from
        // DZDazzleApplication.getAppContext, so callers need no context of their own.
        return DZDazzleApplication.getAppContext().getString(R.string.freebies_reward_points, rewardPoints);
    }

    public static String getProgressText(int currentReward, int rewardPoints) {
        // Arguments fill freebies_progress in order, current first and then the target. For
        // example, 3 and 10 give the text for 3 of 10 points.
        return DZDazzleApplication.getAppContext().getString(R.string.freebies_progress, currentReward, rewardPoints);
    }

    /**
     * The store icon of a product id, the same the store list shows; 0 (no image) for a product
     * that has none.
     */
    public static int getProductIcon(String productId) {
        // A String switch throws NullPointerException for a null productId, so callers must pass a
        // non-null id.
        switch (productId) {
            case "com.obnevex.vizmato.visual_fx_lineart":
                return R.drawable.store_lineart;

            case "com.obnevex.vizmato.flicker":
                return R.drawable.store_color;

            case "com.obnevex.vizmato.visual_fx_rgb_split":
                return R.drawable.store_rgb;

            case "com.obnevex.vizmato.filter_old_school":
                return R.drawable.store_old_store;

            case "com.obnevex.vizmato.shake":
                return R.drawable.store_shake;

            case "com.obnevex.vizmato.visual_fx_jitter":
                return R.drawable.store_jitter;

            case "com.obnevex.vizmato.filter_blockbuster":
                return R.drawable.blockbuster;

            case "com.obnevex.vizmato.visual_fx_flutter":
                return R.drawable.flutter;

            case "com.obnevex.vizmato.visual_fx_colorbomb":
                return R.drawable.ia_colorbomb;

            // Every id not listed here, including any newer product, gets 0, which callers must
            // treat as no icon.
            default:
                return 0;
        }
    }
}
