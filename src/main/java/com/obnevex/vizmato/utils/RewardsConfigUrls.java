/*
 * Holds the rewards config request URLs, each ending with the device language code read once when
 * the class loads, so later locale changes aren't reflected.
 */
package com.obnevex.vizmato.utils;

import java.util.Locale;

public class RewardsConfigUrls {
    private static final String rewardsConfigUrl =  "http://android.rewards.example/api_2_0.php?query=rewards_config&language=" + Locale.getDefault().getLanguage();
    private static final String devRewardsConfigUrl = "http://devweb.rewards.example/android/api_2_0.php?query=rewards_config&language=" + Locale.getDefault().getLanguage();

    public static final String defaultRewardsConfigUrl = rewardsConfigUrl;
}
