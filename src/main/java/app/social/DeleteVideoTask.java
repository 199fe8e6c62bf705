/*
 * Asks the server on a background thread to delete a media item by id. Success is reported on the
 * main thread to an optional listener.
 */
package app.social;

import android.os.AsyncTask;

import com.obnevex.vizmato.YouTubeExplorer.HttpRequests;

public class DeleteVideoTask extends AsyncTask<String, Void, Boolean> {

    public interface DeleteVideoListener {
        void onTaskFinished(boolean isSuccessfull);
    }

    private DeleteVideoListener listener;

    public DeleteVideoTask(DeleteVideoListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        String url = "https://android.app.example/feed/getdeletevideo.php?mediaid=" + strings[0];
        String res = HttpRequests.get(url);
        // Success means only that some response came back; its content is not checked.
        return res != null;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (listener != null)
            listener.onTaskFinished(aBoolean);
    }
}
