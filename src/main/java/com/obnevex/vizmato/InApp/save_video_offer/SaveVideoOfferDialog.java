/*
 * Shows a dialog that offers ways to unlock video saves: subscription and lifetime-pack cards, a
 * rewarded video ad card, and a consumable session card. onCreateView loads the discount maps,
 * reads ad availability and remote-config flags, builds the views and renders whatever store
 * category is already cached. initStorePage then registers this dialog as the store callback and
 * starts a product fetch. The first onStoreInfoFetchComplete rebuilds the product list, and
 * mFetchLock makes later ones ignored. Card taps go to the ad manager or to purchaseItem, purchase
 * and consume results are forwarded to mCallback, and dismissal logs the closing action and clears
 * the save parameters and callback.
 */
package com.obnevex.vizmato.InApp.save_video_offer;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.obnevex.vizmato.Analytics.GDAnalytic;
import com.obnevex.vizmato.InApp.BusinessModel2;
import com.obnevex.vizmato.InApp.discount.DiscountMap;
import com.obnevex.vizmato.InApp.discount.InAppMessageManager;
import com.obnevex.vizmato.InApp.modelstore.StoreCategory;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.helper.FirebaseRemoteConfigHelper;
import com.obnevex.vizmato.store.ui.StoreUiUtils;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.vizmato_ads.DZAdManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the store helper callback and as the single click listener for every card it inflates,
 * telling cards apart only by their tag.
 */
public class SaveVideoOfferDialog extends DialogFragment implements StoreHelper.IUIStoreCallback, View.OnClickListener{


    /**
     * Matched case-insensitively against category names in fetchProducts; only this category's
     * presence gates the subscription and lifetime cards.
     */
    public static final String CATEGORY_TO_DISPLAY = "Vizmato Pro";

    private Typeface mStoreAllerRegularTypeface;
    private TextView mOfferSubtitle;
    private LinearLayout mProductListLayout,mSessionItemHolder;
    private ProgressBar mProgressBar;
    private StoreCategory mCategory;
    /**
     * Defaults to true but is overwritten from remote config in onCreateView before any card is
     * built.
     */
    private boolean mShowSubscription = true;
    /**
     * Session counts read from remote config and formatted into the subtitle and into the "free
     * saves" titles of the ad and session cards.
     */
    private int videoAdSessions, consumableSessions;
    private boolean mHasAds = false;
    private StoreHelper.IUIStoreCallback mCallback;
    /**
     * Fixed map from a discounted product ID to its base-price product ID, filled in
     * loadDiscountMap; addProduct uses it to show a crossed-out base price.
     */
    private HashMap<String,String> mDiscountMap = new HashMap<>();
    /**
     * Map taken from InAppMessageManager; in addProduct its comparison runs the other way from
     * mDiscountMap and can change which product a card buys.
     */
    private HashMap<String,String> mDynamicDiscountMap;
    private static final String TAG = "SaveVideoOfferDialog";
    /**
     * Reset to false in initStorePage and set on the first fetch-complete callback, so the list is
     * rebuilt once per store setup.
     */
    private boolean mFetchLock;
    /**
     * Session product used both as the session card's tag and as the fallback purchase when the
     * tapped card has no tag and no ad is available.
     */
    private StoreProduct mConsumableProduct;
    private static final String SOURCE = "Ad popup dialog";
    /**
     * Set by dismissDialog and reported by onDismiss, where null is logged as "cancel".
     */
    private String mAction;
    private static final boolean VERBOSE = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate so the title-less theme is in place before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);
    }

    /**
     * Holds the save request a caller attaches through setParams; each constructor fills only its
     * own fields and leaves the others false or null.
     */
    public static class VideoSaveParameters {
        public ActivityInfo activityInfo;
        public boolean addToBackStack;
        public boolean saveAsGIF;
        public String videoPath;
        public VideoSaveParameters(ActivityInfo activityInfo, boolean addToBackStack, boolean saveAsGIF){
            this.activityInfo = activityInfo;
            this.addToBackStack = addToBackStack;
            this.saveAsGIF = saveAsGIF;
        }
        public VideoSaveParameters(ActivityInfo activityInfo, String videoPath){
            this.activityInfo = activityInfo;
            this.videoPath = videoPath;
        }
    }

    private VideoSaveParameters mVideoSaveParameters;
    /**
     * True from setParams until onDismiss, letting callers tell whether the stored parameters
     * belong to the current showing.
     */
    private boolean hasParams;

    public boolean hasParams() {
        return hasParams;
    }

    public VideoSaveParameters getVideoSaveParameters() {
        return mVideoSaveParameters;
    }

    /**
     * Cleared in onDismiss, so it must be set again before each showing to receive purchase and
     * consume events.
     */
    public void setCallback(StoreHelper.IUIStoreCallback callback) {
        mCallback = callback;
    }

    /**
     * Marks parameters as present even when the argument is null.
     */
    public void setParams(VideoSaveParameters videoSaveParameters){
        hasParams = true;
        mVideoSaveParameters = videoSaveParameters;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout attributes from the XML are not applied.
        View view = inflater.inflate(R.layout.save_video_conversion_dialog, null);

        // Must run before refreshAdapter, because addProduct reads both discount maps and
        // loadSessionItem reads mConsumableProduct.
        loadDiscountMap();

        GateKeepClass.getInstance(getActivity()).consumeVizmatoSession();

        // Ad availability is sampled once here; onClick and createTempProductView use this value
        // even if an ad loads or expires later.
        mHasAds = DZAdManager.getInstance().isRewardedVideoAdAvailable();
        videoAdSessions = FirebaseRemoteConfigHelper.getInstance().getSessionsPerAd();
        consumableSessions = FirebaseRemoteConfigHelper.getInstance().getSessionsPerPurchase();
        mStoreAllerRegularTypeface = DZDazzleApplication.getFontLibrary().getAllerRegularTypeface();
        mShowSubscription = FirebaseRemoteConfigHelper.getInstance().showSubscriptions();
        
        // setupViews must come first since refreshAdapter hides the progress bar. fetchProducts
        // only reads categories already cached, so on a cold store mCategory stays null and the
        // product cards wait for the fetch callback.
        setupViews(view);
        fetchProducts();
        refreshAdapter();

        // Taps outside the dialog do not close it, so leaving goes through a key press or a
        // dismiss call.
        getDialog().setCanceledOnTouchOutside(false);
        
        // Any key event, down or up, dismisses the dialog; returning false lets normal key
        // handling continue as well.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                getDialog().dismiss();
                return false;
            }
        });

        // Started after the views exist because the completion callback rebuilds
        // mProductListLayout.
        initStorePage();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registering on resume restores this dialog as the store callback, and remote config
        // is fetched again.
        FirebaseRemoteConfigHelper.getInstance().fetchData();
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
    }

    @Override
    public void onDestroyView() {
        // Releases the store helper before the view goes away; initStorePage sets it up again if
        // the view is recreated.
        GateKeepClass.getInstance(getActivity()).disposeHelper();
        super.onDestroyView();
    }

    private void setupViews(View view) {
        mOfferSubtitle = view.findViewById(R.id.save_video_subtitle_1);

        mProgressBar = view.findViewById(R.id.launch_progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);

        mProductListLayout = view.findViewById(R.id.expanded_view_1);
        mSessionItemHolder = view.findViewById(R.id.session_item_holder);
    }

    /**
     * Hides the loading indicator, and when the lifetime pack is already owned it dismisses
     * instead of showing any offers.
     */
    private void refreshAdapter() {
        mProgressBar.setVisibility(View.GONE);
        if (isLifetimePackPurchased()){
            dismiss();
        } else {
            createChildView();
            createTempProductView();
        }
    }

    /**
     * IDs here must match those passed to addProduct for the strike-through pricing to apply.
     */
    private void loadDiscountMap(){
        mDiscountMap.put("com.obnevex.vizmato.prosubscription_12months", "com.obnevex.vizmato.prosubscription_12months_baseprice");
        mDiscountMap.put("com.obnevex.vizmato.prosubscription_6months", "com.obnevex.vizmato.prosubscription_6months_baseprice" );
        mDiscountMap.put("com.obnevex.vizmato.lifetime_pack", "com.obnevex.vizmato.lifetimepack_base_pack");
        mDynamicDiscountMap = InAppMessageManager.getInstance().getDiscountMap();
        mConsumableProduct = DiscountMap.getDefaultProduct(getActivity(), "com.obnevex.vizmato.session_1");
    }

    /**
     * Completion arrives through onStoreInfoFetchComplete; clearing the lock first lets that
     * callback rebuild the list for this setup.
     */
    private void initStorePage() {
        mFetchLock = false;
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        GateKeepClass.getInstance(getActivity()).setUpStoreHelper(getActivity());
        GateKeepClass.getInstance(getActivity()).fetchProductInfo();
    }

    /**
     * Chooses the ad and session cards and the subtitle. Example: reward on, ads available,
     * consumable off gives subtitle 1 with videoAdSessions and only the ad card. Reward on with no
     * ads forces the consumable branch, giving subtitle 3 and the session card. With both flags on
     * and ads available, subtitle 5 replaces subtitle 1 and both cards appear. With both flags
     * off, the subtitle and session holder are left as inflated.
     */
    private void createTempProductView() {
        boolean showReward = BusinessModel2.getInstance().showRewardedVideo();
        boolean showConsumable = BusinessModel2.getInstance().showSessionUnlockProduct();
        if(showReward) {
            if(mHasAds){
                mOfferSubtitle.setText(String.format(getString(R.string.video_save_subtitle_1), videoAdSessions));
                loadAdItem();
            } else {
                showConsumable = true;
            }
        }
        if(showConsumable) {
            if(mHasAds) {
                mOfferSubtitle.setText(R.string.video_save_subtitle_5);
            } else {
                mOfferSubtitle.setText(String.format(getString(R.string.video_save_subtitle_3), consumableSessions));
            }
            loadSessionItem();
        }
    }

    /**
     * Resolves a default product, then swaps in the store's live version. If either step yields
     * null, no card is added; otherwise the card goes into mProductListLayout at index.
     */
    private void addProduct(String productId, int index){
        StoreProduct product = DiscountMap.getDefaultProduct(getActivity(), productId);
        if(product != null){
            try {
                product = GateKeepClass.getInstance(getActivity()).getProductForID(product.getProductId());
            } catch (Exception e){
                e.printStackTrace();
            }
            try{
                if(product == null){
                    return;
                }
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View view = inflater.inflate(R.layout.save_video_store_item, null, false);
                TextView productName = view.findViewById(R.id.product_title);
                TextView productPrice = view.findViewById(R.id.product_price);
                CardView cardview = view.findViewById(R.id.subitem_cardview);
                cardview.setTag(product);
                cardview.setOnClickListener(this);
                ConstraintLayout mainLL = view.findViewById(R.id.store_sub_item_root);

                productName.setTypeface(DZDazzleApplication.getFontLibrary().getAllerBoldTypeface());
                productPrice.setTypeface(mStoreAllerRegularTypeface);

                // Falls back to DiscountMap's record when the store product itself is not marked
                // purchased.
                boolean isPurchased = product.isPurchased();
                if (!isPurchased) {
                    boolean isSubscriptionPurchased = DiscountMap.getProductList(getContext(), productId);
                    isPurchased = isSubscriptionPurchased;
                }

                String price = product.getPrice();
                String strikePrice = null;
                try {
                    // Fixed discount: when the base product costs more in micros, the two strings
                    // swap so the base price is crossed out and the product's price is shown as
                    // current. Example: base 2,000,000 and product 1,000,000 micros give a
                    // crossed-out base and a current product price. Any exception, such as a
                    // missing base product, leaves plain pricing.
                    if ((mDiscountMap.containsKey(productId) && !isPurchased )){
                        StoreProduct baseProduct = GateKeepClass.getInstance(getActivity()).getProductForID(mDiscountMap.get(productId));
                        String strike = baseProduct.getPrice();
                        if (strike.equals("")) {
                        } else {
                            long basePrice, discountPrice;
                            basePrice = baseProduct.getPriceAmountInMicros();
                            discountPrice = product.getPriceAmountInMicros();
                            if(basePrice > discountPrice){
                                strikePrice = price;
                                price = strike;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    // Dynamic discount: when the mapped product costs less, its price is shown as
                    // current, the other price is crossed out, and the card's tag becomes the
                    // mapped product, so a tap buys it. Example: product 3,000,000 and mapped
                    // 2,000,000 micros show the mapped product's price as current.
                    if (( mDynamicDiscountMap.containsKey(productId) && !isPurchased )){
                        StoreProduct baseProduct = GateKeepClass.getInstance(getActivity()).getProductForID(mDynamicDiscountMap.get(productId));
                        String strike = baseProduct.getPrice();
                        if ( strike == null || strike.isEmpty() ) {
                        } else {
                            long basePrice, discountPrice;
                            basePrice = baseProduct.getPriceAmountInMicros();
                            discountPrice = product.getPriceAmountInMicros();
                            if(basePrice < discountPrice){
                                strikePrice = baseProduct.getPrice();
                                cardview.setTag(baseProduct);
                            }
                        }
                    }
                } catch (Exception e) {
                }

                String localName = StoreUiUtils.getLocalizedProductName(getContext(), product.getProductName());
                productName.setText(localName);

                // Owned products show a purchased or subscribed label and the card is disabled so
                // it cannot start a second purchase.
                if (isPurchased) {
                    if(isLifetimePackPurchased()){
                        productPrice.setText(getResources().getString(R.string.purchase_text));
                    } else {
                        productPrice.setText(getResources().getString(R.string.subscribed_text));
                    }
                    mainLL.setBackground(getResources().getDrawable(R.drawable.pro_ripple_deselected));
                    cardview.setClickable(false);
                    cardview.setEnabled(false);
                } else {
                    // A null price means the store has no live data, so the no-network text is
                    // shown in place of a price.
                    if (product.getPrice() != null) {
                        if( strikePrice != null && !strikePrice.isEmpty() ) {
                            TextView strikeTextview = view.findViewById(R.id.store_item_price_strike);
                            strikeTextview.setVisibility(View.VISIBLE);
                            strikeTextview.setTypeface(mStoreAllerRegularTypeface);
                            strikeTextview.setText(price);
                            strikeTextview.setPaintFlags(strikeTextview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            productPrice.setText(strikePrice);
                        } else {
                            productPrice.setText(price);
                        }
                        cardview.setClickable(true);
                        cardview.setEnabled(true);
                    } else {
                        productPrice.setText(getResources().getString(R.string.purchase_no_net));
                    }
                }

                mProductListLayout.addView(view,index);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing, not even clearing, while mCategory is null; otherwise it rebuilds the list
     * from scratch. Example: with subscriptions shown, the 6-month and 12-month cards take indices
     * 0 and 1 and the lifetime pack takes 2; without them the lifetime pack takes 0.
     */
    private void createChildView() {
        if (mCategory == null) return;

        mProductListLayout.removeAllViews();

        int count = 0;
        // Existing subscribers still see their subscription cards even when remote config hides
        // subscriptions.
        if( mShowSubscription || GateKeepClass.getInstance(getContext()).isSubscribedToVizmato() ){
            addProduct("com.obnevex.vizmato.prosubscription_6months", count++);
            addProduct("com.obnevex.vizmato.prosubscription_12months", count++);
        }

        addProduct("com.obnevex.vizmato.lifetime_pack", count);

        mProductListLayout.invalidate();
    }

    /**
     * The null tag marks this card as the ad card; onClick relies on it to start an ad rather than
     * a purchase.
     */
    private void loadAdItem(){
        try{
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.save_video_store_item, null, false);

            TextView productName = view.findViewById(R.id.product_title);
            TextView productPrice = view.findViewById(R.id.product_price);
            CardView cardview = view.findViewById(R.id.subitem_cardview);
            cardview.setTag(null);
            cardview.setOnClickListener(this);

            productName.setTypeface(DZDazzleApplication.getFontLibrary().getAllerBoldTypeface());
            productPrice.setTypeface(mStoreAllerRegularTypeface);

            productName.setText(String.format(getString(R.string.free_saves), videoAdSessions));
            productPrice.setText(R.string.watch_a_video_ad);
            mSessionItemHolder.addView(view);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Skips the card when there is no session product or it is already owned; an empty or null
     * price shows the no-network text.
     */
    private void loadSessionItem(){
        if(mConsumableProduct == null)return;
        if(mConsumableProduct.isPurchased()){
            return;
        }
        try{
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.save_video_store_item, null, false);

            TextView productName = view.findViewById(R.id.product_title);
            TextView productPrice = view.findViewById(R.id.product_price);
            CardView cardview = view.findViewById(R.id.subitem_cardview);
            cardview.setTag(mConsumableProduct);
            cardview.setOnClickListener(this);

            productName.setTypeface(DZDazzleApplication.getFontLibrary().getAllerBoldTypeface());
            productPrice.setTypeface(mStoreAllerRegularTypeface);

            String price = mConsumableProduct.getPrice();
            productName.setText(String.format(getString(R.string.free_saves), consumableSessions));
            if (mConsumableProduct.getPrice() != null) {
                if( price == null || price.isEmpty() ) {
                    productPrice.setText(R.string.purchase_no_net);
                } else {
                    productPrice.setText(price);
                }
                cardview.setClickable(true);
                cardview.setEnabled(true);
            } else {
                productPrice.setText(R.string.purchase_no_net);
            }
            mSessionItemHolder.addView(view);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears mCategory and then keeps the first category whose name matches; a category that
     * throws, for example on a null name, is skipped.
     */
    private void fetchProducts() {
        mCategory = null;
        ArrayList<StoreCategory> categories = GateKeepClass.getInstance(getActivity()).getCategory();
        if (categories != null) {
            for (StoreCategory cat : categories) {
                try {
                    if (cat.getCategoryName().equalsIgnoreCase(CATEGORY_TO_DISPLAY)) {
                        mCategory = cat;
                        return;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A null tag means the ad card, which shows an AdMob rewarded ad when ads were available at
     * creation and otherwise buys the session product. If showing the ad throws, the dialog is
     * dismissed. Any other tag is taken as the product to buy.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.subitem_cardview) {
            try {
                Object tag = v.getTag();
                if (tag == null) {
                    if (mHasAds) {
                        try {
                            DZAdManager.getInstance().setAdNetworkType(DZAdManager.DZAdNetworkType.ADMOB);
                            DZAdManager.getInstance().showAd(getActivity());
                        } catch (Exception e) {
                            dismiss();
                        }
                    } else {
                        purchaseItem(mConsumableProduct);
                    }
                } else {
                    StoreProduct product = (StoreProduct)tag;
                    purchaseItem(product);
                }
            } catch (Exception e){ }
        }
    }

    /**
     * Stops with an alert when offline. Only unowned products are bought, and a subtitle of "pro 1
     * year" or "pro 6 month" also logs a plan-specific analytics event before the purchase starts
     * under SOURCE.
     */
    private void purchaseItem(StoreProduct product) {
        if (!Utils.isNetworkConnected(getActivity())) {
            DialogUtils.showAlertDialog(getActivity(), getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
            return;
        }

        if(!product.isPurchased()){
            switch (product.getSubTitle()) {
                case "pro 1 year":
                    GDAnalytic.getInstance(getActivity()).purchaseOneYearSubscription(SOURCE);
                    break;
                case "pro 6 month":
                    GDAnalytic.getInstance(getActivity()).purchaseSixMonthsSubscription(SOURCE);
                    break;
                default:
                    break;
            }
            GateKeepClass.getInstance( getActivity() ).purchaseProduct(getActivity(),product,SOURCE);
        }
    }

    /**
     * Logs the close with the recorded action, then clears the parameters and callback so they
     * cannot leak into a later showing.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        Bundle bundle = new Bundle();
        bundle.putString("action", mAction == null ? "cancel" : mAction);
        GDAnalytic.getInstance(getActivity()).sendEvent("NewPurchaseDialogClosed", bundle);

        hasParams = false;
        mCallback = null;
        super.onDismiss(dialog);
    }

    /**
     * Records the action first so onDismiss reports it instead of "cancel".
     */
    public void dismissDialog(String action){
        mAction = action;
        dismiss();
    }
    /**
     * Logs the current business model before showing under a fixed fragment tag.
     */
    public void showDialog(FragmentManager fm){
        Bundle bundle = new Bundle();
        bundle.putString("business_model", BusinessModel2.getInstance().getCurrentModelName());
        GDAnalytic.getInstance(getActivity()).sendEvent("NewPurchaseDialogShown", bundle);
        show(fm, "SaveVideoOfferDialog");
    }

    private boolean isLifetimePackPurchased() {
        return DiscountMap.getProductList(getContext(), "com.obnevex.vizmato.lifetime_pack");
    }

    /**
     * isSuccess is not checked, so a failed fetch also locks and rebuilds from whatever categories
     * are cached. Only hiding the progress bar is posted to the UI thread; the list rebuild runs
     * on the calling thread.
     */
    @Override
    public void onStoreInfoFetchComplete(boolean isSuccess) {
        if(mFetchLock)return;
        mFetchLock = true;

        fetchProducts();
        createChildView();

        try{
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.GONE);
                    Log.d(TAG, "onStoreInfoFetchComplete: updated");
                }
            });
        } catch (Exception e){ }
    }

    /**
     * Forwarded on the UI thread, and only while the fragment is attached to an activity and a
     * callback is set.
     */
    @Override
    public void onPurchase(final StoreProduct product) {
        try{
            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onPurchase(product);
                        }
                    }
                });
            }
        } catch (Exception e){ }
    }

    @Override
    public void onFailed(StoreProduct product, int errorCode) {

    }

    @Override
    public void onError(StoreProduct product) {

    }

    /**
     * Rebuilds the product list regardless of mFetchLock so the cards reflect the new ownership,
     * then notifies the callback.
     */
    @Override
    public void onConsumed(StoreProduct product) {
        fetchProducts();
        createChildView();
        if(mCallback != null){
            mCallback.onConsumed(product);
        }
    }
}
