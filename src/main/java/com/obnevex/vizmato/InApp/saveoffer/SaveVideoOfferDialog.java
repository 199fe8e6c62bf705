/*
 * Shows a dialog that, when a video save is blocked, offers free saves for either watching a
 * rewarded ad or buying a session product. Below that offer it lists pro subscriptions and a
 * lifetime pack, where a higher original price can appear struck through. onCreateView reads ad
 * readiness and save counts from remote config, builds the first views, then starts a store fetch
 * through the GateKeepClass singleton with this fragment as its callback. When the store reports
 * completion, the pro category is located and the product cards are rebuilt. Taps on a card show
 * the ad or start a purchase, and purchase and consume results are passed on to an optional
 * external callback that is cleared on dismiss.
 */
package com.obnevex.vizmato.InApp.saveoffer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.analytics.Analytics;
import app.media.player.RemoteConfigManager;
import purchase.dialog.ui.ProductTitleLocalizer;
import com.obnevex.vizmato.InApp.BusinessModel2;
import com.obnevex.vizmato.InApp.modelstore.StoreCategory;
import com.obnevex.vizmato.InApp.sku.InAppManager;
import com.obnevex.vizmato.InApp.sku.SkuCatalog;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.vizmato_ads.DZAdManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SaveVideoOfferDialog extends DialogFragment implements View.OnClickListener, StoreHelper.IUIStoreCallback {

    /**
     * Guards onStoreInfoFetchComplete so only the first completion after initStore rebuilds the
     * list.
     */
    private boolean storeInfoFetched;
    /**
     * Maps a sku to a base sku whose price is shown struck through when it is higher than the
     * sku's own price.
     */
    private HashMap<String,String> baseProductIds = new HashMap<>();
    /**
     * Maps a sku to a target sku that the card switches to when the target is cheaper; filled from
     * InAppManager.
     */
    private HashMap<String,String> upgradeProductIds;
    private Typeface typeface;
    private StoreCategory proCategory;
    private LinearLayout expandedView;
    private ProgressBar progressBar;
    /**
     * Read from remote config in onCreateView; when false, the two subscription cards are left out
     * unless the user already subscribes.
     */
    private boolean showSubscriptions = true;
    /**
     * Snapshot of whether a rewarded ad was loaded when the view was created; it is not refreshed
     * afterwards.
     */
    private boolean adsAvailable = false;
    /**
     * Set only by setOfferInfo and cleared in onDismiss.
     */
    private boolean offerShown;
    private OfferInfo offerInfo;
    /**
     * Logged as the close action in onDismiss; null is logged as "cancel".
     */
    private String dismissAction;
    private TextView saveSubtitle;
    private LinearLayout sessionItemHolder;
    /**
     * External listener for purchase and consume results; while it is null those results are
     * dropped.
     */
    private StoreHelper.IUIStoreCallback purchaseCallback;
    /**
     * The single-session product sold for extra saves; null means no purchase card is added.
     */
    private StoreProduct sessionProduct;
    /**
     * Free saves granted for watching an ad (videoSaveCount) and for buying the session product
     * (adSaveCount), both read from remote config.
     */
    private int videoSaveCount;
    private int adSaveCount;


    /**
     * Chooses the subtitle and appends option cards to sessionItemHolder. With ad access and a
     * loaded ad it shows subtitle 1 and the ad card, and if purchase access is also present,
     * subtitle 5 replaces it and the purchase card follows. With ad access but no loaded ad,
     * purchase is forced on, giving subtitle 3 and only the purchase card. With neither access
     * nothing is added and the subtitle keeps its layout text.
     */
    private void updateSubtitle(){
        boolean adModel = BusinessModel2.getInstance().hasVideoAccess();
        boolean purchaseModel = BusinessModel2.getInstance().hasPurchaseAccess();

        if(adModel){
            if(adsAvailable) {
                saveSubtitle.setText(String.format(getString(R.string.video_save_subtitle_1), videoSaveCount));
                addWatchAdOption();
            }
            else
                purchaseModel = true; // no ad available, offer the purchase instead
        }

        if(purchaseModel) {
            if (adsAvailable)
                saveSubtitle.setText(R.string.video_save_subtitle_5);
            else
                saveSubtitle.setText(String.format(getString(R.string.video_save_subtitle_3), adSaveCount ));
            addPurchaseOption();
        }
    }

    /**
     * Resets the fetch guard and registers this dialog as callback before setting up the helper
     * and fetching, so the completion reaches onStoreInfoFetchComplete.
     */
    private void initStore() {
        storeInfoFetched = false;
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        GateKeepClass.getInstance(getActivity()).setUpStoreHelper(getActivity());
        GateKeepClass.getInstance(getActivity()).fetchProductInfo();
    }

    private void addWatchAdOption() {
        try {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.save_video_store_item, null, false);
            TextView productTitle = (TextView) v.findViewById(R.id.product_title);
            TextView productPrice = (TextView) v.findViewById(R.id.product_price);
            CardView cardView = (CardView) v.findViewById(R.id.subitem_cardview);

            // A null tag marks this card as the ad option for onClick; every product card carries
            // its StoreProduct instead.
            cardView.setTag(null);
            cardView.setOnClickListener(this);
            productTitle.setTypeface(DZDazzleApplication.getAllerBoldTypeface());
            productPrice.setTypeface(typeface);

            // With videoSaveCount 3, for example, the title is the free_saves text formatted with
            // 3.
            productTitle.setText(String.format(getString(R.string.free_saves), videoSaveCount));
            productPrice.setText(R.string.watch_a_video_ad);

            sessionItemHolder.addView(v);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Must run before refreshAdapter, since addPurchaseOption reads sessionProduct and addProduct
     * reads both maps.
     */
    private void initProductMaps() {
        baseProductIds.put("com.obnevex.vizmato.prosubscription_12months","com.obnevex.vizmato.prosubscription_12months_baseprice");
        baseProductIds.put("com.obnevex.vizmato.prosubscription_6months", "com.obnevex.vizmato.prosubscription_6months_baseprice");
        baseProductIds.put("com.obnevex.vizmato.lifetime_pack","com.obnevex.vizmato.lifetimepack_base_pack");
        upgradeProductIds = InAppManager.getInstance().getSubscriptionTargets();
        sessionProduct = SkuCatalog.getDefaultProduct(getActivity(), "com.obnevex.vizmato.session_1");
    }

    private void addPurchaseOption() {
        final StoreProduct product = sessionProduct;
        // No card is added when the session product is unknown or already bought.
        if(product != null) {
            if(product.isPurchased())
                return;
        }else
            return;

        try {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.save_video_store_item, null, false);
            TextView productTitle = (TextView) v.findViewById(R.id.product_title);
            TextView productPrice = (TextView) v.findViewById(R.id.product_price);
            CardView cardView = (CardView) v.findViewById(R.id.subitem_cardview);

            cardView.setTag(product);
            cardView.setOnClickListener(this);
            productTitle.setTypeface(DZDazzleApplication.getAllerBoldTypeface());
            productPrice.setTypeface(typeface);


            final String productPriceStr = product.getPrice();
            productTitle.setText(String.format(getString(R.string.free_saves), adSaveCount));


            // A null price shows the no-network text and leaves the card's clickable state as the
            // layout sets it; an empty price also shows that text but still enables the card.
            if(product.getPrice()!= null){
                if(productPriceStr != null && !productPriceStr.isEmpty()){
                    productPrice.setText(productPriceStr);
                }else{
                    productPrice.setText(R.string.purchase_no_net);
                }
                cardView.setClickable(true);
                cardView.setEnabled(true);
            }else{
                productPrice.setText(R.string.purchase_no_net);
            }

            sessionItemHolder.addView(v);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A purchase needs a connection; without one an alert is shown and nothing else happens.
     */
    private void promptPurchase(StoreProduct product) {
        if(!Utils.isNetworkConnected(getActivity())) {
            DialogUtils.showAlertDialog(getActivity(), getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
            return;
        }
        // Already-purchased products are ignored; only the two matched subtitles log an extra
        // analytics event before the purchase starts.
        if (!product.isPurchased()) {
            switch (product.getSubTitle()){
                case "pro 1 year":
                    Analytics.from(getActivity()).logUserTag("Ad popup dialog");
                    break;
                case "pro 6 month":
                    Analytics.from(getActivity()).logPreviewEvent("Ad popup dialog");
                    break;
            }
            GateKeepClass.getInstance(getActivity()).purchaseProduct(getActivity(), product,"Ad popup dialog");
        }
    }

    /**
     * Builds one product card at position subIndex in expandedView. The catalog default supplies
     * the product id, and the store's live product replaces it when that lookup succeeds; a null
     * result skips the card.
     */
    private void addProduct(final String skuId, int subIndex) {
        StoreProduct tagProd = SkuCatalog.getDefaultProduct(getActivity(), skuId);
        if(tagProd == null)
            return;
        StoreProduct product = tagProd;
        try {
            product = GateKeepClass.getInstance(getActivity()).getProductForID(tagProd.getProductId());
        }catch(Exception e){
            e.printStackTrace();
        }

        try {
            if (product == null)
                return;


            LayoutInflater inflater = LayoutInflater.from(getContext());
            View v = inflater.inflate(R.layout.save_video_store_item, null, false);
            TextView productTitle = (TextView) v.findViewById(R.id.product_title);
            TextView productPrice = (TextView) v.findViewById(R.id.product_price);
            CardView cardView = (CardView) v.findViewById(R.id.subitem_cardview);
            cardView.setTag(product);
            cardView.setOnClickListener(this);

            final ConstraintLayout itemRoot = (ConstraintLayout) v.findViewById(R.id.store_sub_item_root);
            productTitle.setTypeface(DZDazzleApplication.getAllerBoldTypeface());
            productPrice.setTypeface(typeface);

            // A product counts as owned either by its own flag or by the catalog's subscription
            // check for the sku.
            boolean isPurchased = product.isPurchased();
            if (!isPurchased) {
                isPurchased = SkuCatalog.isSubscribedSku(getContext(), skuId);
            }

            String productPriceStr = product.getPrice();
            String basePrice = null;
            try {
                // If the base sku costs more, the prices swap roles: with the product at 500000000
                // micros and the base at 1000000000, basePrice becomes the product's own price and
                // productPriceStr the base price, so the card shows the base price struck through
                // and the real price below. Any failure in this lookup is swallowed and the plain
                // price stays.
                if (baseProductIds.containsKey(skuId) && !isPurchased) {
                    StoreProduct base = GateKeepClass.getInstance(getActivity()).getProductForID(baseProductIds.get(skuId));
                    final String baseProductPriceStr = base.getPrice();
                    if (!(baseProductPriceStr.equals("")) && base.getPriceAmountInMicros() > product.getPriceAmountInMicros()) {
                        basePrice = productPriceStr;
                        productPriceStr = baseProductPriceStr;
                    }
                }
            } catch (Exception e) {

            }

            //if is a product targeted for upgrade
            try {
                // If the target sku is cheaper, its price becomes the main price and the card's
                // tag switches to it, so a tap buys the target; productPriceStr, the product's own
                // or base price, is then the struck-through one.
                if (upgradeProductIds.containsKey(skuId) && !isPurchased) {
                    StoreProduct targetProduct = GateKeepClass.getInstance(getActivity()).getProductForID(upgradeProductIds.get(skuId));
                    if (targetProduct.getPrice() != null && !targetProduct.getPrice().isEmpty()) {
                        if (targetProduct.getPriceAmountInMicros() < product.getPriceAmountInMicros()) {
                            basePrice = targetProduct.getPrice();
                            cardView.setTag(targetProduct);
                        }
                    }
                }
            } catch (Exception e) {
            }


            productTitle.setText(ProductTitleLocalizer.localize(getContext(), product.getProductName()));
            // Owned products show the purchased text when the lifetime pack is owned, otherwise
            // the subscribed text, and the card is disabled.
            if (isPurchased) {
                if (SkuCatalog.isSubscribedSku(getContext(), "com.obnevex.vizmato.lifetime_pack"))
                    productPrice.setText(getResources().getString(R.string.purchase_text));
                else
                    productPrice.setText(getResources().getString(R.string.subscribed_text));
                itemRoot.setBackground(getResources().getDrawable(R.drawable.pro_ripple_deselected));
                cardView.setClickable(false);
                cardView.setEnabled(false);
            } else {
                if (product.getPrice() != null) {
                    if (basePrice != null && !basePrice.isEmpty()) {
                        final TextView baseView = (TextView) v.findViewById(R.id.store_item_price_strike);
                        baseView.setVisibility(View.VISIBLE);
                        baseView.setTypeface(typeface);
                        baseView.setText(productPriceStr);
                        baseView.setPaintFlags(baseView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        productPrice.setText(basePrice);
                    } else
                        productPrice.setText(productPriceStr);
                    cardView.setClickable(true);
                    cardView.setEnabled(true);
                } else {
                    productPrice.setText(getResources().getString(R.string.purchase_no_net));
                }
            }

            // Inserting at subIndex keeps the order chosen in createChildView.
            expandedView.addView(v,subIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the list only once the pro category is known. Cards go at indices 0, 1 and 2 for
     * six months, twelve months and lifetime, or the lifetime card alone at 0 when subscriptions
     * are hidden and the user is not subscribed.
     */
    private void createChildView() {
        if(proCategory == null)
            return;
        expandedView.removeAllViews();
        int subIndex = 0;
        if(showSubscriptions || GateKeepClass.getInstance(getContext()).isSubscribedToVizmato()) {
            addProduct("com.obnevex.vizmato.prosubscription_6months",subIndex++);
            addProduct("com.obnevex.vizmato.prosubscription_12months",subIndex++);
        }
        addProduct("com.obnevex.vizmato.lifetime_pack",subIndex);
        expandedView.invalidate();
    }

    /**
     * Scans the store categories for the pro one by name, ignoring case; if the list is null or
     * nothing matches, proCategory stays null and createChildView does nothing.
     */
    private void fetchProducts() {
        proCategory = null;
        ArrayList<StoreCategory> storeCategories = GateKeepClass.getInstance(getActivity()).getCategory();
        if (storeCategories != null) {
            for (StoreCategory category : storeCategories) {
                try {
                    if (category.getCategoryName().equalsIgnoreCase("Vizmato Pro")) {
                        proCategory = category;
                        break;
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    private boolean isLifetimePackPurchased(){
        return SkuCatalog.isSubscribedSku(getContext(), "com.obnevex.vizmato.lifetime_pack");
    }

    /**
     * Hides the spinner; an owned lifetime pack closes the dialog, since nothing is left to sell.
     */
    private void refreshAdapter() {
        progressBar.setVisibility(View.GONE);
        if(isLifetimePackPurchased())
            dismiss();
        else {
            createChildView();
            updateSubtitle();
        }
    }

    /******
    * UI Handling
     */

    private void setupViews(View v) {
        // These views must be bound before refreshAdapter and the store callbacks use them.
        saveSubtitle = (TextView)v.findViewById(R.id.save_video_subtitle_1);
        progressBar = (ProgressBar) v.findViewById(R.id.launch_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        expandedView = (LinearLayout) v.findViewById(R.id.expanded_view_1);
        sessionItemHolder = (LinearLayout)v.findViewById(R.id.session_item_holder);
    }

    /**
     * The action is stored before dismissing so onDismiss logs it instead of "cancel".
     */
    public void dismissWithAction(String action) {
        dismissAction = action;
        dismiss();
    }

    public OfferInfo getOfferInfo() {
        return offerInfo;
    }

    public boolean isOfferShown() {
        return offerShown;
    }

    public void setPurchaseCallback(StoreHelper.IUIStoreCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    public void setOfferInfo(OfferInfo offerInfo) {
        // Marks the offer as shown until the dialog is dismissed.
        this.offerShown = true;
        this.offerInfo = offerInfo;
    }

    /**
     * Logs the shown event with the current business model name, then shows the dialog under a
     * fixed tag.
     */
    public void showOfferDialog(FragmentManager manager, Context context) {
        Bundle params = new Bundle();
        params.putString("business_model",BusinessModel2.getInstance().getModelName());
        Analytics.from(context).logBundleEvent("NewPurchaseDialogShown",params);

        show(manager, "SaveVideoOfferDialog");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.subitem_cardview:{
                try {
                    Object product = v.getTag();
                    // A null tag is the ad card; if no ad was loaded at creation, the tap falls
                    // back to buying the session product.
                    if (product == null) {
                        if (adsAvailable) {
                            try {
                                // Selects the network type named HMS_ADS before showing; any
                                // failure while showing closes the dialog.
                                DZAdManager.getInstance().setNetworkType(DZAdManager.DZAdNetworkType.HMS_ADS);
                                DZAdManager.getInstance().showAd(getActivity());
                            } catch (Exception e) {
                                dismiss();
                            }
                        } else
                            promptPurchase(sessionProduct);
                    } else {
                        promptPurchase((StoreProduct) product);
                    }
                }catch (Exception e){}
            }break;
        }
    }


    /******
     * Store Call Backs
     ******/
    @Override
    public void onPurchase(final StoreProduct storeProduct) {
        // Forwarded on the UI thread; if the fragment has no activity, the result is dropped.
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (purchaseCallback != null)
                            purchaseCallback.onPurchase(storeProduct);
                    }
                });
            }
        }catch(Exception e){}
    }

    @Override
    public void onFailed(final StoreProduct sku, int reason) {
    }

    @Override
    public void onConsumed(StoreProduct storeProduct) {
        // Rebuilds the cards after a consume so that owned states refresh, then forwards the
        // result.
        fetchProducts();
        createChildView();
        if(purchaseCallback != null)
            purchaseCallback.onConsumed(storeProduct);
    }

    @Override
    public void onError(StoreProduct storeProduct) {

    }

    /*****
     * Fragment Life Cycle Calls
     ****/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE,R.style.Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.save_video_conversion_dialog, null);
        initProductMaps();
        // Called each time the view is created, before the store helper is set up.
        GateKeepClass.getInstance(getActivity()).consumeVizmatoSession();

        adsAvailable = DZAdManager.getInstance().isRewardAdLoaded();
        RemoteConfigManager remoteConfig = RemoteConfigManager.INSTANCE;
        videoSaveCount = remoteConfig.getFreeRewardedSaves();
        adSaveCount = remoteConfig.getFreePurchaseSaves();
        typeface = DZDazzleApplication.getAllerRegularTypeface();

        // Reads this flag into showSubscriptions, which createChildView uses to decide whether the
        // subscription cards are listed.
        showSubscriptions = remoteConfig.isShowOnlyLifetime();
        setupViews(v);
        fetchProducts();
        refreshAdapter();
        // Outside touches are ignored; any key event dismisses the dialog, and returning false
        // leaves the event to other handlers.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){

                getDialog().dismiss();
                return false;
            }
        });
        // The store fetch starts last, after the views and product maps that its completion
        // callback uses are ready.
        initStore();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Releases the store helper set up in initStore when the view is destroyed.
        GateKeepClass.getInstance(getActivity()).disposeHelper();
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Bundle params = new Bundle();
        params.putString("action", dismissAction == null ? "cancel" : dismissAction);
        Analytics.from(getActivity()).logBundleEvent("NewPurchaseDialogClosed",params);

        // Clearing the callback stops later store results from being forwarded once the dialog is
        // closed.
        offerShown = false;
        purchaseCallback = null;
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refreshed remote config values are read only on the next onCreateView;
        // re-registering restores this dialog as the store callback.
        RemoteConfigManager.INSTANCE.fetchRemoteConfig();
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
    }

    @Override
    public void onStoreInfoFetchComplete(boolean isError) {
        // Only the spinner update is posted to the UI thread; if the activity is gone, the
        // exception is swallowed.
        if(!storeInfoFetched) {
            storeInfoFetched = true;
            fetchProducts();
            createChildView();
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run(){
                        progressBar.setVisibility(View.GONE);
                        Log.d("SaveVideoOfferDialog", "onStoreInfoFetchComplete: updated");
                    }
                });
            }catch(Exception e){}
        }
    }

    /*******
     *  Local Classes
     ******/
    public static class OfferInfo{
        public String productName;
        public ActivityInfo activityInfo;
        public boolean enabled = false;
        public boolean sticky = false;

        public OfferInfo(ActivityInfo activityInfo, boolean enabled, boolean sticky) {
            this.activityInfo = activityInfo;
            this.enabled = enabled;
            this.sticky = sticky;
        }

        public OfferInfo(ActivityInfo activityInfo, String productName){
            this.activityInfo = activityInfo;
            this.productName = productName;
        }
    }

}
