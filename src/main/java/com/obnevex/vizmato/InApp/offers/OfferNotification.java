/*
 * Decides, when asked, whether to show one offer dialog, choosing from the offers loaded by
 * OfferData. Date offers that match today's date and the user's purchase type win first. Otherwise
 * a day offer is picked by how many days lie between the stored first and current login times,
 * once a reminder cool-down has passed. A per-offer boolean preference keyed by offer ID can
 * disable an offer, and at most one dialog is shown, under a fixed fragment tag.
 */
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

public class OfferNotification {

    private Context mContext;
    private ArrayList<OfferData.OfferItem> mOfferList;
    private ArrayList<OfferData.OfferItem> mDateOfferList;
    private OfferData mOfferData;
    /**
     * Static, so all instances share it, and each new instance overwrites it with the purchase
     * state read at construction.
     */
    private static String Current_User_Type;
    private OfferDialog mCurrentOfferDialog;
    private static final String DIALOG_TAG = "Offer Dialog";
    private static final long MINUTE_IN_MILLISECONDS = 60000;

    public OfferNotification(Context context) {
        mContext = context;
        mOfferData = new OfferData();
        Current_User_Type = GateKeepClass.getInstance(context).getPurchaseType().getState();
        mOfferList = mOfferData.getOfferList();
        // Sorts the day offers ascending by day count, in place in OfferData's own list; the
        // window logic in showNotification depends on this order.
        Collections.sort(mOfferList, new Comparator<OfferData.OfferItem>() {
            int compareByDays(OfferData.OfferItem of1, OfferData.OfferItem of2) {
                return (of1.getDays() - of2.getDays());
            }

            @Override
            public int compare(OfferData.OfferItem of1, OfferData.OfferItem of2) {
                return (compareByDays(of1, of2));
            }
        });
        mDateOfferList = mOfferData.getDateOfferList();
        mCurrentOfferDialog = new OfferDialog();
    }

    public void showNotification(FragmentManager fragmentManager) {
        if (mOfferList.size() == 0 && mDateOfferList.size() == 0) return;

        SharedPreferences sp = Utils.getVizmatoPrefs(mContext);
        long lastLoginDate = sp.getLong("current_login_date", -1);
        long firstLoginDate = sp.getLong("first_login_date", -1);
        long remindMeLaterDate = sp.getLong("remind_me_later_date", -1);

        //Get Today's date
        Date todayDate = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todayDateString = simpleDateFormat.format(todayDate);
        // Same yyyyMMdd form as OfferItem.getDate, so the date check is a plain numeric equality.
        long todayDateLong = Long.valueOf(todayDateString.replace("-", ""));

        // The login times are treated as milliseconds; for example, 3.5 days apart gives 302400000
        // / 86400000 = 3 after integer division.
        long dayDiff = (lastLoginDate - firstLoginDate) / (1000 * 60 * 60 * 24);

        int OfferListSize = mOfferList.size();

        int loginDays = 7;
        try {
            // After sorting, the first item has the smallest day count; with no day offers, get(0)
            // throws, the default 7 remains, and the day loop has nothing to iterate.
            loginDays = mOfferList.get(0).getDays();
        } catch (Exception e) {
        }
        int dateOfferListSize = mDateOfferList.size();
        // Skips everything while a dialog with this tag is already attached, so offers never
        // stack.
        if (fragmentManager.findFragmentByTag(DIALOG_TAG) == null) {
            if (dateOfferListSize > 0) {
                for (int i = 0; i < dateOfferListSize; i++) {
                    boolean notificationIsEnabled = sp.getBoolean(mDateOfferList.get(i).getOfferID(), true);
                    long offerDate = mDateOfferList.get(i).getDate();
                    String userType = mDateOfferList.get(i).getUserType();
                    if (notificationIsEnabled && todayDateLong == offerDate && userType.equalsIgnoreCase(Current_User_Type)) {
                        mCurrentOfferDialog = new OfferDialog(mDateOfferList.get(i));
                        mCurrentOfferDialog.show(fragmentManager, DIALOG_TAG);
                        return;
                    }
                }
            }
            // Requires the current login to be more than the interval, in minutes, after the
            // remind-me-later time; with the default 60 that margin is 3600000 ms.
            if (dayDiff >= loginDays && lastLoginDate > (remindMeLaterDate + MINUTE_IN_MILLISECONDS * mOfferData.getOfferShowingInterval())) {
                for (int i = 0; i < OfferListSize; i++) {
                    int daysFrom = mOfferList.get(i).getDays();
                    String userType = mOfferList.get(i).getUserType();
                    int daysTill = Integer.MAX_VALUE;
                    // An offer's window runs until the next later offer of the same user type; for
                    // example, offers at days 3 and 10 for one type give windows [3,10) and [10,
                    // unbounded).
                    for (int index = i + 1; index < OfferListSize; index++) {
                        if (userType.equalsIgnoreCase(mOfferList.get(index).getUserType())) {
                            daysTill = mOfferList.get(index).getDays();
                            break;
                        }
                    }
                    boolean notificationIsEnabled = sp.getBoolean(mOfferList.get(i).getOfferID(), true);
                    if (dayDiff >= daysFrom && dayDiff < daysTill) {
                        if (userType.equalsIgnoreCase(Current_User_Type) && notificationIsEnabled) {
                            mCurrentOfferDialog = new OfferDialog(mOfferList.get(i));
                            mCurrentOfferDialog.show(fragmentManager, DIALOG_TAG);
                            // Stops at the first offer shown, so only one dialog opens per call.
                            break;
                        }
                    }
                }
            }
        }
    }
}
