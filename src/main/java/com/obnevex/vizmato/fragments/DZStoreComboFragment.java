/*
 * Lists the store products whose type is "combined" or "Subscription", leaving out a fixed set of
 * product ids, and lets the user buy them or open an expanded view of each. onCreateView copies
 * the matching products from GateKeepClass into mComboStoreProducts once. The adapter and the
 * click handlers both index that list by adapter position. onResume registers the fragment as the
 * store helper's callback, and the purchase, consume and fetch callbacks redraw the list on the UI
 * thread. mActiveProduct remembers the product last sent to purchase so that a failure can be
 * logged against it.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.Analytics;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreConstants;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZStoreExpandedActivity;
import com.obnevex.vizmato.UIUtils.LayoutUtils;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.model.ThumbnailManager;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class DZStoreComboFragment extends Fragment implements StoreHelper.IUIStoreCallback {
    private static final String TAG = "DZStoreComboFragment";
    private static final boolean VERBOSE = true;
    /**
     * Built once in onCreateView and null before then. Its indexes are the adapter positions used
     * by binding, clicks and startExpandActivity.
     */
    private ArrayList<StoreProduct> mComboStoreProducts;
    private StoreListAdapter mAdapter;
    /**
     * Set by purchaseItem and cleared only after a failure with code -1005 has been logged. Any
     * other outcome leaves it set until the next purchase overwrites it.
     */
    private StoreProduct mActiveProduct;

    //Product ids which are not shown in the Store
    private ArrayList<String> productIdsToRemove = new ArrayList<>(Arrays.asList(new String[]{ "com.obnevex.vizmato.visualfx_pack", StoreConstants.PRO_VISUAL_FX_PACK_PRODUCT_ID }));
    /**
     * The host context, cast in onAttach. Store-info fetches report to it.
     */
    private IOnRestorePurchaseComplete mOnRestoreCompleteCallback;

    public DZStoreComboFragment() {
    }

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException unless the host implements
        // IOnRestorePurchaseComplete, so the fragment can only attach to such hosts.
        mOnRestoreCompleteCallback = (IOnRestorePurchaseComplete) context;
        super.onAttach(context);
    }

    @Override
    public void onPurchase(StoreProduct product) {
        refreshAdapter();
    }


    @Override
    public void onStoreInfoFetchComplete(boolean isForRestore) {
        // isForRestore is never read. After every fetch the host is notified and the list redrawn,
        // as long as a host has been attached.
        if (mOnRestoreCompleteCallback != null) {
            mOnRestoreCompleteCallback.onRestore();
            refreshAdapter();
        }
    }

    @Override
    public void onError(StoreProduct product) {
    }

    @Override
    public void onFailed(StoreProduct product, int errCode) {
        // Only failure code -1005 with a pending product is handled. The event is logged with a
        // null first argument, the product's name and its price. Clearing the field stops a
        // repeated callback from logging the same product twice.
        if (errCode == -1005 && mActiveProduct != null) {
            Analytics.from(getActivity()).logDownloadEvent(null, mActiveProduct.getProductName(), mActiveProduct.getPrice());
            mActiveProduct = null;
        }
    }

    @Override
    public void onConsumed(StoreProduct product) {
        refreshAdapter();
    }

    /**
     * Store callbacks can arrive on any thread, so the notify is posted with runOnUiThread. It
     * returns quietly when there is no activity, and the adapter null check covers callbacks that
     * come before onCreateView.
     */
    private void refreshAdapter() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The expanded screen starts when the animation begins, not when it ends. The end listener
     * then hides the row's content view, and onBindViewHolder makes it visible again when the row
     * is rebound.
     */
    private void applyFadeInTransition(final StoreSingleItemHolder holder) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                startExpandActivity(holder);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.mHolder.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        holder.mHolder.startAnimation(animation);
    }

    /**
     * Holds one row's views. The root layout and the price label share this click listener.
     * Tap-here and time-period labels exist only in some layouts, hence their null checks, while
     * the no-ads badge is used without a check.
     */
    private class StoreSingleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTitle;
        public ImageView mImage;
        public TextView mPrice;
        public View mHolder;
        public FrameLayout mRootLayout;
        public TextView mDescription;
        public TextView mTapHereButton;
        public TextView mTimePeriod;
        private ImageView mNoAdsImage;

        StoreSingleItemHolder(View view) {
            super(view);
            mTitle = (TextView) view.findViewById(R.id.store_item_title);
            Typeface customTypeFace = DZDazzleApplication.getLibraryTypeface();
            mPrice = (TextView) view.findViewById(R.id.store_item_price);
            mHolder = view.findViewById(R.id.store_item_holder);
            mRootLayout = (FrameLayout) view.findViewById(R.id.root_layout);
            mImage = (ImageView) view.findViewById(R.id.store_image);
            mDescription = (TextView) view.findViewById(R.id.store_item_description);
            mTapHereButton = (TextView) view.findViewById(R.id.tap_here);
            mNoAdsImage = (ImageView) view.findViewById(R.id.noAds);
            if (mTapHereButton != null)
                mTapHereButton.setTypeface(customTypeFace);
            mTimePeriod = (TextView) view.findViewById(R.id.time_period);
            if (mTimePeriod != null) {
                mTimePeriod.setTypeface(customTypeFace);
            }
            mRootLayout.setOnClickListener(this);
            mTitle.setTypeface(customTypeFace);
            mPrice.setTypeface(customTypeFace);
            mPrice.setOnClickListener(this);
            mDescription.setTypeface(customTypeFace);
        }


        @Override
        public void onClick(View view) {

            // The tag is set on the root layout in onBindViewHolder. The price view has no tag,
            // but the purchase branch below never uses holder.
            StoreSingleItemHolder holder = (StoreSingleItemHolder) view.getTag();

            switch (view.getId()) {
                case R.id.root_layout:
                    startExpandActivity(holder);
                    break;

                default:
                    // NO_POSITION appears while the row is being removed or re-laid out, so the
                    // tap is dropped rather than buying the wrong item.
                    int position = getAdapterPosition();
                    if(position == RecyclerView.NO_POSITION) return;

                    // With no connection, a titled dialog is shown and no purchase is attempted.
                    if (!Utils.isNetworkConnected(getActivity())) {
                        DialogUtils.showTitledDialog(getActivity(), getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
                        return;
                    }

                    // Example: tapping the price on the second row gives position 1, so
                    // mComboStoreProducts.get(1) is bought.
                    StoreProduct product = mComboStoreProducts.get(position);
                    purchaseItem(product);
                    break;
            }
        }
    }

    /**
     * The outcome arrives later through this fragment's onPurchase, onFailed or onConsumed.
     * Recording the product first is what lets onFailed log it.
     */
    private void purchaseItem(StoreProduct product)
    {
        mActiveProduct = product;
        GateKeepClass.getInstance(getActivity()).purchaseProduct(product);
    }

    /**
     * Holder for combo rows, meaning products with linked products. It adds the calendar block and
     * the days-left label that onBindViewHolder fills for purchased trial packs.
     */
    private class StoreListHolder extends StoreSingleItemHolder {
        private FrameLayout mCalander;
        private TextView mDaysLeft;

        StoreListHolder(View view) {
            super(view);
            mCalander = (FrameLayout) view.findViewById(R.id.calender_layout);
            mDaysLeft = (TextView) view.findViewById(R.id.days_left);
        }
    }

    private void startExpandActivity(StoreSingleItemHolder holder) {
        try {
            // The helper is disposed before leaving. onResume re-registers this fragment as its
            // callback when the user comes back.
            GateKeepClass.getInstance(getActivity()).disposeHelper();
            Intent i = new Intent(getContext(), DZStoreExpandedActivity.class);
            i.putExtra("Bitmap", mComboStoreProducts.get(holder.getAdapterPosition()).getImageName());
            i.putExtra("Color", mComboStoreProducts.get(holder.getAdapterPosition()).getColorCode());
            i.putExtra("product_id", mComboStoreProducts.get(holder.getAdapterPosition()).getProductId());
            // The whole product goes in as an extra, beside its image name, color and id.
            i.putExtra("EXPAND_PRODUCT", mComboStoreProducts.get(holder.getAdapterPosition()));
            // Shared-element transitions need API 21. There the root layout is tagged
            // "store_expand" so the next activity can match it; older devices get a plain start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.mRootLayout.setTransitionName("store_expand");
                Pair<View, String> pair = Pair.create((View) holder.mRootLayout, "store_expand");
                ActivityOptionsCompat mOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pair);
                startActivity(i, mOptionsCompat.toBundle());
            } else {
                startActivity(i);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Chooses one of three layouts per product. As the thumbnail listener it redraws the whole
     * list whenever a thumbnail is reported, so rows bound without an image are bound again.
     */
    private class StoreListAdapter extends RecyclerView.Adapter<StoreSingleItemHolder> implements ThumbnailLoadTask.ThumbnailListener {

        Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        private final static int VIEW_TYPE_INDIVIDUAL = 0;
        private final static int VIEW_TYPE_COMBO = 1;
        private final static int VIEW_TYPE_SUBSCRIPTION = 2;
        ThumbnailManager mManager;

        public StoreListAdapter() {
            mManager = new ThumbnailManager(this);
        }

        @Override
        public int getItemViewType(int position) {
            // Linked products win over type, so a "Subscription" with linked products still gets
            // the combo layout. getProductType is never null here because onCreateView keeps only
            // products with a non-null type.
            if(mComboStoreProducts.get(position).getLinkedProducts() != null)
                return VIEW_TYPE_COMBO;
            else if(mComboStoreProducts.get(position).getProductType().equals("Subscription"))
                return VIEW_TYPE_SUBSCRIPTION;
            else
                return VIEW_TYPE_INDIVIDUAL;
        }

        @Override
        public void onViewDetachedFromWindow(StoreSingleItemHolder holder) {
            // Stops any fade still running on a row leaving the screen, so a recycled row does not
            // carry it on.
            holder.mHolder.clearAnimation();
        }

        @Override
        public StoreSingleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == VIEW_TYPE_INDIVIDUAL)
            {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_menu_remove_watermark_individual, parent, false);
                return new StoreSingleItemHolder(view);
            }
            else if(viewType == VIEW_TYPE_SUBSCRIPTION)
            {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_subscription_layout, parent, false);
                return new StoreSingleItemHolder(view);
            }
            else
            {
                // Every view type other than individual and subscription falls here, so every
                // combo row gets a StoreListHolder, which onBindViewHolder casts to.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_list_item, parent, false);
                return new StoreListHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(StoreSingleItemHolder holder, int position) {

            holder.mHolder.setVisibility(View.VISIBLE);
            holder.mRootLayout.setTag(holder);
            StoreProduct product = mComboStoreProducts.get(position);

            // Same test as getItemViewType, so the cast to StoreListHolder matches the holder
            // created for this position.
            if(mComboStoreProducts.get(position).getLinkedProducts() != null)
            {
                StoreListHolder productHolder = (StoreListHolder) holder;

                // The calendar shows only for purchased trial packs, with the day count turned to
                // text by concatenation. Other combo rows hide it, as a recycled holder may have
                // shown it.
                if(product.isTrialPack() && product.mIsPurchased)
                {
                    productHolder.mCalander.setVisibility(View.VISIBLE);
                    productHolder.mDaysLeft.setText(product.getDaysLeft()+"");
                }
                else
                    productHolder.mCalander.setVisibility(View.GONE);
            }
            holder.mTitle.setText(product.getProductName());
            String payableAmt;
            // A missing product info leaves the description empty rather than keeping a recycled
            // row's text.
            if(product.getProductInfo() != null) {
                payableAmt = product.getProductInfo();
            }
            else {
                    payableAmt = "";
            }
            holder.mDescription.setText(payableAmt);

            // An unpurchased product with a price shows that price, and a purchased one shows the
            // purchased text. An unpurchased product with a null price shows the no-network text.
            if(!product.mIsPurchased && product.getPrice() != null)
                holder.mPrice.setText(product.getPrice());
            else if(product.mIsPurchased)
                holder.mPrice.setText(getResources().getString(R.string.purchase_text));
            else
                holder.mPrice.setText(getResources().getString(R.string.purchase_no_net));

            Bitmap bitmap=null;

            // With no image name, or no bitmap from the manager yet, the row falls back to a block
            // of color.
            if(mComboStoreProducts.get(position).getImageName() != null)
                bitmap = mManager.getStoreThumbnail(Utils.getStoreImageUrl(mComboStoreProducts.get(position).getImageName(), getActivity()));

            if (bitmap != null)
            {
                holder.mImage.setImageBitmap(bitmap);
                // When an image is shown, the root's background is made transparent, replacing any
                // color a recycled row set.
                holder.mRootLayout.setBackgroundColor(Utils.getColor(getActivity(), R.color.transparent));
            }
            else {
                // Without an image, the image and root are filled with the product's color, or
                // "#456789" when it has none. Color.parseColor throws IllegalArgumentException on
                // a malformed code.
                String colorCode = mComboStoreProducts.get(position).getColorCode();
                if(colorCode == null)
                    colorCode = "#456789";
                // The bitmap is cleared because holders are recycled, and another product's image
                // would otherwise remain.
                holder.mImage.setImageBitmap(null);
                holder.mImage.setBackgroundColor(Color.parseColor(colorCode));
                holder.mRootLayout.setBackgroundColor(Color.parseColor(colorCode));
            }
            holder.mDescription.setVisibility(View.VISIBLE);
            if (holder.mTimePeriod != null)
                holder.mTimePeriod.setText(mComboStoreProducts.get(position).getSubTitle());

            // Whether the no-ads badge shows is decided by GateKeepClass, reached through the
            // application context.
            if (GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).showNoAdsBadge(mComboStoreProducts.get(position)))
                holder.mNoAdsImage.setVisibility(View.VISIBLE);
            else
                holder.mNoAdsImage.setVisibility(View.GONE);

        }

        @Override
        public int getItemCount() {
            return mComboStoreProducts.size();
        }

        @Override
        public void onThumbnailReceived(Bitmap bitmap, String identifier, int position) {
            // The bitmap, identifier and position are ignored. A full notify rebinds every row,
            // which asks the manager for each thumbnail again.
            notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View storeView = inflater.inflate(R.layout.fragment_store_list, container, false);
        RecyclerView storeRecycler = (RecyclerView) storeView.findViewById(R.id.store_list);
        // The list is rotated by whatever value LayoutUtils supplies.
        storeRecycler.setRotationY(LayoutUtils.getLayoutRotationY());

        ArrayList<StoreProduct> productLists = GateKeepClass.getInstance(getActivity()).getProductList();
        mComboStoreProducts = new ArrayList<>();
        if (productLists != null) {
            for (StoreProduct product : productLists) {
                // The null check comes before equals. Only "combined" and "Subscription" products
                // pass, which is why getItemViewType can call equals without a check.
                if (product.getProductType() != null && (product.getProductType().equals("combined")
                        || product.getProductType().equals("Subscription"))) {
                    // Example: a "combined" product with id "com.obnevex.vizmato.visualfx_pack" is
                    // in productIdsToRemove and is skipped.
                    if (!productIdsToRemove.contains(product.getProductId()))
                        mComboStoreProducts.add(product);
                }
            }
        }

        mAdapter = new StoreListAdapter();
        storeRecycler.setAdapter(mAdapter);
        // Rows are laid out vertically, top to bottom, with no reversed order.
        storeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        return storeView;
    }

    @Override
    public void onStart() {
        Log.e(TAG, "on start is called");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.w(TAG, "onResume: ");
        // Registering on every resume routes store callbacks here again after startExpandActivity
        // disposed the helper. The refresh then picks up purchases made while the fragment was
        // paused.
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        refreshAdapter();
        super.onResume();
    }

    /**
     * This Interface will be implemented by the host Activity to do the required things when restoring the purchase completed
     **/
    public interface IOnRestorePurchaseComplete
    {
        /**
         * This will call host Activity to refresh its UI as the purchases have been retrieved successfully
         **/
        void onRestore();
    }
}
