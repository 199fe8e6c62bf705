/*
 * Static helpers that locate phrases for spans, give the fixed pages for the terms, privacy and
 * summary phrases, and test typed e-mail addresses.
 */
package com.obnevex.vizmato.UIUtils;

import android.util.Patterns;

/**
 * Helpers for texts with clickable or styled phrases: where a phrase sits in a text, the pages the
 * legal phrases open, and whether a typed address is an e-mail address.
 */
public class SpanTextUtils {

    /**
     * getTermsUrl and getTermsLink return the same page, and so do getPrivacyUrl and
     * getPrivacyPolicyUrl.
     */
    private static final String TERMS_URL = "https://www.company.example/terms";
    private static final String PRIVACY_POLICY_URL = "https://www.company.example/privacy";
    private static final String QUICK_SUMMARY_URL = "https://www.company.example/privacy-summary";

    /**
     * Start of the first occurrence of phrase in text, or -1 when text does not hold it.
     */
    public static int indexOf(String phrase, String text) {
        if (phrase == null || text == null) {
            return -1;
        }
        // The search is case-sensitive and finds the first match only: indexOf("Terms", "Read the
        // Terms") returns 9.
        return text.indexOf(phrase);
    }

    public static int findIndex(String phrase, String text) {
        return indexOf(phrase, text);
    }

    public static boolean isValidEmail(CharSequence address) {
        // matches requires the whole input to be an address, so leading or trailing spaces fail;
        // null fails too.
        return address != null && Patterns.EMAIL_ADDRESS.matcher(address).matches();
    }

    public static String getTermsUrl() {
        return TERMS_URL;
    }

    public static String getTermsLink() {
        return TERMS_URL;
    }

    public static String getPrivacyUrl() {
        return PRIVACY_POLICY_URL;
    }

    public static String getPrivacyPolicyUrl() {
        return PRIVACY_POLICY_URL;
    }

    public static String getQuickSummaryUrl() {
        return QUICK_SUMMARY_URL;
    }
}
