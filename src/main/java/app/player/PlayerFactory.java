/*
 * Static factory that hands out a new player fragment, resource request or converter behind its
 * interface on every call, and keeps one shared settings object.
 */
package app.player;

import android.content.Context;

import app.camera.recorder.MoviePlayerFragment;
import app.convert.ConverterImpl;
import app.effects.AppSettings;

import com.obnevex.vizmato_framework.resources.VZOnDemandResourceDownloadRequestInternal;

public class PlayerFactory {

    private static AppSettings settings;
    public static MoviePlayer createPlayer() {
        return new MoviePlayerFragment();
    }

    public static OnDemandResourceRequest createResourceRequest() {
        return new VZOnDemandResourceDownloadRequestInternal();
    }

    public static MediaConverter createConverter() {
        return  new ConverterImpl();
    }

    public static void initialize(Context context) {
        // Settings are created only on the first call, but initialize runs with the given context
        // on every call.
        if(settings == null) {
            settings = new AppSettings();
        }
        settings.initialize(context);
    }
}
