/*
 * Models one store item as data: ID and name, price text and micro-unit amount, purchase date,
 * trial length, linked product IDs and a validation state, with Gson key names on the fields read
 * from JSON. Constructors fill the catalogue fields, and package-private setters add the store's
 * price details and SKU object. isPurchased and getDaysLeft derive status from the flag, the
 * validation state, the purchase date and the trial days.
 */
package com.obnevex.vizmato.InApp.store;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreProduct implements Serializable {
    /**
     * These are sentinels: NOT_PURCHASED is the initial purchase date, days left and trial days,
     * and NOT_INTERNAL is the initial internal identifier.
     */
    public static final int UNLIMITED = -1;
    public static final int NOT_PURCHASED = -2 ;
    public static final int NOT_INTERNAL = -3 ;
    private String mProductName;
    /**
     * Gson maps the JSON key _id here; fields without SerializedName use their own field name as
     * the key.
     */
    @SerializedName("_id")
    private int mId;
    @SerializedName("bg_img")
    private String mImageName;
    @SerializedName("mSubTitle")
    private String mSubTitle;
    private String mProductId;
    private String[] mLinkedProducts = null;
    private long mPurchaseDate=NOT_PURCHASED;
    private String mPrice;
    public boolean mIsPurchased;
    @SerializedName("trail_pack")
    private boolean mIsTrialPack=false;
    private int mDaysLeft=NOT_PURCHASED;
    @SerializedName("trial_days")
    private int mTrailDays=NOT_PURCHASED;
    private int mInternalIdentifier=NOT_INTERNAL;
    private String mProductInfo;
    private String mProductType;
    private String mCategory;
    private String mPriceCurrencyCode;
    /**
     * The price is in millionths of the currency unit, so 1,990,000 stands for 1.99.
     */
    private long mPriceAmountInMicros;
    public String mData;
    public String mSubscriptionInterval;
    /**
     * The store's details for this product, set when product info arrives; not serialized.
     */
    private transient SkuDetails mSkuDetail;



    @SerializedName("color_code")
    private String mColorCode = "#456789";

    /**
     * The default is STATE_UNKNOWN, and only STATE_INVALID makes isPurchased return false for a
     * product flagged as purchased.
     */
    @SerializedName("validationState")
    public ValidationState mValidationState = ValidationState.STATE_UNKNOWN;


    public String getProductId() {
        return mProductId;
    }

    public SkuDetails getSkuDetail() {
        return mSkuDetail;
    }

    void setSkuDetail(SkuDetails skuDetail) {
        mSkuDetail = skuDetail;
    }


    public String[] getLinkedProducts() {
        return mLinkedProducts;
    }

    public long getPurchaseDate() {
        return mPurchaseDate;
    }

    /**
     *
     * @return
     * true if it is purchased, false otherwise.
     */
    public boolean isPurchased() {
        try {
            boolean isPurchased = mIsPurchased;
            // Only STATE_INVALID clears the flag, so UNKNOWN and PENDING still count as purchased.
            isPurchased &= mValidationState != ValidationState.STATE_INVALID;
            return isPurchased;
        }
        catch (Exception e) {
            return false;
        }
    }

    public int getDaysLeft() {
        long purchaseDate = mPurchaseDate;
        // Elapsed whole days are truncated by integer division by 86,400,000 ms. Example: with 7
        // trial days and a purchase 2.5 days ago, passedDays is 2 and the method returns 5. If the
        // date is left at NOT_PURCHASED, the result is a large negative number.
        int passedDays = (int) ((System.currentTimeMillis() - purchaseDate) / 86400000L);
        return (mTrailDays-passedDays);
    }

    public String getPrice() {
        return mPrice;
    }

    public int getInternalIdentifier() {
        return mInternalIdentifier;
    }

    public boolean isTrialPack() {
        return mIsTrialPack;
    }

    public int getTrailDays() {
        return mTrailDays;
    }

    public String getColorCode(){
        return mColorCode;
    }

    public interface IProductType{
         String SIMPLE = "simple";
         String COMBINED = "combined";
         String SUBSCRIPTION="Subscription";
    }

    public interface IProductCategory{
         String MUSIC = "Music";
         String SOUND_FX = "Sound FX";
         String VISUAL_FX ="Visual FX";
         String FILTER ="Filters";

    }


    public String getCategory() {
        return mCategory;
    }

    public String getSubTitle(){
        return mSubTitle;
    }
    public String getProductType() {
        return mProductType;
    }

    public long getPriceAmountInMicros() {
        return mPriceAmountInMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    void setPriceCurrencyCode(String priceCurrencyCode) {
        this.mPriceCurrencyCode = priceCurrencyCode;
    }

    public int getID(){
        return mId;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getProductInfo() {
        return mProductInfo;
    }

    public String getImageName() {
        return mImageName;
    }

    public void setTrailDays(int trailDays) {
        this.mTrailDays = trailDays;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public void setPurchaseDate(long currentTimeMillis) {
        mPurchaseDate=currentTimeMillis;
    }

    /**
     * Constructor
     * @param id   Product id
     * @param name Product name
     */
    public StoreProduct(String id,String name){
        // Only the ID and name are set; the other fields keep their initial values, such as
        // NOT_PURCHASED and NOT_INTERNAL.
        mProductId = id;
        mProductName = name;
    }
    
    /**
     * An int purchaseDate selects this overload and a long selects the one below. The only other
     * difference is that this one sets mIsPurchased to false, which is already its default.
     */
    public StoreProduct(String name,int internalIdentifier,ArrayList<StoreProduct> linkedProducts,int purchaseDate,String price,String productInfo,final int daysLeft) {
        mProductName=name;
        mPurchaseDate=purchaseDate;
        mPrice=price;
        mDaysLeft=daysLeft;
        mIsPurchased =false;
        mProductInfo=productInfo;
        mInternalIdentifier=internalIdentifier;
        addLinkedProduct(linkedProducts);
    }

    /**
     * Only the linked products' IDs are kept. A null list leaves mLinkedProducts null, and an
     * empty list gives an empty array.
     */
    private void addLinkedProduct(ArrayList<StoreProduct> linkedProducts) {
        if(linkedProducts!=null){
            mLinkedProducts=new String[linkedProducts.size()];
            for(int i=0;i<linkedProducts.size();i++)
                mLinkedProducts[i]=linkedProducts.get(i).getProductId();
        }
    }
    /**
     * @param name           Human readable name of the product
     * @param internalIdentifier The internal Identifier of the product
     */
    public StoreProduct(String name,int internalIdentifier,ArrayList<StoreProduct> linkedProducts,long purchaseDate,String price,String productInfo,final int daysLeft){
        mProductName=name;
        mPurchaseDate=purchaseDate;
        mPrice=price;
        mDaysLeft=daysLeft;
        mProductInfo=productInfo;
        mInternalIdentifier=internalIdentifier;
        addLinkedProduct(linkedProducts);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // Id shows mInternalIdentifier, not mId, so a product built from ID and name prints Id:-3
        // and Price:null.
        builder.append(this.getClass().getSimpleName());
        builder.append("{Name:");
        builder.append(mProductName);
        builder.append(", Id:");
        builder.append(mInternalIdentifier);
        builder.append(", Purchased:");
        builder.append(mIsPurchased);
        builder.append(", Price:");
        builder.append(mPrice);
        builder.append("}");

        return builder.toString();
    }

    public void setPrice(String price) {
        this.mPrice = price;
    }

    void setPriceAmountInMicros(long priceAmountMicros) {
        this.mPriceAmountInMicros = priceAmountMicros;
    }

    public String getSubscriptionInterval() {
        return mSubscriptionInterval;
    }

    public void setSubscriptionInterval(String mSubscriptionInterval) {
        this.mSubscriptionInterval = mSubscriptionInterval;
    }
}
