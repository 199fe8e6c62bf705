/*
 * Plain Gson model of one store category. The annotated fields are filled from the category JSON,
 * child_list becomes StoreProduct objects, and the setter lets the catalogue swap those parsed
 * children for its own product instances.
 */
package com.obnevex.vizmato.InApp.modelstore;

import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A store category as the store data describes it, and the products shown under it. The state is
 * the view's expanded or collapsed state and is not read from the store data.
 */
public class StoreCategory implements Serializable {
    @SerializedName("_id")
    private int mId;
    @SerializedName("category_name")
    private String mCategoryName;
    @SerializedName("category_info")
    private String mCategoryInfo;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("color_code")
    private String mColorCode;
    @SerializedName("image_key")
    private String mImageKey;
    /**
     * 0 when the category is not sold as one in-app product.
     */
    @SerializedName("inapp_id")
    private int mInAppId;
    /**
     * Starts empty, so a category without child_list still has a list. An explicit null in the
     * JSON replaces it with null, which is why readers check for null.
     */
    @SerializedName("child_list")
    private ArrayList<StoreProduct> mChildList = new ArrayList<>();
    /**
     * transient keeps the view state out of both Gson and Java serialization, so it is 0 again
     * whenever a category is rebuilt from data.
     */
    private transient int mState;

    public int getId() {
        return mId;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public String getCategoryInfo() {
        return mCategoryInfo;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getColorCode() {
        return mColorCode;
    }

    public String getImageKey() {
        return mImageKey;
    }

    public int getInAppId() {
        return mInAppId;
    }

    public ArrayList<StoreProduct> getChildList() {
        return mChildList;
    }

    public void setChildList(ArrayList<StoreProduct> childList) {
        // Replaces the reference rather than copying. GateKeepClass.createCategoryList relies on
        // this to put shared catalogue products in place of the parsed ones.
        mChildList = childList;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }
}
