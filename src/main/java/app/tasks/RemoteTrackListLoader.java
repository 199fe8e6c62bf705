/*
 * Builds the track list for one named source from JSON cached in DazzlePrefs. On first use it
 * falls back to a bundled asset and caches it. loadTracks stores a weak context and listener and
 * starts the task with the source name as params[0]. Each parsed MediaInfo reaches
 * onProgressUpdate on the main thread, and onPostExecute reports the status. A parse error, a
 * lookup error or cancellation yields false.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.download.DownloadTaskFactory;

import com.obnevex.vizmato.model.MediaInfo;
import com.obnevex.vizmato.utils.DazzlePrefs;
import com.obnevex.vizmato.utils.MediaAssetManager;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteTrackListLoader extends AsyncTask<String, MediaInfo, Boolean> {

    private static final String LOG_TAG = RemoteTrackListLoader.class.getSimpleName();
    private WeakReference<Context> contextRef;
    private TrackListListener listener;

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // With no argument this index throws, and the catch below returns false.
            String source_name = params[0];
            ArrayList<MediaInfo> music_list = new ArrayList<MediaInfo>();

            Context context = contextRef.get();
            if (context == null)
                return false;

            DazzlePrefs prefs = DazzlePrefs.getInstance(context);

            // The source name is also the preference key, so each source keeps its own cached
            // JSON.
            String viztunes = prefs.getValue(source_name);

            // fall back to the bundled track list and cache it
            if (viztunes == null) {
                // The asset path is preLoadedViztunesDir, a separator, and the name built by
                // toJsonFileName from the source.
                viztunes = Utils.readAssetAsString(context, Utils.preLoadedViztunesDir
                        + File.separator + Utils.toJsonFileName(source_name));
                prefs.putValue(source_name, viztunes);
            }

            // If viztunes is still null, nothing is published and the load returns true.
            if (viztunes != null) {
                JSONObject trackListObj = new JSONObject(viztunes);
                // Each entry needs track_title, duration and an integer track_id, otherwise the
                // whole load fails.
                JSONArray track_list = trackListObj.getJSONArray("track_list");

                for (int i = 0; i < track_list.length(); i++) {
                    if (isCancelled())
                        return false;

                    JSONObject musicObject = track_list.getJSONObject(i);
                    String name = musicObject.getString("track_title");
                    String duration = musicObject.getString("duration");
                    int index = musicObject.getInt("track_id");

                    MediaInfo media_info = new MediaInfo();
                    media_info.setName(name);
                    // duration is given as "minutes:seconds"
                    String[] dur_str = duration.split(":");
                    // For example, "3:25" becomes (3 * 60 + 25) * 1000 = 205000 ms. A value with
                    // no colon or with non-numeric parts throws and fails the load.
                    int mills = ((((Integer.parseInt(dur_str[0])) * 60) + (Integer.parseInt(dur_str[1]))) * 1000);
                    media_info.setDuration(mills);
                    media_info.setIndex(index);
                    media_info.setSource(source_name);
                    String playUrl = "";
                    media_info.setUrl(playUrl);

                    // Preloaded entries resolve under getViztunesPath, using track_file_name if
                    // present and otherwise a per-source path. Other entries store bucket and
                    // object_key in label and note before buildFilePath is called on them.
                    if (musicObject.has("preloaded") && musicObject.getBoolean("preloaded")) {
                        if (musicObject.has("track_file_name")) {
                            media_info.setPath(MediaAssetManager.getViztunesPath() + musicObject.getString("track_file_name"));
                        } else {
                            media_info.setPath(MediaAssetManager.getViztunesFilePath(source_name));
                        }
                    } else {
                        String bucket = musicObject.getString("bucket");
                        String key = musicObject.getString("object_key");
                        media_info.setLabel(bucket);
                        media_info.setNote(key);
                        media_info.setPath(DownloadTaskFactory.buildFilePath(media_info));
                    }

                    // markDone applies unless track_type exists and equals "free", so a missing
                    // track_type counts as not free.
                    if (!musicObject.has("track_type") || !musicObject.getString("track_type").equals("free")) {
                        media_info.markDone();
                    }

                    media_info.setFlagged(true);
                    music_list.add(media_info);

                    Log.v(LOG_TAG, "updateMusicList: " + media_info.toString());

                    // A second check after building the track avoids publishing to a caller that
                    // has already cancelled.
                    if (isCancelled())
                        return false;

                    publishProgress(media_info);
                }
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

    public void loadTracks(Context context, TrackListListener listener, String... param){
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }

    public interface TrackListListener {
        void onMusicAdded(MediaInfo track);
        void onLoadingComplete(boolean status);
    }

}
