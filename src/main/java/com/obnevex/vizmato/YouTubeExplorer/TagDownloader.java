package com.obnevex.vizmato.YouTubeExplorer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.obnevex.vizmato.activity.DZDazzleApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to download Vizmato tags and persist them in preferences.
 */
public class TagDownloader extends AsyncTask<Void, Void, Boolean> {
  private final static boolean VERBOSE= false;
  private final static String TAG= "TagDownloader";
  private final static String KEY_TAG_NAME= "TagName";
  private final static String KEY_TAG_ID= "TagId";
  private final static String DEFAULT_TAG= "Vizmato";
  public static class VizmatoTag{
    public String tagName;
    public int id;
    VizmatoTag(int id, String tagName){
      this.id= id;
      this.tagName= tagName;
    }
  }

  /**
   * This would return TagId and Tag Name list. Will provide default value if there is parsing error
   * while parsing the list.
   * @return A SparseArray where the key is the tagId provided by Vizmato for each tag
   */
  static SparseArray<String> getTagMap(){
    Context context= DZDazzleApplication.getAppContext();
    // The preferences file and the key inside it share the name KEY_TAG_NAME; readTags and
    // saveTags use the same pair.
    SharedPreferences preferences= context.getSharedPreferences(KEY_TAG_NAME,
      Context.MODE_PRIVATE);
    String tagListJSON= preferences.getString(KEY_TAG_NAME, "");
    VizmatoTag[] vizmatoTag= parseTags(tagListJSON);
    // A missing preference ("" fails to parse), a bad stored string and an empty array all fall
    // back to a single entry mapping 0 to the default tag, so callers always get at least one tag.
    if((vizmatoTag== null)|| (vizmatoTag.length< 1)) {
      SparseArray<String> tagMap= new SparseArray<>(1);
      tagMap.append(0, DEFAULT_TAG);
      return tagMap;
    } else {
      SparseArray<String> tagMap= new SparseArray<>(vizmatoTag.length);
      for (VizmatoTag vt : vizmatoTag) {
        // A repeated id keeps the later name.
        tagMap.append(vt.id, vt.tagName);
      }
      return tagMap;
    }
  }
  /**
   * Return parsed JSON array containing Vizmato tags.
   * @param tagListJSON JSON array of tags
   * @return Array containing VizmatoTag from JSONArray. Can return <code>null</code> in case of
   * a parsing errors.
   */
  private static VizmatoTag[] parseTags(String tagListJSON) {
    try {
      JSONArray jsonArray= new JSONArray(tagListJSON);
      int count= jsonArray.length();
      VizmatoTag[] vizmatoTagList= new VizmatoTag[count];
      for(int index= 0; index< count; index++) {
        // Every element must be an object with an integer TagId and a string TagName; one bad
        // element makes the whole result null, never a partial list.
        JSONObject jsonObject= (JSONObject) jsonArray.get(index);
        vizmatoTagList[index]= new VizmatoTag(jsonObject.getInt(KEY_TAG_ID),
                jsonObject.getString(KEY_TAG_NAME));
      }
      return vizmatoTagList;
    } catch (NullPointerException | JSONException e){
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Helper method to read tags from preferences. If no valid string is found null is returned.
   * @return Array containing VizmatoTag from JSONArray. Can return <code>null</code> in case of a
   * parsing errors.
   */
  public static VizmatoTag[] readTags() {
    Context context= DZDazzleApplication.getAppContext();
    SharedPreferences preferences= context.getSharedPreferences(KEY_TAG_NAME,
      Context.MODE_PRIVATE);
    String tagListJSON= preferences.getString(KEY_TAG_NAME, "");
    return parseTags(tagListJSON);
  }
  /**
   * Null is rejected; any other string is stored as is, so keeping invalid JSON out depends on the
   * parse check in doInBackground.
   */
  private static boolean saveTags(String tagListJSON) {
    if(tagListJSON!= null) {
      Context context= DZDazzleApplication.getAppContext();
      SharedPreferences preferences= context.getSharedPreferences(KEY_TAG_NAME,
        Context.MODE_PRIVATE);
      SharedPreferences.Editor editor= preferences.edit();
      editor.putString(KEY_TAG_NAME, tagListJSON);
      editor.apply();
      return true;
    }
    return false;
  }
  /**
   * Make network call to fetch custom tags. If the response is correctly parsed,
   * persist the response in <code>SharedPreferences</code>.
   * @param params none
   * @return None.
   */
  @Override
  protected Boolean doInBackground(Void... params) {
    String url = "https://android.feed.example/feed/getfiltertags.php";
    String tagListJSON= HttpClient.getResponse(url);
    VizmatoTag[] vizmatoTags= parseTags(tagListJSON);
    // The raw response is stored only after it parses, so a stored list never replaces a good one
    // with unparseable text.
    if(vizmatoTags== null) {
      Log.e(TAG, "doInBackground: invalid response for getTag: "+ tagListJSON);
    } else {
      saveTags(tagListJSON);
    }
    return null;
  }
}
