/*
 * Starts movie making on a service in the background and reports the outcome to a weakly held
 * listener. Before startTask, callers set the slideshow flag, the context and the listener.
 * doInBackground calls startMovieMaking and then restartProcessing, and keeps a status message for
 * failures. onPostExecute calls onSetUpDone on success and onSetUpFailed otherwise, except that
 * nothing is reported below Lollipop.
 */
package app.movie.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.obnevex.vizmato.moviemakertasks.SlideshowTaskManager;
import com.obnevex.vizmato.services.VZMovieMakerService;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class SetupServiceTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {

    public interface SetupListener {
        void onSetUpDone();
        void onSetUpFailed(String message);
    }

    private boolean slideshowEnabled;
    private WeakReference<Context> contextRef;
    private WeakReference<SetupListener> listenerRef;
    /**
     * Text passed to onSetUpFailed; "---" is the placeholder once the SDK check has passed.
     */
    private String statusMessage;

    private boolean isSdkSupported(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        if(!isSdkSupported()) {
            statusMessage = "slideshow not enabled";
            return false;
        }

        statusMessage = "---";
        try {
            final VZMovieMakerService service = params[0];
            // The context may already have been collected, in which case null is passed to the
            // service.
            service.startMovieMaking(contextRef.get(), slideshowEnabled);
            service.restartProcessing();
            return true;
        } catch (NullPointerException | IOException e) {
            e.printStackTrace();
            statusMessage = ("Setup failed " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        try {

            if(listenerRef.get() == null)
                return;

            if(aBoolean)
                listenerRef.get().onSetUpDone();
            else {

                if(isSdkSupported()) {
                    // The SDK check is repeated so that the "slideshow not enabled" result from
                    // unsupported devices never reaches the listener.
                    listenerRef.get().onSetUpFailed(statusMessage);
                }
            }
        }catch (Exception e) {e.printStackTrace();}
    }

    public void startTask(VZMovieMakerService... service){
        executeOnExecutor(SlideshowTaskManager.getExecutor(), service);
    }

    public void setSlideshowEnabled(boolean enabled) {
        slideshowEnabled = enabled;
    }

    public void setContext(Context ctx) {
        contextRef = new WeakReference<>(ctx);
    }

    public void setListener(SetupListener listener) {
        listenerRef = new WeakReference<>(listener);
    }
}
