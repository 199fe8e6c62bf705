/*
 * Sends a flag request for a media id to the server on a background thread. It then tells an
 * optional listener whether any response came back.
 */
package app.social;

import android.os.AsyncTask;

import com.obnevex.vizmato.YouTubeExplorer.HttpRequests;

public class VideoFlagTask extends AsyncTask<String, Void, Boolean> {

    public interface FlagListener {
        void onTaskFinished(boolean isSuccessfull);
    }

    private FlagListener listener;

    public VideoFlagTask(FlagListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // strings[0] is the media id; the flag value sent is always 1.
        String srcForFlagging = "https://android.app.example/feed/getFlagfromNative.php?mediaId="+strings[0]+"&flag=1";
        String res = HttpRequests.get(srcForFlagging);
        return res != null;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (listener != null)
            listener.onTaskFinished(aBoolean);
    }
}
