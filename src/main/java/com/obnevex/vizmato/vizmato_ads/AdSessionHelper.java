/*
 * Holds one lazily created, process-wide instance that owns the RewardedProductStore and decides
 * whether ads should appear, using a saved-video counter from app preferences and values from
 * remote config.
 */
package com.obnevex.vizmato.vizmato_ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnevex.vizmato.utils.Utils;
import app.media.player.RemoteConfigManager;

public class AdSessionHelper {

  private static AdSessionHelper instance;
  private RewardedProductStore store;

  private AdSessionHelper(Context context) {
    store = new RewardedProductStore(context);
  }

  /**
   * Returns null when no instance exists yet and context is null; otherwise the first non-null
   * context builds the instance and later contexts are ignored.
   */
  public static AdSessionHelper getInstance(Context context) {
    if (instance == null && context != null) {
      instance = new AdSessionHelper(context);
    }
    return instance;
  }

  public static void init(Context context){
    if (instance == null) {

      instance = new AdSessionHelper(context);
    }

  }

  public RewardedProductStore getStore() {
    return store;
  }

  /**
   * True only when both values are nonzero and the saved count is a multiple of the frequency,
   * e.g. 6 saves with frequency 3 gives true and 7 gives false; any exception yields false.
   */
  public boolean shouldShowAdAfterSave(Context context){

    boolean result =false;
    try{
      SharedPreferences sharedPref = Utils.getVizmatoPrefs(context);
      int counter = sharedPref.getInt("no_of_videos_saved",0);
      int frequency =  RemoteConfigManager.INSTANCE.getVideoAdFrequency();
      if(counter != 0 && frequency != 0){
        if(counter % frequency == 0){
          result = true;
        }
      }
    }
    catch (Exception ignored){

    }

    return result;
  }

  public boolean isAdEnabled(){
   return RemoteConfigManager.INSTANCE.isShowBannerAd();
  }
}
