/*
 * Wraps one private SharedPreferences file that holds app settings and fetched config: reward and
 * product config, recommended-video data and its storage fields, store category and product, and
 * launch and visit markers. Most setters write through one shared Editor and commit synchronously.
 * A few setters pass values through CipherHelper.getNewBytes and store the Base64 text, and
 * several getters Base64-decode the stored text and pass it through CipherHelper.getOrigString.
 * Callers reach it through getInstance.
 */
package com.obnevex.vizmato.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.obnevex.multimedia.utils.CipherHelper;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class DazzlePrefs
{
	private SharedPreferences prefs;
	/**
	 * Reused by every setter except putStringPref. A value put on it stays pending until some
	 * later commit on it, whichever setter makes that commit.
	 */
	private SharedPreferences.Editor editor;
	private static DazzlePrefs instance;

	private DazzlePrefs(Context context)
	{
		prefs = context.getSharedPreferences("Dazzle_Sh_Prefs", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	/**
	 * Only the Context from the first call opens the file; Contexts passed to later calls are
	 * ignored.
	 */
	public static DazzlePrefs getInstance(Context context){
		if(instance == null){
			instance = new DazzlePrefs(context);
		}
		return instance;
	}

	/**
	 * The JSON goes through CipherHelper.getNewBytes and is stored as Base64 text.
	 * getFreebiesRewardConfig applies the Base64 decode and CipherHelper.getOrigString in the
	 * reverse order.
	 */
	public void setFreebiesRewardConfig(String json){
        String hash = Base64.encodeToString(CipherHelper.getInstance().getNewBytes(json), Base64.DEFAULT);
        editor.putString("freebies_reward_config", hash).commit();
    }

	public void setLastVisitDate(long date){
		editor.putLong("last_visit_date", date).commit();
	}
	/**
	 * Stored under the key spelled recommneded_video_data, and getRecommendedVideoData reads the
	 * same spelling.
	 */
	public void setRecommendedVideoData(String json){
        String hash = Base64.encodeToString(CipherHelper.getInstance().getNewBytes(json), Base64.DEFAULT);
        editor.putString("recommneded_video_data", hash).commit();
    }

	public void setStoreCategory(String value){
		editor.putString("store_category", value).commit();
	}

	public void setCloudPath(String value){
		editor.putString("cloud_path", value).commit();
	}

	/**
	 * Unlike the other setters, this uses a fresh Editor and apply. The write reaches disk
	 * asynchronously and leaves the shared editor untouched.
	 */
	public void putStringPref(String key, String value){
		prefs.edit().putString(key, value).apply();
	}

	public void setApiVersionRecommendedVideo(String value){
		editor.putString("api_version_recommended_video", value).commit();
	}

	/**
	 * Reads seven fields before a single commit. A null info throws NullPointerException and a
	 * missing field throws JSONException. Both are swallowed, nothing is committed here, and any
	 * fields already put stay in the shared editor until a later commit.
	 */
	public void setRecommendedVideoInfo(JSONObject info){
		try {
			editor.putString("access_key_recommended", info.getString("access_key"));
			editor.putString("secret_access_key_recommended", info.getString("secret_access_key"));
			editor.putString("thumbnail_path_recommended", info.getString("thumbnail_path"));
			editor.putString("video_path-lowres", info.getString("video_path-lowres"));
			editor.putString("video_path_highres", info.getString("video_path_highres"));
			editor.putString("bucket", info.getString("bucket"));
			editor.putString("cloudfront", info.getString("cloudfront"));
			editor.commit();

		}catch (JSONException e){

		}catch (NullPointerException e1){
		}
	}

	/**
	 * The key is spelled first_lauch. isFirstLaunch reads it with a default of true, so a fresh
	 * install reports a first launch.
	 */
	public void setFirstLaunch(boolean value){
		editor.putBoolean("first_lauch", value);
		editor.commit();
	}
	public void setFirstLaunchDate(long value){
		editor.putLong("first_lauch_date", value).commit();
	}

	public void setFreebiesProduct(String value){
		editor.putString("freebies_product", value).commit();
	}
	public void setDrawerPreferenceEnabled(boolean value){
		editor.putBoolean("drawer_preference_V1.0",value).commit();
	}
	/**
	 * Base64-decodes whatever text is stored under store_category and passes the bytes to
	 * CipherHelper.getOrigString. Returns null when the key is absent.
	 */
	public String getStoreCategory(){
		String jsonHashRequest = prefs.getString("store_category",null);
		if (jsonHashRequest != null) {
			byte[] code = Base64.decode(jsonHashRequest, Base64.DEFAULT);
			return CipherHelper.getInstance().getOrigString(code);
		}
		return null;
	}

	public String getCloudfront(){
		return prefs.getString("cloudfront",null);
	}
	public String getCloudPath(){
		return prefs.getString("cloud_path",null);
	}
	public boolean isDrawerPreferenceEnabled(){
		return prefs.getBoolean("drawer_preference_V1.0",false);
	}
	public void setStoreProduct(String value){
		editor.putString("store_product", value).commit();
	}
	public String getFreebiesProduct(){
		String jsonHashRequest = prefs.getString("freebies_product",null);
		if (jsonHashRequest != null) {
			byte[] code = Base64.decode(jsonHashRequest, Base64.DEFAULT);
			return CipherHelper.getInstance().getOrigString(code);
		}
		return null;
	}

	public String getFreebiesRewardConfig(){
		String jsonHashRequest = prefs.getString("freebies_reward_config",null);
		if (jsonHashRequest != null) {
			byte[] code = Base64.decode(jsonHashRequest, Base64.DEFAULT);
			return CipherHelper.getInstance().getOrigString(code);
		}
		return null;
	}

	/**
	 * Returns the stored text of freebies_product without decoding it, or null when the key is
	 * absent.
	 */
	public String getFreebiesProductEncoded(){
		String jsonHashRequest = prefs.getString("freebies_product",null);
		if (jsonHashRequest != null) {
			return jsonHashRequest;
		}
		return null;
	}
	/**
	 * Returns -1 when no visit date has been stored.
	 */
	public long getLastVisitDate(){
		return prefs.getLong("last_visit_date", -1);
	}

	/**
	 * The key passes through Utils.toJsonKey, and getValue applies the same mapping, so the two
	 * agree on a key. getPref and putStringPref use keys unchanged.
	 */
	public void putValue(String key, String value) {
        editor.putString(Utils.toJsonKey(key), value).commit();
    }

    public void setFeedbackService(String value) {
        editor.putString("feedback_service", value).commit();
    }

	public String getValue(String key) {
        return prefs.getString(Utils.toJsonKey(key), null);
    }

	public String getVideoPathHighres(){
		return prefs.getString("video_path_highres",null);
	}
	public String getVideoPathLowres(){
		return prefs.getString("video_path-lowres",null);
	}
	public String getRecommendedVideoData(){
        String jsonHashRequest = prefs.getString("recommneded_video_data",null);
        if (jsonHashRequest != null) {
            byte[] code = Base64.decode(jsonHashRequest, Base64.DEFAULT);
            return CipherHelper.getInstance().getOrigString(code);
        }
        return null;
    }

	public String getBucket(){
		return prefs.getString("bucket",null);
	}
	public String getStoreCategoryEncoded(){
		String jsonHashRequest = prefs.getString("store_category",null);
		if (jsonHashRequest != null) {
			return jsonHashRequest;
		}
		return null;
	}
	public String getStoreProduct(){
		String jsonHashRequest = prefs.getString("store_product",null);
		if (jsonHashRequest != null) {
			byte[] code = Base64.decode(jsonHashRequest, Base64.DEFAULT);
			return CipherHelper.getInstance().getOrigString(code);
		}
		return null;
	}
	public String getStoreProductEncoded(){
		String jsonHashRequest = prefs.getString("store_product",null);
		if (jsonHashRequest != null) {
			return jsonHashRequest;
		}
		return null;
	}
	public String getPref(String key){
		return prefs.getString(key, null);
	}
	public String getThumbnailPathRecommended(){
		return prefs.getString("thumbnail_path_recommended",null);
	}
	public String getVersion() {
		return prefs.getString("version",null);
	}
	public String getApiVersionRecommendedVideo(){
		return prefs.getString("api_version_recommended_video",null);
	}
	public boolean isFirstLaunch(){
		return prefs.getBoolean("first_lauch",true);
	}

	/**
	 * Each key is committed separately, which means two synchronous disk writes.
	 */
	public void setAccessKeys(String accessKey, String ACCESS_KEY){
		editor.putString("access_key", accessKey).commit();
		editor.putString("secret_access_key", ACCESS_KEY).commit();
	}
}
