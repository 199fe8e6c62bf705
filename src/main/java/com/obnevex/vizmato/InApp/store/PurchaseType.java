/*
 * Names the two purchase states a user can be in, each with the fixed string getState returns for
 * offer matching and analytics.
 */
package com.obnevex.vizmato.InApp.store;

/**
 * The user's purchase state as offers and analytics see it. getState() is the value that offer
 * configurations give as "userType".
 */
public enum PurchaseType {
    STATE_FREE("free"),
    STATE_PREMIUM("premium");

    private final String mState;

    PurchaseType(String state) {
        mState = state;
    }

    public String getState() {
        return mState;
    }
}
