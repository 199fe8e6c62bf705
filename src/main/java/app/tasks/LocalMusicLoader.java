/*
 * Queries the device media store for music, keeps rows with a known audio extension and a positive
 * duration, and streams each match to a listener during the background work. loadTracks records a
 * weak context and listener and starts the task on the thread pool. Matches reach onProgressUpdate
 * one at a time on the main thread. onPostExecute gets true only when the cursor was walked to the
 * end without cancellation or an exception.
 */
package app.tasks;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.obnevex.vizmato.model.MediaInfo;

import java.lang.ref.WeakReference;

public class LocalMusicLoader extends AsyncTask<String, MediaInfo, Boolean>{

    private LocalMusicListener listener;
    private WeakReference<Context> contextRef;

    @Override
    protected Boolean doInBackground(String... params) {
        try {

            // Only shared external storage is queried, restricted to rows the store flags as music
            // and sorted by title ignoring case.
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.DURATION
            };
            String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";
            String sortOrder = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC";

            Context context = contextRef.get();
            if (context == null)
                return false;

            // ContentResolver.query can return null, and that case ends the load with false.
            Cursor cursor = context.getContentResolver().query(musicUri, projection, selection, null, sortOrder);
            if(cursor == null)
                return false;

            // Each early return closes the cursor itself, because the close after the loop would
            // be skipped.
            if (isCancelled()) {
                cursor.close();
                return false;
            }

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    if (isCancelled()) {
                        cursor.close();
                        return false;
                    }
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    String url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    // The duration is in milliseconds. Rows with a null path or a duration of zero
                    // or less are skipped.
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    if (path != null && duration > 0) {
                        // Only all-lowercase or all-uppercase extensions match, so a path ending
                        // in .Mp3 is skipped.
                        if (path.endsWith(".mp3") || path.endsWith(".MP3")
                                || path.endsWith("m4a") || path.endsWith("M4A")
                                || path.endsWith("wav") || path.endsWith("WAV")
                                || path.endsWith("aac") || path.endsWith("AAC")) {

                            MediaInfo music = new MediaInfo();
                            music.setPath(path);
                            music.setName(name);
                            // The artist is stored in the url field.
                            music.setUrl(url);
                            music.setDuration(duration);

                            if (isCancelled()) {
                                cursor.close();
                                return false;
                            }

                            publishProgress(music);
                        }
                    }
                    // The cursor advances for skipped rows too, so the loop always reaches
                    // isAfterLast.
                    cursor.moveToNext();
                }
            }
            cursor.close();

        } catch (Exception e) {
            // Any exception, including a missing column from getColumnIndexOrThrow, makes the load
            // return false.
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadTracks(Context context, LocalMusicListener listener, String... param){
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }

    public interface LocalMusicListener {
        void onMusicAdded(MediaInfo track);
        void onLoadingComplete(boolean status);
    }


}
