/*
 * Shows the "Vizmato Pro" purchase pop-up: a free-trial button plus product cards for the 6-month
 * and 12-month subscriptions and the lifetime pack, priced from the GateKeepClass store.
 * onCreateView registers this fragment as the store callback, starts a product fetch and builds
 * the cards from whatever is already cached. onStoreInfoFetchComplete then rebuilds them once
 * prices arrive. Card and trial clicks start purchases through GateKeepClass, and the purchase,
 * consume and failure callbacks refresh the cards, send analytics and forward results to an
 * optional outer callback. Ownership checks go through DiscountMap.getProductList, which decides
 * between the "already owned" vertical list and the horizontal buy layout.
 */
package com.obnevex.vizmato.store.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obnevex.multimedia.utils.CapTest;
import com.obnevex.vizmato.Analytics.GDAnalytic;
import com.obnevex.vizmato.InApp.discount.DiscountMap;
import com.obnevex.vizmato.InApp.sku.InAppManager;
import com.obnevex.vizmato.InApp.modelstore.StoreCategory;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.IntermediatePlayer;
import com.obnevex.vizmato.customui.RateUsDialog;
import com.obnevex.vizmato.helper.FirebaseRemoteConfigHelper;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.Period;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as both the store's UI callback and the click listener for the trial button, every product
 * card and the cancel button, telling them apart by view id in onClick.
 */
public class StorePopUpFragment extends Fragment
        implements com.obnevex.vizmato.InApp.store.StoreHelper.IUIStoreCallback, View.OnClickListener {

    public static final String CATEGORY_NAME = "CATEGORY_NAME";
    public static final String CATEGORY_TYPE = "CATEGORY_TYPE";
    public static final String PURCHASE_ID = "PURCHASE_ID";
    public static final String CATEGORY_TO_DISPLAY = "Vizmato Pro";

    public static final String POP_UP_SOURCE_SLIDESHOW = "Slideshow Pop up";
    public static final String POP_UP_SOURCE_EDIT = "Edit Pop up";
    public static final String POP_UP_SOURCE_MUSIC = "Viztunes";
    public static final String POP_UP_SOURCE_WATERMARK = "Remove Watermark Pop up";
    public static final String POP_UP_SOURCE_CAMERA = "Camera";
    public static final String POP_UP_SOURCE = "pop_up_source";

    private static final String TAG = StorePopUpFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;


    /**
     * Product whose purchase is in progress, set on a card click and cleared by onFailed after a
     * cancellation is reported; it stays null for trial purchases started from the trial button.
     */
    private StoreProduct mActiveProduct;

    private RelativeLayout mStartTrial;
    private TextView mStartTrialText;
    private CardView mTrialButton;
    private TextView mPriceText;
    private LinearLayout mTrialButtonHolder;
    private LinearLayout mProductListLayout;
    private StoreCategory mCategory;

    private TextView mGoPremiumText, mGoPremiumSubText;

    private IStoreCardUIListener mListener;
    private ICancelButtonListener mCancelListener;
    private ProgressBar mProgressBar;
    /**
     * Once onStoreInfoFetchComplete has run, further completions are ignored until initStorePage
     * clears this again.
     */
    private boolean mFetchLock;
    /**
     * Maps a product id to the id of its base-price product, so that the base price can be shown
     * struck through next to the real price.
     */
    private HashMap<String, String> mDiscountMap = new HashMap<>();
    /**
     * Product id to offer-product id map from InAppManager; when an entry applies, the card is
     * tagged with the offer product, so tapping it buys the offer instead.
     */
    private HashMap<String, String> mDynamicDiscountMap;
    /**
     * True when DiscountMap finds an offer for an existing user; it switches the header texts in
     * updateGoPremiumTextProperties.
     */
    private boolean mHasOffer = false;
    /**
     * Makes sure the start-free-trial event goes out at most once per fragment instance.
     */
    private boolean isStartFreeTrialAnalyticsSent = false;
    /**
     * Remote-config switch; when false, the subscription cards appear only for users that
     * isSubscribedToVizmato reports as subscribed, and the lifetime card is shown in every case.
     */
    private boolean mShowSubscription = true;
    /**
     * True when any pro product is owned; it selects the vertical owned layout, the tick image and
     * hides the trial button and price line.
     */
    private boolean mIsSlideshowOwned;
    private String mPopUpSource;
    /**
     * Optional outer listener that receives onPurchase and onConsumed after this fragment has
     * updated its own views.
     */
    private com.obnevex.vizmato.InApp.store.StoreHelper.IUIStoreCallback mCallback;

    public interface IStoreCardUIListener {
        void onCardDismiss();
    }

    public interface ICancelButtonListener {
        void onCancel();
    }

    /**
     * mListener is only taken from an IntermediatePlayer host, so onDetach notifies only that kind
     * of activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IntermediatePlayer) {
            try {
                mListener = (IStoreCardUIListener) context;
            } catch (ClassCastException e) {
            }
        }
    }

    /**
     * The order matters: the fetch is started before any view exists, both discount maps are
     * filled before updateView builds the cards, and mPriceText is found before updateView runs,
     * because updateTrialButtonProperties uses it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Read once per view creation; later remote-config changes only apply when the view is
        // created again.
        mShowSubscription = FirebaseRemoteConfigHelper.getInstance().showSubscriptions();
        FirebaseRemoteConfigHelper.getInstance().setDataListener(new FirebaseRemoteConfigHelper.IDataListener() {
            @Override
            public void onDataReady(HashMap remoteConfigKeyMap) {

            }

            @Override
            public void onStorageBucketValueReceived(long value) {

            }
        });

        // Registers the callback and starts fetching with the lock cleared, so the first fetch
        // result rebuilds the cards with real prices.
        initStorePage();
        mDiscountMap.put("com.obnevex.vizmato.prosubscription_12months",
                "com.obnevex.vizmato.prosubscription_12months_baseprice");
        mDiscountMap.put("com.obnevex.vizmato.prosubscription_6months",
                "com.obnevex.vizmato.prosubscription_6months_baseprice");
        mDiscountMap.put("com.obnevex.vizmato.lifetime_pack", "com.obnevex.vizmato.lifetimepack_base_pack");
        // Taken together with the offer check below, this decides both the header texts and which
        // product a card will buy.
        mDynamicDiscountMap = InAppManager.getInstance().getSubscriptionTargets();
        mHasOffer = DiscountMap.loadOfferForExistingUser(getContext(), mDynamicDiscountMap);
        View view = inflater.inflate(R.layout.fragment_store_pop_up, container, false);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mPriceText = view.findViewById(R.id.priceText);
        mPriceText.setTypeface(DZDazzleApplication.getAllerRegularTypeface());
        // Must run before analytics are sent, since every analytic call here passes mPopUpSource.
        validateArguments();
        try {
            // If the version check fails, a dialog is shown whose three exits all close the
            // fragment, and the positive one first opens the rating page; any exception here is
            // swallowed and the pop-up stays open.
            if (CapTest.getStoreVersion(getContext()) % 7 != 0) {
                DialogUtils.showMessageDialog(getContext(), R.string.outdated_app, R.string.ok_button_text, R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RateUsDialog.openRateUsPageForRating(getContext());
                                closeFragment();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closeFragment();
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                closeFragment();
                            }
                        });
            }
        } catch (Exception exception) {
            //do nothing
        }
        // A clickable root view takes the taps, so touches on empty parts of the pop-up don't fall
        // through to the screen underneath.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ImageView cancelButton = view.findViewById(R.id.cancel_button);
        // MULTIPLY with black tints the cancel icon dark whatever its drawable colours are.
        cancelButton.setColorFilter(ContextCompat.getColor(getContext(),R.color.color_black),
                PorterDuff.Mode.MULTIPLY);

        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);
        // Builds the trial button, the headers and the first product list from cached store data;
        // prices may still be missing until the fetch completes.
        updateView(view);

        return view;
    }

    /**
     * mTrialButtonHolder must be found before updateTrialButtonProperties and addProduct, both of
     * which hide it for owners.
     */
    private void updateView(View view) {
        mTrialButtonHolder = view.findViewById(R.id.container);
        mProductListLayout = view.findViewById(R.id.expanded_view);
        TextView mSubscriptionTerms = view.findViewById(R.id.subscriptionTerms);
        mSubscriptionTerms.setVisibility(View.GONE);

        mStartTrial = view.findViewById(R.id.trialButton);
        mStartTrialText = view.findViewById(R.id.start_trial_text);
        mTrialButton = view.findViewById(R.id.cardview);
        mTrialButton.setOnClickListener(this);
        updateTrialButtonProperties();
        mGoPremiumText = view.findViewById(R.id.go_premium);
        mGoPremiumSubText = view.findViewById(R.id.go_premium_subtext);
        mGoPremiumText.setTypeface(DZDazzleApplication.getAllerBoldTypeface());
        mGoPremiumSubText.setTypeface(DZDazzleApplication.getAllerRegularTypeface());
        updateGoPremiumTextProperties();

        TextView skipButton = view.findViewById(R.id.skipButton);
        skipButton.setVisibility(View.GONE);

        // The category must be resolved before updateProductList, because createChildView draws
        // nothing while mCategory is null.
        fetchProducts();
        // Registered a second time after setUpStoreHelper, so that this fragment is still the
        // helper callback when the view is built.
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        updateProductList();
    }

    /**
     * Leaves mPopUpSource null when there are no arguments or no source key; analytics then
     * receive null as the source.
     */
    private void validateArguments() {
        try {
            mPopUpSource = getArguments().getString(POP_UP_SOURCE);
        } catch (Exception e) {
        }
    }

    /**
     * Clears mCategory first, so that a missing list, no match or an exception all leave it null
     * rather than keeping a stale category.
     */
    private void fetchProducts() {

        try {
            mCategory = null;
            ArrayList<StoreCategory> categories = GateKeepClass.getInstance(getActivity()).getCategory();
            if (categories != null) {

                for (StoreCategory cate : categories) {

                    // The match ignores case and takes the first category named
                    // CATEGORY_TO_DISPLAY.
                    if (CATEGORY_TO_DISPLAY.equalsIgnoreCase(cate.getCategoryName())) {

                        mCategory = cate;
                        break;
                    }
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Lifetime owners get a single lifetime card; everyone else gets createChildView, which
     * recomputes mIsSlideshowOwned from all three products.
     */
    private void updateProductList() {

        if (isLifetimePackPurchased()) {
            mIsSlideshowOwned = true;
            showLifetimeProductAsPurchased();
        } else {
            mIsSlideshowOwned = false;
            createChildView();
        }
    }

    /**
     * A user holding the 12-month trial product sees a disabled "subscribed" button with no price
     * line; otherwise the label shows the trial days of the remote-config introductory pack.
     */
    private void updateTrialButtonProperties() {
        try {

            if (DiscountMap.getProductList(getContext(), "com.obnevex.vizmato.prosubscription_12months_trial7")) {
                mStartTrial.setBackground(getResources().getDrawable(R.drawable.pro_ripple_deselected));
                mTrialButton.setEnabled(false);
                mTrialButton.setClickable(false);
                mTrialButton.setPressed(false);
                mStartTrialText.setText(getResources().getString(R.string.subscribed_text));
                mPriceText.setVisibility(View.GONE);
            } else {
                mStartTrial.setBackground(getResources().getDrawable(R.drawable.pro_ripple));
                mTrialButton.setEnabled(true);
                mTrialButton.setClickable(true);
                // If that pack or its lookup is null, the exception is caught and the label and
                // visibility keep their previous state.
                StoreProduct introductoryPack = GateKeepClass.getInstance(getContext()).getProductForID(FirebaseRemoteConfigHelper.getInstance().getIntroductoryPack());
                mStartTrialText.setText(String.format(getResources().getString(R.string.start_free_trial_button_text), introductoryPack.getTrailDays()));
                // Reads mIsSlideshowOwned as last computed; the first call in updateView runs
                // before updateProductList, so it still sees the default false.
                if (mIsSlideshowOwned == true) {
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

    /**
     * Picks the header strings from mHasOffer only; showLifetimeProductAsPurchased hides both
     * headers afterwards for lifetime owners.
     */
    private void updateGoPremiumTextProperties() {
        if (mHasOffer) {
            mGoPremiumText.setText(getResources().getString(R.string.subscribed_go_premium));
            mGoPremiumSubText.setText(getResources().getString(R.string.subscribed_go_premium_subtext));
        } else {
            mGoPremiumText.setText(getResources().getString(R.string.go_premium_text));
            mGoPremiumSubText.setText(getResources().getString(R.string.go_premium_subtext));
        }
    }

    /**
     * Position 0 is valid because all views were just removed; the headers are hidden since
     * nothing is left to sell.
     */
    private void showLifetimeProductAsPurchased() {

        mProductListLayout.removeAllViews();
        mProductListLayout.setOrientation(LinearLayout.VERTICAL);
        addProduct("com.obnevex.vizmato.lifetime_pack", 0);
        mProductListLayout.invalidate();
        mGoPremiumText.setVisibility(View.GONE);
        mGoPremiumSubText.setVisibility(View.GONE);
    }

    /**
     * Returns early without clearing the layout while the category hasn't loaded, so existing
     * cards stay until a later fetch finds it.
     */
    private void createChildView() {

        if (mCategory == null) {
            return;
        }

        mProductListLayout.removeAllViews();
        // Ownership of the 6-month, 12-month or lifetime product counts as owned for the layout
        // choice.
        boolean is12MonthOwned = DiscountMap.getProductList(getContext(), "com.obnevex.vizmato.prosubscription_12months");
        mIsSlideshowOwned = is12MonthOwned
                || DiscountMap.getProductList(getContext(), "com.obnevex.vizmato.prosubscription_6months")
                || isLifetimePackPurchased();

        // Owners get a vertical list of sub-item cards; buyers get the cards side by side.
        if (mIsSlideshowOwned) {
            mProductListLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
           mProductListLayout.setOrientation(LinearLayout.HORIZONTAL);
        }

        int currentIndex = 0;
        // With subscriptions shown the order is 6 months at index 0, 12 months at 1 and lifetime
        // at 2; without them lifetime goes at index 0.
        if (mShowSubscription ||
                GateKeepClass.getInstance(getContext()).isSubscribedToVizmato()) {
            addProduct("com.obnevex.vizmato.prosubscription_6months", currentIndex++);
            addProduct("com.obnevex.vizmato.prosubscription_12months", currentIndex++);
        }
        addProduct("com.obnevex.vizmato.lifetime_pack", currentIndex++);
        mProductListLayout.invalidate();
    }

    /**
     * Clears the fetch lock before asking for product info, so the result of this fetch is
     * handled.
     */
    private void initStorePage() {
        mFetchLock = false;
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        GateKeepClass.getInstance(getActivity()).setUpStoreHelper(getActivity());
        GateKeepClass.getInstance(getActivity()).fetchProductInfo();
    }

    /**
     * Ownership comes from DiscountMap, not from StoreProduct.isPurchased.
     */
    private boolean isLifetimePackPurchased() {
        return DiscountMap.getProductList(getContext(), "com.obnevex.vizmato.lifetime_pack");
    }

    /**
     * Builds one card for productId and inserts it at position in mProductListLayout; unknown
     * products add nothing, and any exception while building is printed and that card is skipped.
     */
    private void addProduct(String productId, int position) {

        // Returns without a card when DiscountMap has no default product for the id.
        StoreProduct product = DiscountMap.getDefaultProduct(getActivity(), productId);
        if (product == null) return;
        try {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            View cardView = null;
            // The layout depends on mIsSlideshowOwned, so it must be set before this is called, as
            // both callers do.
            if (mIsSlideshowOwned) {
                cardView = inflater.inflate(R.layout.store_category_sub_item, null, false);
            } else {
                cardView = inflater.inflate(R.layout.launch_slide_store_item, null, false);
            }
            final TextView pTitle = cardView.findViewById(R.id.product_title);
            final TextView pPrice = cardView.findViewById(R.id.product_price);
            final CardView mCard = cardView.findViewById(R.id.subitem_cardview);
            // The tag is the product that a click will buy; the dynamic offer below may replace
            // it.
            mCard.setTag(product);
            mCard.setOnClickListener(this);
            final ConstraintLayout root = cardView.findViewById(R.id.store_sub_item_root);
            pTitle.setTypeface(DZDazzleApplication.getAllerBoldTypeface());
            pPrice.setTypeface(DZDazzleApplication.getAllerRegularTypeface());
            // A product counts as purchased if either the product itself or DiscountMap says so.
            boolean isPurchased = product.isPurchased();
            if (!isPurchased) {
                isPurchased = DiscountMap.getProductList(getContext(), productId);
            }
            String localizedPrice = product.getPrice();
            String discountedPrice = null;
            try {
                // Example: the 12-month card with its own price P and base price B shows B struck
                // through and P as the price, because the prices are swapped here; only a
                // non-empty base price causes the swap.
                if (mDiscountMap.containsKey(productId) && !isPurchased) {
                    String disLocalizedPrice = GateKeepClass.getInstance(getActivity()).getProductForID(mDiscountMap.get(productId)).getPrice();
                    if (!disLocalizedPrice.equals("")) {
                        discountedPrice = localizedPrice;
                        localizedPrice = disLocalizedPrice;
                    }
                }
            } catch (Exception ignored) {

            }
            try {

                // A dynamic offer overrides the shown price with the offer product's price, and
                // only a non-empty offer price retags the card; a missing offer product throws and
                // is ignored.
                if (mDynamicDiscountMap.containsKey(productId) && !isPurchased) {
                        StoreProduct discountedproduct = GateKeepClass.getInstance(getActivity()).getProductForID(mDynamicDiscountMap.get(productId));
                        discountedPrice = discountedproduct.getPrice();
                        if(discountedPrice!=null && !discountedPrice.isEmpty()){

                            mCard.setTag(discountedproduct);
                        }

                }

            } catch (Exception ignored) {
            }
            pTitle.setText(StoreUiUtils.getLocalizedProductName(getContext(), product.getProductName()));
            // Purchased cards are disabled and greyed out; the label says "purchased" when the
            // lifetime pack is owned and "subscribed" otherwise, even on subscription cards.
            if (isPurchased) {

                if (isLifetimePackPurchased()) {
                    pPrice.setText(getResources().getString(R.string.purchase_text));
                } else {
                    pPrice.setText(getResources().getString(R.string.subscribed_text));
                }
                // Only in the owned layout, which contains the tick image; owners also lose the
                // trial button and price line here.
                if(mIsSlideshowOwned == true){
                    RelativeLayout tickImage = root.findViewById(R.id.tick_image);
                    tickImage.setVisibility(View.VISIBLE);
                    pTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                    mTrialButtonHolder.setVisibility(View.GONE);
                    mPriceText.setVisibility(View.GONE);
                }

                root.setBackground(getResources().getDrawable(R.drawable.pro_ripple_deselected));
                mCard.setClickable(false);
                mCard.setEnabled(false);

            } else {

                // A null store price means prices were never fetched, so the card shows the
                // no-network text and keeps its previous clickable state.
                if (product.getPrice() != null) {

                    // A struck price appears only when a discounted price exists; sPrice gets the
                    // higher price and pPrice the one that will be charged.
                    if (discountedPrice != null && !discountedPrice.isEmpty() ) {
                        final TextView sPrice = cardView.findViewById(R.id.store_item_price_strike);
                        sPrice.setVisibility(View.VISIBLE);
                        sPrice.setTypeface(DZDazzleApplication.getAllerRegularTypeface());
                        sPrice.setText(localizedPrice);
                        sPrice.setPaintFlags(sPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        pPrice.setText(discountedPrice);
                    } else {
                        pPrice.setText(localizedPrice);
                    }
                    mCard.setClickable(true);
                    mCard.setEnabled(true);
                } else {
                    pPrice.setText(getResources().getString(R.string.purchase_no_net));
                }

            }
            // Throws if position is past the current child count; the catch below then drops this
            // card.
            mProductListLayout.addView(cardView, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the fragment without calling the cancel listener, unlike closeFragment.
     */
    public void onBackPressed() {
        if (getActivity() != null)
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Fills the price line from the introductory pack, showing "-" when its price is missing or
     * empty, and choosing the annual or the monthly wording from its subscription interval.
     */
    private void updateTrialPrice(){
        try {
            StoreProduct introductoryPack = GateKeepClass.getInstance(getActivity()).getProductForID(FirebaseRemoteConfigHelper.getInstance().getIntroductoryPack());
            String price = introductoryPack.getPrice();
            if (price == null || price.isEmpty()) {
                price = "-";
            }

            // Any failure, such as a missing introductory pack, leaves the price text unchanged.
            if(Period.isAnualSubscription(introductoryPack.getSubscriptionInterval())==true){
                mPriceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button), price));
            }else {
               mPriceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button_monthly), price));
            }
        }catch (Exception ignored){

        }
    }
    /**
     * Rebuilds the price, the cards and the trial button after the first fetch; status is not
     * checked, so a failed fetch also rebuilds with whatever data exists.
     */
    @Override
    public void onStoreInfoFetchComplete(boolean status) {
        if (mFetchLock) {
            return;
        }
        mFetchLock = true;
        updateTrialPrice();
        updateProductList();
        updateTrialButtonProperties();
        try {

                // Only hiding the spinner is posted to the UI thread; the view updates above run
                // on the calling thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        Log.d(TAG,"onStoreInfoFetchComplete: updated");
                    }
                });


        } catch (Exception ignored) {

        }
    }

    /**
     * Everything runs on the UI thread, and only while attached; a detached fragment drops the
     * event, including the forward to mCallback.
     */
    @Override
    public void onPurchase(final StoreProduct product) {

        try {
            if (getActivity() != null) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        updateProductList();
                        updateTrialButtonProperties();
                        updateGoPremiumTextProperties();
                        // Matched by the product info text ignoring case;
                        // sendStartFreeTrialAnalytics still sends only once.
                        if (product.getProductInfo().equalsIgnoreCase("trail pack")) {
                            sendStartFreeTrialAnalytics(mPopUpSource);
                        }

                        // Forwarded after the local refresh, so the outer listener sees the
                        // updated pop-up.
                        if(mCallback != null) {
                            mCallback.onPurchase(product);
                        }
                    }
                });

            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Re-resolves the category before rebuilding, since consumption can change what the store
     * reports; runs on the calling thread.
     */
    @Override
    public void onConsumed(StoreProduct product) {
        fetchProducts();
        updateProductList();
        if(mCallback != null) {
            mCallback.onConsumed(product);
        }

    }

    /**
     * Reports the cancel analytic for the active product and clears it, so a second failure for
     * the same attempt sends nothing.
     */
    @Override
    public void onFailed(StoreProduct product, int code) {

        boolean validcode = true;
        // only a user cancellation (code 1) is reported
        if (code != 1) {

            validcode = false;

        }

        if (mActiveProduct != null && validcode) {
            GDAnalytic.getInstance(getContext()).onCancelPurchasePopup(mPopUpSource, mActiveProduct.getSubTitle(), mActiveProduct.getPrice());
            mActiveProduct = null;
        }
    }

    @Override
    public void onError(StoreProduct product) {

    }

    /**
     * Buys the remote-config introductory pack with the "pop-up" source; it bypasses purchaseItem,
     * so no subscription analytic is sent and mActiveProduct is not set.
     */
    private void showStorePopUp() {

        GateKeepClass store = GateKeepClass.getInstance(getActivity());
        StoreProduct product = store.getProductForID(FirebaseRemoteConfigHelper.getInstance().getIntroductoryPack());
        store.purchaseProduct(product, "pop-up");
    }

    /**
     * An already purchased product skips the store and goes straight to onPurchase, which
     * refreshes the views and notifies mCallback.
     */
    private void purchaseItem(StoreProduct product) {
        if (!product.isPurchased()) {

            mActiveProduct = product;
            // Only the two subscription subtitles send an extra analytic; other subtitles, such as
            // the lifetime pack's, go straight to purchase.
            switch (product.getSubTitle()) {
                case "pro 6 month":
                    GDAnalytic.getInstance(getActivity()).purchaseSixMonthsSubscription(mPopUpSource);
                    break;
                case "pro 1 year":
                    GDAnalytic.getInstance(getActivity()).purchaseOneYearSubscription(mPopUpSource);
                    break;
            }
            GateKeepClass store = GateKeepClass.getInstance(getActivity());
            store.purchaseProduct(product, "pop-up");

        } else {
            onPurchase(product);
        }
    }

    /**
     * The reported name is the category name plus the product name, for example "Vizmato Pro"
     * followed by the product's name.
     */
    private void sendPopUpAnalytic(StoreProduct product) {
        String productName = CATEGORY_TO_DISPLAY + " " + product.getProductName();
        GDAnalytic.getInstance(getContext()).onPurchasePopup(mPopUpSource, productName, product.getPrice());
    }

    /**
     * Product cards share one id, so the tapped product comes from the view's tag set in
     * addProduct.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.cardview) {
            mTrialButton.setPressed(true);
            showStorePopUp();
        } else if (id == R.id.subitem_cardview) {
            try {

                // Without a network only an alert is shown and no analytic is sent.
                if (!Utils.isNetworkConnected(getActivity())) {
                    DialogUtils.showAlertDialog(getActivity(), getResources().getString(R.string.no_internet_connection),
                            getResources().getString(R.string.no_internet_connection_des));
                } else {
                    // The tag may be the dynamic offer product rather than the displayed one.
                    StoreProduct product = (StoreProduct) v.getTag();
                    mActiveProduct = product;
                    sendPopUpAnalytic(product);
                    purchaseItem(product);
                }

            } catch (Exception ignored) {

            }

        } else if (id == R.id.cancel_button) {
            closeFragment();
        }
    }

    /**
     * The flag is per fragment instance, so a new pop-up can send the event again.
     */
    private void sendStartFreeTrialAnalytics(String source) {
        if (!isStartFreeTrialAnalyticsSent) {
            isStartFreeTrialAnalyticsSent = true;
            GDAnalytic.getInstance(getActivity()).startFreeTrial(source);

        }
    }

    /**
     * The cancel listener is told before removal; if getActivity is null the removal throws and is
     * swallowed after the listener has already run.
     */
    private void closeFragment() {
        try {
            if (mCancelListener != null) {
                mCancelListener.onCancel();
            }
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception ignored) {

        }
    }

    /**
     * Refetches remote config and takes the store callback back, in case another screen registered
     * itself while this one was paused.
     */
    @Override
    public void onResume() {
        super.onResume();

        FirebaseRemoteConfigHelper.getInstance().fetchData();
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
    }

    /**
     * Disposes the shared store helper when the view goes away; initStorePage sets it up again if
     * the view is recreated.
     */
    @Override
    public void onDestroyView() {
        GateKeepClass.getInstance(getActivity()).disposeHelper();
        super.onDestroyView();
    }


    /**
     * Tells an IntermediatePlayer host that the card is gone, whether it was closed by cancel,
     * back or any other removal.
     */
    @Override
    public void onDetach() {
        if (mListener != null) {
            mListener.onCardDismiss();
        }
        super.onDetach();
    }

    /**
     * Called before the cancel button or the outdated-app dialog closes the pop-up, but not by
     * onBackPressed or onDetach.
     */
    public void setCancelListener(ICancelButtonListener listener) {
        mCancelListener = listener;
    }

    /**
     * Set to receive purchase and consume results after this fragment has handled them.
     */
    public void setCallback(com.obnevex.vizmato.InApp.store.StoreHelper.IUIStoreCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Category type values; this fragment itself never reads them.
     */
    public interface ITYPE {

        String SLIDESHOW_PRO = "slideshow_pro";
        String VISUAL_FX = "Effect";
        String WATER_MARK = "water_mark";
        String MUSIC = "music";
        String FILTER = "filter";
        String THEME = "theme";

    }


}
