/*
 * Hosts a LibraryFragment for picking photos and videos and keeps the movie service's media in
 * step with the picks. In slideshow mode, onStart starts and binds VZMovieMakerService, and on
 * connection it may restore state before running a SetupServiceTask. Each pick adds a MediaItem to
 * the service. Each deselect either removes an item added this session or records the path with
 * its source and property. Backing out of the visible library rolls back this session's changes.
 * onDonePressed instead applies the recorded removals to the service.
 */
package com.obnevex.vizmato.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.camera.library.LibraryConfig;
import app.camera.library.LibraryListener;
import app.analytics.Analytics;
import app.movie.task.SetupServiceTask;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescriptorBuilder;
import com.obnevex.cinema.mediaDescriptor.VZMediaDescriptorBuilder.MediaItem;
import com.obnevex.cinema.mediaDescriptor.VZMediaDescriptorBuilder.MediaType;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.fragments.LibraryFragment;
import com.obnevex.vizmato.fragments.ProgressbarFragment;
import com.obnevex.vizmato.fragments.SlideshowProTrialFragment;
import com.obnevex.vizmato.model.DZMedia;
import com.obnevex.vizmato.services.VZMovieMakerService;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import static com.obnevex.cinema.mediaDescriptor.VZMediaDescriptorBuilder.createMediaItem;

public class VizmatoLibrary extends AppCompatActivity implements ProgressbarFragment.DZProgressbarCallback,
        LibraryListener, SetupServiceTask.SetupListener,SlideshowProTrialFragment.IButtonActionListener{

    private static final boolean VERBOSE = false;
    /**
     * Used as the log tag and also passed as the caller name to LocalBinder.getService.
     */
    private static final String TAG = VizmatoLibrary.class.getSimpleName();
    private LibraryFragment mLibraryFragment;
    /**
     * Items and paths added in this session; removeMediaItems undoes them when the user backs out.
     */
    private ArrayList<VZMediaDescriptorBuilder.MediaItem> mNewlyAddedMediaItems = new ArrayList<>();
    private ArrayList<String> mNewlyAddedMediaPaths = new ArrayList<>();
    /**
     * Parallel with mNewlyRemovedMediaProperty: index i of both lists describes the same
     * deselected media, so entries are added and removed in pairs.
     */
    private ArrayList<String> mNewlyRemovedMediaPaths = new ArrayList<>();
    private ArrayList<MediaProperty> mNewlyRemovedMediaProperty = new ArrayList<>();
    private VZMovieMakerService mService;
    /**
     * True after recreation from saved state or when the bound service reports an export; it makes
     * the next connection call restoreAndSyncTime.
     */
    private boolean mIsRestoreState;
    /**
     * Maps a media path to the MediaItem created for it in onSelectingMedia, so a later deselect
     * removes exactly that item from the service.
     */
    HashMap<String,VZMediaDescriptorBuilder.MediaItem> mProcessingMediaList = new HashMap<>();
    private SetupServiceTask mMakeMovieSetupTask;
    private boolean isLibraryVisible;
    /**
     * Stays false until the enter animation ends, so earlier back presses are ignored.
     */
    private boolean mHandleBackPressed;
    private LibraryConfig libraryConfig;

    /**
     * Displays the library fragment for selecting media.
     */
    private void createLibraryFragment() {


        isLibraryVisible = true;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.library_frag_holder, mLibraryFragment);
        transaction.commit();
    }

    /**
     * Adds/Removes the selected media.
     */
    private void removeMediaItems() {
        // Rollback in three steps: added items leave the service, added paths leave the
        // application selection, and recorded deselections are re-added with their saved source
        // and property. Each removed path lowers the library count by one and each re-added one
        // raises it, e.g. two adds and one deselect net -1.
        if (mNewlyAddedMediaItems != null) {
            for (MediaItem item : mNewlyAddedMediaItems) {
                mService.removeMediaItem(item);
            }
        }
        if (mNewlyAddedMediaPaths != null) {
            for (String path : mNewlyAddedMediaPaths) {
                DZDazzleApplication.removeSelectedMedia(path, true);
                DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount()-1);
            }
        }

        try {
            // Reads mNewlyRemovedMediaPaths at the same index, relying on the two lists having
            // equal length; any exception stops the re-adding silently.
            for(int i=0, size=mNewlyRemovedMediaProperty.size(); i<size; i++) {
                MediaProperty property = mNewlyRemovedMediaProperty.get(i);
                DZDazzleApplication.addSelectedMedia(mNewlyRemovedMediaPaths.get(i), property.mediaSource, property.mediaProperty);
                DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount()+1);
            }
        } catch (Exception e) {
        }
    }
    @Override
    public void onBackPressed() {
        // While the library is hidden, back only shows it again; a back press on the visible
        // library rolls back the session and closes the activity.
        if (mHandleBackPressed) {
            if (!isLibraryVisible) {
                isLibraryVisible = true;
                mLibraryFragment.unHideFragment();
            } else {
                DZMakeMovieActivity.slideStyle = DZMakeMovieActivity.SlideStyle.TOP_TO_BOTTOM;
                overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
                removeMediaItems();
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandleBackPressed = false;
        mIsRestoreState=savedInstanceState != null;
        mMakeMovieSetupTask=new SetupServiceTask();
        Bundle extra= getIntent().getExtras();
        // Built from the launching intent's extras; its slideshow flag is saved as
        // change_actionmode_color and later decides whether onStart binds the service.
        libraryConfig= LibraryConfig.create(extra);
        setContentView(R.layout.vizmato_library);
        Utils.getVizmatoPrefs(this).edit().putBoolean("change_actionmode_color",libraryConfig.isSlideshow()).apply();
        // The listener and config are set before createLibraryFragment commits the fragment.
        mLibraryFragment = new LibraryFragment();
        mLibraryFragment.setLibraryActionListener(this);
        mLibraryFragment.setConfig(libraryConfig);
        createLibraryFragment();
    }


    /**
     * Remove the media that is being selected/deselected
     * @param mediaPath the path to the media file
     * @param mediaType the type of media
     */
    @Override
    public void onDeselectingMedia(String mediaPath, DZMedia.MediaType mediaType) {
        try {
            // A path picked this session is removed from the service at once. Otherwise the path
            // was selected earlier, so the path is recorded together with the source and property
            // at the same index of the application's selected list, for onDonePressed or a
            // rollback.
            MediaItem item=mProcessingMediaList.get(mediaPath);
            if(item!=null){
                mService.removeMediaItem(item);
            } else {
                mNewlyRemovedMediaPaths.add(mediaPath);
                int position = DZDazzleApplication.getSelectedMedias().indexOf(mediaPath);
                mNewlyRemovedMediaProperty.add(new MediaProperty(DZDazzleApplication.getmMediaSource().get(position), DZDazzleApplication.getmMediaProperty().get(position)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDonePressed() {
        try {
            // Each path deselected in this session is handed to removeMediaItemByPath; failures,
            // e.g. with no bound service, are swallowed.
            for (String mediaPath : mNewlyRemovedMediaPaths) {
                mService.removeMediaItemByPath(mediaPath);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onEnterAnimationComplete() {
        // From here on, back presses are handled; see mHandleBackPressed.
        mHandleBackPressed=true;
        super.onEnterAnimationComplete();
    }

    @Override
    public void onFragmentClosed() {
        mLibraryFragment.onFragmentClosed();
    }

    @Override
    public void onLibraryFragmentClosed() {
        isLibraryVisible = false;
        mLibraryFragment.hideFragment();
    }

    @Override
    protected void onPause() {
        DZMakeMovieActivity.slideStyle = DZMakeMovieActivity.SlideStyle.TOP_TO_BOTTOM;
        overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.activity_bottom_up, R.anim.activity_bottom_down);
    }

    @Override
    public void onSelectingMedia(DZMedia media) {
        try {
            // Re-picking a path deselected this session only cancels the pending removal, since
            // the service was never told to drop it, and no new item is created.
            int i = mNewlyRemovedMediaPaths.indexOf(media.getPath());
            if (i >= 0) {
                mNewlyRemovedMediaPaths.remove(i);
                mNewlyRemovedMediaProperty.remove(i);
                return;
            }
        } catch (Exception e) {
        }

        // IMAGE maps to PHOTO; every other library type maps to VIDEO.
        MediaType type = (media.getType() == DZMedia.MediaType.IMAGE) ? MediaType.PHOTO : MediaType.VIDEO;
        MediaItem item = createMediaItem(media.getPath(), type, media.getMediaId());
        try {
            File file = new File(media.getPath());
            // A missing file is reported and skipped before the service is touched. A null
            // mService, as when not in slideshow mode or not yet connected, ends in the caught
            // NullPointerException and the couldn't-add toast.
            if(!file.exists()){
                Toast.makeText(this,getString(R.string.toast_invalid_file),Toast.LENGTH_SHORT).show();
                return;
            }
            mService.addMediaDescription(item);
            mProcessingMediaList.put(media.getPath(),item);
            mNewlyAddedMediaItems.add(item);
            mNewlyAddedMediaPaths.add(media.getPath());
        } catch (NullPointerException ex) {
            Toast.makeText(this,getString(R.string.toast_couldnt_add_file),Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    @Override
    public void onSetUpDone() {
    }

    @Override
    public void onSetUpFailed(String message) {
        Log.e(TAG, "onSetUpFailed: ");

        // Setup failure is logged through Analytics.logLiveStop with the message, and the library
        // closes.
        Analytics.from(this).logLiveStop(message);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only slideshow configs start and bind the movie service; otherwise mService stays null.
        if(libraryConfig.isSlideshow()) {
            VZMovieMakerService.startMovieService(this);
            VZMovieMakerService.bindMovieService(this, mConnection);// bind back
        }
        DZMakeMovieActivity.slideStyle = DZMakeMovieActivity.SlideStyle.TOP_TO_BOTTOM;
        overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
    }

    @Override
    public void onStartTrial() {
        mLibraryFragment.onStartTrial();
    }

    @Override
    protected void onStop() {
        // Unbinds only once a connection has delivered the service.
        if(mService!=null) {
            unbindService(mConnection);
        }
        super.onStop();
    }

    @Override
    public void onTrialCancel() {
        mLibraryFragment.onTrialCancel();
    }

    public void onPositiveActionSelected() {
        //placeholder
    }

    public void onNegativeActionSelected() {
        //placeholder
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,IBinder service) {
            // We've bound to VZMovieMakerService, cast the IBinder and get the service instance
            VZMovieMakerService.LocalBinder binder = (VZMovieMakerService.LocalBinder) service;
            mService = binder.getService(TAG);
            // An export in progress forces the restore path even on a fresh start; the flag is
            // cleared only when restoreAndSyncTime does not throw, so a failure retries on the
            // next connection.
            if (mService.isExporting()){
                mIsRestoreState=true;
            }
            if (mIsRestoreState) {
                try {
                    mService.restoreAndSyncTime(VizmatoLibrary.this);
                    mIsRestoreState = false;
                }catch (NullPointerException ex ){
                    ex.printStackTrace();
                }
            }

            try {
                // Runs on every connection, including rebinds after each onStart, with slideshow
                // disabled and this activity as the listener for the setup result.
                mMakeMovieSetupTask.setContext(VizmatoLibrary.this);
                mMakeMovieSetupTask.setSlideshowEnabled(false);
                mMakeMovieSetupTask.setListener(VizmatoLibrary.this);
                mMakeMovieSetupTask.startTask(mService);
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Dropping the reference makes later service calls throw into the surrounding catch
            // blocks.
            mService = null;
        }
    };

    /**
     * Holds a deselected path's source and property strings so removeMediaItems can pass them back
     * to addSelectedMedia.
     */
    private static final class MediaProperty {
        String mediaSource;
        String mediaProperty;
        public MediaProperty(String mediaSource, String mediaProperty) {
            this.mediaSource = mediaSource;
            this.mediaProperty = mediaProperty;
        }
    }
}
