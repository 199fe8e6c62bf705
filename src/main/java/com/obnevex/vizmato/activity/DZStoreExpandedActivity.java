/*
 * Shows one store product full-screen, with a detail fragment chosen by a product id extra, and
 * runs its purchase through the GateKeepClass singleton. onCreate reads the intent extras
 * (background image path, fallback color, serialized product, transition name) and labels the
 * purchase button. The button calls purchaseProduct, which registers this activity as the store
 * callback; results come back through onPurchase, onFailed and onConsumed. The lifecycle methods
 * set up the store helper, fetch product info, save store objects and forward activity results to
 * GateKeepClass, while a vertical fling or the close button leaves through onBackPressed.
 */
package com.obnevex.vizmato.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.analytics.Analytics;
import app.cache.TempImageCache;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.fragments.DZOneMonthPremiumFragment;
import com.obnevex.vizmato.fragments.DZStoreMusicSubscription;
import com.obnevex.vizmato.fragments.DZStoreRemoveWatermarkPermanently;
import com.obnevex.vizmato.fragments.DZVisualFXFragment;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the store callback interface so GateKeepClass can report purchase, failure and
 * consumption back here once purchaseProduct registers it.
 */
public class DZStoreExpandedActivity extends AppCompatActivity implements StoreHelper.IUIStoreCallback {
    private static final String TAG = DZStoreExpandedActivity.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * The GateKeepClass copy of the product whose id matches the intent's product; this is the
     * object purchased and whose mIsPurchased flag onPurchase reads.
     */
    private StoreProduct mProduct;
    /**
     * Set just before a purchase starts and cleared by onFailed after logging, so only an attempt
     * started here gets logged.
     */
    private StoreProduct mActiveProduct;
    private Fragment fragment;
    private FrameLayout mParent;
    private FrameLayout mTempLayout;
    private ImageView imageView;
    private String mProductId;
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    private Button mPurchaseButton;

    /**
     * Product ids that loadFragment compares case-insensitively against the "product_id" extra.
     */
    private String ONE_MONTH_PREMIUM_PACK = "com.obnevex.vizmato.trial_pack";
    private String VISUAL_FX_PACK = "com.obnevex.vizmato.visualfx_pack";
    private String PRO_VISUAL_FX_PACK = "com.obnevex.vizmato.provisualfx_pack";
    private String MONTHLY_MUSIC_SUBSCRIPTION = "com.obnevex.vizmato.musicpack_monthly";
    private String YEARLY_MUSIC_SUBSCRIPTION = "com.obnevex.vizmato.musicpack_yearly";
    private  String REMOVE_WATERMARK_PERMANENTLY = "com.obnevex.vizmato.trial_pack";

    /**
     * Intent extra key under which the caller passes the serialized StoreProduct read in onCreate.
     */
    public static final String EXPAND_PRODUCT = "EXPAND_PRODUCT";

    /**
     * A fling closes the screen only if it moves more than 120 px vertically and faster than 200
     * px/s; a 150 px swipe at 300 px/s closes, a 100 px one does not.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Stays null until onPurchase fires; onBackPressed uses it to decide whether to return
     * RESULT_OK.
     */
    private StoreProduct mPurchasedStoreProduct = null;

    /*
       Call back's from In App Store
     */
    @Override
    public void onPurchase(StoreProduct product) {
        mPurchasedStoreProduct = product;
        // The label change is posted to the UI thread because views must only be touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tests mProduct's flag, not the callback argument, so the label changes only when
                // the GateKeepClass instance reads as purchased.
                if(mProduct.mIsPurchased)
                    mPurchaseButton.setText(getResources().getString(R.string.purchase_text));
            }
        });
    }

    @Override
    public void onFailed(StoreProduct storePurchasedProduct, int result) {
        // -1005: purchase did not complete for the active product
        if(result == -1005 && mActiveProduct != null)
        {
            // Logs the active product's name and price, then clears it so a repeated failure is
            // not logged twice.
            Analytics.from(this).logDownloadEvent(null, mActiveProduct.getProductName(), mActiveProduct.getPrice());
            mActiveProduct = null;
        }
    }

    @Override
    public void onConsumed(StoreProduct product) {
        mPurchaseButton.setText(getResources().getString(R.string.not_purchased));
    }

    @Override
    public void onError(StoreProduct storePurchasedProduct) {
    }

    @Override
    public void onStoreInfoFetchComplete(boolean isSuccess) {
    }

    class CustomViewGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector keep receiving the gesture, which
            // onFling needs.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Upward and downward swipes both close the screen; the return value of false
                // leaves the fling unreported as consumed.
                if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
                    onBackPressed();
                else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
                    onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the status bar.
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_store_expanded_2);

        final List<String> productFeatures = new ArrayList<String>();

        mTempLayout = (FrameLayout) findViewById(R.id.temp_layout);

        mParent = (FrameLayout) findViewById(R.id.activity_store_expanded);
        imageView = (ImageView) findViewById(R.id.test_image);

        // setTransitionName needs API 21; the "transition" extra lets the launching view's
        // shared-element transition find this layout.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) //ONLY FOR LOLLIPOP
            mParent.setTransitionName(getIntent().getStringExtra("transition"));

        gestureDetector = new GestureDetector(this, new CustomViewGestureDetector());
        gestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        mParent.setOnTouchListener(gestureListener);
        // The image view is hidden but still gets its bitmap or fallback color below.
        imageView.setVisibility(View.GONE);
        String path = getIntent().getStringExtra("Bitmap");
        TempImageCache mImageLoader = new TempImageCache(this);
        // The "Bitmap" extra is a path turned into a store image URL and resolved to a cached
        // file; decodeFile yields null if the file cannot be decoded.
        Bitmap backgroundPanelBitmap = BitmapFactory.decodeFile(mImageLoader.getFile(Utils.getStoreImageUrl(path, this)).getAbsolutePath());
        imageView.setImageBitmap(backgroundPanelBitmap);

        if(backgroundPanelBitmap == null)
        {
            // With no bitmap, the "Color" extra paints the view; Color.parseColor throws if that
            // string is missing or malformed.
            imageView.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("Color")));
        }
        View close_button = findViewById(R.id.store_expanded_close);
        mPurchaseButton = (Button) findViewById(R.id.store_expanded_purchase);
        StoreProduct intentProduct = (StoreProduct) getIntent().getSerializableExtra(EXPAND_PRODUCT);
        // The intent's product supplies the label and features, but purchases use the
        // GateKeepClass instance with the same id.
        mProduct = GateKeepClass.getInstance(this).getProductForID(intentProduct.getProductId());

        if(intentProduct.getProductInfo() != null)
            Collections.addAll(productFeatures, intentProduct.getProductInfo());

        // Label priority: purchased text first, then "Purchase in " plus the price, and the
        // no-network string when the price is null.
        if(intentProduct.mIsPurchased)
            mPurchaseButton.setText(getResources().getString(R.string.purchase_text));
        else  if(intentProduct.getPrice() != null)
            mPurchaseButton.setText("Purchase in " + intentProduct.getPrice());
        else
            mPurchaseButton.setText(getResources().getString(R.string.purchase_no_net));

        mPurchaseButton.setTypeface(DZDazzleApplication.getLibraryTypeface());
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the close button disposes the store helper; back presses and flings skip
                // it.
                disposeHelper();
                onBackPressed();
            }
        });

        mPurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseProduct();
            }
        });

        // The fragment is chosen from this separate "product_id" extra, which onBackPressed also
        // returns as the result.
        mProductId = getIntent().getStringExtra("product_id");
        loadFragment(mProductId);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onBackPressed()
    {
        // A result is set only after a purchase callback; otherwise the caller gets the default
        // result.
        if(mPurchasedStoreProduct != null)
        {
            Intent intent = new Intent();
            intent.putExtra("product_id", mProductId);
            setResult(Activity.RESULT_OK, intent);
        }
        // super.onBackPressed is not called, so the exit runs only through backAnimation.
        backAnimation();
    }

    //this is for back pressed animation
    private void backAnimation() {
        // Fades the button from alpha 1 to 0 over 500 ms, then hides it.
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        mPurchaseButton.setAlpha(1.0f);
        mPurchaseButton.startAnimation(animation);
        mPurchaseButton.setVisibility(View.GONE);

        // Forwards the back press to whichever fragment type loadFragment created.
        if (fragment instanceof DZVisualFXFragment)
            ((DZVisualFXFragment) fragment).onBackPressed();
        else if (fragment instanceof DZOneMonthPremiumFragment)
            ((DZOneMonthPremiumFragment) fragment).onBackPressed();
        else if (fragment instanceof DZStoreMusicSubscription)
            ((DZStoreMusicSubscription) fragment).onBackPressed();
        else if (fragment instanceof DZStoreRemoveWatermarkPermanently)
            ((DZStoreRemoveWatermarkPermanently) fragment).onBackPressed();
    }

    private void loadFragment(String mProductId)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Checks run in order and any unmatched id falls through to the watermark fragment;
        // mProductId must be non-null because equalsIgnoreCase is called on it.
        if (mProductId.equalsIgnoreCase(ONE_MONTH_PREMIUM_PACK)) {// one month premium
            fragment = new DZOneMonthPremiumFragment();
        } else if (mProductId.equalsIgnoreCase(VISUAL_FX_PACK) || mProductId.equalsIgnoreCase(PRO_VISUAL_FX_PACK)) {// visual fx
            fragment = new DZVisualFXFragment();
        } else if (mProductId.equalsIgnoreCase(MONTHLY_MUSIC_SUBSCRIPTION)) { // monthly music
            fragment = new DZStoreMusicSubscription();
            Bundle bundle = new Bundle();
            // The fragment reads this flag to tell the monthly plan (false) from the yearly plan
            // (true).
            bundle.putBoolean("yearly_subscription_plan", false);
            fragment.setArguments(bundle);
        } else if (mProductId.equalsIgnoreCase(YEARLY_MUSIC_SUBSCRIPTION)) { // yearly_music
            fragment = new DZStoreMusicSubscription();
            Bundle bundle = new Bundle();
            bundle.putBoolean("yearly_subscription_plan", true);
            fragment.setArguments(bundle);
        } else {
            fragment = new DZStoreRemoveWatermarkPermanently();
        }
        // replace swaps out any fragment already in the container, so only one detail fragment is
        // shown.
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    private void disposeHelper() {
        // Passes getParent() instead of this activity to getInstance.
        GateKeepClass.getInstance(getParent()).disposeHelper();
    }

    private void purchaseProduct()
    {
        // With no connection a dialog is shown and no purchase starts.
        if(!Utils.isNetworkConnected(this)) {
            DialogUtils.showTitledDialog(this, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
        }
        else {
            // get the GateKeeper instance
            mActiveProduct = mProduct;
            GateKeepClass store = GateKeepClass.getInstance(this);
            // The callback is set before purchaseProduct so its results reach this activity.
            store.setHelperCallback(this);
            store.purchaseProduct(mProduct);
        }
    }

    @Override
    protected void onPause() {
        // Store objects are written before super.onPause, each time the activity pauses.
        GateKeepClass.getInstance(this).writeStoreObjects();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        // The store helper is set up before super.onStart, on every start.
        GateKeepClass.getInstance(this).setUpStoreHelper(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Product info is refetched on every resume; onStoreInfoFetchComplete ignores the outcome.
        GateKeepClass.getInstance(this).fetchProductInfo();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // GateKeepClass gets the result first; only results it does not handle go to super.
        if(GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)){
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
