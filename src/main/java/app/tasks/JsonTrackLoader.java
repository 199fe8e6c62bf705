/*
 * Reads a bundled JSON list of tracks from the app assets in the background and hands each track
 * to a listener as soon as it is built. loadTracks stores a weak context and the listener, then
 * starts the task on the thread pool. publishProgress delivers each MediaInfo to onProgressUpdate
 * on the main thread, and onPostExecute passes the final status. Cancellation or an unexpected
 * exception yields false.
 */
package app.tasks;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.obnevex.vizmato.model.MediaInfo;
import com.obnevex.vizmato.utils.MediaAssetManager;
import com.obnevex.vizmato.utils.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTrackLoader extends AsyncTask<String, MediaInfo, Boolean> {
    private JsonTrackListener listener;
    /**
     * Held weakly so a running task does not keep its context alive. If the context has been
     * collected, the task returns false.
     */
    private WeakReference<Context> contextRef;

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            Context context = contextRef.get();
            if (context == null) {
                return false;
            }

            ContextWrapper cw = new ContextWrapper(context);
            // Each entry's file_name is appended to this prefix without an added separator.
            String path = cw.getFilesDir().getPath() + MediaAssetManager.viztunesDir;

            try {
                // A malformed asset or an entry missing a required key stops parsing here. The
                // method still returns true, and tracks already published stay delivered.
                JSONArray jsonArray = new JSONArray(Utils.readAssetAsString(context, Utils.preLoadedViztunesJsonPath));
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (isCancelled()) {
                        return false;
                    }
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String title = jsonObject.getString("track_title");
                    String artist = jsonObject.getString("artist_name");
                    String genre = jsonObject.getString("genre");
                    String filePath = jsonObject.getString("file_name");

                    MediaInfo audio = new MediaInfo();
                    // read the duration from the file itself
                    try {
                        // A missing file makes setDataSource throw IllegalArgumentException, and
                        // the duration falls back to 0. If the duration key is absent, parseLong
                        // throws NumberFormatException instead, which reaches the outer catch and
                        // returns false.
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(path + filePath);
                        audio.setDuration(
                                Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                        mediaMetadataRetriever.release();
                    } catch (IllegalArgumentException e) {
                        audio.setDuration(0L);
                    }
                    audio.setName(title);
                    // The artist is stored in the url field and the genre in source.
                    audio.setUrl(artist);
                    audio.setSource(genre);
                    audio.setPath(path + filePath);
                    audio.setFlagged(true);

                    if (isCancelled()) {
                        return false;
                    }
                    publishProgress(audio);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        try {
            listener.onLoadingComplete(status);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(MediaInfo... values) {
        try {
            listener.onMusicAdded(values[0]);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public void loadTracks(Context context, JsonTrackListener listener, String... params) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public interface JsonTrackListener {
        void onMusicAdded(MediaInfo track);

        void onLoadingComplete(boolean status);
    }
}
