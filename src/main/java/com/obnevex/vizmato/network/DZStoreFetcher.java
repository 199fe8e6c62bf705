/*
 * Loads in-app store products and categories into GateKeepClass as a background task, with a
 * progress dialog that cannot be dismissed by the user. doInBackground reads the product and
 * category JSON cached in PreferenceManager. When a cache entry is missing, it reads the bundled
 * raw resource instead. Each JSON is parsed with Gson into typed lists and registered, products
 * first. checkForVersion holds the refresh path: it compares an api_version against the stored one
 * and then either downloads fresh JSON into preferences or reuses the cache. The dialog is shown
 * in onPreExecute and dismissed in onPostExecute.
 */
package com.obnevex.vizmato.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.obnevex.vizmato.InApp.modelstore.StoreCategory;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.utils.PreferenceManager;
import com.obnevex.vizmato.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DZStoreFetcher extends AsyncTask<String, Void, Void>{
    private static final String TAG = "DZStoreFetcher";
    static final boolean VERBOSE = false;

    Context mContext;
    String mUrl;
    private ProgressDialog mProgressDialog;

    public DZStoreFetcher(Context context, String url){
        mContext  = context;
        // The dialog is indeterminate and ignores back presses and outside touches, so it closes
        // only through onPostExecute.
        mProgressDialog = new ProgressDialog(context, R.style.TransparentProgress);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mUrl = url;
    }


    /** DownloadCatagoryInfo **/
    private String downloadCategoryInfo(String url){
        // A failed call returns null, and that null is stored as the category entry unchanged.
        String webResponse = makeServiceCall(url);
        PreferenceManager.getInstance(mContext).setStoreCategory(webResponse);
        return webResponse;
    }

    /** Download Store Info **/
    private String downloadStoreInfo(String url, String api_version){
        String webResponse = makeServiceCall(url);
        // The version is stored next to the product JSON, so a later check with the same
        // api_version reuses this cached data.
        PreferenceManager.getInstance(mContext).setVersion(api_version);
        PreferenceManager.getInstance(mContext).storeStoreProduct(webResponse);
        return webResponse;
    }


    /** Read a raw resource into a string **/
    private String storeInfoFetch(int id){
        Resources resources = mContext.getResources();
        InputStream inputStream = resources.openRawResource(id);
        String string;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;

        // Copies one byte at a time; on an IOException the bytes read so far are still returned.
        try {
            i = inputStream.read();
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decodes with the platform default charset.
        string = byteArrayOutputStream.toString();
        try {
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return string;
    }


    private void categoryInfoFetch(){
    }

    /** Download store data when the API version changed, else use the stored data **/
    private void checkForVersion(String versionJSON){
        String productJSON = null;
        String categoryJSON = null;
        JSONObject valueObject;

        // Null or malformed version JSON leaves valueObject null, which takes the cached-data
        // branch below.
        try{
            valueObject = new JSONObject(versionJSON);
        }catch (NullPointerException|JSONException e){
            e.printStackTrace();
            valueObject = null;
        }

        String storedAPIVersion =  PreferenceManager.getInstance(mContext).getVersion();
        try{
            // A download happens when the version JSON is valid and there is no stored version,
            // the version differs, or no product JSON is stored. Example: stored "3" and received
            // "4" fetch both lists and store cloud_path.
            if(valueObject != null && (storedAPIVersion == null || !valueObject.getString("api_version").equals(storedAPIVersion) || PreferenceManager.getInstance(mContext).getStoreProduct() == null)){
                productJSON = downloadStoreInfo(Utils.buildApiQuery(Utils.QUERY_INAPP), valueObject.getString("api_version"));
                categoryJSON = downloadCategoryInfo(Utils.buildApiQuery(Utils.QUERY_CATEGORY));
                PreferenceManager.getInstance(mContext).setStoreImageURL(valueObject.getString("cloud_path"));
            }else{
                productJSON = PreferenceManager.getInstance(mContext).getStoreProduct();
                categoryJSON = PreferenceManager.getInstance(mContext).getStoreCategory();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        createStoreObjects(productJSON, categoryJSON);
    }

    /**
     * Sends a GET and returns the whole body as text; every exception is logged and turns into a
     * null result.
     */
    public String makeServiceCall(String url) {
        try {
            URL httpURL = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) httpURL.openConnection();
            urlConnection.setRequestMethod("GET");
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            return convertStreamToString(in);
        }catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        }catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        }catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        }catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        return null;
    }

    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // Each line gets a '\n', so line endings become '\n' and the text always ends with
                // one, even if the body did not.
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * The product-only overload, used by doInBackground; category data is handled separately by
     * createCategory.
     */
    private void createStoreObjects( String pricingJson){

        Gson gson = new Gson();
        Type userType = new TypeToken<ArrayList<StoreProduct>>(){}.getType();
        ArrayList<StoreProduct> productPricingModelList = gson.fromJson(pricingJson, userType);
        Type catType = new TypeToken<ArrayList<StoreCategory>>(){}.getType();

        Log.e(TAG, "store product "+productPricingModelList.toString());
        try {
            // Exceptions from GateKeepClass are swallowed here, so a bad product list leaves the
            // store without products and raises no error.
            GateKeepClass.getInstance(mContext).createHashMapOfProducts(productPricingModelList);
        }catch (Exception e){
            // ignored
        }
    }

    private void createStoreObjects( String pricingJson, String categoryJson){

        Gson gson = new Gson();
        Type userType = new TypeToken<ArrayList<StoreProduct>>(){}.getType();
        ArrayList<StoreProduct> productPricingModelList = gson.fromJson(pricingJson, userType);
        Type catType = new TypeToken<ArrayList<StoreCategory>>(){}.getType();
        ArrayList<StoreCategory> universalCatList = gson.fromJson(categoryJson, catType);

        try {
            GateKeepClass.getInstance(mContext).createHashMapOfProducts(productPricingModelList);
        }catch (Exception e){
            // ignored
        }

        // Categories are registered in their own try block, so they are still built when the
        // product map fails.
        try{
            GateKeepClass.getInstance(mContext).createCategoryList(universalCatList);
        }catch (Exception e){
            // ignored
        }
    }

    private void createCategory(String categoryJSON){
        Gson gson = new Gson();
        Type catType = new TypeToken<ArrayList<StoreCategory>>(){}.getType();
        ArrayList<StoreCategory> universalCatList = gson.fromJson(categoryJSON, catType);

        // There is no catch here, so an exception from this call leaves doInBackground without
        // being handled.
        GateKeepClass.getInstance(mContext).createCategoryList(universalCatList);
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog.show();
    }

    @Override
    protected Void doInBackground(String... strings) {

        /** Try to get InApp store from SharedPreferences **/
        String productJSON = PreferenceManager.getInstance(mContext).getStoreProduct();
        if(productJSON == null){
            // Falls back to the bundled product JSON when nothing is cached.
            productJSON = storeInfoFetch(R.raw.store_file);
        }
        // Products are registered before categories are read.
        createStoreObjects(productJSON);

        /** Try to get Category information from SharedPreferences **/
        String categoryJSON = PreferenceManager.getInstance(mContext).getStoreCategory();
        if(categoryJSON == null){
            categoryJSON = storeInfoFetch( R.raw.store_category);
        }
        createCategory(categoryJSON);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mProgressDialog.dismiss();
        // The reference is cleared after dismissal; an AsyncTask instance runs only once, so the
        // dialog is not needed again.
        mProgressDialog = null;
    }
}
