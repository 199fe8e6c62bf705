/*
 * Lists store categories in a RecyclerView and lets the user buy products through GateKeepClass,
 * with categories that hold several products expanding into one row per product. onCreateView
 * takes the category list from GateKeepClass, marks every category collapsed, removes the last
 * category whose id equals aa.G, and gives the list to StoreListExpandAdapter. The fragment, the
 * adapter and each StoreListHolder all read and change that one list directly. A category's state
 * field records whether it is expanded, so a row rebuilt by onBindViewHolder keeps the state set
 * by a click. StoreHelper callbacks, registered in onResume, refresh the adapter on the UI thread
 * after purchases, failures and store-info fetches.
 */
package com.obnevex.vizmato.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnevex.vizmato.InApp.modelstore.StoreCategory;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.a.a_2;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.c.d;
import com.obnevex.vizmato.customui.b;
import com.obnevex.vizmato.model.c;
import com.obnevex.vizmato.model.j;
import com.obnevex.vizmato.utils.aa;
import com.obnevex.vizmato.utils.i;
import com.obnevex.vizmato.utils.u;

import java.util.ArrayList;

public class DZStoreIndividualFragment extends Fragment implements StoreHelper.IUIStoreCallback {
    /**
     * Used as the tag for the log entry written in onFailed.
     */
    private static final String TAG = DZStoreIndividualFragment.class.getSimpleName();
    /**
     * Created in onCreateView; refreshAdapter checks it for null because a store callback can
     * arrive before the view exists.
     */
    StoreListExpandAdapter adapter;
    private static final boolean VERBOSE = false;
    /**
     * Shared by the fragment, the adapter and every holder; indices here are adapter positions,
     * and each entry's state is COLLAPSED_VIEW (0) or EXPANDED_VIEW (1).
     */
    private ArrayList<StoreCategory> mIndividualStoreProducts;
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder picks a layout from them,
     * and WATER_MARK falls into its last branch.
     */
    private static final int INDIVIDUAL  = 0;
    private static final int WATER_MARK  = 1;
    private static final int CHIPMUNK  = 2;

    // store product
    StoreProduct mActiveProduct;
    /**
     * Assigned in onAttach and called before each adapter refresh in onStoreInfoFetchComplete.
     */
    DZStoreComboFragment.IOnRestorePurchaseComplete mOnRestoreCompleteCallback;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public DZStoreIndividualFragment() {

    }

    /**
     * Inflates the list layout, prepares the category data and attaches the adapter. validateData
     * must run before the adapter exists so that the removed category is never bound.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store_list, container, false);
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.store_list);
        list.setRotationY(d.a());

        // Every category is reset to state 0 (COLLAPSED_VIEW), so each row starts collapsed
        // whatever state it had before. A null result is replaced by an empty list so that
        // getItemCount returns 0 instead of throwing.
        mIndividualStoreProducts = GateKeepClass.getInstance(getActivity()).getCategory();
        if (mIndividualStoreProducts != null) {
            for (StoreCategory category : mIndividualStoreProducts) {
                category.setState(0);
            }
        }
        else
            mIndividualStoreProducts =  new ArrayList<>();

        validateData();

        adapter = new StoreListExpandAdapter(getActivity());

        list.setAdapter(adapter);
        // The layout manager is vertical and not reversed, so categories appear top to bottom in
        // list order.
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        // The host context must implement IOnRestorePurchaseComplete; if it does not, this cast
        // throws ClassCastException when the fragment is attached.
        mOnRestoreCompleteCallback = (DZStoreComboFragment.IOnRestorePurchaseComplete) context;
        super.onAttach(context);
    }

    /**
     * Scans the whole list and keeps the last index whose id equals aa.G, then removes only that
     * one entry. For example, if indices 1 and 4 both match, nPos ends at 4, index 4 is removed,
     * and index 1 stays. Nothing is removed when no entry matches.
     */
    private void validateData() {
        if (mIndividualStoreProducts != null) {
            int nPos = -1;
            for (int nIndex = 0; nIndex < mIndividualStoreProducts.size(); nIndex++) {
                if (mIndividualStoreProducts.get(nIndex).getId() == aa.G) {
                    nPos = nIndex;
                }
            }
            if (nPos >= 0) {
                mIndividualStoreProducts.remove(nPos);
            }
        }
    }

    /**
     * A completed purchase changes mIsPurchased, so the rows are rebound and the price label
     * switches to purchase_text.
     */
    @Override
    public void onPurchase(StoreProduct product) {
        refreshAdapter();
    }

    @Override
    public void onConsumed(StoreProduct product) {

    }

    /**
     * The status flag is ignored. The host is told about the restore first, then every row is
     * rebound with the fetched prices and purchase flags.
     */
    @Override
    public void onStoreInfoFetchComplete(boolean status) {
        mOnRestoreCompleteCallback.onRestore();
        refreshAdapter();
    }

    /**
     * Store callbacks may arrive off the main thread, so notifyDataSetChanged is posted to the UI
     * thread. Nothing happens when the fragment is detached and getActivity returns null.
     */
    private void refreshAdapter() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onError(StoreProduct product) {
    }

    /**
     * Every failure rebinds the rows. Only error code -1005 with a remembered product passes that
     * product's name and price to a_2.a(...).b. mActiveProduct is then cleared, so a later failure
     * does not report the same product again.
     */
    @Override
    public void onFailed(StoreProduct product, int error) {
        refreshAdapter();

        if (error == -1005) {
            Log.e(TAG, "onFailed: " + mActiveProduct);
            if (mActiveProduct != null) {
                a_2.a(getActivity()).b(null, null, null, mActiveProduct.getProductName(), mActiveProduct.getPrice());
                mActiveProduct = null;
            }
        }
    }

    /**
     * Registers this fragment as the store callback each time it resumes, before the super call,
     * so purchase results reach whichever fragment was resumed last.
     */
    @Override
    public void onResume() {
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        super.onResume();
    }

    /**
     * Measures the view at exactly the screen width and with an unbounded height, then stores the
     * measured height in its layout params. On a 1080-pixel-wide screen, for example, the view is
     * measured 1080 wide and gets the height its content asks for. The view must already have
     * layout params; otherwise getLayoutParams returns null and the assignment throws.
     */
    public void setHeightForWrapContent(Activity activity, View view)
    {
        int width;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        // Despite the name, this unspecified spec is passed as the height spec, which lets the
        // content choose its own height.
        int measureSpecW = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), measureSpecW);
        view.getLayoutParams().height = view.getMeasuredHeight();
    }

    /**
     * Holds the views of one category row and handles clicks on three kinds of view: the header,
     * the single price button, and the price buttons of expanded product rows.
     */
    private class StoreListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * These values are written into StoreCategory state; 0 matches the reset done in
         * onCreateView.
         */
        private static final int COLLAPSED_VIEW = 0;
        private static final int EXPANDED_VIEW = 1;

        private TextView mTitle;
        private TextView mDescription;
        private FrameLayout mRootLayout;
        private ImageView mStoreImage;
        private TextView mPriceButton;
        private RelativeLayout mOuterLayout;
        private View mLine;
        private LayoutInflater mInflater;
        private LinearLayout mExpandedView;
        private ImageView mNoAdsImage;
        private ImageView mArrow;

        /**
         * Played on the title: zoom-out when a category expands and zoom-in when it collapses.
         * aa.j() picks the right_zoom resources instead of the plain ones.
         */
        private Animation mAnimZoomOut;
        private Animation mAnimZoomIn;

        StoreListHolder(View itemView, LayoutInflater inflater) {
            super(itemView);

            mInflater = inflater;
            Typeface avenirNextRegular = DZDazzleApplication.getLibraryTypeface();
            mTitle = (TextView) itemView.findViewById(R.id.category);

            if(aa.j()) {
                mAnimZoomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.right_zoom_in);
                mAnimZoomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.right_zoom_out);
            }else {
                mAnimZoomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
                mAnimZoomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);
            }
            mDescription = (TextView) itemView.findViewById(R.id.product_name);
            mPriceButton = (TextView) itemView.findViewById(R.id.store_item_price);
            // The price button and the root layout share this listener. Both rely on the holder
            // tag set in onBindViewHolder to find their row.
            mPriceButton.setOnClickListener(this);
            mArrow = (ImageView) itemView.findViewById(R.id.arrow_expand_imageview);
            mTitle.setTypeface(avenirNextRegular);
            mRootLayout = (FrameLayout) itemView.findViewById(R.id.root_layout);
            mStoreImage = (ImageView) itemView.findViewById(R.id.store_image);
            mDescription.setTypeface(avenirNextRegular);
            mDescription.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            mTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            mPriceButton.setTypeface(avenirNextRegular);

            mOuterLayout = (RelativeLayout) itemView.findViewById(R.id.outer_layout);
            mRootLayout.setOnClickListener(this);
            mArrow.setImageDrawable(u.a(getActivity(), R.drawable.icon_arrowdown, R.drawable.icon_arrowdown, R.drawable.icon_arrowup));

            mLine = itemView.findViewById(R.id.line);
            mExpandedView = (LinearLayout) itemView.findViewById(R.id.expanded_view);

            mNoAdsImage = (ImageView) itemView.findViewById(R.id.noAds);
        }

        /**
         * Dispatches on the clicked view's id. Internet checks come before any purchase, and
         * products already marked purchased are never bought again.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.root_layout:
                    // Only categories with more than one product expand. Any exception from the
                    // lookup is caught and the click is ignored; for example, getAdapterPosition
                    // returns -1 for an unbound holder and get(-1) throws.
                    StoreListHolder baseHolder = (StoreListHolder) view.getTag();
                    try {
                        ArrayList<StoreProduct> productArrayList = mIndividualStoreProducts.get(baseHolder.getAdapterPosition()).getChildList();
                        if (productArrayList != null && productArrayList.size() > 1)
                            performViewExpandCollpseOperation(baseHolder);
                    }catch(Exception e){}
                    break;
                case R.id.store_item_price:
                    // A single-product row always buys child 0. When aa.a(...) returns false, i.a
                    // shows the no-internet strings and the break leaves the switch without
                    // buying.
                    StoreListHolder storeListHolder = (StoreListHolder) view.getTag();
                    try {
                        if (mIndividualStoreProducts.get(storeListHolder.getAdapterPosition()).getChildList() != null) {
                            StoreProduct product = mIndividualStoreProducts.get
                                    (storeListHolder.getAdapterPosition()).getChildList().get(0);
                            if(!aa.a((Context) getActivity())) {
                                i.a(getActivity(), getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
                                break;
                            }
                            if (!product.mIsPurchased) {
                                mActiveProduct = product;
                                GateKeepClass.getInstance(getActivity()).purchaseProduct(product);
                            }
                        }
                    }catch(Exception e){

                    }
                    break;

                // The price buttons of expanded product rows carry their StoreProduct as the tag,
                // not the holder, so they go through purchaseItem.
                case R.id.store_item_price_individual:
                    if(!aa.a((Context) getActivity())) {
                        i.a(getActivity(), getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
                        break;
                    }
                    purchaseItem(view);
                    break;
            }

        }

        /**
         * Records the product in mActiveProduct before purchaseProduct so that onFailed can report
         * it if the purchase fails with -1005.
         */
        private void purchaseItem(View view) {
            StoreProduct product =  (StoreProduct)view.getTag();
            if (!product.mIsPurchased) {
                mActiveProduct = product;
                GateKeepClass.getInstance(getActivity()).purchaseProduct(product);
            }
        }

        /**
         * Toggles a category between its two states. To expand, it adds one row per product, marks
         * the category expanded, and animates the height, arrow, image and title. To collapse, it
         * marks the category collapsed, animates the height back, and removes the rows after 300
         * ms. A category in any other state is left unchanged.
         */
        private void performViewExpandCollpseOperation(final StoreListHolder item) {
            StoreCategory storeCategory = mIndividualStoreProducts.get(item.getAdapterPosition());
            if (storeCategory.getState() == COLLAPSED_VIEW) {
                ArrayList<StoreProduct> gridItemArrayList = storeCategory.getChildList();
                for (int nIndex = 0; nIndex < gridItemArrayList.size(); nIndex++) {
                    // Each row is added at index nIndex, so rows appear in child-list order.
                    final View rowLayout = mInflater.inflate(R.layout.store_individual_item, null, false);

                    TextView productName = (TextView) rowLayout.findViewById(R.id.product_name);
                    productName.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                    TextView price = (TextView) rowLayout.findViewById(R.id.store_item_price_individual);
                    price.setOnClickListener(this);

                    productName.setTag(gridItemArrayList.get(nIndex));
                    price.setTag(gridItemArrayList.get(nIndex));

                    productName.setTypeface(DZDazzleApplication.getLibraryTypeface());
                    price.setTypeface(DZDazzleApplication.getLibraryTypeface());

                    ImageView productImage = (ImageView) rowLayout.findViewById(R.id.product_image);
                    // getImageFor returns -1 for product ids it does not know, and the image is
                    // then hidden.
                    int iResId = getImageFor(gridItemArrayList.get(nIndex));
                    if ( iResId != -1) {
                        productImage.setImageResource(iResId);
                        productImage.setVisibility(View.VISIBLE);
                    }
                    else
                        productImage.setVisibility(View.GONE);

                    if (gridItemArrayList.get(nIndex) != null)
                        productName.setText(gridItemArrayList.get(nIndex).getProductName());

                    // The price label follows three cases. An unpurchased product with a price
                    // shows the price, a purchased product shows purchase_text, and an unpurchased
                    // product without a price shows purchase_no_net.
                    if (!gridItemArrayList.get(nIndex).mIsPurchased && gridItemArrayList.get(nIndex).getPrice() != null) {
                        price.setText(gridItemArrayList.get(nIndex).getPrice());
                    } else if(gridItemArrayList.get(nIndex).mIsPurchased){
                        price.setText(getResources().getString(R.string.purchase_text));
                    } else {
                        price.setText(getResources().getString(R.string.purchase_no_net));
                    }

                    item.mExpandedView.addView(rowLayout, nIndex);

                }

                // The state is stored before the delayed animation, so a rebind during the delay
                // rebuilds the rows through createChildView.
                storeCategory.setState(EXPANDED_VIEW);

                // Posting to the main looper makes the measurement run after this click handler
                // returns and the new rows have been added.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setHeightForWrapContent(getActivity(), item.mExpandedView);
                        // The b object gets the expanded view, 300, and COLLAPSED_VIEW (0) here;
                        // the collapse branch passes EXPANDED_VIEW (1).
                        b animation = new b(item.mExpandedView, 300, COLLAPSED_VIEW);
                        item.mExpandedView.startAnimation(animation);
                        item.mArrow.setSelected(true);
                        SlideToDown(item.mStoreImage);
                    }
                }, 5);

                // The listener is attached before the title animation starts, so when the zoom-out
                // ends the description is shown at 10sp.
                mAnimZoomOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        item.mDescription.setVisibility(View.VISIBLE);
                        item.mDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    }


                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                item.mTitle.startAnimation(mAnimZoomOut);

            }
            else if (storeCategory.getState() == EXPANDED_VIEW) {
                // The state is flipped first, and the height is measured before the b animation
                // starts on the same view.
                storeCategory.setState(COLLAPSED_VIEW);
                b animation = new b(item.mExpandedView, 300, EXPANDED_VIEW);
                setHeightForWrapContent(getActivity(), item.mExpandedView);
                item.mExpandedView.startAnimation(animation);
                final Handler hanlder = new Handler(Looper.getMainLooper());
                SlideToAbove(item.mStoreImage);
                // Runs 300 ms later, the same value passed to b. It clears the product rows, hides
                // the container and restores the 20sp title.
                hanlder.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        item.mExpandedView.removeAllViews();
                        item.mExpandedView.setVisibility(View.GONE);
                        item.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        item.itemView.invalidate();
                    }
                }, 300);
                item.mArrow.setSelected(false);
                item.mTitle.startAnimation(mAnimZoomIn);
                mAnimZoomIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        item.mDescription.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }

    /**
     * Binds each category from the shared list. onThumbnailReceived, required by j.a_2, rebinds
     * every row; mManager is built with this adapter as its argument.
     */
    private class StoreListExpandAdapter extends RecyclerView.Adapter<StoreListHolder> implements j.a_2 {
        LayoutInflater mInflator;
        c mManager;
        public StoreListExpandAdapter(Context context) {
            mInflator = LayoutInflater.from(context);
            mManager = new c(this);
        }

        /**
         * A category named like aa.E is WATER_MARK, one named "Sound FX" is CHIPMUNK, and all
         * others are INDIVIDUAL. Any exception, such as a null category name, also falls back to
         * INDIVIDUAL.
         */
        @Override
        public int getItemViewType(int position) {
            try {
                if(null != mIndividualStoreProducts) {
                    if (mIndividualStoreProducts.get(position).getCategoryName().equals(aa.E)) {
                        return WATER_MARK;
                    }
                    else if(mIndividualStoreProducts.get(position).getCategoryName().equals("Sound FX")) {
                        return CHIPMUNK;
                    }
                }
            }catch (Exception e){

            }
            return INDIVIDUAL;
        }

        /**
         * Each view type gets its own layout. Every holder shares the adapter's inflater, which it
         * later uses to build product rows.
         */
        @Override
        public StoreListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View V;
            if (viewType == INDIVIDUAL) {
                V = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.category_store_layout, parent, false);
            }
            else if(viewType == CHIPMUNK){
                V = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.category_layout_chipmunk, parent, false);
            }
            else {
                V = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.category_layout_remove_watermark, parent, false);
            }
            StoreListHolder listHolder = new StoreListHolder(V, mInflator);
            return listHolder;
        }

        /**
         * The holder is stored as the tag of its clickable views, so onClick can find the row.
         * Color.parseColor throws IllegalArgumentException for a color code it cannot parse.
         */
        @Override
        public void onBindViewHolder(StoreListHolder holder, int position) {
            holder.mArrow.setTag(holder);
            holder.mPriceButton.setTag(holder);
            holder.mRootLayout.setTag(holder);
            if (mIndividualStoreProducts.get(position).getColorCode() != null)
                holder.mRootLayout.setBackgroundColor(Color.parseColor(mIndividualStoreProducts.get(position).getColorCode()));

            // A category with exactly one product gets a flat row: price button shown, no expand
            // area, line or outer layout. When inAppId is 0, the title is the product name at
            // 20dip with no description. Otherwise the title is the category info at 14dip, with
            // the product name as the description.
            if(mIndividualStoreProducts.get(position).getChildList().size() == 1){
                setImageViewSize(holder.mStoreImage, false, holder.getItemViewType() == WATER_MARK || holder.getItemViewType() == CHIPMUNK);
                holder.mExpandedView.removeAllViews();
                holder.mPriceButton.setVisibility(View.VISIBLE);
                holder.mExpandedView.setVisibility(View.GONE);
                holder.mOuterLayout.setVisibility(View.GONE);
                holder.mLine.setVisibility(View.GONE);
                if(mIndividualStoreProducts.get(position).getChildList() != null) {
                    if(mIndividualStoreProducts.get(position).getInAppId() == 0) {
                        holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                        holder.mDescription.setVisibility(View.GONE);
                        holder.mTitle.setText(mIndividualStoreProducts.get(position).getChildList().get(0).getProductName());
                    }
                    else {
                        holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        holder.mDescription.setVisibility(View.VISIBLE);
                        holder.mTitle.setText(mIndividualStoreProducts.get(position).getCategoryInfo());
                    }
                    if(mIndividualStoreProducts.get(position).getChildList().get(0) != null){
                        holder.mDescription.setText(mIndividualStoreProducts.get(position).getChildList().get(0).getProductName());
                        // Sound FX categories show the category description instead of the product
                        // name.
                        if(isAudioFxChipmunk(mIndividualStoreProducts.get(position))){
                            holder.mDescription.setText(mIndividualStoreProducts.get(position).getDescription());
                        }
                        // Same three-way price label rule as the expanded product rows.
                        if (!mIndividualStoreProducts.get(position).getChildList().get(0).mIsPurchased
                                && mIndividualStoreProducts.get(position).getChildList().get(0).getPrice() != null) {

                            holder.mPriceButton.setText(mIndividualStoreProducts.get(position).getChildList().get(0).getPrice());
                        }
                        else if(mIndividualStoreProducts.get(position).getChildList().get(0).mIsPurchased) {
                            holder.mPriceButton.setText(getResources().getString(R.string.purchase_text));
                        }
                        else {
                            holder.mPriceButton.setText(getResources().getString(R.string.purchase_no_net));
                        }
                    }

                } else {
                    holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    holder.mDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                    holder.mDescription.setVisibility(View.GONE);
                }
                // findViewById returns null when the inflated layout has no noAds view, so this
                // check covers layouts without one.
                if(holder.mNoAdsImage != null){
                    if(holder.getItemViewType() == WATER_MARK){
                        holder.mNoAdsImage.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.mNoAdsImage.setVisibility(View.GONE);
                    }
                }
            }else {
                // A category with several products gets a header row whose price button is hidden.
                // The stored state decides whether the product rows are rebuilt, so an expanded
                // category stays expanded after scrolling or refresh.
                setImageViewSize(holder.mStoreImage, true, holder.getItemViewType() == WATER_MARK || holder.getItemViewType() == CHIPMUNK);
                holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                holder.mDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                holder.mDescription.setText(mIndividualStoreProducts.get(position).getDescription());
                holder.mLine.setVisibility(View.VISIBLE);
                holder.mOuterLayout.setVisibility(View.VISIBLE);
                holder.mPriceButton.setVisibility(View.GONE);
                if (mIndividualStoreProducts.get(position).getState() == EXPANDED_VIEW) {
                    holder.mExpandedView.setVisibility(View.VISIBLE);
                    holder.mDescription.setVisibility(View.VISIBLE);
                    createChildView(holder);
                    holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    holder.mArrow.setSelected(true);
                } else {
                    holder.mExpandedView.removeAllViews();
                    holder.mExpandedView.setVisibility(View.GONE);
                    holder.mDescription.setVisibility(View.GONE);
                    holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    holder.mArrow.setSelected(false);
                }
                holder.mTitle.setText(mIndividualStoreProducts.get(position).getCategoryInfo());
            }
            // Runs after both branches, so for WATER_MARK and CHIPMUNK rows it overrides the
            // earlier title size and description. COMPLEX_UNIT_PX is used because getDimension
            // returns pixels.
            if(holder.getItemViewType() == WATER_MARK || holder.getItemViewType() == CHIPMUNK){
                holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.store_remove_watermark_title_size));
                holder.mDescription.setVisibility(View.VISIBLE);
                holder.mDescription.setText(mIndividualStoreProducts.get(position).getChildList().get(0).getProductInfo());
                if(isAudioFxChipmunk(mIndividualStoreProducts.get(position))){
                    holder.mDescription.setText(mIndividualStoreProducts.get(position).getDescription());
                }
            }
            // When mManager.b returns a bitmap for the category's image key, it is shown.
            // Otherwise the image background is filled with the category color, or with "#456789"
            // when the category has none.
            Bitmap originalBmp = null;
            if(mIndividualStoreProducts.get(position).getImageKey() != null)
                originalBmp = mManager.b(aa.c(mIndividualStoreProducts.get(position).getImageKey(), getContext()));
            if (originalBmp != null)
                holder.mStoreImage.setImageBitmap(originalBmp);
            else {
                String colorCode = mIndividualStoreProducts.get(position).getColorCode();
                if (colorCode == null)
                    colorCode = "#456789";
                holder.mStoreImage.setBackgroundColor(Color.parseColor(colorCode));
            }
        }


        /**
         * Picks one of three heights. Collapsed-style single rows use
         * store_image_sigle_remove_watermark for watermark or Sound FX rows and store_image_sigle
         * for others; expandable rows always use store_image_expandadle.
         */
        private void setImageViewSize(ImageView mStoreImage, boolean isExpandView, boolean isForRemoveWaterMark) {
            FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) mStoreImage.getLayoutParams();
            if(!isExpandView){
                if(isForRemoveWaterMark){
                    mParams.height = (int) getResources().getDimension(R.dimen.store_image_sigle_remove_watermark);
                }else {
                    mParams.height = (int) getResources().getDimension(R.dimen.store_image_sigle);
                }
            }
            else {
                mParams.height = (int) getResources().getDimension(R.dimen.store_image_expandadle);
            }
            // Setting the params again makes the view lay itself out with the new height.
            mStoreImage.setLayoutParams(mParams);
        }



        /**
         * Rebuilds the product rows for a category that is bound while expanded. It clears the
         * container first, so repeated binds do not add rows twice, and does nothing for
         * categories with one product or fewer.
         */
        private void createChildView(StoreListHolder holder){
            holder.mExpandedView.removeAllViews();
            ArrayList<StoreProduct> productArrayList = mIndividualStoreProducts.get(holder.getAdapterPosition()).getChildList();
            if(productArrayList.size() > 1) {
                for (int nIndex = 0; nIndex < productArrayList.size(); nIndex++) {
                    View rowLayout = mInflator.inflate(R.layout.store_individual_item, null, false);
                    TextView productName = (TextView) rowLayout.findViewById(R.id.product_name);
                    productName.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                    TextView price = (TextView) rowLayout.findViewById(R.id.store_item_price_individual);
                    ImageView productImage = (ImageView) rowLayout.findViewById(R.id.product_image);
                    int iResId = getImageFor(productArrayList.get(nIndex));
                    if ( iResId != -1) {
                        productImage.setImageResource(iResId);
                        productImage.setVisibility(View.VISIBLE);
                    }
                    else
                        productImage.setVisibility(View.GONE);

                    productName.setTag(productArrayList.get(nIndex));
                    price.setTag(productArrayList.get(nIndex));

                    // The holder is the listener, so clicks reach onClick under
                    // store_item_price_individual and from there purchaseItem.
                    price.setOnClickListener(holder);

                    productName.setTypeface(DZDazzleApplication.getLibraryTypeface());
                    price.setTypeface(DZDazzleApplication.getLibraryTypeface());

                    if (productArrayList.get(nIndex) != null)
                        productName.setText(productArrayList.get(nIndex).getProductName());
                    if (!productArrayList.get(nIndex).mIsPurchased && productArrayList.get(nIndex).getPrice() != null) {
                        price.setText(productArrayList.get(nIndex).getPrice());
                    } else if(productArrayList.get(nIndex).mIsPurchased){
                        price.setText(getResources().getString(R.string.purchase_text));
                    } else {
                        price.setText(getResources().getString(R.string.purchase_no_net));
                    }

                    holder.mExpandedView.addView(rowLayout, nIndex);



                }
                holder.mExpandedView.invalidate();
                // Bottom gravity and a 14sp title match the layout that SlideToDown and the expand
                // path leave behind.
                FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) holder.mStoreImage.getLayoutParams();
                mParams.gravity = Gravity.BOTTOM;
                holder.mStoreImage.setLayoutParams(mParams);
                holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.mArrow.setSelected(true);
            }
        }

        /**
         * The list is never null once onCreateView has run, because a null result is replaced with
         * an empty list there.
         */
        @Override
        public int getItemCount() {
            return mIndividualStoreProducts.size();
        }

        /**
         * Ignores its arguments and rebinds every row, so onBindViewHolder asks mManager again for
         * each category's bitmap.
         */
        @Override
        public void onThumbnailReceived(Bitmap bmp, String imageKey, int position) {
            notifyDataSetChanged();
        }
    }



    /**
     * All the translation offsets are 0, so the image does not move during the 1000 ms. The
     * position change comes from the end listener, which replaces the layout params with top
     * gravity.
     */
    public void SlideToAbove(final ImageView img) {
        Animation slide = null;
        slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        slide.setDuration(1000);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        img.startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                img.clearAnimation();
                // The new params take the image's current pixel size, so its width and height stay
                // fixed while any earlier margins are dropped.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(img.getWidth(), img.getHeight());
                lp.gravity = Gravity.TOP;
                img.setLayoutParams(lp);

            }
        });

    }

    /**
     * Same zero-offset 1000 ms animation as SlideToAbove. Here the params are replaced when the
     * animation starts, with bottom gravity and zero margins, and the end listener only clears the
     * animation.
     */
    public void SlideToDown(final ImageView img) {
        Animation slide = null;
        slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        slide.setDuration(1000);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        img.startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(img.getWidth(), img.getHeight());
                lp.setMargins(0, 0, 0, 0);
                lp.gravity = Gravity.BOTTOM;
                img.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                img.clearAnimation();
            }
        });

    }

    /**
     * Maps a known product id to its store drawable and returns -1 for any other id; callers hide
     * the image on -1. A switch on a null String throws NullPointerException.
     */
    private int getImageFor(StoreProduct storeProduct) {
        switch (storeProduct.getProductId()) {
            case "com.obnevex.vizmato.visual_fx_lineart":
                return R.drawable.store_lineart;

            case "com.obnevex.vizmato.flicker":
                return R.drawable.store_color;

            case "com.obnevex.vizmato.visual_fx_rgb_split":
                return R.drawable.store_rgb;

            case "com.obnevex.vizmato.filter_old_school":
                return R.drawable.store_old_store;

            case "com.obnevex.vizmato.shake":
                return R.drawable.store_shake;

            case "com.obnevex.vizmato.visual_fx_jitter":
                return R.drawable.store_jitter;

            case "com.obnevex.vizmato.filter_blockbuster":
                return R.drawable.blockbuster;

            case "com.obnevex.vizmato.visual_fx_flutter":
                return R.drawable.flutter;

            case "com.obnevex.vizmato.visual_fx_colorbomb":
                return R.drawable.ia_colorbomb;

            default:
                return -1;
        }
    }

    /**
     * Returns true only for a non-null category whose name is exactly "Sound FX", the same test
     * getItemViewType uses for CHIPMUNK. A null category name throws.
     */
    private boolean isAudioFxChipmunk(StoreCategory storeCategory) {
        if(storeCategory != null){
            if(storeCategory.getCategoryName().equals("Sound FX")){
                return true;
            }
        }
        return false;
    }
}
