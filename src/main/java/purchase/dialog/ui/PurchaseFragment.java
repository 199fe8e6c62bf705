/*
 * Shows a pop-up that lists the pro subscription and lifetime products next to a free-trial card,
 * and starts purchases through the GateKeepClass singleton. onCreateView reads remote config
 * flags, fills the price maps and inflates the layout, then bindViews finds the "Vizmato Pro"
 * category and draws the product cards. When remote config data arrives, initStoreHelper registers
 * this fragment as the store callback and requests product info. The first
 * onStoreInfoFetchComplete after that fills in the trial price, redraws the cards and hides the
 * progress bar. Card clicks reach startPurchase through onClick, and the store callbacks
 * onPurchase and onConsumed redraw the views and then forward to an optional external callback.
 */
package purchase.dialog.ui;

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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;
import app.media.player.RemoteConfigManager;

import com.obnevex.multimedia.utils.UtilsFacade;
import com.obnevex.vizmato.InApp.modelstore.StoreCategory;
import com.obnevex.vizmato.InApp.sku.InAppManager;
import com.obnevex.vizmato.InApp.sku.SkuCatalog;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.IntermediatePlayer;
import com.obnevex.vizmato.customui.RatingDialog;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.DurationParser;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class PurchaseFragment extends Fragment implements StoreHelper.IUIStoreCallback, View.OnClickListener {

    /**
     * Notified from onDetach; only set when the host context is an IntermediatePlayer that also
     * implements this interface.
     */
    public interface CardDismissListener
    {
        void onCardDismiss();
    }

    /**
     * Invoked by closeFragment before the fragment is removed, but not by onBackPressed.
     */
    public  interface CancelListener
    {
        void onCancel();
    }

    private static final String TAG = PurchaseFragment.class.getSimpleName();

    /**
     * Host activity captured in onAttach; stays null for any other host, so onDetach then notifies
     * nobody.
     */
    private CardDismissListener listener;

    private CancelListener cancelListener;

    private LinearLayout productContainer;
    private ProgressBar progressBar;
    private StoreProduct selectedProduct;
    /**
     * Receives onPurchase and onConsumed after this fragment has redrawn its own views; onFailed
     * and onError are not forwarded.
     */
    private StoreHelper.IUIStoreCallback externalCallback;
    /**
     * Null until fetchProducts finds the pro category; createChildView draws nothing while it is
     * null.
     */
    private StoreCategory proCategory;
    private String popUpSource;
    private TextView goPremiumText, goPremiumSubtext,trialButtonText,priceText;
    private RelativeLayout trialButton;
    private LinearLayout subscriptionContainer;
    private CardView trialCard;
    /**
     * storeInfoFetched lets only the first store-info completion after initStoreHelper redraw the
     * views. lifetimePurchased also decides which item layout addProduct inflates and whether the
     * purchased card hides the trial price. analyticsSent limits the trial event to one per
     * fragment instance.
     */
    private boolean subscribed = false,storeInfoFetched,lifetimePurchased,analyticsSent =false;
    /**
     * When false, the 6- and 12-month cards are added only if the user is already subscribed;
     * onCreateView overwrites this from remote config.
     */
    private boolean showAllProducts = true;
    /**
     * Maps a product id to the id whose price addProduct shows struck through as the original
     * price; filled in onCreateView before any card is built.
     */
    private HashMap<String,String> baseProductIds = new HashMap<String, String>();
    /**
     * Maps a product id to an offer product; when the offer has a price, its card is tagged with
     * the offer so a click buys the offer instead.
     */
    private HashMap<String,String> discountedProductIds;

    /**
     * Clears the flag before fetching so the coming completion is processed, and registers the
     * callback before setup and fetch so the result reaches this fragment.
     */
    private void initStoreHelper()
    {
        storeInfoFetched = false;
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        GateKeepClass.getInstance(getActivity()).setUpStoreHelper(getActivity());
        GateKeepClass.getInstance(getActivity()).fetchProductInfo();

    }

    public PurchaseFragment()
    {

    }

    /**
     * Products not yet owned are recorded as the selection, logged for two subtitle values and
     * bought through GateKeepClass with source "pop-up". Owned products skip the store and go
     * straight to onPurchase, which only redraws and forwards.
     */
    private void startPurchase(@NonNull StoreProduct product)
    {
        if(!product.isPurchased())
        {
            selectedProduct = product;
            // Subtitles other than these two log nothing; a null subtitle throws here, and
            // onClick's catch absorbs it.
            switch (product.getSubTitle()) {
                case "pro 6 month":
                    Analytics.from(getActivity()).logPreviewEvent(popUpSource);
                    break;
                case "pro 1 year":
                    Analytics.from(getActivity()).logUserTag(popUpSource);
                    break;
            }
            GateKeepClass.getInstance(getActivity()).purchaseProduct(product,"pop-up");
        }
        else
        {
            onPurchase(product);
        }
    }

    /**
     * A product named "1 year" is logged as "Vizmato Pro 1 year" together with its price and the
     * pop-up source.
     */
    private void trackPurchaseClick(StoreProduct product)
    {
        String title = "Vizmato Pro " + product.getProductName();
        Analytics.from(getContext()).logStatus(popUpSource,title,product.getPrice());
    }

    /**
     * Stores the lifetime-pack check in lifetimePurchased. If that pack is owned, only its card is
     * shown; otherwise createChildView recomputes the flag more broadly and rebuilds every card.
     */
    private void refreshProductViews()
    {
        if((lifetimePurchased = isLifetimePackPurchased()))
        {
            showLifetimeProductAsPurchased();
        }
        else
            createChildView();
    }

    /**
     * Must run after onCreateView has bound priceText and filled the price maps, since the trial
     * update and addProduct read them.
     */
    private void bindViews(View mainView)
    {
        subscriptionContainer = (LinearLayout)mainView.findViewById(R.id.container);
        productContainer = (LinearLayout) mainView.findViewById(R.id.expanded_view);
        TextView subTerms = (TextView) mainView.findViewById(R.id.subscriptionTerms);
        subTerms.setVisibility(View.GONE);
        trialButton = (RelativeLayout) mainView.findViewById(R.id.trialButton);
        trialButtonText = (TextView)mainView.findViewById(R.id.start_trial_text);

        trialCard = (CardView) mainView.findViewById(R.id.cardview);
        trialCard.setOnClickListener(this);

        // Runs before the go-premium texts are bound because it touches only the trial views and
        // priceText bound above.
        updateTrialButtonProperties();
        goPremiumText = (TextView) mainView.findViewById(R.id.go_premium);
        goPremiumSubtext = (TextView) mainView.findViewById(R.id.go_premium_subtext);
        goPremiumText.setTypeface(DZDazzleApplication.getAllerBoldTypeface());
        goPremiumSubtext.setTypeface(DZDazzleApplication.getAllerRegularTypeface());

        updateGoPremiumTextProperties();

        TextView SkipButton = (TextView) mainView.findViewById(R.id.skipButton);

        SkipButton.setVisibility(View.GONE);

        // The category must be looked up before refreshProductViews, or createChildView returns
        // without drawing any card.
        fetchProducts();
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        refreshProductViews();
    }

    /**
     * With no arguments bundle the lookup throws and is swallowed, leaving popUpSource null for
     * every analytics call that follows.
     */
    private void readArguments()
    {
        try
        {
            Bundle mExtras = getArguments();
            popUpSource = mExtras.getString("pop_up_source");
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Builds one product card at the given index of productContainer. A product id unknown to
     * SkuCatalog adds nothing. The price comes in two passes: a base-price mapping moves the
     * product's own price to the discounted slot and shows the base price struck through, and an
     * offer mapping then replaces the discounted price. Example: product "$6" with base "$10"
     * gives "$10" struck through and "$6" as the price.
     */
    private void addProduct(String productID, int position)
    {
        StoreProduct product = SkuCatalog.getDefaultProduct(getActivity(), productID);
        if(product == null) return;

        try
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View purchaseOption;

            // The compact sub-item layout is used once a subscription or the lifetime pack is
            // owned; otherwise the launch-slide card layout is used.
            if(lifetimePurchased)
                purchaseOption = inflater.inflate(R.layout.store_category_sub_item, null, false);
            else
                purchaseOption = inflater.inflate(R.layout.launch_slide_store_item, null, false);
            TextView subTitle = (TextView) purchaseOption.findViewById(R.id.product_title);
            TextView price = (TextView) purchaseOption.findViewById(R.id.product_price);
            CardView cardView = (CardView) purchaseOption.findViewById(R.id.subitem_cardview);
            // onClick reads this tag to know which product to buy.
            cardView.setTag(product);
            cardView.setOnClickListener(this);

            ConstraintLayout rootItem = (ConstraintLayout) purchaseOption.findViewById(R.id.store_sub_item_root);

            subTitle.setTypeface(DZDazzleApplication.getAllerBoldTypeface());
            price.setTypeface(DZDazzleApplication.getAllerRegularTypeface());
            boolean isPurchased = product.isPurchased();
            // Falls back to SkuCatalog's record when the product object itself is not marked as
            // purchased.
            if(!isPurchased)
                isPurchased = SkuCatalog.isSubscribedSku(getContext(),productID);
            String priceStr = product.getPrice();
            String discountedPriceStr = null;

            try
            {
                // Skipped for owned products. A missing base product or null price throws and is
                // caught, leaving the plain price; an empty base price also keeps the plain price.
                if(baseProductIds.containsKey(productID) && !isPurchased)
                {
                    StoreProduct baseProduct = GateKeepClass.getInstance(getActivity()).getProductForID(baseProductIds.get(productID));
                    String pricedata = baseProduct.getPrice();
                    if(!pricedata.equals(""))
                    {
                        discountedPriceStr = priceStr;
                        priceStr = pricedata;
                    }

                }
            } catch (Exception e)
            {

            }

            try
            {
                // Runs after the base pass, so an offer price replaces the product's own price
                // while the base price stays struck through. Example: product "$6", base "$10",
                // offer "$4" gives "$10" struck through and "$4" shown.
                if(discountedProductIds.containsKey(productID) && !isPurchased)
                {
                    StoreProduct discountedProduct = GateKeepClass.getInstance(getActivity()).getProductForID(discountedProductIds.get(productID));
                    discountedPriceStr = discountedProduct.getPrice();
                    if(discountedPriceStr != null && !discountedPriceStr.isEmpty())
                    {
                        // Retagging makes the click buy the offer product; with an empty offer
                        // price the tag stays on the listed product.
                        cardView.setTag(discountedProduct);
                    }

                }
            } catch (Exception e)
            {

            }


            subTitle.setText(ProductTitleLocalizer.localize(getContext(), product.getProductName()));

            // Owned cards show the purchased text when the lifetime pack is owned and the
            // subscribed text otherwise, and they are disabled so they cannot be bought again.
            if (isPurchased) {
                if(isLifetimePackPurchased())
                    price.setText(getResources().getString(R.string.purchase_text));
                else
                    price.setText(getResources().getString(R.string.subscribed_text));

                // In the owned-product layout the card gains a tick, and the subscription section
                // and trial price are hidden.
                if(lifetimePurchased)
                {
                    RelativeLayout tickImage = (RelativeLayout) rootItem.findViewById(R.id.tick_image);
                    tickImage.setVisibility(View.VISIBLE);
                    subTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                    subscriptionContainer.setVisibility(View.GONE);
                    priceText.setVisibility(View.GONE);
                }

                rootItem.setBackground(getResources().getDrawable(R.drawable.pro_ripple_deselected));
                cardView.setClickable(false);
                cardView.setEnabled(false);
            }

            else if(product.getPrice() != null){
                if(discountedPriceStr == null || discountedPriceStr.isEmpty())
                {
                    price.setText(priceStr);
                }
                else
                {
                    TextView basePriceStr  = (TextView) purchaseOption.findViewById(R.id.store_item_price_strike);
                    basePriceStr.setVisibility(View.VISIBLE);
                    basePriceStr.setTypeface(DZDazzleApplication.getAllerRegularTypeface());
                    basePriceStr.setText(priceStr);
                    // ORs in the strike-through flag so the paint flags already set are kept.
                    basePriceStr.setPaintFlags(basePriceStr.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    price.setText(discountedPriceStr);
                }
                cardView.setClickable(true);
                cardView.setEnabled(true);
            }

            else
                price.setText(getResources().getString(R.string.purchase_no_net));
            // The index must not exceed the current child count; if it does, ViewGroup throws and
            // the catch below only prints the trace.
            productContainer.addView(purchaseOption, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cancel listener is told first, then the fragment is removed; any failure, such as having
     * no activity, is swallowed.
     */
    private void closeFragment() {

        try {
            if(cancelListener!=null)
                cancelListener.onCancel();
            FragmentTransaction fmt = getActivity().getSupportFragmentManager().beginTransaction();
            fmt.remove(PurchaseFragment.this);
            fmt.commit();
        }catch (Exception e){}
    }

    /**
     * Clears and rebuilds all cards. lifetimePurchased becomes true when the 12-month, 6-month or
     * lifetime SKU is owned, which stacks the cards vertically in the compact layout; otherwise
     * they sit side by side.
     */
    private void createChildView() {
        if(proCategory == null) return;
        productContainer.removeAllViews();

        lifetimePurchased = false;

        if(SkuCatalog.isSubscribedSku(getContext(),"com.obnevex.vizmato.prosubscription_12months")
        || SkuCatalog.isSubscribedSku(getContext(),"com.obnevex.vizmato.prosubscription_6months")
        || isLifetimePackPurchased())
        {
            lifetimePurchased = true;
        }

        if(lifetimePurchased)
            productContainer.setOrientation(LinearLayout.VERTICAL);
        else
            productContainer.setOrientation(LinearLayout.HORIZONTAL);


        // Cards take consecutive indices: 6-month at 0, 12-month at 1, lifetime at 2, or lifetime
        // alone at 0 when the subscriptions are hidden.
        int index = 0;
        if(showAllProducts || GateKeepClass.getInstance(getContext()).isSubscribedToVizmato()) {
            addProduct("com.obnevex.vizmato.prosubscription_6months", index++);
            addProduct("com.obnevex.vizmato.prosubscription_12months", index++);
        }
        addProduct("com.obnevex.vizmato.lifetime_pack", index++);

        productContainer.invalidate();
    }

    /**
     * Clears proCategory first so that a missing category leaves nothing drawn instead of stale
     * cards; the first category named "Vizmato Pro", ignoring case, wins.
     */
    private void fetchProducts() {
        try {
            proCategory = null;
            ArrayList<StoreCategory> catList = GateKeepClass.getInstance(getActivity()).getCategory();
            if (catList != null) {
                for (StoreCategory cat : catList) {
                    if ("Vizmato Pro".equalsIgnoreCase(cat.getCategoryName())) {
                        proCategory = cat;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private boolean isLifetimePackPurchased(){
        String productId = "com.obnevex.vizmato.lifetime_pack";
        return SkuCatalog.isSubscribedSku(getContext(), productId);
    }

    /**
     * The flag makes repeated trial purchases within one fragment instance log the event only
     * once.
     */
    private void sendStartFreeTrialAnalytics(String popUpSource){
        if(!analyticsSent)
        {
            analyticsSent = true;
            Analytics.from(getActivity()).logStackEvent(popUpSource);
        }
    }
    /**
     * Called after refreshProductViews has set lifetimePurchased, so addProduct uses the compact
     * layout with the tick; the go-premium headline is hidden as well.
     */
    private void showLifetimeProductAsPurchased() {
        productContainer.removeAllViews();
        productContainer.setOrientation(LinearLayout.VERTICAL);
        addProduct("com.obnevex.vizmato.lifetime_pack", 0);
        productContainer.invalidate();
        goPremiumText.setVisibility(View.GONE);
        goPremiumSubtext.setVisibility(View.GONE);
    }

    /**
     * Buys the remote-config introductory pack directly, without the network check that product
     * cards get in onClick.
     */
    private void showStorePopUp()
    {
        GateKeepClass keepClass = GateKeepClass.getInstance(getActivity());
        StoreProduct product = keepClass.getProductForID(RemoteConfigManager.INSTANCE.getIntroductoryPack());
        keepClass.purchaseProduct(product, "pop-up");
    }

    /**
     * subscribed is assigned only in onCreateView, so later calls redraw whichever text was chosen
     * there.
     */
    private void updateGoPremiumTextProperties()
    {
        if(subscribed)
        {
            goPremiumText.setText(getResources().getString(R.string.subscribed_go_premium));
            goPremiumSubtext.setText(getResources().getString(R.string.subscribed_go_premium_subtext));
            return;
        }
        goPremiumText.setText(getResources().getString(R.string.go_premium_text));
        goPremiumSubtext.setText(getResources().getString(R.string.go_premium_subtext));

    }

    /**
     * If the trial SKU is owned, the trial card is disabled and shows the subscribed text.
     * Otherwise the card is enabled, the trial length is shown, and the price and subscription
     * section follow lifetimePurchased. An exception part-way, for example while the introductory
     * product is not loaded, leaves the earlier changes in place.
     */
    private void updateTrialButtonProperties()
    {
        try{
            if(SkuCatalog.isSubscribedSku(getContext(),"com.obnevex.vizmato.prosubscription_12months_trial7"))
            {
                trialButton.setBackground(getResources().getDrawable(R.drawable.pro_ripple_deselected));
                trialCard.setEnabled(false);
                trialCard.setClickable(false);
                trialCard.setPressed(false);
                trialButtonText.setText(getResources().getString(R.string.subscribed_text));
                priceText.setVisibility(View.GONE);

            }
            else
            {
                trialButton.setBackground(getResources().getDrawable(R.drawable.pro_ripple));
                trialCard.setEnabled(true);
                trialCard.setClickable(true);

                StoreProduct freeTrialProduct = GateKeepClass.getInstance(getContext()).getProductForID(RemoteConfigManager.INSTANCE.getIntroductoryPack());

                // The trial day count of the introductory product fills the placeholder in the
                // button text.
                trialButtonText.setText(String.format(getResources().getString(R.string.start_free_trial_button_text), freeTrialProduct.getTrailDays()));

                if(lifetimePurchased)
                {
                    priceText.setVisibility(View.GONE);
                    subscriptionContainer.setVisibility(View.GONE);
                }
                else
                {
                    priceText.setVisibility(View.VISIBLE);
                    subscriptionContainer.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e)
        {

        }
    }

    /**
     * A missing or empty price is shown as "-". An interval that DurationParser reads as a
     * positive number of years selects the yearly button text; any other interval selects the
     * monthly text.
     */
    private void updateTrialPrice()
    {
        try{
        StoreProduct product = GateKeepClass.getInstance(getActivity()).getProductForID(RemoteConfigManager.INSTANCE.getIntroductoryPack());
        String price = product.getPrice();
        if(price == null || price.isEmpty())
            price = "-";

        if(DurationParser.isPositiveYears(product.getSubscriptionInterval())){
            priceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button), price));
        }
        else
            priceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button_monthly),price));

        } catch (Exception e)
        {

        }
    }

    public void setExternalCallback(StoreHelper.IUIStoreCallback callback) {
        externalCallback = callback;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Keeps the host as the dismiss listener only when it is an IntermediatePlayer; a failed cast
     * leaves listener null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof IntermediatePlayer)
        {
            try {
                listener = (PurchaseFragment.CardDismissListener) context;
            } catch (ClassCastException e) {
                //do nothing
            }
        }
    }

    /**
     * Removes the fragment without notifying cancelListener, unlike closeFragment.
     */
    public void onBackPressed() {
        if(getActivity() != null) {
            FragmentTransaction fmt = getActivity().getSupportFragmentManager().beginTransaction();
            fmt.remove(PurchaseFragment.this);
            fmt.commit();
        }
    }

    /**
     * Dispatches by view id: the cancel button closes the pop-up, the trial card buys the
     * introductory pack, and a product card buys its tagged product.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.cancel_button:
                closeFragment();
                break;

            case R.id.cardview:
                // Keeps the trial card drawn as pressed while the purchase flow starts.
                trialCard.setPressed(true);
                showStorePopUp();
                break;

            case R.id.subitem_cardview:
                try {
                    // With no network a dialog is shown and neither the selection nor analytics
                    // change.
                    if (!Utils.isNetworkConnected(getActivity())) {
                        DialogUtils.showTitledDialog(getActivity(),
                                getResources().getString(R.string.no_internet_connection),
                                getResources().getString(R.string.no_internet_connection_des));
                    } else {
                        // The tag may be the offer product that addProduct put there instead of
                        // the listed one.
                        StoreProduct purchaseProduct = (StoreProduct) view.getTag();
                        selectedProduct = purchaseProduct;
                        trackPurchaseClick(purchaseProduct);
                        startPurchase(purchaseProduct);
                    }
                }
                catch (Exception e)
                {

                }
                break;
        }
    }

    /**
     * Looks up the category again before redrawing so the cards reflect the store's updated list,
     * then forwards the event.
     */
    @Override
    public void onConsumed(StoreProduct product) {
        fetchProducts();
        refreshProductViews();
        if(externalCallback!=null)
            externalCallback.onConsumed(product);
    }

    /**
     * The steps run in order: read config flags, fill both price maps, bind priceText, then
     * bindViews, which needs all of them. Product info is requested only later, when remote config
     * data arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        RemoteConfigManager remoteConfigManager = RemoteConfigManager.INSTANCE;
        // showAllProducts takes the value of isShowOnlyLifetime as returned.
        showAllProducts = remoteConfigManager.isShowOnlyLifetime();

        // Replaces whatever listener the shared manager had; each data delivery, including the one
        // requested again in onResume, re-runs initStoreHelper.
        remoteConfigManager.setListener(new RemoteConfigManager.RemoteConfigListener() {

            @Override
            public void onStorageBucketValueReceived(long usedStorage) {}

            @Override
            public void onDataReady(HashMap<String, ArrayList<String>> remoteData) {
                initStoreHelper();
            }
        });

        remoteConfigManager.fetchRemoteConfig();
        // Base-price ids must be in place before bindViews builds the cards.
        baseProductIds.put("com.obnevex.vizmato.prosubscription_12months","com.obnevex.vizmato.prosubscription_12months_baseprice");
        baseProductIds.put("com.obnevex.vizmato.prosubscription_6months","com.obnevex.vizmato.prosubscription_6months_baseprice");
        baseProductIds.put("com.obnevex.vizmato.lifetime_pack","com.obnevex.vizmato.lifetimepack_base_pack");

        // Both the offer map and the subscribed flag are read once here, before the texts are
        // first set.
        discountedProductIds = InAppManager.getInstance().getSubscriptionTargets();

        subscribed = SkuCatalog.hasInAppMessages(getContext(),discountedProductIds);

        View mainView = inflater.inflate(R.layout.fragment_store_pop_up, container, false);

        progressBar = (ProgressBar) mainView.findViewById(R.id.progress_bar);

        // Bound before bindViews because updateTrialButtonProperties and addProduct change its
        // visibility.
        priceText = (TextView)mainView.findViewById(R.id.priceText);
        priceText.setTypeface(DZDazzleApplication.getAllerRegularTypeface());

        readArguments();

        try {
            // Offers the store listing and closes the pop-up when the status check fails
            if (UtilsFacade.getAccStatusSafe(getContext()) % 7 != 0) {
                // Every answer closes the pop-up; only the positive button also opens the store
                // listing first.
                DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RatingDialog.openMarket(getContext());
                        closeFragment();
                    }
                };
                DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeFragment();
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        closeFragment();
                    }
                };

                // The layout keeps being built underneath; the pop-up closes only when the user
                // answers or cancels the dialog.
                DialogUtils.showMessageDialog(getContext(), R.string.outdated_app, R.string.ok_button_text, R.string.cancel, positiveClickListener, negativeClickListener, cancelListener);
            }
        } catch (Exception e) {
        }

        // Consumes clicks so they do not reach the views underneath
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ImageView cancelButton = (ImageView) mainView.findViewById(R.id.cancel_button);

        // Tints the close icon black by multiplying the colour filter.
        cancelButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_black), PorterDuff.Mode.MULTIPLY);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);

        bindViews(mainView);

        return mainView;
    }

    /**
     * Disposes the shared helper; it is set up again only when initStoreHelper runs after the next
     * remote-config delivery.
     */
    @Override
    public void onDestroyView() {
        GateKeepClass.getInstance(getActivity()).disposeHelper();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if(listener!=null)
            listener.onCardDismiss();
        super.onDetach();
    }

    /**
     * Logs and clears the selection only for error code -1005 after a product was selected; every
     * other code is ignored.
     */
    @Override
    public void onFailed(StoreProduct product, int error) {
        if(selectedProduct != null  && error == -1005)
        {
            Analytics.from(getContext()).logDownloadEvent(popUpSource, selectedProduct.getSubTitle(), selectedProduct.getPrice());
            selectedProduct = null;
        }
    }

    /**
     * Store callbacks may arrive off the UI thread, so the redraw is posted to it. With no
     * activity the event is dropped and never forwarded.
     */
    @Override
    public void onPurchase(StoreProduct product) {
        try
        {
            if(getActivity()!=null)
            {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshProductViews();
                        updateTrialButtonProperties();
                        updateGoPremiumTextProperties();
                        // A product whose info equals "trail pack", ignoring case, counts as a
                        // trial start for analytics.
                        if(product.getProductInfo().equalsIgnoreCase("trail pack"))
                            sendStartFreeTrialAnalytics(popUpSource);
                        if(externalCallback!=null)
                            externalCallback.onPurchase(product);
                    }
                });
            }
        } catch (Exception e)
        {

        }

    }

    /**
     * Re-registers this fragment as the store callback on each resume and requests remote config
     * again, whose delivery re-runs initStoreHelper.
     */
    @Override
    public void onResume() {
        super.onResume();
        RemoteConfigManager.INSTANCE.fetchRemoteConfig();
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
    }

    /**
     * The trial price and cards are updated on the calling thread, and only hiding the progress
     * bar is posted to the UI thread.
     */
    @Override
    public void onStoreInfoFetchComplete(boolean result) {

        if(storeInfoFetched)
            return;
        storeInfoFetched = true;
        updateTrialPrice();
        refreshProductViews();
        updateTrialButtonProperties();
        try
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    Log.d(TAG, "onStoreInfoFetchComplete: updated");
                }
            });

        } catch (Exception e)
        {

        }
    }

    /**
     * Store errors are ignored and not forwarded to the external callback.
     */
    @Override
    public void onError(StoreProduct product) {

    }
}
