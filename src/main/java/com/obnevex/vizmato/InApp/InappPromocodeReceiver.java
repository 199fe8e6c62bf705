/*
 * Listens for the billing PURCHASES_UPDATED broadcast and, on each one, asks the store gatekeeper
 * to fetch product info again, using the context given at construction. registerReceiver and
 * unregisterReceiver must be paired on the same instance, since both use the one receiver it
 * holds.
 */
package com.obnevex.vizmato.InApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.obnevex.vizmato.InApp.store.GateKeepClass;

public class InappPromocodeReceiver {
    Context mContext;

    public InappPromocodeReceiver(Context context) {
        this.mContext = context;
    }

    private BroadcastReceiver mPromoCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context contex, Intent intent) {
            GateKeepClass.getInstance(mContext).fetchProductInfo();
        }
    };

    public void registerReceiver() {
        IntentFilter mPromoCodeFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        // From API 33, the flag marks the receiver as not exported; older versions use the
        // two-argument overload, which has no such flag.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mPromoCodeReceiver, mPromoCodeFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mPromoCodeReceiver, mPromoCodeFilter);
        }
    }

    public void unregisterReceiver() {
        mContext.unregisterReceiver(mPromoCodeReceiver);
    }

}
