/*
 * Maps the three fixed English product labels to their localized strings from app resources, and
 * returns any other name unchanged.
 */
package com.obnevex.vizmato.store.ui;

import android.content.Context;

import com.obnevex.vizmato.R;

public class StoreUiUtils {

    private static final String SIX_MONTHS = "6 months";
    private static final String ONE_YEAR = "1 year";
    private static final String LIFETIME = "Lifetime";

    /**
     * Matching ignores case, so "1 YEAR" maps too. Any other name, including null
     * (equalsIgnoreCase returns false for null), comes back as given. An exception while reading
     * resources also yields the input name.
     */
    public static String getLocalizedProductName(Context context, String productName){
        String localizedString;
        try {
            if (SIX_MONTHS.equalsIgnoreCase(productName)) {
                localizedString = context.getResources().getString(R.string.six_month);
            } else if (ONE_YEAR.equalsIgnoreCase(productName)) {
                localizedString = context.getResources().getString(R.string.one_year);
            } else if (LIFETIME.equalsIgnoreCase(productName)) {
                localizedString = context.getResources().getString(R.string.lifetime);
            } else {
                localizedString = productName;
            }
        }catch (Exception e){
            localizedString = productName;
        }
        return localizedString;
    }
}
