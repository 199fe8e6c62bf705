/*
 * Gson-mapped holder that turns the JSON products object into a map from each key to a list of
 * strings; the getter is package-private and the setter is public.
 */
package com.obnevex.vizmato.helper;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class TrialProduct {

    @SerializedName("products")
    private HashMap<String, ArrayList<String>> productMap;

    HashMap<String, ArrayList<String>> getProductMap() {
        return productMap;
    }

    public void setProductMap(HashMap<String, ArrayList<String>> productMap) {
        this.productMap = productMap;
    }
}
