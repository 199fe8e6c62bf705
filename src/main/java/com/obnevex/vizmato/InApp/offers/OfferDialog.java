/*
 * Shows one offer in a dialog. Its heading, message and button text come from the offer, with
 * placeholders filled from the store prices of the offered product and a base pack. The offer
 * constructor looks up both products. onCreateView uses them first to decide whether to show any
 * content and then to build the texts. Every way of leaving the dialog (buy, close or back) logs
 * an analytics event and dismisses it. Leaving with the checkbox ticked disables the offer by
 * storing false under its id; leaving without it saves the current time as the remind-later time.
 */
package com.obnevex.vizmato.InApp.offers;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.analytics.Analytics;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.utils.Utils;

public class OfferDialog extends DialogFragment implements View.OnClickListener{

    public OfferDialog() {
    }

    private CheckBox checkbox;
    private OfferConfig.Offer offer;
    private SharedPreferences prefs;
    private StoreProduct product;
    private StoreProduct basePack;

    public OfferDialog(OfferConfig.Offer offer){
        this.offer = offer;
        // Both products are resolved once, here. A null result from either lookup makes
        // onCreateView show no content.
        product = GateKeepClass.getInstance(getContext()).getProductForID(offer.getProductId());
        basePack = GateKeepClass.getInstance(getContext()).getProductForID("com.obnevex.vizmato.lifetimepack_base_pack");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View v = inflater.inflate(R.layout.offer_dialog, null);

        if(shouldHideOffer()) {
            // Returning null leaves the dialog without a content view. The code below never runs,
            // so prefs and checkbox stay unset.
            return null;
        }

        prefs = Utils.getVizmatoPrefs(getActivity());
        checkbox = (CheckBox) v.findViewById(R.id.offerDialogCheckbox);
        TextView heading = (TextView) v.findViewById(R.id.offerDialogHeading);
        TextView message = (TextView) v.findViewById(R.id.offerDialogMessage);
        Button close = (Button) v.findViewById(R.id.offerDialogCloseButton);
        Button buy = (Button) v.findViewById(R.id.offerDialogBuyButton);

        heading.setText(getText("heading"));
        message.setText(getText("message"));
        buy.setText(getText("button"));

        close.setOnClickListener(this);
        buy.setOnClickListener(this);
        // Taps outside the dialog cannot dismiss it, so closing it goes through the buttons or
        // back, and both record a choice.
        getDialog().setCanceledOnTouchOutside(false);

        // The checkbox choice is recorded first when back is released. Returning false keeps normal
        // key handling, such as back closing the dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onDismissCheckbox();
                }
                return false;
            }
        });

        return v;
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.offerDialogCloseButton:
                onDismissCheckbox();
                break;

            case R.id.offerDialogBuyButton:
                onBuy();
                break;

            default:
                // Any view id other than the two buttons falls back to the remind-later behaviour.
                remindLater();
                break;
        }
    }

    private void onBuy(){
        Analytics.from(getContext()).logOverlayDetail(offer.getId(), "buy", offer.getProductId());
        // The buy event is logged and the dialog dismissed even when an active subscription skips
        // the purchase below.
        getDialog().dismiss();
        if (GateKeepClass.getInstance(getContext()).isSubscribedToVizmato()) {
            return;
        }
        GateKeepClass.getInstance(getContext()).purchaseProduct(product, "offer");
    }

    private void onDismissCheckbox(){
        // A ticked box disables the offer for good. An unticked box only delays days offers.
        if(checkbox.isChecked()){
            dismissDontShow();
        }else{
            remindLater();
        }
    }



    private Boolean shouldHideOffer() {
        if(product == null || basePack == null){
            return true;
        }
        // The offer shows only when its product costs strictly less, in micros, than the base
        // pack; an equal price hides it.
        if(product.getPriceAmountInMicros() < basePack.getPriceAmountInMicros()) {
            return false;
        }else{
            return true;
        }
    }
    private void dismissDontShow(){
        Analytics.from(getContext()).logOverlayDetail(offer.getId(), "dontshow", offer.getProductId());
        SharedPreferences.Editor editor = prefs.edit();
        // OfferManager reads a missing key as enabled (default true), so storing false here is
        // what disables the offer.
        editor.putBoolean(offer.getId(), false);
        editor.apply();
        getDialog().dismiss();
    }

    private void remindLater(){
        Analytics.from(getContext()).logOverlayDetail(offer.getId(), "close", offer.getProductId());
        SharedPreferences.Editor editor = prefs.edit();
        // OfferManager shows days offers again only after a login later than this time plus the
        // showing interval in minutes.
        editor.putLong("remind_me_later_date", System.currentTimeMillis());
        editor.apply();
        getDialog().dismiss();

    }

    private String getText(String view){
        // The third text is a fixed template for the buy button.
        String[] texts = {offer.getTitle(), offer.getMessage(), "Buy at %op%"};
        long discount = 0;
        try{
            long difference = basePack.getPriceAmountInMicros() - product.getPriceAmountInMicros();
            // This is the percentage saving over the base pack, truncated. For example, a product
            // at 60 against a base pack at 100 gives 40*100/100 = 40. A zero base price throws
            // ArithmeticException, which is caught, so the discount stays 0.
            discount = difference*100/basePack.getPriceAmountInMicros();
        }catch (Exception e){
            e.printStackTrace();
        }
        // %op%, %bp% and %pd% are replaced in all three texts, so configured titles and messages
        // can use any of them.
        for(int i = 0; i < 3; i++){
            texts[i] = texts[i].replace("%op%", product.getPrice());
            texts[i] = texts[i].replace("%bp%", basePack.getPrice());
            texts[i] = texts[i].replace("%pd%", String.valueOf(discount));
        }
        switch (view){
            case "heading":
                return texts[0];
            case "message":
                return texts[1];
            case "button":
                return texts[2];
        }
        // An unrecognised view key gives null.
        return null;
    }

}
