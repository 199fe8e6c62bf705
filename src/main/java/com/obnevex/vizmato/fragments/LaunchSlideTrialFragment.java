/*
 * Shows the pro purchase screen, either as an onboarding slide or inside DZStoreActivity, which
 * onAttach detects before the view exists. onCreateView reads remote config and any deep link,
 * then binds the views. It builds the product cards from whatever store data is already cached and
 * starts a remote-config fetch. When that fetch finishes, its listener calls fetchStoreInfo, which
 * registers this fragment as the store helper's callback. The callbacks onStoreInfoFetchComplete,
 * onPurchase and onFailed rebuild the cards through refreshAdapter; in onboarding, a purchase or
 * ownership of pro leaves for the main screen through skipAction. Restoring purchases is tracked
 * by the mRestoreCount counter, which onRestore advances.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.analytics.Analytics;
import app.media.player.RemoteConfigManager;
import purchase.dialog.ui.ProductTitleLocalizer;

import com.obnevex.vizmato.InApp.modelstore.StoreCategory;
import com.obnevex.vizmato.InApp.sku.InAppManager;
import com.obnevex.vizmato.InApp.sku.SkuCatalog;
import com.obnevex.vizmato.InApp.store.FreebiesList;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.LayoutUtils;
import com.obnevex.vizmato.UIUtils.SpanTextUtils;
import com.obnevex.vizmato.activity.CommunityActivity;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZMainActivity;
import com.obnevex.vizmato.activity.DZStoreActivity;
import com.obnevex.vizmato.referrals.ReferralManager;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.DurationParser;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Serves as the click listener for the skip, restore, trial and product-card views, and as the
 * store helper's UI callback once fetchStoreInfo or onResume registers it.
 */
public class LaunchSlideTrialFragment extends Fragment implements View.OnClickListener , StoreHelper.IUIStoreCallback {
    public static final String CATEGORY_TO_DISPLAY = "Vizmato Pro";
    public static final String SOURCE_STORE_SCREEN = "Store";
    public static final String SOURCE_ONBOARDING = "Onboarding";
    /**
     * Set once by updateSourceForPurchaseAnalytics to SOURCE_STORE_SCREEN or SOURCE_ONBOARDING,
     * and passed with every purchase request and purchase analytics event.
     */
    private String mSource;
    private Typeface mStoreAllerRegularTypeface;
    private LinearLayout mTrialButtonHolder;
    private TextView mSkipButton, mRestoreButton, mSubText, mStartTrialText, mGoPremiumText, mGoPremiumSubText, mSubscriptionTerms, mPriceText;
    private RelativeLayout mStartTrial;
    private CardView mTrialButton;
    private StoreCategory mCategory;
    private LinearLayout mProductListLayout;
    private View mFadeOverlay;
    /**
     * Maps a sellable SKU to its base-price SKU; when the base product costs more, addProduct
     * shows the base price struck through beside the real price.
     */
    private HashMap<String, String> mDiscountMap = new HashMap<>();
    /**
     * Maps a SKU to an offer SKU, taken from InAppManager's subscription targets; when the offer
     * is cheaper, addProduct shows its price and swaps the card's tag so that a tap buys the
     * offer.
     */
    private HashMap<String, String> mDynamicDiscountMap;
    private ProgressBar mProgressBar;
    /**
     * Product whose purchase purchaseItem last started; onFailed reads it for the -1005 failure
     * code and then clears it.
     */
    private StoreProduct mActiveProduct;
    private boolean mIsStore = false;
    private boolean mHasOffer = false;
    private boolean isOnboardingAnalyticsSent = false;
    private boolean isStartFreeTrialAnalyticsSent = false;
    /**
     * Decides whether createChildView adds the two subscription cards. It is assigned from remote
     * config in onCreateView, and parseUri may then override it.
     */
    private boolean mShowSubscription = true;
    /**
     * True when the lifetime pack is owned (refreshAdapter), or when the lifetime pack or either
     * pro subscription is owned (createChildView). It selects the card layout and hides the trial
     * area.
     */
    private boolean mIsSlideshowOwned;
    /**
     * -1 means no restore is pending. restorePurchases sets it to 0, and each onRestore adds one;
     * the result dialog fires when it passes 1, as traced in onRestore.
     */
    private int mRestoreCount = -1;
    /**
     * Non-null only when the host is DZStoreActivity; onStoreInfoFetchComplete notifies it in
     * place of the fragment's own onRestore.
     */
    private IOnRestorePurchaseComplete mOnRestoreCompleteCallback;

    public static LaunchSlideTrialFragment newInstance() {
        return new LaunchSlideTrialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_launch_slide_trial, container, false);
        RemoteConfigManager remoteConfigManager = RemoteConfigManager.INSTANCE;
        // Assigned before parseUri so that a deep-link query parameter can still override the
        // remote-config value.
        mShowSubscription = remoteConfigManager.isShowOnlyLifetime();
        parseUri();

        // mIsStore is already set because onAttach runs before onCreateView; only the onboarding
        // slide gets the layout rotation from LayoutUtils.
        if(!mIsStore) {
            view.setRotationY(LayoutUtils.getLayoutRotationY());
        }

        // Static base-price pairs used for the struck-through display in addProduct; these keys
        // are fixed, unlike the dynamic map below.
        mDiscountMap.put("com.obnevex.vizmato.prosubscription_12months", "com.obnevex.vizmato.prosubscription_12months_baseprice");

        mDiscountMap.put("com.obnevex.vizmato.prosubscription_6months", "com.obnevex.vizmato.prosubscription_6months_baseprice");

        mDiscountMap.put("com.obnevex.vizmato.lifetime_pack", "com.obnevex.vizmato.lifetimepack_base_pack");

        mDynamicDiscountMap = InAppManager.getInstance().getSubscriptionTargets();

        // First estimate of whether an in-app offer exists; onStoreInfoFetchComplete recomputes it
        // once fresh store data arrives, and updateGoPremiumTextProperties reads it.
        mHasOffer = SkuCatalog.hasInAppMessages(getContext(), mDynamicDiscountMap);

        // mSource must be set before any click can start a purchase, because purchaseItem and
        // showStorePopUp pass it along.
        updateSourceForPurchaseAnalytics();

        // setupViews must come first, because setViewFontTypeface styles the views it finds and
        // caches the regular typeface that addProduct later applies to every card.
        setupViews(view);
        setViewFontTypeface();

        // Finds the category before refreshAdapter runs, because createChildView builds nothing
        // while mCategory is null; this first pass uses only the store data already cached.
        fetchProducts();
        refreshAdapter();
        // The listener's onDataReady may arrive off the main thread, so the progress bar is hidden
        // through runOnUiThread; if the fragment is detached, getActivity() is null and the
        // exception is swallowed, but fetchStoreInfo still runs.
        remoteConfigManager.setListener(new RemoteConfigManager.RemoteConfigListener() {
            @Override
            public void onStorageBucketValueReceived(long value) {
            }

            @Override
            public void onDataReady(HashMap<String, ArrayList<String>> storageData) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                }

                fetchStoreInfo();
            }
        });

        // Triggers the listener above; onResume repeats this fetch, so a store refresh also
        // happens each time the fragment resumes.
        remoteConfigManager.fetchRemoteConfig();

        return view;
    }

    @Override
    public void onConsumed(StoreProduct product) {

    }

    @Override
    public void onError(StoreProduct product) {

    }

    /**
     * Starts a purchase of the introductory product whose ID comes from remote config, tagging it
     * with mSource; the result comes back through onPurchase or onFailed.
     */
    private void showStorePopUp()
    {
        GateKeepClass instance = GateKeepClass.getInstance(getActivity());
        String productId = RemoteConfigManager.INSTANCE.getIntroductoryPack();
        StoreProduct introductoryProduct = instance.getProductForID(productId);
        instance.purchaseProduct(introductoryProduct , mSource);
    }
    @Override
    public void onAttach(Context context) {
        // The cast requires the store activity to implement IOnRestorePurchaseComplete; otherwise
        // it throws ClassCastException here.
        if(context instanceof DZStoreActivity){
            mIsStore = true;
            mOnRestoreCompleteCallback = (IOnRestorePurchaseComplete) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
            // Routes clicks by view ID. cardview is the free-trial button, and subitem_cardview is
            // each product card built by addProduct, carrying its StoreProduct as the view tag.
            switch (view.getId()) {
                case R.id.skipButton:
                    skipAction("Skip");
                    break;
                case R.id.launch_slide_restore:
                    restorePurchases();
                    break;
                case R.id.cardview:
                    mTrialButton.setPressed(true);
                    showStorePopUp();
                    break;
                case R.id.subitem_cardview: {
                    try {
                        // Card purchases need a network connection; without one, a titled dialog
                        // is shown, and any exception, such as a detached fragment, is swallowed.
                        if (Utils.isNetworkConnected(getActivity())) {
                            purchaseItem(view);
                        } else {
                            DialogUtils.showTitledDialog(getActivity(), getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
                default:
                    break;
            }
    }

    @Override
    public void onFailed( StoreProduct product, int reason) {
        // Rebuilds the cards so that a card stays enabled after a failed purchase.
        refreshAdapter();
        // For the -1005 code only, and only when purchaseItem recorded a product, logs a download
        // event with that product's subtitle and price, then clears it so that the event is not
        // logged twice; requireNonNull throws if the fragment has no activity.
        if (reason == -1005 && mActiveProduct != null) {
            FragmentActivity activity = getActivity();
            Objects.requireNonNull(activity);
            Analytics analytics = Analytics.from(activity);
            String source = mSource;
            Objects.requireNonNull(analytics);
            analytics.logDownloadEvent(source,mActiveProduct.getSubTitle(), mActiveProduct.getPrice());
            mActiveProduct = null;
        }
    }

    @Override
    public void onStoreInfoFetchComplete( boolean status) {
        // Skipped entirely while the fragment is not visible, so off-screen pages do not touch
        // their views or fire restore logic.
        if (isVisible()) {
            mHasOffer = SkuCatalog.hasInAppMessages(getContext(), mDynamicDiscountMap);
            // The trial price, the cards and the trial button are refreshed in that order; the
            // trial button reads mIsSlideshowOwned, which refreshAdapter has just updated.
            updateTrialPrice();
            refreshAdapter();
            updateTrialButtonProperties();
            // On the onboarding slide, an owner of slideshow pro goes straight to the main screen
            // with the "Purchased" analytics label.
            if (!mIsStore && GateKeepClass.getInstance(getActivity()).isSlideshowProOwned(0)) {
                skipAction("Purchased");
            }
            // Exactly one restore hook runs per visible completion: the fragment's own onRestore
            // on the onboarding slide, or the host's callback, which exists only in the store
            // activity.
            if (!mIsStore) {
                onRestore();
            }
            if (mOnRestoreCompleteCallback != null) {
                mOnRestoreCompleteCallback.onRestore();
            }
        }
    }

    @Override
    public void onPurchase( StoreProduct product) {
        if(isVisible())
        {
            refreshAdapter();
            updateTrialButtonProperties();
            updateGoPremiumTextProperties();
            // Treats a product whose info reads "trail pack" (case-insensitive) as the free trial:
            // onboarding leaves for the main screen, and the trial event is logged at most once
            // per fragment.
            if(product.getProductInfo().equalsIgnoreCase("trail pack")){
                if(!mIsStore){
                    skipAction("Start Free Trial");
                }
                sendStartFreeTrialAnalytics(mSource);
            }
            // skipAction may run a second time here after the trial branch; the one-shot flag in
            // sendOnboardingAnalytics keeps the onboarding event single.
            if(!mIsStore && GateKeepClass.getInstance(getActivity()).isSlideshowProOwned(0)){
                skipAction("Purchased");
            }
        }
    }

    @Override
    public void onResume() {
        RemoteConfigManager.INSTANCE.fetchRemoteConfig();
        // Re-registers this fragment as the store callback on every resume, so that store results
        // reach this instance.
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        super.onResume();
    }

    private void skipAction(String clicked) {

        try {
            SharedPreferences prefs = Utils.getVizmatoPrefs(getContext());
            // Marks the welcome screen as seen before leaving, so the preference is written even
            // though the activity is finished right after.
            prefs.edit().putBoolean("welcomeScreen", true).apply();
            Intent intent = new Intent(getActivity(), DZMainActivity.class);
            sendOnboardingAnalytics(clicked);
            startActivity(intent);
            getActivity().finish();
            // Called after finish() so that the exit uses fade animations; any exception, for
            // example a missing activity, abandons the rest silently.
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (Exception e) {
        }

    }

    private void sendOnboardingAnalytics(String clicked) {
        // The flag keeps a single onboarding event per fragment instance, whichever of skip, trial
        // or purchase comes first.
        if (!isOnboardingAnalyticsSent) {
            isOnboardingAnalyticsSent = true;
            Analytics.from(getContext()).logAudioEvent(clicked);
        }
    }

    private void sendStartFreeTrialAnalytics(String source) {
        // Same one-shot guard for the free-trial event, which onPurchase can reach more than once.
        if (!isStartFreeTrialAnalyticsSent) {
            isStartFreeTrialAnalyticsSent = true;
            Analytics.from(getActivity()).logStackEvent(source);
        }
    }

    private void purchaseItem(View view) {
        // The tag is the StoreProduct set by addProduct, or the cheaper offer product swapped in
        // by the dynamic discount step.
        StoreProduct product = (StoreProduct) view.getTag();
        // Purchased products are ignored. Otherwise the product is remembered for onFailed, and
        // the subtitles "pro 1 year" and "pro 6 month" each log their own event; other subtitles
        // log none.
        if (!product.isPurchased()) {
            mActiveProduct = product;
            switch (product.getSubTitle()) {
                case "pro 1 year":
                    Analytics.from(getActivity()).logUserTag(mSource);
                    break;
                case "pro 6 month":
                    Analytics.from(getActivity()).logPreviewEvent(mSource);
                    break;
            }
            GateKeepClass.getInstance(getActivity()).purchaseProduct(product, mSource);
        }
    }

    private void refreshAdapter() {
        // With the lifetime pack owned, only its card is shown, as purchased; otherwise the full
        // card list is built.
        mIsSlideshowOwned = isLifetimePackPurchased();
        if (mIsSlideshowOwned) {
            showLifetimeProductAsPurchased();
        } else createChildView();
    }

    private void fetchProducts() {
        mCategory = null;
        // Picks the first category whose name matches CATEGORY_TO_DISPLAY, ignoring case. A
        // category that throws, for example one with a null name, is skipped. If none matches,
        // mCategory stays null and no cards are built.
        ArrayList<StoreCategory> categoryData = GateKeepClass.getInstance(getActivity()).getCategory();
        if (categoryData != null) {
            for (StoreCategory cat : categoryData) {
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

    private void createChildView() {


        // The category is only a gate here; the cards themselves come from fixed SKU IDs.
        if (mCategory == null) {
            return;
        }

        mProductListLayout.removeAllViews();

        int count = 0;
        // Recomputed to include either pro subscription, not just the lifetime pack, so
        // subscribers also get the vertical owned layout and a hidden trial area.
        mIsSlideshowOwned = SkuCatalog.isSubscribedSku(getContext(), "com.obnevex.vizmato.prosubscription_12months") ||
                SkuCatalog.isSubscribedSku(getContext(), "com.obnevex.vizmato.prosubscription_6months") ||
                isLifetimePackPurchased();
        if(mIsSlideshowOwned)
            mProductListLayout.setOrientation(LinearLayout.VERTICAL);
        else mProductListLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Subscription cards also appear for existing subscribers, so their active plan is shown.
        // Positions run 0 for six months, 1 for twelve months and 2 for lifetime; when
        // subscriptions are hidden, lifetime takes position 0.
        if (mShowSubscription || GateKeepClass.getInstance(getContext()).isSubscribedToVizmato()) {
            addProduct("com.obnevex.vizmato.prosubscription_6months", count++);
            addProduct("com.obnevex.vizmato.prosubscription_12months", count++);
        }
        addProduct("com.obnevex.vizmato.lifetime_pack", count);

        mProductListLayout.invalidate();
    }

    private void updateTrialPrice() {
        try {
            // The price text depends on the introductory product. A missing product throws inside
            // the try, which leaves the previous text unchanged.
            String productId = RemoteConfigManager.INSTANCE.getIntroductoryPack();
            StoreProduct trialProduct = GateKeepClass.getInstance(getActivity()).getProductForID(productId);
            String trailProductPrice = trialProduct.getPrice();
            // A missing or empty price is shown as "-" rather than producing a blank button label.
            if (trailProductPrice == null || trailProductPrice.isEmpty()) {
                trailProductPrice = "-";
            }

            // Chooses the yearly or the monthly button string by whether the product's
            // subscription interval parses to a positive number of years.
            if (DurationParser.isPositiveYears(trialProduct.getSubscriptionInterval())) {
                mPriceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button), trailProductPrice));
            } else {
                mPriceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button_monthly), trailProductPrice));
            }
        } catch (Exception e) {
        }
    }

    private void addProduct( String productId, int prodCount) {
        // A SKU the catalog does not know produces no card and no exception.
        StoreProduct vizProProd = SkuCatalog.getDefaultProduct(getActivity(), productId);
        if (vizProProd == null) {
            return;
        }
        // Falls back to the catalog product when the store lookup fails
        StoreProduct product = vizProProd;
        try {
            product = GateKeepClass.getInstance(getActivity()).getProductForID(vizProProd.getProductId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A null store lookup drops the card, unlike a thrown lookup, which keeps the catalog
            // product.
            if (product == null) {
                return;
            }
            LayoutInflater vi = LayoutInflater.from(getContext());
            View v;
            // Owners get the list-row layout with a tick; others get the launch-slide card layout.
            if(mIsSlideshowOwned){
                v = vi.inflate(R.layout.store_category_sub_item, null, false);
            } else {
                v = vi.inflate(R.layout.launch_slide_store_item, null, false);
            }

            TextView productname = (TextView) v.findViewById(R.id.product_title);
            TextView productPrice = (TextView) v.findViewById(R.id.product_price);
            CardView buyButton = (CardView) v.findViewById(R.id.subitem_cardview);
            buyButton.setTag(product);
            buyButton.setOnClickListener(this);


            ConstraintLayout parentLayout = (ConstraintLayout) v.findViewById(R.id.store_sub_item_root);
           
            productname.setTypeface(DZDazzleApplication.getAllerBoldTypeface());
            productPrice.setTypeface(mStoreAllerRegularTypeface);
            // A card counts as purchased if the product says so or if its SKU is an active
            // subscription.
            boolean purchased = product.isPurchased();
            if (!purchased) {
                purchased = SkuCatalog.isSubscribedSku(getContext(), productId);
            }

            String realPrice = product.getPrice();
            String discountedPrice = null;

            try {
                // Static discount: if the base-price product costs more in micros, the base price
                // becomes the struck value and the real price is shown as discounted. For example,
                // a product at 2,000,000 micros with a base at 4,000,000 shows the base price
                // struck through beside the product's price.
                if (mDiscountMap.containsKey(productId) && !purchased) {
                    StoreProduct discountProduct = GateKeepClass.getInstance(getActivity()).getProductForID(mDiscountMap.get(productId));
                    String productPricePlaceHolder = discountProduct.getPrice();
                    if (!productPricePlaceHolder.equals("") && discountProduct.getPriceAmountInMicros() > product.getPriceAmountInMicros()) {
                        discountedPrice = realPrice;
                        realPrice = productPricePlaceHolder;
                    }
                }

            } catch (Exception e) {

            }
            try {
                // Dynamic offer: a cheaper offer replaces discountedPrice, and the tag becomes the
                // offer product, so a tap buys it. For example, a product at 3,000,000 micros with
                // an offer at 1,500,000 shows the offer price beside a struck-through 3,000,000 or
                // the static base price. This step runs second, so it overrides the static one.
                if (mDynamicDiscountMap.containsKey(productId) && !purchased) {
                    StoreProduct discountProduct = GateKeepClass.getInstance(getActivity()).getProductForID(mDynamicDiscountMap.get(productId));
                    String productPricePlaceHolder = discountProduct.getPrice();

                    if (productPricePlaceHolder != null && !productPricePlaceHolder.isEmpty() && discountProduct.getPriceAmountInMicros() < product.getPriceAmountInMicros()) {
                        discountedPrice = productPricePlaceHolder;
                        buyButton.setTag(discountProduct);
                    }
                }


            } catch (Exception e) {

            }

            productname.setText(ProductTitleLocalizer.localize(getContext(), product.getProductName()));

            if (purchased) {

                // The label depends on whether the lifetime pack is owned, not on which card this
                // is, so a subscription card reads as purchased once the lifetime pack is owned.
                String textToDisplay = isLifetimePackPurchased() ?
                        getResources().getString(R.string.purchase_text) :
                        getResources().getString(R.string.subscribed_text);
                productPrice.setText(textToDisplay);

                // In the owned layout, the tick is shown, and the trial area and price text are
                // hidden.
                if (mIsSlideshowOwned) {
                    RelativeLayout bellowTitle = (RelativeLayout) parentLayout.findViewById(R.id.tick_image);
                    bellowTitle.setVisibility(View.VISIBLE);
                    productname.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                    mTrialButtonHolder.setVisibility(View.GONE);
                    mPriceText.setVisibility(View.GONE);
                }
                // Purchased cards get the deselected background and are disabled, so onClick never
                // sees them.
                parentLayout.setBackground(getResources().getDrawable(R.drawable.pro_ripple_deselected));
                buyButton.setClickable(false);
                buyButton.setEnabled(false);
            } else {
                // A null price shows the no-network text and leaves the button in its layout
                // default; any non-null price is shown, struck through when a discount was found.
                if (product.getPrice() != null) {
                    if (discountedPrice != null && !discountedPrice.isEmpty()) {
                        TextView priceStrike = (TextView) v.findViewById(R.id.store_item_price_strike);
                        priceStrike.setVisibility(View.VISIBLE);
                        priceStrike.setTypeface(mStoreAllerRegularTypeface);
                        priceStrike.setText(realPrice);
                        priceStrike.setPaintFlags(priceStrike.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        productPrice.setText(discountedPrice);
                    } else {
                        productPrice.setText(realPrice);
                    }
                    buyButton.setClickable(true);
                    buyButton.setEnabled(true);
                } else {
                    productPrice.setText(getResources().getString(R.string.purchase_no_net));
                }
            }
            // Inserts at the caller's position so the card order is fixed regardless of when each
            // card is added.
            mProductListLayout.addView(v, prodCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setViewFontTypeface() {

        // Cached in a field because addProduct applies it to every card's price text.
        mStoreAllerRegularTypeface = DZDazzleApplication.getAllerRegularTypeface();

        mSkipButton.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mGoPremiumText.setTypeface(DZDazzleApplication.getAllerBoldTypeface());
        mSubText.setTypeface(mStoreAllerRegularTypeface);
        mStartTrialText.setTypeface(mStoreAllerRegularTypeface);
        mPriceText.setTypeface(mStoreAllerRegularTypeface);
        mGoPremiumSubText.setTypeface(mStoreAllerRegularTypeface);
        mSubscriptionTerms.setTypeface(mStoreAllerRegularTypeface);
    }

    private void setupViews(View view) {
        mTrialButtonHolder = (LinearLayout) view.findViewById(R.id.container);
        mSkipButton = (TextView) view.findViewById(R.id.skipButton);
        mSkipButton.setOnClickListener(this);
        mRestoreButton = (TextView) view.findViewById(R.id.launch_slide_restore);
        mRestoreButton.setOnClickListener(this);
        mSubText = (TextView) view.findViewById(R.id.subtext);
        mStartTrial = (RelativeLayout) view.findViewById(R.id.trialButton);
        mStartTrialText = (TextView) view.findViewById(R.id.start_trial_text);
        mTrialButton = (CardView) view.findViewById(R.id.cardview);
        mTrialButton.setOnClickListener(this);
        mPriceText = (TextView) view.findViewById(R.id.priceText);
        // Called as soon as every view it touches has been found; mIsSlideshowOwned is still false
        // on first creation, so the trial area starts visible.
        updateTrialButtonProperties();
        mGoPremiumText = (TextView) view.findViewById(R.id.go_premium);
        mGoPremiumSubText = (TextView) view.findViewById(R.id.go_premium_subtext);
        // mHasOffer was computed in onCreateView before setupViews, so the right heading is shown
        // immediately.
        updateGoPremiumTextProperties();
        mFadeOverlay = view.findViewById(R.id.fadeOverlay);
        mSubscriptionTerms = (TextView) view.findViewById(R.id.subscriptionTerms);
        if (mIsStore) {
            // In the store, the skip button is INVISIBLE rather than GONE, which keeps its layout
            // space; onboarding may also hide skip and reveal restore through remote config.
            mSkipButton.setVisibility(View.INVISIBLE);
            mSubscriptionTerms.setVisibility(View.GONE);
        } else {
            mSkipButton.setVisibility(View.VISIBLE);
            mSubscriptionTerms.setVisibility(View.VISIBLE);

            if (RemoteConfigManager.INSTANCE.isHideSkipButton()) {
                mSkipButton.setVisibility(View.INVISIBLE);
                mRestoreButton.setVisibility(View.VISIBLE);
            }
        }
        updateSubscriptionTermsProperties();
        mProgressBar = (ProgressBar) view.findViewById(R.id.launch_progress_bar);
        // Stays visible until onDataReady or onRestore hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        mProductListLayout = (LinearLayout) view.findViewById(R.id.expanded_view);
    }

    private void updateTrialButtonProperties() {
        try {
            String subscribedLifetimeOfferId = "com.obnevex.vizmato.prosubscription_12months_trial7";
            boolean isSubscribedTrialOffer = SkuCatalog.isSubscribedSku(getContext(), subscribedLifetimeOfferId);

            // A subscriber to the twelve-month trial SKU sees a disabled button with the
            // subscribed text. Otherwise the button is enabled first, so a failed
            // introductory-product lookup still leaves it clickable, with its old label.
            if (isSubscribedTrialOffer) {
                mStartTrial.setBackground(getResources().getDrawable(R.drawable.pro_ripple_deselected));
                mTrialButton.setEnabled(false);
                mTrialButton.setClickable(false);
                mTrialButton.setPressed(false);
                String subscribedText = getResources().getString(R.string.subscribed_text);
                mStartTrialText.setText(subscribedText);
                mPriceText.setVisibility(View.GONE);
            } else {
                mStartTrial.setBackground(getResources().getDrawable(R.drawable.pro_ripple));
                mTrialButton.setEnabled(true);
                mTrialButton.setClickable(true);
                String productId = RemoteConfigManager.INSTANCE.getIntroductoryPack();
                StoreProduct trialProduct = GateKeepClass.getInstance(getContext()).getProductForID(productId);
                // The label is formatted with the introductory product's trial days, taken from
                // the remote-config product ID.
                String startFreeTrialButtonText = String.format(getResources().getString(R.string.start_free_trial_button_text), trialProduct.getTrailDays());
                mStartTrialText.setText(startFreeTrialButtonText);
                // Owners never see the trial area, even though the button itself is enabled.
                if (mIsSlideshowOwned) {
                    mPriceText.setVisibility(View.GONE);
                    mTrialButtonHolder.setVisibility(View.GONE);
                } else {
                    mPriceText.setVisibility(View.VISIBLE);
                    mTrialButtonHolder.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    private void updateGoPremiumTextProperties() {
        String goPremiumText;
        // mHasOffer selects between the offer heading pair and the default heading pair.
        if (mHasOffer) {
            goPremiumText = getResources().getString(R.string.subscribed_go_premium);
            mGoPremiumText.setText(goPremiumText);
            String goPremiumSubtext = getResources().getString(R.string.subscribed_go_premium_subtext);
            mGoPremiumSubText.setText(goPremiumSubtext);
        } else {
            goPremiumText = getResources().getString(R.string.go_premium_text);
            mGoPremiumText.setText(goPremiumText);
            String goPremiumSubtext = getResources().getString(R.string.go_premium_subtext);
            mGoPremiumSubText.setText(goPremiumSubtext);
        }
    }

    private void updateSubscriptionTermsProperties() {
        // LinkMovementMethod is needed for the ClickableSpan from addClickablePart to receive
        // taps.
        mSubscriptionTerms.setMovementMethod(LinkMovementMethod.getInstance());
        mSubscriptionTerms.setText(addClickablePart(getResources().getString(R.string.visit_subscription_terms)), TextView.BufferType.SPANNABLE);
        mSubscriptionTerms.setLinkTextColor(getResources().getColor(R.color.request_data_active));
    }

    private void onRestore() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        // A count of -1 means no restore is pending, so ordinary store refreshes never show a
        // dialog. After restorePurchases the count goes 0 to 1 on the first call and to 2 on the
        // second, which shows the result and resets it to -1.
        if (mRestoreCount > -1) {
            mRestoreCount++;
        }

        if (mRestoreCount > 1) {
            mRestoreCount = -1;
            // The dialog reports success when any purchase is now known, and logs an analytics
            // event only in that case.
            if (GateKeepClass.getInstance(getContext()).hasAnyPurchase()) {
                DialogUtils.showOkDialog(getContext(), R.string.restore_purchase_success);
                Analytics.from(getContext()).logDeviceInfo("LaunchSlide");
            } else {
                DialogUtils.showOkDialog(getContext(), R.string.restore_purchase_no_product);
            }
        }
    }

    /**
     * Requires onCreateView to have run, since mFadeOverlay is null before then.
     */
    public void updateAlpha(float percentage) {
        mFadeOverlay.setAlpha(percentage);
    }

    private SpannableStringBuilder addClickablePart(String clicker) {
        String subscriptionTerms = DZDazzleApplication.getAppContext().getResources().getString(R.string.subscription_terms_conditions);
        SpannableStringBuilder str = new SpannableStringBuilder(clicker);
        try {
            // The span covers exactly the terms phrase. For example, a phrase of 20 characters
            // found at index 10 spans 10 to 30. A -1 result leaves the text without a link.
            int index = SpanTextUtils.findIndex(subscriptionTerms, clicker);
            int end = index + subscriptionTerms.length();
            if (index != -1) {
                str.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        openLink(SpanTextUtils.getTermsUrl());
                    }
                }, index, end, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    private void openLink(String termsAndConditionsUrl) {
        // Terms open in the in-app CommunityActivity, full screen. SINGLE_TOP reuses that activity
        // if it is already on top.
        Intent intent = new Intent(getActivity(), CommunityActivity.class);
        intent.putExtra("key_url", termsAndConditionsUrl);
        intent.putExtra("is_fullscreen", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void parseUri() {
        try {
            Uri uri = getActivity().getIntent().getData();
            if (uri == null) {
                return;
            }

            // Only deep links with the app's custom scheme and the store host are handled;
            // anything else leaves the remote-config values as they are.
            if (!"vizmato".equals(uri.getScheme())) {
                return;
            }

            if (!"store".equals(uri.getHost())) {
                return;
            }

            // The default passed in is the negation of the current value, so an absent parameter
            // leaves mShowSubscription unchanged; showOnlyLifetime=true makes it false, hiding the
            // subscription cards.
            mShowSubscription = !uri.getBooleanQueryParameter("showOnlyLifetime", !mShowSubscription);
            InAppManager.handleDeepLink(uri);
            // The link is handed to InAppManager before the in-app message check, which
            // onCreateView then reflects in mDynamicDiscountMap and mHasOffer.
            InAppManager.getInstance().checkForIam(getContext());
        } catch (Exception e) {
        }
    }

    private void updateSourceForPurchaseAnalytics() {
        // Depends on mIsStore, so it must run after onAttach.
        if (mIsStore) {
            mSource = SOURCE_STORE_SCREEN;
        } else {
            mSource = SOURCE_ONBOARDING;
        }
    }

    private boolean isLifetimePackPurchased() {
        return SkuCatalog.isSubscribedSku(getContext(), "com.obnevex.vizmato.lifetime_pack");
    }

    private void fetchStoreInfo() {
        // Results arrive at onStoreInfoFetchComplete, because the callback is registered before
        // fetchProductInfo is called.
        GateKeepClass.getInstance(getActivity()).setUpStoreHelper(getActivity());
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        GateKeepClass.getInstance(getActivity()).fetchProductInfo();
    }

    /**
     * Show product bought offer on screen as purchased
     */
    private void showLifetimeProductAsPurchased() {
        mProductListLayout.removeAllViews();
        mProductListLayout.setOrientation(LinearLayout.VERTICAL);
        addProduct("com.obnevex.vizmato.lifetime_pack", 0);
        mProductListLayout.invalidate();
        // Only this path hides the go-premium texts, and nothing in this class shows them again.
        mGoPremiumText.setVisibility(View.GONE);
        mGoPremiumSubText.setVisibility(View.GONE);
    }

    /**
     * Implemented by the store activity, which is notified after each store-info fetch that
     * completes while the fragment is visible.
     */
    public interface IOnRestorePurchaseComplete {
        void onRestore();
    }

    private void restorePurchases() {
        // Restore needs a network connection. It shows the progress bar and arms mRestoreCount so
        // that onRestore can report the outcome; a referral restore also runs, with its result
        // ignored.
        if (Utils.isNetworkConnected(getContext())) {
            mProgressBar.setVisibility(View.VISIBLE);
            mRestoreCount = 0;
            GateKeepClass.getInstance(getContext()).restore(getContext());
            updateStore(getActivity());
            ReferralManager.getInstance().restoreReferrals(new ReferralManager.RestoreListener() {
                @Override
                public void isRestored(boolean isSuccess) {
                }
            });
        } else {
            DialogUtils.showTitledDialog(getContext(), getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
        }
    }

    private void updateStore(Context context) {
        // Unlike fetchStoreInfo, this does not register a callback; it relies on the registration
        // made earlier in fetchStoreInfo or onResume. It also refreshes the freebies list.
        GateKeepClass.getInstance(context).setUpStoreHelper(context);
        GateKeepClass.getInstance(context).fetchProductInfo();
        FreebiesList.getInstance(context).fetchFreebiesInfo();
    }
}
