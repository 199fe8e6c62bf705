/*
 * Exercises VZOnDemandResourceDownloadRequestInternal through its public request interface, after
 * AppSettings is initialised on the Robolectric application. The original theme counts as
 * downloaded, and other items count only once their preference flag is set.
 * downloadRequestForMovieTheme throws VZException without a server url, returns null for a theme
 * that is already present, and otherwise returns an idle download that can be cancelled. The last
 * test feeds a storage failure into the download to check the error callback.
 */
package com.obnevex.vizmato_framework.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import app.cloud.CloudStorageManager;
import app.effects.AppSettings;

import com.obnevex.vizmato_framework.constants.VZAudioClip;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.exceptions.VZException;
import com.obnevex.vizmato_framework.open.VZOnDemandResourceDownload;
import com.obnevex.vizmato_framework.open.VZOnDemandResourceDownloadRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme and clip lists ask this requester whether an item must be downloaded first and for
 * the download to start: an item counts as there once its download has completed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VZOnDemandResourceDownloadRequestInternalTest {
    /**
     * Typed as the public interface, so the tests call only what the theme and clip lists call.
     */
    private VZOnDemandResourceDownloadRequest request;

    @Before
    public void setUp() {
        // AppSettings is initialised before any request reads or writes its preferences.
        new AppSettings().initialize(RuntimeEnvironment.getApplication());
        request = new VZOnDemandResourceDownloadRequestInternal();
    }

    @Test
    public void itemIsDownloadedOnlyAfterItsDownloadCompleted() {
        // The original theme is present with no flag set.
        assertTrue(request.isThemeDownloaded(VZMovieTheme.VZOriginalTheme));
        assertFalse(request.isThemeDownloaded(VZMovieTheme.VZChaplinTheme));
        assertFalse(request.isAudioClipDownloaded(VZAudioClip.VZClapsAudioClip));

        // The key a completed download stores.
        AppSettings.setPreferenceBoolean("Chaplin", true);
        assertTrue(request.isThemeDownloaded(VZMovieTheme.VZChaplinTheme));
    }

    @Test
    public void downloadNeedsAServerAndCanBeCancelled() {
        try {
            request.downloadRequestForMovieTheme(VZMovieTheme.VZChaplinTheme);
            // Without a server url, the request throws VZException.
            fail("a download without a server url");
        } catch (VZException expected) {
        }

        request.setServerUrl("http://localhost/On_Demand/Themes/");
        // A theme that is already present needs no download, so the result is null.
        assertNull(request.downloadRequestForMovieTheme(VZMovieTheme.VZOriginalTheme));

        VZOnDemandResourceDownload download = request.downloadRequestForMovieTheme(VZMovieTheme.VZChaplinTheme);
        // A new download has not started yet, and cancel works on it before any start.
        assertFalse(download.isComplete());
        assertFalse(download.isDownloading());
        download.cancel();
        assertTrue(download.isCancelled());
    }

    @Test
    public void aDownloadWhoseAddressCannotBeResolvedReportsTheFailure() {
        request.setServerUrl("http://localhost/On_Demand/Themes/");
        VZOnDemandResourceDownload download = request.downloadRequestForMovieTheme(VZMovieTheme.VZChaplinTheme);
        final List<Integer> errors = new ArrayList<>();
        // Records only the error codes; the other callbacks are left empty.
        download.setOnDemandDownloadCallback(new VZOnDemandResourceDownload.VZOnDemandDownloadCallback() {
            @Override public void onStart() { }
            @Override public void didGetProgress(int percentage) { }
            @Override public void didComplete() { }
            @Override public void didFailWithError(int errorCode, int errorDetail) { errors.add(errorCode); }
        });

        // Cloud storage answers that it has no address for the theme's archive.
        ((CloudStorageManager.CloudStorageListener) download).onFailed("object does not exist");

        // One onFailed call produces exactly one failure callback, carrying the generic
        // ERROR_FAILURE code.
        assertEquals(1, errors.size());
        assertEquals(VZOnDemandResourceDownload.VZOnDemandDownloadCallback.ERROR_FAILURE, (int) errors.get(0));
    }
}
