/*
 * Builds the app's offer catalogue from the remote-config offers payload, which the constructor
 * parses once, and splits entries into a list tied to a calendar date and a list tied to a day
 * count. Callers read both lists and the showing interval through getters. The getters hand out
 * the live list fields, so a caller that reorders a list changes what this object holds.
 */
package com.obnevex.vizmato.InApp.offers;

import android.util.Log;

import com.obnevex.vizmato.helper.FirebaseRemoteConfigHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferData {

    private static String TAG = "OfferData";
    private ArrayList<OfferItem> mOfferList = new ArrayList<>();
    private ArrayList<OfferItem> mDateOfferList = new ArrayList<>();
    private FirebaseRemoteConfigHelper mConfig;
    /**
     * Minutes between offer prompts; stays 0 if parsing fails before this value is read.
     */
    private int mOfferShowingInterval;

    public OfferData() {
        mConfig = FirebaseRemoteConfigHelper.getInstance();
        setOfferList();
    }

    private void setOfferList() {
        try {
            // A malformed payload or a missing required key throws JSONException, which ends
            // parsing; offers added before the failing entry stay in their lists.
            JSONObject jObject = new JSONObject(mConfig.getOffersPayload());
            JSONArray list = jObject.getJSONArray("offers");
            // Falls back to 60 when the key is absent or not numeric.
            mOfferShowingInterval=jObject.optInt("offerShowingInterval",60);
            for (int i = 0; i < list.length(); i++) {
                JSONObject offerItem = list.getJSONObject(i);
                String productID = offerItem.getString("productID");
                String title = offerItem.getString("title");
                String message = offerItem.getString("message");
                String offerID = offerItem.getString("id");
                String userType = offerItem.getString("userType");
                // An entry with a "date" key goes to the date list and its "days" value is
                // ignored; only entries without "date" must carry "days".
                if (offerItem.has("date")) {
                    //date
                    String date = offerItem.getString("date");
                    mDateOfferList.add(new OfferItem(date, productID, title, message, offerID, userType));
                } else {
                    //day
                    int day = offerItem.getInt("days");
                    mOfferList.add(new OfferItem(day, productID, title, message, offerID, userType));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG,"Parcel Payload format is faulty\n");
            e.printStackTrace();
        }
    }

    public ArrayList<OfferItem> getDateOfferList() {
        return mDateOfferList;
    }

    public ArrayList<OfferItem> getOfferList() {
        return mOfferList;
    }

    public int getOfferShowingInterval() {
        return mOfferShowingInterval;
    }

    /**
     * Non-static inner class, so each item keeps a reference to the OfferData that built it; an
     * item holds either a date or a day count, depending on which constructor made it.
     */
    public class OfferItem {
        private int mDays;
        private String mProductID;
        private String mTitle;
        private String mMessage;
        private String mOfferID;
        private String mDate;
        private String mUserType;

        public OfferItem(int days, String productID, String title, String msg, String offerID,String userType) {
            this.mDays = days;
            this.mProductID = productID;
            this.mTitle = title;
            this.mMessage = msg;
            this.mOfferID = offerID;
            this.mUserType=userType;
        }

        public OfferItem(String date, String productID, String title, String msg, String offerID,String userType) {
            this.mDate = date;
            this.mProductID = productID;
            this.mTitle = title;
            this.mMessage = msg;
            this.mOfferID = offerID;
            this.mUserType=userType;
        }

        /**
         * Drops the dashes from a "yyyy-MM-dd" string to give a yyyyMMdd number that can be
         * compared with one built the same way; call this only on date-based items, because mDate
         * is null otherwise and replace throws.
         */
        public long getDate() {
            return Long.valueOf(mDate.replace("-", ""));
        }

        public int getDays() {
            return mDays;
        }

        public String getMessage() {
            return mMessage;
        }

        public String getOfferID() {
            return mOfferID;
        }

        public String getProductID() {
            return mProductID;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getUserType(){
            return mUserType;
        }
    }
}
