/*
 * Gson model of one freebies reward: an info text, the reward point cost kept as a string, and the
 * ids of the store products it unlocks.
 */
package com.obnevex.vizmato.InApp.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A reward of the freebies list: the store products it unlocks once the user has earned its
 * reward points.
 */
public class FreebiesProduct implements Serializable {
    @SerializedName("product_info")
    private String mProductInfo;
    @SerializedName("reward_point")
    private String mRewardPoint;
    /**
     * Defaults to an empty array, so a reward without linked_products unlocks nothing.
     */
    @SerializedName("linked_products")
    private String[] mLinkedProducts = new String[0];

    public String getProductInfo() {
        return mProductInfo;
    }

    public String getRewardPoint() {
        return mRewardPoint;
    }

    public String[] getLinkedProducts() {
        return mLinkedProducts;
    }
}
