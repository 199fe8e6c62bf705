// Stand-in for HMS Ads Kit's Reward (not served by the registry): what a watched reward ad grants.
package com.huawei.hms.ads.reward;

public interface Reward {
    int getAmount();
}
