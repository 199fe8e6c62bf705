package com.obnevex.vizmato.InApp.offers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentManager;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Picks at most one offer to show, based on login dates, the purchase state and the offers the
 * user has turned off.
 */
public class OfferManager {
    private Context context;
    private OfferConfig config;
    private ArrayList<OfferConfig.Offer> dateOffers;
    private ArrayList<OfferConfig.Offer> daysOffers;
    private OfferDialog dialog;
    /**
     * This is static, so each new manager overwrites it for all instances.
     */
    private static String purchaseState;

    public OfferManager(Context context){
        this.context = context;
        config = new OfferConfig();
        purchaseState = GateKeepClass.getInstance(context).getPurchaseType().getState();
        daysOffers = config.getDaysOffers();

        //sort all the days based on their days
        Collections.sort(daysOffers, new Comparator<OfferConfig.Offer>() {
            @Override
            public int compare(OfferConfig.Offer a, OfferConfig.Offer b) {
                return a.getDays() - b.getDays();
            }
        });
        dateOffers = config.getDateOffers();
        dialog = new OfferDialog();
    }

    public void showOfferIfNeeded(FragmentManager offerDialog){
        if(daysOffers.size() == 0 && dateOffers.size() == 0) return;
        SharedPreferences prefs = Utils.getVizmatoPrefs(context);

        long currentLogin = prefs.getLong("current_login_date", -1);
        long firstLogin = prefs.getLong("first_login_date", -1);
        long remindDate = prefs.getLong("remind_me_later_date", -1);

        //Getting the current date in int format (8 digits)
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = Calendar.getInstance().getTime();
        // Formats today as a yyyyMMdd number, using the device's time zone, to match getDateValue.
        long currentDate = Long.valueOf(dateFormat.format(date).replace("-",""));

        //total number of days between first and last login
        long daysFromFirstOpen = (currentLogin - firstLogin)/86400000;

        //minumim number of days before which the ads should not show
        int minimumDays = 7;
        try {
            // This is the smallest days value. An empty list throws here, which keeps 7.
            minimumDays = daysOffers.get(0).getDays();
        }catch (Exception e){}

        //Number of different dates a offer is set to appear
        int n = dateOffers.size();

        // The tag check stops a second dialog from stacking on one already showing.
        if(offerDialog.findFragmentByTag("Offer Dialog") == null){
            if(n > 0){
                //searching through dates
                for (int i = 0; i < n; i++) {
                    //the enabled property of the offer and the corresponding date value
                    boolean enabled = prefs.getBoolean(dateOffers.get(i).getId(), true);
                    long dateValue = dateOffers.get(i).getDateValue();
                    String productType = dateOffers.get(i).getUserType();

                    //If the offer is enabled and if the dateOffer date matches current date
                    //and if the purchase state is the same as the offer target user type
                    if(enabled && (currentDate == dateValue ) && (productType.equalsIgnoreCase(purchaseState))){
                        dialog = new OfferDialog(dateOffers.get(i));
                        dialog.show(offerDialog, "Offer Dialog");
                        return;
                    }
                }
            }

            //Once all the conditions to show the offer dialog is satisfied, it will show the one with least number of days
            if (daysFromFirstOpen >= minimumDays && (currentLogin > remindDate + (config.getShowingInterval()*60000L))) {
                int j;
                // Each offer covers the days from its own value up to the next later offer of the
                // same user type. The last offer of a type has no end. A disabled offer still ends
                // the window of the offer before it.
                for (int i = 0; i < daysOffers.size(); i = j) {

                    int start = daysOffers.get(i).getDays();
                    String type = daysOffers.get(i).getUserType();
                    j = i + 1;
                    int end = Integer.MAX_VALUE;

                    //Calculting the end day
                    //end day is the day the current days offer ends
                    //Its the start day of the next offer whose user type matches
                    for (int k = j; k < daysOffers.size(); k++) {
                        if (type.equalsIgnoreCase(daysOffers.get(k).getUserType())) {
                            end = daysOffers.get(k).getDays();
                            break;
                        }
                    }

                    boolean enabled = prefs.getBoolean(daysOffers.get(i).getId(), true);

                    //If current day lies between the starting day and the ending day
                    //and if the product type matches the current purchase state and the offer is enabled
                    if (daysFromFirstOpen >= start && daysFromFirstOpen < end && type.equalsIgnoreCase(purchaseState) && enabled) {
                        dialog = new OfferDialog(daysOffers.get(i));
                        dialog.show(offerDialog, "Offer Dialog");
                        // Only the first matching window is shown.
                        break;
                    }
                }
            }
        }
    }
}
