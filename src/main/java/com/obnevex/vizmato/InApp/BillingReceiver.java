/*
 * Listens for the purchases-updated broadcast and asks GateKeepClass to fetch product information
 * again each time it arrives. unregister() should follow a matching register(), since Android
 * throws when unregistering a receiver that is not registered.
 */
package com.obnevex.vizmato.InApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obnevex.vizmato.InApp.store.GateKeepClass;

public class BillingReceiver {

    Context context;

    public BillingReceiver(Context context) {
        this.context = context;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the context given to the constructor, not the one passed to onReceive, to get
            // the GateKeepClass instance.
            GateKeepClass.getInstance(BillingReceiver.this.context).fetchProductInfo();
        }
    };

    public void register(){
        IntentFilter filter= new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        context.registerReceiver(receiver,filter);
    }

    public void unregister(){
        context.unregisterReceiver(receiver);
    }
}
