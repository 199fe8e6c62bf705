/*
 * Builds the in-app store list for one category, found by name in GateKeepClass. It inflates one
 * row per product showing a localized title and one of three price states: an owned label, a plain
 * price, or a struck-through regular price beside an offer price. Each row's tag carries the
 * product to buy, so a tap checks the network and hands that product to GateKeepClass. Once
 * onResume registers this fragment, fetch, failure and purchase results all rebuild the rows from
 * scratch.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.analytics.Analytics;

import com.obnevex.vizmato.InApp.sku.SkuCatalog;
import com.obnevex.vizmato.InApp.sku.InAppManager;
import com.obnevex.vizmato.InApp.modelstore.StoreCategory;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.Utils;

import purchase.dialog.ui.ProductTitleLocalizer;

import java.util.ArrayList;
import java.util.HashMap;

public class DZStoreContentFragment extends Fragment implements StoreHelper.IUIStoreCallback,
		View.OnClickListener {

	public final static String CATEGORY_TO_DISPLAY = "Vizmato Pro";

	private static final boolean VERBOSE = false;
	private static final String TAG = DZStoreContentFragment.class.getSimpleName();

	private StoreCategory mCategory;

	private StoreProduct mActiveProduct;

	private LinearLayout mProductListLayout;
	private RelativeLayout mProFeatureStub;
	/**
	 * Maps a product ID to the ID of the product whose price counts as the regular one. An unowned
	 * product found here shows that base price struck through and its own price as the charged
	 * one.
	 */
	private HashMap<String,String> mDiscountMap = new HashMap<>();
	/**
	 * Maps a product ID to an offer product ID and is reloaded from InAppManager on each
	 * onCreateView. An unowned product found here shows the offer product's price, and its row
	 * buys the offer product instead.
	 */
	private HashMap<String,String> mDynamicDiscountMap;
	private IOnRestorePurchaseComplete mOnRestoreCompleteCallback;

	private boolean mHasOffer = false;

	@Override
	public void onAttach(Context context) {
		// The host is cast before super.onAttach, so a host that does not implement
		// IOnRestorePurchaseComplete fails here with a ClassCastException.
		mOnRestoreCompleteCallback = (IOnRestorePurchaseComplete) context;
		super.onAttach(context);
	}

	@Override
	public void onStoreInfoFetchComplete(boolean status) {
		// Runs whatever the status flag says: it tells the host first, then rebuilds the rows from
		// the newly fetched data.
		mOnRestoreCompleteCallback.onRestore();
		refreshAdapter();
	}

	@Override
	public void onError(StoreProduct failedProduct) {
	}

	@Override
	public void onFailed(StoreProduct failedProduct, int errorCode) {
		refreshAdapter();
		// Logged at most once per pending purchase, because mActiveProduct is cleared here; any
		// other code only rebuilds the rows.
		if (errorCode == -1005 && mActiveProduct != null) {
			Analytics.from(getActivity()).logDownloadEvent("Store", mActiveProduct.getSubTitle(), mActiveProduct.getPrice());
			mActiveProduct = null;
		}
	}

	@Override
	public void onPurchase(StoreProduct product) {
		refreshAdapter();
	}

	@Override
	public void onConsumed(StoreProduct product) {

	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    mDiscountMap.put("com.obnevex.vizmato.prosubscription_12months",
			    "com.obnevex.vizmato.prosubscription_12months_baseprice");
	    mDiscountMap.put("com.obnevex.vizmato.prosubscription_6months",
			    "com.obnevex.vizmato.prosubscription_6months_baseprice");
	    mDiscountMap.put("com.obnevex.vizmato.lifetime_pack", "com.obnevex.vizmato.lifetimepack_base_pack");

		mDynamicDiscountMap = InAppManager.getInstance().getSubscriptionTargets();
	    mHasOffer =  SkuCatalog.hasInAppMessages(getContext(),mDynamicDiscountMap);
        final View vw = inflater.inflate(R.layout.store_content_fragment, container, false);
	    // Must run before loadUiElements, because createChildView draws nothing while mCategory is
	    // null.
	    fetchProducts();
        loadUiElements(vw);

        return vw;
    }

	private void fetchProducts(){
		// Reset first so a category found earlier is not reused when the name no longer matches.
		mCategory = null;
		ArrayList<StoreCategory> iaList = GateKeepClass.getInstance(getActivity()).getCategory();
		if (iaList != null) {
			for (StoreCategory currCat : iaList) {
				// A category whose name lookup throws, for example because the name is null, is
				// skipped instead of ending the search.
				try {
					if (currCat.getCategoryName().equalsIgnoreCase(CATEGORY_TO_DISPLAY)) {
						mCategory = currCat;
						break;
					}
				} catch (Exception e) {
				}
			}
		}
	}

    private void loadUiElements(View parentView) {
        mProductListLayout = (LinearLayout) parentView.findViewById(R.id.expanded_view);
	    mProFeatureStub = (RelativeLayout) parentView.findViewById(R.id.pro_feature_stub);
	    TextView description = (TextView) parentView.findViewById(R.id.store_card_description);
	    description.setTypeface(DZDazzleApplication.getLibraryTypeface());
        createChildView();
    }

	private void createChildView() {

		if (mCategory == null)
			return;

		// Clearing makes every refresh replace the rows rather than append to them.
		mProductListLayout.removeAllViews();
		ArrayList<StoreProduct> childList = mCategory.getChildList();
		StoreProduct product = null;
		if (childList.size() > 0) {
			for (int i = 0; i < childList.size(); i++) {
				try {
					product = childList.get(i);
					if(product != null) {
						try {
							// The GateKeepClass copy for the same ID replaces the category's
							// entry; if the lookup throws, the category's own entry is kept.
							product = GateKeepClass.getInstance(getActivity()).getProductForID(product.getProductId());
						} catch (Exception ex) {
						}

						LayoutInflater inflater = LayoutInflater.from(getContext());
						// Price actually charged when an offer applies; the regular price is then struck through
						String discountPrice = null;
						View childView = inflater.inflate(R.layout.store_category_sub_item, null, false);
						TextView title = (TextView) childView.findViewById(R.id.product_title);
						title.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
						TextView price = (TextView) childView.findViewById(R.id.product_price);
						ConstraintLayout purchaseContainer = (ConstraintLayout) childView.findViewById(R.id.store_sub_item_root);
						// purchaseItem reads this tag back, and the dynamic-offer step below may
						// swap it for the offer product.
						purchaseContainer.setTag(product);
						purchaseContainer.setOnClickListener(this);

						title.setTypeface(DZDazzleApplication.getAllerBoldTypeface());
						price.setTypeface(DZDazzleApplication.getLibraryTypeface());
						boolean isPurchased = product.isPurchased();
						// A product counts as owned if it is flagged purchased or SkuCatalog
						// reports it as an active subscription. Owned rows skip both discount
						// steps.
						if(!isPurchased)
							isPurchased = SkuCatalog.isSubscribedSku(getContext(),product.getProductId());
						String productPrice = product.getPrice();
						try {
							if (mDiscountMap.containsKey(product.getProductId()) && !isPurchased) {
								// Example: for the 6-month product, the charged price becomes its
								// own price and the shown regular price becomes the base product's
								// price. An empty base price or a failed lookup leaves a single
								// plain price.
								String basePrice = GateKeepClass.getInstance(getActivity()).getProductForID(mDiscountMap.get(product.getProductId())).getPrice();
								if (!basePrice.equals("")) {
									discountPrice = productPrice;
									productPrice = basePrice;
								}
							}
						} catch (Exception e) {}
						try{
							// Runs after the static step, so its offer price overrides
							// discountPrice; the tag changes only when the offer price is
							// non-empty.
							if (mDynamicDiscountMap.containsKey(product.getProductId()) && !isPurchased) {
								StoreProduct prod = GateKeepClass.getInstance(getActivity()).getProductForID(mDynamicDiscountMap.get(product.getProductId()));
								discountPrice = prod.getPrice();
								if(discountPrice != null && !discountPrice.isEmpty()) {
									purchaseContainer.setTag(prod);
								}
							}
						}catch (Exception e){

						}

						title.setText( ProductTitleLocalizer.localize( getContext(), product.getProductName()));
						if (isPurchased) {
							price.setText(getResources().getString(R.string.purchase_text));
							purchaseContainer.setEnabled(false);
						} else {
							// A null price shows the no-network text instead of any price.
							if(product.getPrice() != null) {
								if (discountPrice == null || discountPrice.isEmpty()) {
									price.setText(productPrice);
								} else {
									TextView priceStrike = (TextView)childView.findViewById(R.id.store_item_price_strike);
									priceStrike.setVisibility(View.VISIBLE);
									priceStrike.setTypeface(DZDazzleApplication.getStoreStandardRegularTypeface());
									priceStrike.setText(productPrice);
									priceStrike.setPaintFlags(priceStrike.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
									price.setText(discountPrice);
								}
								purchaseContainer.setEnabled(true);
							}else{
								price.setText(getResources().getString(R.string.purchase_no_net));
							}
						}
						mProductListLayout.addView(childView, i);
					}
				}catch (Exception ex){

				}
			}
			mProductListLayout.invalidate();
			mProFeatureStub.invalidate();
		}

	}

	private void purchaseItem(View purchaseView) {
		StoreProduct product = (StoreProduct) purchaseView.getTag();
		// Owned products do nothing. The pending product is kept so onFailed can log it.
		if (!product.isPurchased()) {
			mActiveProduct = product;
			GateKeepClass.getInstance(getActivity()).purchaseProduct(product, "store");
		}
	}

    @Override
    public void onResume() {
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.store_sub_item_root:
				try {
					// Without a network, only a message dialog is shown. Any exception from the
					// check or from the purchase is swallowed.
					if(!Utils.isNetworkConnected(getActivity())) {
						DialogUtils.showMessageDialog(getActivity(), getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
					}else{
						purchaseItem(v);
					}
				}catch (Exception ex){}

                break;
        }
    }

	private void refreshAdapter() {
		createChildView();
	}

    public interface IOnRestorePurchaseComplete {
		void onRestore();
    }
}
