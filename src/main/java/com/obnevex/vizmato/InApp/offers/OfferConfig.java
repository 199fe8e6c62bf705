/*
 * Reads the offers JSON from the remote config manager once, during construction. It sorts each
 * entry into one of two lists: offers with a "date" field, and offers counted in days. The getters
 * return those same lists, not copies, so a caller that sorts a list changes this object's state.
 * A malformed payload stops parsing at the first error. Entries added before the error are kept,
 * and the interval can be left at zero if the error comes before it is read.
 */
package com.obnevex.vizmato.InApp.offers;

import android.util.Log;

import app.media.player.RemoteConfigManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferConfig {

    private ArrayList<Offer> daysOffers;
    private ArrayList<Offer> dateOffers;
    private static String TAG = "OfferConfig";
    private int showingInterval;

    public OfferConfig() {
        daysOffers = new ArrayList<>();
        dateOffers = new ArrayList<>();
        parseOffers();
    }

    private void parseOffers() {
        try {
            String payload = RemoteConfigManager.INSTANCE.getOffersPayload();
            JSONObject json = new JSONObject(payload);
            JSONArray offers = json.getJSONArray("offers");
            // The default of 60 applies when the key is absent or cannot be read as an int.
            // OfferManager multiplies this value by 60000, so it is treated as minutes.
            showingInterval = json.optInt("offerShowingInterval", 60);
            for(int i = 0; i < offers.length(); i++){
                JSONObject offer = offers.getJSONObject(i);

                //The attributes of the offer
                String productId = offer.getString("productID");
                String title = offer.getString("title");
                String message = offer.getString("message");
                String id = offer.getString("id");
                // Kept as the offer's user type. OfferManager later compares it, ignoring case,
                // with the current purchase state.
                String product_type = offer.getString("userType");

                //An offer with a date is a date offer, otherwise it is a days offer
                if(offer.has("date")){
                    String date = offer.getString("date");
                    Offer item = new Offer(date, productId, title, message, id, product_type);
                    dateOffers.add(item);
                }else{
                    // A non-date entry without an integer "days" throws here, which abandons this
                    // entry and every entry after it.
                    int days = offer.getInt("days");
                    Offer item = new Offer(days, productId, title, message, id, product_type);
                    daysOffers.add(item);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Parcel Payload format is faulty\n");
            e.printStackTrace();
        }
    }

    public ArrayList<Offer> getDateOffers() {
        return dateOffers;
    }

    public ArrayList<Offer> getDaysOffers() {
        return daysOffers;
    }

    public int getShowingInterval() {
        return showingInterval;
    }

    //The helper class that represents each offer
    public class Offer{
        /**
         * Only the days constructor sets this, so it stays 0 for date offers. Likewise, date stays
         * null for days offers.
         */
        private int days;
        private String productId;
        private String title;
        private String message;
        private String id;
        private String userType;
        private String date;

        public Offer(int days, String productId, String title, String message, String id, String userType){
            this.days = days;
            this.productId = productId;
            this.title = title;
            this.message = message;
            this.id = id;
            this.userType = userType;
        }

        public Offer(String date, String productId, String title, String message, String id, String userType){
            this.date = date;
            this.productId = productId;
            this.title = title;
            this.message = message;
            this.id = id;
            this.userType = userType;
        }

        public long getDateValue() {
            // Dropping the dashes turns a yyyy-MM-dd string into an eight-digit yyyyMMdd number.
            // This matches how OfferManager encodes today's date, so the two can be compared with
            // ==. Any other non-numeric characters make Long.valueOf throw NumberFormatException.
            return Long.valueOf(date.replace("-", ""));
        }

        public int getDays() {
            return days;
        }

        public String getMessage() {
            return message;
        }

        public String getId() {
            return id;
        }

        public String getProductId() {
            return productId;
        }

        public String getTitle() {
            return title;
        }

        public String getUserType() {
            return userType;
        }
    }
}
