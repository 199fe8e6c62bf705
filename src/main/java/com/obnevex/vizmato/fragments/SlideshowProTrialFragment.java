/*
 * Shows a pop-up offering a pro subscription trial, and drives its purchase through the store
 * helper returned by GateKeepClass. The view is built first, but product data is requested only
 * once remote config reports data ready. The store's fetch-complete callback then hides the
 * progress bar and fills in the price. Tapping the trial button buys the introductory product
 * named by remote config. The purchase callback refreshes the button, tells the host activity that
 * a trial started, and logs trial analytics. Two boolean flags make each of those last two steps
 * fire at most once per fragment instance.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.analytics.Analytics;
import app.media.player.RemoteConfigManager;
import com.obnevex.vizmato.InApp.sku.SkuCatalog;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.SpanTextUtils;
import com.obnevex.vizmato.activity.CommunityActivity;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZMakeMovieActivity;
import com.obnevex.vizmato.activity.DZSlideshowActivity;
import com.obnevex.vizmato.activity.VizmatoLibrary;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.DurationParser;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SlideshowProTrialFragment extends Fragment implements View.OnClickListener, StoreHelper.IUIStoreCallback {

    /**
     * Stays null unless the host is one of the three activities checked in onAttach, so every use
     * checks for null first.
     */
    private IButtonActionListener listener;
    private TextView mPriceText, mSubscriptionTerms;
    private ProgressBar mProgressBar;
    private RelativeLayout mStartTrial;
    /**
     * Set only by purchaseItem, and read and cleared by onFailed, so a failure event is logged at
     * most once per purchase attempt.
     */
    private StoreProduct mActiveProduct;
    /**
     * Guards listener.onStartTrial so repeated onPurchase callbacks notify the host only once.
     */
    private boolean mIsTrialStarted = false;
    private boolean isStartFreeTrialAnalyticsSent = false;
    private TextView mStartTrialText;
    private static final String SOURCE = "pop-up";


    public interface IButtonActionListener {
        void onStartTrial();
        void onTrialCancel();
    }

    public SlideshowProTrialFragment() {
    }

    @Override
    public void onAttach(Context context) {
        // Only these hosts are cast to IButtonActionListener. Any other host leaves listener null,
        // and close taps or purchases then skip notifying it.
        if (context instanceof DZMakeMovieActivity || context instanceof DZSlideshowActivity
                || context instanceof VizmatoLibrary) {
            listener = (IButtonActionListener)context;
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slideshow_pro_purchase, container, false);
        setupViews(view);
        // Store products are fetched only from onDataReady below, so the progress bar and empty
        // price stay until remote config delivers data.
        RemoteConfigManager firebaseRemote = RemoteConfigManager.INSTANCE;
        firebaseRemote.fetchRemoteConfig();
        firebaseRemote.setListener(new RemoteConfigManager.RemoteConfigListener() {
            @Override
            public void onDataReady(HashMap<String, ArrayList<String>> dataList) {
                fetchStoreInfo();
            }

            @Override
            public void onStorageBucketValueReceived(long value) {

            }
        });
        return view;
    }

    private void setupViews(View view) {
        Typeface tfRegular = DZDazzleApplication.getAllerRegularTypeface();

        mPriceText = view.findViewById(R.id.priceText);
        mPriceText.setTypeface(tfRegular);

        ImageButton close = view.findViewById(R.id.close);
        close.setOnClickListener(this);

        mProgressBar = view.findViewById(R.id.summary_progressBar);
        mStartTrial = view.findViewById(R.id.trialButton);
        mStartTrialText = view.findViewById(R.id.start_trial_text);
        mStartTrialText.setTypeface(tfRegular);
        mStartTrial.setOnClickListener(this);
        // Runs before any store fetch has completed. If the product lookup throws here, the catch
        // in updateTrialButtonProperties leaves the button in its layout state.
        updateTrialButtonProperties();

        mSubscriptionTerms = view.findViewById(R.id.subscriptionTerms);
        mSubscriptionTerms.setTypeface(tfRegular);
        updateSubscriptionTermsProperties();

        TextView proFeatures1 = view.findViewById(R.id.proFeature1);
        TextView proFeatures2 = view.findViewById(R.id.proFeature2);

        proFeatures1.setText(updateProFeatureTextProperties(getResources().getString(R.string.cell13), getResources().getString(R.string.cell13_bold)));
        proFeatures2.setText(updateProFeatureTextProperties(getResources().getString(R.string.cell23), getResources().getString(R.string.cell23_bold)));

        TextView proLabel = view.findViewById(R.id.pro_label);
        proLabel.setTypeface(DZDazzleApplication.getAllerBoldTypeface());
    }

    /**
     * Bolds the first match of bold inside wholeText. For example, "Remove watermark forever" with
     * bold "watermark" gives start 7 and end 16. With no match (-1), the text is returned
     * unstyled, and the end index, computed before the check, is never used.
     */
    private SpannableStringBuilder updateProFeatureTextProperties(String wholeText, String bold) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(wholeText);
        try {
            int boldStartIndex = SpanTextUtils.indexOf(bold, wholeText);
            int boldEndIndex = boldStartIndex + bold.length();
            if (boldStartIndex != -1){
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), boldStartIndex, boldEndIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return spannableString;
    }

    private void updateSubscriptionTermsProperties() {
        String subscriptionTermsLabel = getResources().getString(R.string.visit_subscription_terms);
        // Without LinkMovementMethod the TextView does not route touches to the ClickableSpan
        // added by addClickablePart.
        mSubscriptionTerms.setMovementMethod(LinkMovementMethod.getInstance());
        mSubscriptionTerms.setText(addClickablePart(subscriptionTermsLabel), TextView.BufferType.SPANNABLE);
        mSubscriptionTerms.setLinkTextColor(getResources().getColor(R.color.request_data_active));
    }

    /**
     * Makes the terms-and-conditions substring of str clickable, opening the terms link through
     * openLink. If that substring is absent, the plain text is returned.
     */
    private SpannableStringBuilder addClickablePart(String str) {
        String underlineString = DZDazzleApplication.getAppContext().getResources().getString(R.string.subscription_terms_conditions);
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        try {
            int idxStart = SpanTextUtils.indexOf(underlineString, str);
            int idxEnd = idxStart + underlineString.length();
            if (idxStart != -1) {
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openLink(SpanTextUtils.getTermsLink());
                    }
                }, idxStart, idxEnd, 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return ssb;
    }

    private void updateTrialButtonProperties() {
       try{
           // An active subscription to this SKU greys out and disables the button and shows the
           // subscribed text. Otherwise the button is enabled and the introductory product's
           // trial-day count is formatted into the button label.
           if(SkuCatalog.isSubscribedSku(getContext(), "com.obnevex.vizmato.prosubscription_12months_trial7")){
               mStartTrial.setBackground(getResources().getDrawable(R.drawable.pro_ripple_deselected));
               mStartTrial.setEnabled(false);
               mStartTrialText.setText(getResources().getString(R.string.subscribed_text));
           }
           else {
               mStartTrial.setBackground(getResources().getDrawable(R.drawable.pro_ripple));
               mStartTrial.setEnabled(true);

               StoreProduct product = GateKeepClass.getInstance(getContext()).getProductForID(RemoteConfigManager.INSTANCE.getIntroductoryPack());
               String productTitle = getResources().getString(R.string.start_free_trial_button_text);
               mStartTrialText.setText(String.format(productTitle, product.getTrailDays()));
           }
       }
       catch (Exception e){

       }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Expects the clicked view's tag to hold a StoreProduct. The purchase runs only when
            // the network is reachable; otherwise a titled no-internet dialog is shown.
            case R.id.store_sub_item_root:
                try {
                    if (!Utils.isNetworkConnected(getActivity())) {
                        DialogUtils.showTitledDialog(getActivity(), getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
                    } else {
                        purchaseItem(v);
                    }
                } catch (Exception e) {

                }
                break;
            case R.id.close:
                if(listener != null){
                    listener.onTrialCancel();
                }
                break;
            case R.id.trialButton:
                // The trial button goes straight to purchase, with no network check.
                showStorePopUp();
                break;
        }

    }

    @Override
    public void onResume() {
        // Fetches remote config again and re-registers this fragment as the store callback, so
        // purchase results come back here after resuming.
        RemoteConfigManager firebaseRemote = RemoteConfigManager.INSTANCE;
        firebaseRemote.fetchRemoteConfig();
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        super.onResume();
    }

    private void showStorePopUp() {
        GateKeepClass popPurchaseStoreHelper = GateKeepClass.getInstance(getActivity());
        StoreProduct product = popPurchaseStoreHelper.getProductForID(RemoteConfigManager.INSTANCE.getIntroductoryPack());
        // SOURCE tags the purchase as coming from the pop-up.
        popPurchaseStoreHelper.purchaseProduct(product, SOURCE);
    }

    private void fetchStoreInfo() {
        // The helper is set up and this fragment is registered as its callback before
        // fetchProductInfo is called, so onStoreInfoFetchComplete reaches this fragment.
        GateKeepClass.getInstance(getActivity()).setUpStoreHelper(getActivity());
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        GateKeepClass.getInstance(getActivity()).fetchProductInfo();
    }

    /**
     * An empty or null price becomes "-". The yearly or monthly button string is chosen by
     * DurationParser.isPositiveYears on the subscription interval. If anything in that step
     * throws, the price text is just "-".
     */
    private void updateTrialPrice() {
        StoreProduct product = GateKeepClass.getInstance(getActivity()).getProductForID(RemoteConfigManager.INSTANCE.getIntroductoryPack());
        String priceText = product.getPrice();
        if((priceText == null) || (priceText.isEmpty())){
            priceText = "-";
        }

        try {
            boolean yearlySubscription = DurationParser.isPositiveYears(product.getSubscriptionInterval());
            if (yearlySubscription) {
                mPriceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button), priceText));
            } else {
                mPriceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button_monthly), priceText));
            }
        }
        catch (Exception e){
            mPriceText.setText("-");
        }
    }

    private void openLink(String url) {
        // Opens the URL inside CommunityActivity in full screen. FLAG_ACTIVITY_SINGLE_TOP reuses
        // that activity if it is already on top instead of stacking another copy.
        Intent browserIntent = new Intent(getActivity(), CommunityActivity.class);
        browserIntent.putExtra("key_url", url);
        browserIntent.putExtra("is_fullscreen", true);
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(browserIntent);
    }

    @Override
    public void onPurchase(StoreProduct product) {
        // Refreshing the button first lets a newly active subscription show as subscribed and
        // disabled.
        updateTrialButtonProperties();
        if((listener != null) && !mIsTrialStarted) {
            mIsTrialStarted = true;
            listener.onStartTrial();
        }
        String packInfo = product.getProductInfo();
        // The analytics event is sent only for products whose info equals "trail pack", ignoring
        // case.
        if (packInfo.equalsIgnoreCase("trail pack")) {
            sendStartFreeTrialAnalytics();
        }
    }

    @Override
    public void onConsumed(StoreProduct product) {

    }

    @Override
    public void onStoreInfoFetchComplete(boolean success) {
        // The progress bar is hidden through runOnUiThread. The success flag is not consulted, so
        // the price is updated either way.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        updateTrialPrice();
    }

    @Override
    public void onError(StoreProduct product) {

    }

    private void purchaseItem(View v) {
        StoreProduct product = (StoreProduct) v.getTag();
        // Already purchased products are skipped. The product being bought is remembered so
        // onFailed can log it.
        if (!product.isPurchased()) {
            mActiveProduct = product;
            GateKeepClass.getInstance(getActivity()).purchaseProduct(product, SOURCE);
        }
    }

    @Override
    public void onFailed(StoreProduct product, int errCode) {
        // Only error code -1005 logs an event, using the subtitle and price of the product
        // remembered by purchaseItem. The product is then cleared.
        if (errCode == -1005) {
            if (mActiveProduct != null) {
                Analytics.from(getActivity())
                        .logDownloadEvent(SOURCE, mActiveProduct.getSubTitle(), mActiveProduct.getPrice());
                mActiveProduct = null;
            }
        }
    }

    private void sendStartFreeTrialAnalytics() {
        // The flag limits this event to once per fragment instance.
        if (!isStartFreeTrialAnalyticsSent) {
            isStartFreeTrialAnalyticsSent = true;
            Analytics.from(getActivity()).logStackEvent("Slideshow Pop up");

        }
    }
}
