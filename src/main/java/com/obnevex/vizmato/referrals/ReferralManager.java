/*
 * Wraps the Branch referral SDK in a lazily created singleton: init builds it once, registering
 * the device identity and creating a ReferralRewardTracker, and getInstance returns null before
 * that. rewardIfNeeded reads the "referrals" value before and after branch.s0, lets the tracker
 * unlock products for that change, then reports to the current RewardListener. restoreReferrals
 * reapplies the latest value without comparing it to an earlier one. Both reloads finish in a
 * callback, and the counts and listener they use are instance fields, so only the latest caller's
 * listener is told.
 */
package com.obnevex.vizmato.referrals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.Utils;

import io.branch.referral.Branch;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReferralManager {

   private static final String LOG_TAG = "ReferralManager";
   private static ReferralManager instance;
   private Branch branch;
   private RewardTracker rewardTracker;
   private RewardListener rewardListener = null;
   private int currentCount, initialCount;

   /**
    * Branch.S and Branch.Y run before anything else uses branch, and setTestMode(false) and the
    * identity call come only once branch and the tracker exist.
    */
   private ReferralManager(Context context) {
      Branch.S(context);
      branch = Branch.Y(context);

      rewardTracker = new ReferralRewardTracker(context);
      setTestMode(false);
      registerUserIdentity(context);
      prefetchShareStrings(R.string.referral_share_title, R.string.referral_share_description, R.string.icon_url);
   }

   /**
    * Each string is read through the application context, so DZDazzleApplication.getAppContext
    * must already return a context when init runs.
    */
   private void prefetchShareStrings(int stringID, int settingID, int imageURL) {
      DZDazzleApplication.getAppContext().getString(stringID);
      DZDazzleApplication.getAppContext().getString(settingID);
      DZDazzleApplication.getAppContext().getString(imageURL);
   }

   public static ReferralManager getInstance() {
      return instance;
   }

   private ArrayList<String> getRewardedProductList() {
      return rewardTracker.getRewardedProducts();
   }

   private String getAndroidId(Context context) {
      String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      return android_id;
   }

   /**
    * A second call, with any context, keeps the first instance.
    */
   public static void init(Context context) {
      if (instance == null)
         instance = new ReferralManager(context);
   }


   /**
    * initialCount is read before branch.s0 and currentCount inside its callback; because both are
    * fields, a second call made before the first callback replaces initialCount.
    */
   private void fetchReferralCounts(final RewardCheckListener listener) {
      // Count before and after reloading the rewards from the server.
      initialCount = branch.U("referrals");
      branch.s0(new Branch.h() {
         @Override
         public void a(boolean success, io.branch.referral.d_2 error) {
            // On an error currentCount keeps its previous value but is not reported. When success
            // is false the listener hears nothing at all, not even onError.
            if (error == null) {
               currentCount = branch.U("referrals");
            }

            if (success && listener != null) {
               if (error == null) {
                  listener.onResult(initialCount, currentCount);
               } else
                  listener.onError(error.a());
            }
         }
      });
   }

   private void registerUserIdentity(final Context context) {
      // The device's Android id serves as the user identity.
      branch.D0(getAndroidId(context) , new Branch.g() {
         @Override
         public void a(JSONObject existingInstallReferringParams, io.branch.referral.d_2 error) {
            if (error == null) {
               Log.i(LOG_TAG, "setUniqueUserIdentity: onInitFinished: " + getAndroidId(context));
            } else {
               Log.d(LOG_TAG, "setUniqueUserIdentity: Error: " + error.a());
            }
         }
      });
   }

   private static void setTestMode(boolean config) {

      if (config)
         Branch.Q();
      else
         Branch.O();
   }

   public void setLoggingEnabled(boolean enabled) {
      branch.P(enabled);
   }

   public void initSession() {
      branch.i0(new Branch.g() {
         @Override
         public void a(JSONObject existingInstallReferringParams, io.branch.referral.d_2 error) {
            if (error == null) {
               Log.i(LOG_TAG, "initSession: onInitFinished: ");
            } else {
               Log.d(LOG_TAG, "initSession: Error: " + error.a());
            }
         }
      });
   }

   /**
    * With no network the listener is told false at once, so it must be non-null here. Otherwise
    * the callback ignores success and error, hands the current "referrals" value to
    * rewardTracker.restore and reports true.
    */
   public void restoreReferrals(final RestoreListener listener) {
        if(!Utils.isNetworkConnected(DZDazzleApplication.getAppContext())){
            listener.isRestored(false);
        }else{
            branch.s0(new Branch.h() {
                @Override
                public void a(boolean success, io.branch.referral.d_2 error) {
                    if(rewardTracker == null || branch == null){
                        return;
                    }

                    rewardTracker.restore(branch.U("referrals"));
                    if(listener != null){
                        listener.isRestored(true);
                    }
                }
            });
        }
   }

   /**
    * The listener goes into a field rather than the closure, so setRewardListener can replace or
    * drop it while the check is pending.
    */
   public void rewardIfNeeded(final RewardListener listener) {
      rewardListener = listener;
      fetchReferralCounts(new RewardCheckListener() {
         @Override
         public void onResult(int oldRewardPoint, int newRewardPoint) {
            // The tracker unlocks products before the listener check, so products unlock even when
            // no listener remains. Example: counts 0 then 3 unlock both reward tiers and reach
            // onRewarded, while 0 then 0 reaches onNoRewards.
            boolean rewarded = rewardTracker.reward(oldRewardPoint, newRewardPoint);

            if (rewardListener == null) {
               // the listener hasn't been initialized
               return;
            }

            if (rewarded && rewardListener != null) {
               rewardListener.onRewarded(getRewardedProductList(), oldRewardPoint, newRewardPoint);
            }else{
               rewardListener.onNoRewards(newRewardPoint);
            }

            // onRewardFinished follows either branch, so it is the last callback of a check.
            rewardListener.onRewardFinished(newRewardPoint);
         }

         @Override
         public void onError(String errorMessage) {
            Log.i(LOG_TAG, "rewardIfNeeded: onError: " + errorMessage);

         }
      });

   }

   /**
    * Replaces the listener a pending reward check reports to; null drops it, so a check that ends
    * later reports to no one.
    */
   public void setRewardListener(RewardListener listener) {
      rewardListener = listener;
   }

   /**
    * The referral count Branch holds for this user, as last loaded from the server.
    */
   public int getCurrentRewardCount() {
      return branch.U("referrals");
   }

   /**
    * Lets the user pick an app to send the referral invite through: the share title as subject,
    * the share description and the app's store link as text.
    */
   public void sendInvites(Activity activity) {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.referral_share_title));
      shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.referral_share_description) + " "
              + activity.getString(R.string.vizmato_store_link));
      activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.label_send_invites)));
   }

   public interface RestoreListener {
      void isRestored(boolean result);
   }

   /**
    * Within one check, onRewarded or onNoRewards is called first, then onRewardFinished.
    */
   public interface RewardListener {
      void onNoRewards(int newRewardPoint);

      void onRewardFinished(int newRewardPoint);

      void onRewarded(ArrayList<String> productList, int oldRewardPoint, int newRewardPoint);
   }

   public interface RewardCheckListener {
      void onResult(int oldRewardPoint, int newRewardPoint);

      void onError(String errorMessage);
   }


}
