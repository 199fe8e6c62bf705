package com.obnevex.vizmato.InApp.modelstore;

import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A store category and the products shown under it. The state is the view's expanded or collapsed
 * state and is not read from the store data.
 */
public class StoreCategory implements Serializable {
    @SerializedName("category_name")
    private String mCategoryName;
    @SerializedName("child_list")
    private ArrayList<StoreProduct> mChildList = new ArrayList<>();
    private transient int mState;

    public String getCategoryName() {
        return mCategoryName;
    }

    public ArrayList<StoreProduct> getChildList() {
        return mChildList;
    }

    public void setChildList(ArrayList<StoreProduct> childList) {
        mChildList = childList;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }
}
