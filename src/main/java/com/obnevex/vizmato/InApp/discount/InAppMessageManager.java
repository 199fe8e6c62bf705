package com.obnevex.vizmato.InApp.discount;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.obnevex.multimedia.utils.CapTest;
import com.obnevex.multimedia.utils.TextEncryptHelper;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreConstants;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppMessageManager implements InAppDialog.DialogListener {

	private static final String TAG = InAppMessageManager.class.getSimpleName();
	static final int IAM_OFFER_COUNT = 3;
	/**
	 * Slots 0..2 hold subscription offers, and slot 3 holds one non-offer entry.
	 */
	private static final int IAM_TYPE_COUNT = IAM_OFFER_COUNT + 1; //4
	public static final long MILLIS_FOR_DAY = 86400000L; //24*60*60*1000;
	private static final String KEY_NEW_ENTRY = "key_new_store_entry";
	private static final String KEY_IS_NOTIFIED = "key_is_notified";
	private static final boolean VERBOSE = false;
	//IAM / deeplink entry fields
	private static final String KEY_DISCOUNT_SKU = "iam_target";
	private static final String KEY_IAM_TYPE = "iam_type";
	private static final String KEY_DESCRIPTION = "iam_description";
	private static final String KEY_TITLE = "iam_title";
	private static final String KEY_BUTTON_POSITIVE = "iam_button";
	private static final String KEY_IMAGE_PATH = "iam_image_path";
	private static final String KEY_CAMPAIGN_NAME = "iam_campaign";
	private static final String KEY_EXPIRE_TIME = "iam_validity";
	private static final String TIMEOUT = "timeout";

	private static final String SIX_MONTH_PRODUCT = "6M";
	private static final String ONE_YEAR_PRODUCT = "1Y";
	private static final String LIFE_TIME_PRODUCT = "LT";

	private static InAppMessageManager sInAppMessageManager;

	private HashMap<String, String> mDiscountMap = new HashMap<>();
	private OfferInfo[] mOfferInfoArray = new OfferInfo[IAM_TYPE_COUNT];
	private InAppDialog mInAppDialog;
	/**
	 * -1 means no offer dialog is in progress.
	 */
	private int mCurrentOffer = -1;
	private WeakReference<Context> mContext;

	//TEST CODES
	public static final String OFFER_20 = "vizmato://store?6M=com.obnevex.vizmato.prosubscription_6months_offer50&1Y=&LT=&showOnlyLifetime=false&timeout=1";
	public static final String OFFER_20_1 = "vizmato://store?6M=prosubscription_6months_offer50&1Y=prosubscription_12months_offer60&LT=lifetimepack50&showOnlyLifetime=false&timeout=1"; //1 day timeout
	public static final String TEST_PRO_OFFER = "{\"iam_target\":\"com.obnevex.vizmato.prosubscription_6months_offer30\",\"iam_type\":\"0\",\"iam_description\": \"Get access to all PRO features with NO Watermark and NO Ads! New PRO features added every month!\",\"iam_title\": \"Bumper offer\",\"iam_button\": \"Buy!!!\",\"iam_button\": \"Buy!!!\",\"iam_image_path\": \"https://cdn.example/notifications/offer.jpg\",\"iam_campaign\": \"new_year_sale\",\"iam_validity\": 0.004}\"";
	public static final String TEST_DEEPLINK =  "{\"iam_target\":\"gif\",\"iam_type\":\"2\",\"iam_description\": \"All new slideshow pro\",\"iam_title\": \"New features\",\"iam_button\": \"Check\",\"iam_image_path\": \"https://www.flipside.gr/flipside/wp-content/uploads/2016/05/featured-image-360x400.jpg\",\"iam_campaign\": \"new_year_sale\",\"iam_validity\": 0.004}\"";

	//IAM offer 50% off for 1 yr
	public static final String STATIC_OFFER_50_12_MONTH = "{\"iam_target\":\"com.obnevex.vizmato.prosubscription_12months_offer50\",\"iam_type\":\"1\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"";
	//IAM offer 25% off for 1 yr
	public static final String STATIC_OFFER_25_12_MONTH = "{\"iam_target\":\"com.obnevex.vizmato.prosubscription_12months_offer25\",\"iam_type\":\"1\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"";
	//IAM offer 10% off for 1 yr
	public static final String STATIC_OFFER_10_12_MONTH = "{\"iam_target\":\"com.obnevex.vizmato.prosubscription_12months_offer10\",\"iam_type\":\"1\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"";
	//IAM offer 50% off for 6 month
	public static final String STATIC_OFFER_50_6_MONTH = "{\"iam_target\":\"com.obnevex.vizmato.prosubscription_6months_offer50\",\"iam_type\":\"0\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"";
	//IAM offer 25% off for 6 month
	public static final String STATIC_OFFER_25_6_MONTH = "{\"iam_target\":\"com.obnevex.vizmato.prosubscription_6months_offer25\",\"iam_type\":\"0\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"";
	//IAM offer 10% off for 6 month
	public static final String STATIC_OFFER_10_6_MONTH = "{\"iam_target\":\"com.obnevex.vizmato.prosubscription_6months_offer10\",\"iam_type\":\"0\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"";

	//IAM offer 50% off for 1 yr unset validity to clean.
	public static final String STATIC_OFFER_50_12_MONTH_CLEAN = "{\"iam_target\":\"com.obnevex.vizmato.prosubscription_12months_offer50\",\"iam_type\":\"1\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": -1}\"";
	//IAM offer 50% off for 6 month unset validity to clean.
	public static final String STATIC_OFFER_50_6_MONTH_CLEAN = "{\"iam_target\":\"com.obnevex.vizmato.prosubscription_6months_offer50\",\"iam_type\":\"0\",\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\",\"iam_campaign\": \"loyal patrons\",\"iam_validity\": -1}\"";


	/***
	 * Returns singleton class instance
	 */
	public static InAppMessageManager getInstance() {
		if (sInAppMessageManager == null) {
			sInAppMessageManager = new InAppMessageManager();
		}
		return sInAppMessageManager;
	}

	private InAppMessageManager() {
        mInAppDialog = new InAppDialog(this);
	}

	public static boolean addNewEntry(Uri uri) {
		int timeout = 7;
		try {
			// A missing or non-numeric timeout makes parseInt throw, so the 7-day default stays.
			timeout = Integer.parseInt(uri.getQueryParameter(TIMEOUT));
		} catch (Exception ignored){
		}

		String resSixMonth = uri.getQueryParameter(SIX_MONTH_PRODUCT);
		String resOneYear = uri.getQueryParameter(ONE_YEAR_PRODUCT);
		String resLifeTime = uri.getQueryParameter(LIFE_TIME_PRODUCT);

		// Slots 0, 1 and 2 take the 6M, 1Y and LT products. Empty values such as "1Y=" are
		// skipped.
		if (resSixMonth != null && !resSixMonth.isEmpty())
			addNewEntry(0, resSixMonth, timeout);

		if (resOneYear != null && !resOneYear.isEmpty())
			addNewEntry(1, resOneYear, timeout);

		if (resLifeTime != null && !resLifeTime.isEmpty())
			addNewEntry(2, resLifeTime, timeout);

		return true;
	}

	/*** Creates and stores a JSON entry for the given product ID
	 ***/

	public static boolean addNewEntry(int type, String productId, long expTimeMins) {
		try {
			JSONObject jsonObject = new JSONObject();
			// Valid types are 0..3. Slot 3 is stored but never used as a discount.
			if (type < 0 || type >= IAM_TYPE_COUNT) {
				//OUT OF RANGE
				return false;
			}

			jsonObject.put(KEY_IAM_TYPE, type);
			jsonObject.put(KEY_EXPIRE_TIME, expTimeMins);
			jsonObject.put(KEY_DISCOUNT_SKU, "com.obnevex.vizmato."+productId);

			// A negative validity means delete the slot; nothing is stored.
			if (expTimeMins < 0) {
				//Clear entry
				clear(type);
				return false;
			} else if (expTimeMins > 0) {
				// The value counts days. For example, 7 gives now plus 604800000 ms.
				expTimeMins = expTimeMins*MILLIS_FOR_DAY + System.currentTimeMillis();
				jsonObject.put(KEY_EXPIRE_TIME, expTimeMins);
			} else {
				//time not specified set expire time as 0 means valid for ever
				jsonObject.put(KEY_EXPIRE_TIME, 0);
			}
			// Entries from a store link are saved as already notified. checkForNewOffer never
			// returns them for the dialog; they only fill mDiscountMap.
			jsonObject.put(KEY_IS_NOTIFIED, true);
			String jsonString = jsonObject.toString();

			PreferenceManager.getInstance(
					DZDazzleApplication.getAppContext()).setString(
					KEY_NEW_ENTRY+type, TextEncryptHelper.getInstance().encryptJava2(jsonString));
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*** Stores the given JSON entry if its type is valid.
	 * @param jsonString entry in JSON form
	 * @return entry is valid and stored new one
	 ***/

	public static boolean addNewEntry(String jsonString) {
		// By default the stored entry is shown to the user once.
		return addNewEntry(jsonString, true);
	}

	/***  Checks for existing offer for every type of offer one by one and returns the first
	 * offer that has not been notified yet
	 * @param context Activity instance
	 * @return index of offer if any or -1
	 ***/

	private int checkForNewOffer(Context context) {
		mDiscountMap.clear();
		for (int i = 0; i< IAM_TYPE_COUNT; i++) {
			// Besides loading, this deletes expired entries from storage as a side effect.
			mOfferInfoArray[i] = checkForOffer(context, i);
			OfferInfo offerInfo;
			// Only slots 0..IAM_OFFER_COUNT-1 map to a subscription index. Slot 3 is loaded but
			// never becomes a discount.
			if ((offerInfo = mOfferInfoArray[i]) != null && i < IAM_OFFER_COUNT)
				mDiscountMap.put(StoreConstants.SUBSCRIPTION_INDEX[i], offerInfo.sku);
		}

		//find first un notified offer
		for (int i = 0; i< IAM_TYPE_COUNT; i++) {
			try {
				// Slots are scanned in order, so when several entries are unseen, the lowest index
				// wins.
				if (mOfferInfoArray[i] != null && !mOfferInfoArray[i].notified) {
					return i;
				}
			} catch (Exception ignored) {}
		}

		return -1;
	}

	/*** Loads the stored offer for the given index, clearing it if expired
	 * @param context Activity instance
	 * @param index offer index
	 * @return offer info object or null
	 ***/

	private static OfferInfo checkForOffer(Context context, int index) {
		String jsonString;
		try {
			String encryptedString = PreferenceManager.getInstance(
					context).getString(KEY_NEW_ENTRY + index);

            jsonString = TextEncryptHelper.getInstance().decryptJava(encryptedString);

			// A null or empty result means nothing is stored for this slot.
			if (jsonString == null || jsonString.isEmpty()) {
				return null;
			}

			try {
				OfferInfo offerInfo = new OfferInfo();
				JSONObject jsonObject = new JSONObject(jsonString);

				offerInfo.expireTime = (long) getFloatFromJson(jsonObject, KEY_EXPIRE_TIME);

				// Expired entries are removed here, so later reads of this slot return null.
				if (isOfferOver(offerInfo.expireTime)) {
					clear(index);
					return null;
				}

				offerInfo.sku = getStringFromJson(jsonObject, KEY_DISCOUNT_SKU);
				offerInfo.title = getStringFromJson(jsonObject, KEY_TITLE);
				offerInfo.description = getStringFromJson(jsonObject, KEY_DESCRIPTION);
				offerInfo.button = getStringFromJson(jsonObject, KEY_BUTTON_POSITIVE);
				offerInfo.imagePath = getStringFromJson(jsonObject, KEY_IMAGE_PATH);
				// A missing flag reads as false, so the entry counts as not yet shown.
				offerInfo.notified = getBooleanFromJson(jsonObject, KEY_IS_NOTIFIED);
				offerInfo.type = getIntFromJson(jsonObject, KEY_IAM_TYPE);
				offerInfo.campaign = getStringFromJson(jsonObject, KEY_CAMPAIGN_NAME);

				return offerInfo;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception ignored) {}

		return null;
	}

	/*** Parses json object based on key and gets boolean value
	 * @param jsonObject  instance
	 * @param key key
	 * @return boolean value
	 ***/

	private static boolean getBooleanFromJson(JSONObject jsonObject, String key) {
		try {
			return jsonObject.getBoolean(key);
		} catch (JSONException e) {
			return false;
		}
	}

	/*** Parses json object based on key and gets int value
	 * @param jsonObject  instance
	 * @param key key
	 * @return int value
	 ***/
	private static int getIntFromJson(JSONObject jsonObject, String key) {
		try {
			return jsonObject.getInt(key);
		} catch (JSONException e) {
			return 0;
		}
	}

	/*** Parses json object based on key and gets float value
	 * @param jsonObject  instance
	 * @param key key
	 * @return float value
	 ***/
	private static float getFloatFromJson(JSONObject jsonObject, String key) {
		try {
			return (float) jsonObject.getDouble(key);
		} catch (JSONException e) {
			return -1;
		}
	}

	/*** Parses json object based on key and gets String value
	 * @param jsonObject  instance
	 * @param key key
	 * @return String value
	 ***/

	private static String getStringFromJson(JSONObject jsonObject, String key) {
		try {
			return jsonObject.getString(key);
		} catch (JSONException e) {
			return null;
		}
	}

	/*** Checks whether given time is been expired as compared with current time
	 * @param time time to compared with
	 * @result true if expired
	 ***/
	private static boolean isOfferOver(long time) {
		// Zero means valid forever, and -1 is what getFloatFromJson returns for a missing key.
		// Neither ever expires.
		if (time <  1)
			return false;

		return (System.currentTimeMillis() >= time);
	}

	/*** Clears offer bean shared preference based on index
	 ***/
	private static void clear(int index) {
		// An entry is dropped by storing null under its key.
		PreferenceManager.getInstance(
                DZDazzleApplication.getAppContext()).setString(
				KEY_NEW_ENTRY + index, null);
	}

	/*** Checks whether the user already owns the product of the current offer
	 * @param context Activity instance
	 * @return true owned, false no ownership
	 ***/
	private boolean hasOwned(Context context) {
		// Ownership can only be checked for the three subscription slots; any other slot counts as
		// not owned.
		if (mCurrentOffer > -1 && mCurrentOffer < IAM_OFFER_COUNT) {
			return DiscountMap.getProductList(context, StoreConstants.SUBSCRIPTION_INDEX[mCurrentOffer]);
		}
		return false;
	}

	/*** Adds new entry if given entry holds validity
	 * @param jsonString Json value of the entry
	 * @param notified display notification to user
	 * @return true if new entry was added
	 ***/

	static boolean addNewEntry(String jsonString,
									  boolean notified) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			// A missing type reads as 0, so such an entry lands in the first slot.
			int indexNew = getIntFromJson(jsonObject, KEY_IAM_TYPE);
			if (indexNew < 0 || indexNew >= IAM_TYPE_COUNT) {
				//OUT OF RANGE
				return false;
			}

			float offerTime = getFloatFromJson(
					jsonObject, KEY_EXPIRE_TIME);


			// A negative validity, including a missing key read as -1, deletes the slot instead of
			// storing.
			if (offerTime < 0) {
				//Clear entry
				clear(indexNew);
				return false;
			} else if (offerTime > 0) {
				// The validity is in days and may be fractional. For example, 0.004 days is 345600
				// ms, about 5.8 minutes from now.
				jsonObject.put(KEY_EXPIRE_TIME, (long) (offerTime*MILLIS_FOR_DAY) + System.currentTimeMillis());
			} else {
				//time not specified set expire time as 0 means valid for ever
				jsonObject.put(KEY_EXPIRE_TIME, 0);
			}

			// The stored flag is the inverse of the argument. Passing true saves the entry as not
			// yet notified, so checkForNewOffer picks it up and the dialog shows once. Passing
			// false saves it as already seen.
			jsonObject.put(KEY_IS_NOTIFIED, !notified);
			String jsonString2 = jsonObject.toString();

			PreferenceManager.getInstance(
					DZDazzleApplication.getAppContext()).setString(
					KEY_NEW_ENTRY + indexNew, TextEncryptHelper.getInstance().encryptJava2(jsonString2));

			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*** Check existing entries
	 * @param context Activity instance
	 ***/
	public synchronized void checkForIam(Context context) {
	    try {
            //If IAM iam being shown return
            if (mCurrentOffer > -1) {
                return;
            }

            //Get the index of the first offer not yet notified
            int indexNew = checkForNewOffer(DZDazzleApplication.getAppContext());

            if (indexNew > -1) {
                mCurrentOffer = indexNew;
                mContext = new WeakReference<>(context);
                OfferInfo offerInfo = mOfferInfoArray[mCurrentOffer];
                if (offerInfo.requiresPurchase()) {
                    offerInfo.product = GateKeepClass.getInstance(context).getProductForID(offerInfo.sku);
                    // No dialog is shown for a purchase offer whose product cannot be resolved.
                    if (offerInfo.product == null) {
                        return;
                    }
                }

                //If owned dont show the dialog
                if (hasOwned(context)) {
                    update(mCurrentOffer);
                    mCurrentOffer = -1;
                    return;
                }

                // When the store version is not a multiple of 5, the pending offer is deleted
                // rather than shown, and the discount map is emptied.
                if (CapTest.getStoreVersion(context) % 5 != 0) {
                    clear(mCurrentOffer);
                    mDiscountMap.clear();
                    mCurrentOffer = -1;
                    return;
                }

                mInAppDialog.show(context, offerInfo);
                // Ownership is checked again after showing. If it holds, the dialog closes at once
                // and the entry is marked as notified.
                if (hasOwned(context))
                    closeDialog();
            }
	    } catch (Exception e) {
	        Log.e(TAG, "checkForIam: ERROR: " + e.getMessage());
	        e.printStackTrace();
        }
	}

	/*** Close dialog and clears existing offer
	 ***/
	public synchronized void closeDialog() {
		try {
			mInAppDialog.dismiss();
			// This must run before mCurrentOffer is reset, because update uses the index.
			update(mCurrentOffer);
			mCurrentOffer = -1;
		} catch (Exception ignored) {}
	}

	/*** Update the status of display
	 * @param index offer index
	 ***/
	private void update(int index) {
		try {
			// The in-memory flag is set first, so this session treats the offer as shown even if
			// rewriting storage fails.
			mOfferInfoArray[index].notified = true;
			String encryptedString = PreferenceManager.getInstance(
					mContext.get()).getString(KEY_NEW_ENTRY + index);

			String jsonString = TextEncryptHelper.getInstance().decryptJava(encryptedString);
			JSONObject jsonObject = new JSONObject(jsonString);
			jsonObject.put(KEY_IS_NOTIFIED, true);
			String jsonString2 = jsonObject.toString();

			PreferenceManager.getInstance(
					DZDazzleApplication.getAppContext()).setString(
					KEY_NEW_ENTRY+index, TextEncryptHelper.getInstance().encryptJava2(jsonString2));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/***
	 * @return Map of subscription index to discounted SKU
	 ***/

	public HashMap<String, String> getDiscountMap() {
		// Callers get the live map. It is cleared and refilled on each checkForNewOffer.
		return mDiscountMap;
	}

	@Override
	public void onPositiveAction() {
		// Purchase offers go to the store. Other types open a deep link built from the sku field,
		// then close.
		if (mOfferInfoArray[mCurrentOffer].requiresPurchase()) {
			try {
				if (hasOwned(mContext.get())) {
					update(mCurrentOffer);
					return;
				}
			} catch (Exception ignored) {
			}
			try {
				GateKeepClass.getInstance(mContext.get()).
						purchaseProduct(mOfferInfoArray[mCurrentOffer].product,
								"in-app popup", mOfferInfoArray[mCurrentOffer].campaign);
				update(mCurrentOffer);
			} catch (Exception ignored) {
			}
		} else {
			try {
				Intent intent = InAppDialog.createIntent(mContext.get(), mOfferInfoArray[mCurrentOffer].sku);
				mContext.get().startActivity(intent);
			} catch (Exception ignored) {
			}
			closeDialog();
			clear(mCurrentOffer);
		}
	}

	@Override
	public void onNegativeAction() {
		closeDialog();
	}
}
