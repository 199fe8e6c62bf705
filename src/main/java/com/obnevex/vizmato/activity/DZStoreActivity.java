/*
 * Shows the in-app store screen. On resume it registers the activity with GateKeepClass, fetches
 * product and freebie info, and listens for connectivity and billing broadcasts. On pause it
 * unregisters both receivers and has GateKeepClass and FreebiesList write their store objects. A
 * restore tap shows the progress bar and starts purchase and referral restores, and onRestore
 * counts the callbacks in mRestoreCount and reports the result after the second one. onCreate also
 * sets up clickable terms and privacy links, and it may close the screen through an outdated-app
 * dialog that depends on the account status.
 */
package com.obnevex.vizmato.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.analytics.Analytics;
import app.download.NetworkMonitor;

import com.obnevex.multimedia.utils.UtilsFacade;
import com.obnevex.vizmato.InApp.BillingReceiver;
import com.obnevex.vizmato.InApp.store.FreebiesList;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.SpanTextUtils;
import com.obnevex.vizmato.customui.RatingDialog;
import com.obnevex.vizmato.fragments.LaunchSlideTrialFragment;
import com.obnevex.vizmato.referrals.ReferralManager;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.Utils;

/**
 * Store Screen Activity
 */
public class DZStoreActivity extends AppCompatActivity implements StoreHelper.IUIStoreCallback,
        LaunchSlideTrialFragment.IOnRestorePurchaseComplete {
    private static final String TAG = DZStoreActivity.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private ProgressBar mProgressBar;
    private BillingReceiver mReceiver;
    /**
     * Restore progress counter: -1 means no restore is pending, the restore button sets it to 0,
     * and each onRestore raises it until it passes 1, after which it is reset to -1.
     */
    private int mRestoreCount = -1;
    public static final String SCHEME = "vizmato";
    public static final String HOST_STORE_ACTIVITY = "store";
    public static final String SHOW_ONLY_LIFE_TIME = "showOnlyLifetime";
    /**
     * Reacts to connectivity broadcasts by refetching store data when the extra reports a
     * connection; a missing extra counts as connected. It is registered in onResume and
     * unregistered in onPause through NetworkMonitor.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (!noConnectivity)
            {
                updateStore();
            }
        }
    };

    /**
     * Builds a spannable copy of stringValue with clickable spans over the localized terms and
     * privacy-policy phrases, each opening its URL in CommunityActivity. A phrase whose index is
     * -1 gets no span, and any exception is printed and the builder is returned with whatever
     * spans were already set.
     */
    private SpannableStringBuilder addClickablePart(String stringValue) {
        // string from translation.

        String localizedStringTerms = DZDazzleApplication.getAppContext().getResources().getString(R.string.store_subscription_terms);
        String localizedStringPolicy = DZDazzleApplication.getAppContext().getResources().getString(R.string.store_privacy_policy);

        SpannableStringBuilder ssb = new SpannableStringBuilder(stringValue);

        try {
            int posStart = SpanTextUtils.indexOf(localizedStringTerms,stringValue);
            // posEnd is computed before the -1 check but is used only when the phrase was found;
            // for example, a 12-character phrase at index 30 spans 30 to 42.
            int posEnd = posStart + localizedStringTerms.length();

            if (posStart != -1) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openLink(SpanTextUtils.getTermsUrl());
                    }
                };

                ssb.setSpan(clickableSpan, posStart, posEnd, 0);
            }

            posStart = SpanTextUtils.indexOf(localizedStringPolicy,stringValue);
            posEnd = posStart +  localizedStringPolicy.length();

            if (posStart != -1) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openLink(SpanTextUtils.getPrivacyUrl());
                    }
                };

                ssb.setSpan(clickableSpan, posStart, posEnd, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssb;
    }

    /**
     * LinkMovementMethod is what makes the ClickableSpans respond to taps, and
     * BufferType.SPANNABLE keeps the spans on the displayed text.
     */
    private void loadSubscriptionTermsCondition() {
        TextView termsAndCondition = (TextView)findViewById(R.id.terms_and_condition);
        termsAndCondition.setTypeface(DZDazzleApplication.getLibraryTypeface());
        termsAndCondition.setMovementMethod(LinkMovementMethod.getInstance());
        termsAndCondition.setText(addClickablePart(getResources().getString(R.string.store_term_condition)), TextView.BufferType.SPANNABLE);
        termsAndCondition.setLinkTextColor(getResources().getColor(R.color.request_data_active));
    }

    /**
     * open the given URL in CommunityActivity
     * @param url
     */
    private void openLink(String url)
    {
        Intent intentWeb = new Intent(DZStoreActivity.this, CommunityActivity.class);
        intentWeb.putExtra("key_url", url);
        intentWeb.putExtra("is_fullscreen", true);
        // SINGLE_TOP reuses CommunityActivity when it is already on top instead of stacking a
        // second copy.
        intentWeb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intentWeb);
    }

    /* Store Logic Implementation */

    /**
     * call back when inapp purchase success
     * @param product StoreProduct
     */
    @Override
    public void onPurchase (StoreProduct product) {}

    /**
     * call back when inapp purchase consumed
     * @param product StoreProduct
     */
    @Override
    public void onConsumed (StoreProduct product) {}

    /**
     * call back when inapp purchase errored
     * @param product StoreProduct
     */
    @Override
    public void onError (StoreProduct product) {}

    /**
     * call back when inapp purchase failed
     * @param product StoreProduct
     * @param resultCode inapp billing result code.
     */
    @Override
    public void onFailed (StoreProduct product, int resultCode) {}

    /**
     * update inapp product detail and freebies detail.
     */
    private void updateStore()
    {
        // Runs on every resume and on every reconnect, so product and freebie details are
        // requested again each time.
        GateKeepClass.getInstance(DZStoreActivity.this).setUpStoreHelper(this);
        GateKeepClass.getInstance(this).fetchProductInfo();
        FreebiesList.getInstance(this).fetchFreebiesInfo();
    }
    /* activity life cycle */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // GateKeepClass gets the first chance at the result, and only results it reports as
        // unhandled reach the superclass.
        if(!GateKeepClass.getInstance(DZStoreActivity.this).handleActivityResult(requestCode, resultCode, data)){
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status bar colouring needs Lollipop or later. Translucent status is cleared and system
        // bar backgrounds are enabled so that setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.app_accent_pink));
        }

        setContentView(R.layout.activity_store);
        Button restore = (Button)findViewById(R.id.restore_button_store);
        restore.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        ImageView imageView = (ImageView)findViewById(R.id.back_button_store);
        imageView.setColorFilter(ContextCompat.getColor(this, R.color.color_black), PorterDuff.Mode.MULTIPLY);
        // Auto-mirroring flips the back arrow in right-to-left layouts.
        imageView.getDrawable().setAutoMirrored(true);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the restore is not started and only the no-connection dialog
                // is shown.
                if(!Utils.isNetworkConnected(getBaseContext()))
                    DialogUtils.showTitledDialog(DZStoreActivity.this, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
                else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    // Setting the counter to 0 arms it so that onRestore callbacks are counted;
                    // the result dialog appears on the second callback.
                    mRestoreCount = 0;
                    GateKeepClass.getInstance(DZStoreActivity.this).restore(DZStoreActivity.this);
                    ReferralManager.getInstance().restoreReferrals(new ReferralManager.RestoreListener() {
                        @Override
                        public void isRestored(boolean isSubRestored) {}
                    });
                }
            }
        });

        // Created here but registered only in onResume and unregistered in onPause.
        mReceiver = new BillingReceiver(DZStoreActivity.this);

        GateKeepClass.getInstance(this).setHelperCallback(this);

        // check whether there is active internet connection or not.
        if(!Utils.isNetworkConnected(DZStoreActivity.this)) {
            // The dialog is only informational, and setup continues without a connection.
            DialogUtils.showTitledDialog(DZStoreActivity.this, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
        }

        loadSubscriptionTermsCondition();

        try {
            int accStatus = UtilsFacade.getAccStatusSafe(this);
            // Any status that is not a multiple of 5 shows the outdated-app dialog; for example,
            // 10 passes and 7 shows it. Each choice in the dialog (open the market, cancel,
            // dismiss) finishes the activity, and an exception in this check is swallowed, which
            // leaves the screen open.
            if (accStatus % 5 != 0 ) {
                DialogUtils.showMessageDialog(this, R.string.outdated_app, R.string.ok_button_text, R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                RatingDialog.openMarket(DZStoreActivity.this);
                                finish();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
            }
        }catch (Exception e){}
    }

    @Override
    public void onStoreInfoFetchComplete (boolean status)
    {
        // Posted to the UI thread so the progress bar is only touched there, whichever thread
        // reports completion.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onPause() {
        NetworkMonitor.getInstance().unregister(this, receiver);
        // Store and freebie data are written out on every pause, pairing with the fetch done in
        // onResume.
        GateKeepClass.getInstance(this).writeStoreObjects();
        FreebiesList.getInstance(this).writeFreebiesStoreObjects();
        mReceiver.unregister();
        super.onPause();
    }

    @Override
    public void onRestore() {
        // The progress bar is hidden on every callback, even before the count completes.
        if(mProgressBar != null)
            mProgressBar.setVisibility(View.GONE);
        if(mRestoreCount > -1)
            mRestoreCount++;
        // Trace: a tap sets the counter to 0, the first callback makes it 1 with no dialog, and
        // the second makes it 2. That resets it to -1 and shows success if any purchase exists, or
        // the no-product message otherwise. When nothing is armed (-1), the count stays -1 and no
        // dialog appears.
        if(mRestoreCount > 1) {
            mRestoreCount= -1;
            if (GateKeepClass.getInstance(this).hasAnyPurchase()) {
                DialogUtils.showOkDialog(this, R.string.restore_purchase_success);

                Analytics analytics = Analytics.from(this);
                analytics.logDeviceInfo("StoreScreen");

            } else {
                DialogUtils.showOkDialog(this, R.string.restore_purchase_no_product);
            }
        }
    }

    @Override
    protected void onResume() {
        // Store data is refetched before the receivers are registered again.
        updateStore();
        NetworkMonitor.getInstance().register(this, receiver);
        mReceiver.register();
        super.onResume();
    }

    @Override
    protected void  onStop() {
        super.onStop();
    }

    @Override
    public Context getContext() {
        // Gives the store callback this activity as its context.
        return this;
    }
}
