/*
 * Fragment that shows the device's media in a grid, either as the device gallery (one expanded
 * album of sections) or grouped into folder albums, and routes taps and selections to preview
 * screens or to a registered listener. setUpView reads the fragment arguments and starts a
 * SingleSource or GroupSource load. On completion, onFileLoadingCompletion either shows an empty
 * placeholder or runs LoadMediaTask, which turns the loaded groups into the LibraryAlbum list in
 * mAlbums. InitAdapters then builds a LibraryAdapter over mAlbums, and setupAdapter attaches it
 * and swaps the progress bar for the list. Selection events are forwarded to the
 * GalleryAdapter.SelectionListener given to setSelectionCallback, and flings go to a
 * LibraryFLingListener.
 */
package com.obnevex.vizmato.fragments;

import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;
import app.audio.EffectsPlayer;
import app.camera.library.loader.FileLoadingListener;
import app.camera.library.loader.GroupSource;
import app.camera.library.loader.MediaGrouper;
import app.camera.library.loader.SingleSource;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.TipEligibility;
import com.obnevex.vizmato.UIUtils.LayoutUtils;
import com.obnevex.vizmato.UIUtils.PositionManager;
import com.obnevex.vizmato.YouTubeExplorer.YoutubeUploadFields;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZPopularUploadTitleActivity;
import com.obnevex.vizmato.activity.PhotoPreviewActivity;
import com.obnevex.vizmato.activity.PreviewActivity;
import com.obnevex.vizmato.activity.SlideshowVideoPreviewActivity;
import com.obnevex.vizmato.adapters.GalleryAdapter;
import com.obnevex.vizmato.adapters.LibraryAdapter;
import com.obnevex.vizmato.model.AlbumItem;
import com.obnevex.vizmato.model.DZMedia;
import com.obnevex.vizmato.model.LibraryAlbum;
import com.obnevex.vizmato.model.MediaSection;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.utils.AppHelpers;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

/**
 * Serves as the adapter's selection listener and visible-range source and as the loader's
 * completion listener; setThumbnailColumnCounts and enableMultipleSelection must run before
 * onCreateView, since setUpView and setupRecyclerView read their values.
 */
public class DZLibraryVideoFragment extends Fragment implements LibraryAdapter.SelectionListener, ThumbnailLoadTask.ThumbnailListener, FileLoadingListener, LibraryAdapter.VisibleRangeProvider {
    /**
     * Values of the gallery_type argument; a missing argument reads as 0, which is the gallery
     * layout.
     */
    public static int LIBRARY_TYPE_VIZMATO = 1;
    public static int LIBRARY_TYPE_GALLERY = 0;
    private static final String TAG = DZLibraryVideoFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    public LibraryAdapter mAdapter;
    public LibraryAdapter mGalleryAdapter;
    /**
     * Chooses which source fetchLibraryData loads and which of the two adapter fields InitAdapters
     * and setupAdapter use; set from the arguments in setUpView.
     */
    public int mGalleryType;
    public RecyclerView mRecyclerView;
    /**
     * Non-null only while a delayed thumbnail cleanup scheduled by onPause is pending.
     */
    private Handler mHandler;
    private boolean mHasMultipleSelection;
    private LibraryFLingListener mListener;
    private String mParentContext;
    private LinearLayout mPlaceHolderImage;
    private ProgressBar mProgressBar;
    private SingleSource mGalleryMedia;
    private GroupSource mAlbumMedia;
    /**
     * Set once a tap on the main screen opens a preview, so the next onResume keeps the global
     * media selection instead of clearing it.
     */
    private boolean mPlayerStatus = false;
    /**
     * Grid span count, also passed to each adapter; must be set before the view is created.
     */
    private int mThumbnailColumnCounts;
    private GalleryAdapter.SelectionListener selectionCallback;
    private SharedPreferences sharedPreferences;
    private boolean isSlideshow = false;
    private boolean shouldSavePreviousSelections = false;
    /**
     * Filled by LoadMediaTask and handed to whichever LibraryAdapter InitAdapters builds, so a
     * reload rewrites the list that adapter reads.
     */
    private ArrayList<LibraryAlbum> mAlbums = new ArrayList<LibraryAlbum>();
    /**
     * Remembers the last fling setting so setUpView can apply it once the RecyclerView exists.
     */
    private boolean mFlingStatus = false;
    /**
     * Video by default; before loading starts, setUpView widens it to all media for slideshows or
     * narrows it to images for outro logo picking.
     */
    private Utils.MediaType mMediaType = Utils.MediaType.VIDEO;
    private boolean mIsMovieUpdate = false;
    private boolean mIsMediaLoaded = false; // Flag to indicate load completed
    private boolean isOutroLogoSelector = false;
    private boolean isSlideshowPro = false;

    /**
     * Rebuilds only the adapter matching mGalleryType, with the folder view for the library type
     * and the content view otherwise. With no albums it sets that field to null, which
     * setupAdapter turns into the placeholder. Must run after LoadMediaTask has filled mAlbums.
     */
    private void InitAdapters() {
        if (mGalleryType == LIBRARY_TYPE_VIZMATO) {

            if (mAlbums.size() > 0) {
                mAdapter = new LibraryAdapter(getContext(), mParentContext, this, isSlideshow, mIsMovieUpdate, PositionManager.LibraryViewType.TYPE_FOLDER, mAlbums, this);
                mAdapter.setSelectMode(mHasMultipleSelection);
                mAdapter.setOutroMode(isOutroLogoSelector);
                mAdapter.setFixedSelection(isSlideshowPro);
                mAdapter.setColumnCount(mThumbnailColumnCounts);
                mAdapter.configureThumbnailSize(getActivity());
            } else {
                mAdapter = null;
            }

        } else {

            if (mAlbums.size() > 0) {
                mGalleryAdapter = new LibraryAdapter(getContext(), mParentContext, this, isSlideshow, mIsMovieUpdate, PositionManager.LibraryViewType.TYPE_CONTENT, mAlbums, this);
                mGalleryAdapter.setSelectMode(mHasMultipleSelection);
                mGalleryAdapter.setOutroMode(isOutroLogoSelector);
                mGalleryAdapter.setFixedSelection(isSlideshowPro);
                mGalleryAdapter.setColumnCount(mThumbnailColumnCounts);
                mGalleryAdapter.configureThumbnailSize(getActivity());
            } else {

                mGalleryAdapter = null;
            }
        }
    }

    /**
     * Removes the pending cleanup and drops the Handler itself, so onPause creates a fresh one
     * each time.
     */
    private void cancelTimerIfNeeded() {
        if(mHandler!=null) {
            mHandler.removeCallbacks(runnable);
            mHandler = null;
        }
    }

    /**
     * Only the source for the current type is created, which is how onFileLoadingCompletion and
     * LoadMediaTask later tell the two modes apart; the loader reports back through
     * onFileLoadingCompletion.
     */
    private void fetchLibraryData() {
        if (mGalleryType == LIBRARY_TYPE_GALLERY) {
            mGalleryMedia = new SingleSource();
            mGalleryMedia.load(mMediaType, this);
        } else {
            mAlbumMedia = new GroupSource();
            mAlbumMedia.load(mMediaType, this);
        }
    }

    private void setUpView(View view) {
        // The update_movie flag comes from the host activity's intent, not from the fragment
        // arguments.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            mIsMovieUpdate = extras.getBoolean("update_movie");
        }

        sharedPreferences = Utils.getVizmatoPrefs(getActivity());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.gallery_recycler);
        mRecyclerView.setRotationY(LayoutUtils.getLayoutRotation());

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);
        // Applies a fling setting made before the view existed.
        setRecyclerViewOnFLing(mFlingStatus);

        // An empty GalleryAdapter keeps the list attached to an adapter until setupAdapter
        // replaces it with the loaded LibraryAdapter.
        GalleryAdapter adapter = new GalleryAdapter();
        adapter.setSingleSelectMode(mHasMultipleSelection);
        adapter.setColumnCount(mThumbnailColumnCounts);

        //set default adapter
        mRecyclerView.setAdapter(adapter);

        mGalleryType= LIBRARY_TYPE_GALLERY;
        // The arguments must be read before fetchLibraryData, because the type picks the source
        // and the flags pick the media type.
        mGalleryType = getArguments().getInt("gallery_type");
        isSlideshow = getArguments().getBoolean("isSlideshow");
        isOutroLogoSelector = getArguments().getBoolean("is_outro_logo_selection");
        isSlideshowPro = getArguments().getBoolean("is_pro");

        // Slideshow takes precedence: if both flags are set, all media types are loaded.
        if (isSlideshow) {
            mMediaType = Utils.MediaType.ALL;
        } else if (isOutroLogoSelector) {
            mMediaType = Utils.MediaType.IMAGE;
        }

        fetchLibraryData();

        mParentContext = getArguments().getString("parent_context");
        shouldSavePreviousSelections = getArguments().getBoolean("save_selections");
        if (mParentContext == null) {
            mParentContext = "main_screen";
        }

        // Place holder for empty view
        mPlaceHolderImage = (LinearLayout) view.findViewById(R.id.lib_placeholder_layout);
        // Stays hidden until loading finishes with nothing to show.
        mPlaceHolderImage.setVisibility(View.INVISIBLE);

        final TextView noFilesText = (TextView) view.findViewById(R.id.placeholder_text);
        noFilesText.setTypeface(DZDazzleApplication.getLibraryTypeface());

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        try {
            // GridLayoutManager rejects a span count below one, so setThumbnailColumnCounts must
            // have been called first; the catch below swallows such a failure.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), mThumbnailColumnCounts);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Uses whichever adapter exists, preferring the library one; before loading
                    // completes neither exists and every cell takes one span.
                    LibraryAdapter mLibraryAdapter = (mAdapter == null) ? mGalleryAdapter : mAdapter;
                    if (mLibraryAdapter == null)
                        return 1;

                    // Headers and folder gallery rows take three spans and items take one, so with
                    // three columns a header fills a whole row while items sit three to a row.
                    if (mLibraryAdapter.getItemViewType(position) == LibraryAlbum.AlbumViewType.FOLDER_HEADER.ordinal() ||
                            mLibraryAdapter.getItemViewType(position) == LibraryAlbum.AlbumViewType.SECTION_HEADER.ordinal()) {
                        return 3;
                    } else if (mLibraryAdapter.getItemViewType(position) == LibraryAlbum.AlbumViewType.ITEM.ordinal()) {
                        return 1;
                    } else if (mLibraryAdapter.getItemViewType(position) == LibraryAlbum.AlbumViewType.FOLDER_GALLERY.ordinal()) {
                        return 3;
                    }

                    return 1;
                }
            });


            mRecyclerView.setLayoutManager(gridLayoutManager);
            mRecyclerView.setHasFixedSize(true);
            // Item change animations are turned off and up to 20 off-screen item views are kept
            // ready for reuse.
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setItemViewCacheSize(20);
            mRecyclerView.setDrawingCacheEnabled(true);
            mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            // Kept hidden behind the progress bar until setupAdapter attaches a loaded adapter.
            mRecyclerView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the bitmaps of only those gallery cards currently attached as child views, releasing
     * their thumbnails while the fragment is paused; cards already scrolled off screen are not
     * touched.
     */
    public void cleanupRecycler() {
        int count = mRecyclerView.getChildCount();
        for(int i=0; i < count; i++) {
            if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)) instanceof LibraryAdapter.GalleryCardHolder) {
                LibraryAdapter.GalleryCardHolder holder = (LibraryAdapter.GalleryCardHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                if(holder!=null)
                    holder.thumbnail.setImageBitmap(null);
            }
        }
    }

    /**
     * Resets the global selected count to zero as well as the selections held in each existing
     * adapter.
     */
    public void clearSelection() {
        DZDazzleApplication.setLibraryCount(0);
        if (mAdapter != null)
            mAdapter.clearSelections();
        if (mGalleryAdapter != null)
            mGalleryAdapter.clearSelections();
    }

    /**
     * Read only when the view and adapters are built, so a change takes effect at the next
     * setUpView or InitAdapters.
     */
    public void enableMultipleSelection(boolean enable) {
        mHasMultipleSelection = enable;
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so the cast fits the manager set in
     * setupRecyclerView; -1 means no list, no manager or no visible item.
     */
    @Override
    public int getFirstVisibleItem() {
        try {
            if (mRecyclerView != null)
                return ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        } catch (Exception e) {}

        return -1;
    }

    /**
     * Same contract as getFirstVisibleItem, for the last visible position.
     */
    @Override
    public int getLastVisibleItem() {
        try {
            if (mRecyclerView != null)
                return ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        } catch (Exception e) {}

        return -1;
    }

    /**
     * Reattaches the current adapters without rebuilding them from mAlbums; refreshAdapter
     * rebuilds first.
     */
    public void invalidateAdapterData() {
        setupAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dzlibrary_video, container, false);
        setUpView(view);
        return view;
    }

    @Override
    public void onDeselectingMedia(DZMedia item, String displayName, DZMedia.MediaType mediaType) {
        // Passes the adapter's event straight to the registered callback; with none set the event
        // is dropped, as in the other forwarding methods.
        if (selectionCallback != null)
            selectionCallback.onDeselectingMedia(item, displayName, mediaType);
    }

    @Override
    public void onDestroy() {
        // Releases both adapters and cancels any pending load so no completion callback arrives
        // after teardown, then stops the delayed thumbnail cleanup.
        if (mGalleryAdapter != null)
            mGalleryAdapter.release();
        mGalleryAdapter = null;
        if (mAdapter != null)
            mAdapter.release();
        mAdapter = null;
        mRecyclerView = null;
        if (mGalleryMedia != null) {
            mGalleryMedia.cancelLoading();
            mGalleryMedia = null;
        }
        if (mAlbumMedia != null) {
            mAlbumMedia.cancelLoading();
            mAlbumMedia = null;
        }
        cancelTimerIfNeeded();
        mParentContext = null;
        selectionCallback = null;
        sharedPreferences = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter so the RecyclerView no longer holds it once its view is gone.
        mRecyclerView.setAdapter(null);
    }

    @Override
    public void onFileLoadingCompletion() {
        // Only the source created by fetchLibraryData is non-null. An empty result shows the
        // placeholder without running LoadMediaTask; otherwise grouping runs on the thread pool.
        if (mGalleryMedia != null && mGalleryMedia.getCount() == 0) {
            mProgressBar.setVisibility(View.GONE);
            mPlaceHolderImage.setVisibility(View.VISIBLE);
        }else if (mAlbumMedia != null && mAlbumMedia.getCount() == 0) {
            mProgressBar.setVisibility(View.GONE);
            mPlaceHolderImage.setVisibility(View.VISIBLE);
        } else {
            new LoadMediaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    @Override
    public void onPause() {
        // Pauses thumbnail loading and, one second later, clears the visible thumbnails; onResume
        // cancels this if the fragment returns within that second.
        if (mGalleryAdapter != null) {
            mGalleryAdapter.pauseThumbnails();
            mHandler = new Handler();
            mHandler.postDelayed(runnable, 1000);
        }

        // The global selected count is kept only when the save_selections argument is true.
        if (!shouldSavePreviousSelections) {
            DZDazzleApplication.setLibraryCount(0);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        cancelTimerIfNeeded();
        // The media selection is cleared only when no preview was opened and selections are not
        // saved; outro and pro modes pass false to clearSelectedMedias.
        if (!mPlayerStatus && !shouldSavePreviousSelections) {
            DZDazzleApplication.clearSelectedMedias(!isOutroLogoSelector && !isSlideshowPro);
        }
        if (!shouldSavePreviousSelections) {
            DZDazzleApplication.setLibraryCount(0);
        }

        // Rebinds the gallery cards so that thumbnails cleared during the pause are loaded again.
        if (mGalleryAdapter != null) {
            mGalleryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelectingDeselectingMedia() {
        if (selectionCallback != null)
            selectionCallback.onSelectingDeselectingMedia();
        // The limit is ten items in normal mode and an app-defined value for slideshows. The toast
        // shows only once the count goes past the limit, so 11 against a limit of 10 shows it and
        // 10 does not.
        int maxSelectableItems;
        String showmsgToMax;
        if (!isSlideshow && !isSlideshowPro) {
            maxSelectableItems = 10;
            showmsgToMax = getActivity().getResources().getString(R.string.maximum_media_selection_alert);
        } else {
            maxSelectableItems = AppHelpers.getMaxSelectableMedia(getContext());
            showmsgToMax = AppHelpers.getMaxMediaSelectionAlert(getContext());
        }

        if (DZDazzleApplication.getLibraryCount() > maxSelectableItems)
            Toast.makeText(getContext(), showmsgToMax, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSelectingMedia(String path, String displayName, String mediaId, DZMedia.MediaType mediaType, ImageView imageView, Bitmap bitmap) {
        // The activity intent's parent_context decides the flow and must be present, since equals
        // is called on it. From the main screen a tap opens a preview; from anywhere else it
        // starts the upload title screen and finishes this activity.
        if (getActivity().getIntent().getStringExtra("parent_context").equals("main_screen")) {
            // Keeps the selection intact when the preview returns to this fragment.
            mPlayerStatus = true;
            String source;
            // The source label tells the preview whether the media came from the folder library or
            // the gallery.
            if (mGalleryType == LIBRARY_TYPE_VIZMATO) {
                source = "My Videos";
            } else {
                source = "Gallery";
            }
            if (mediaType == DZMedia.MediaType.IMAGE) {
                Analytics.from(getContext()).logGalleryEvent();
                Intent photoIntent = new Intent(getActivity(), PhotoPreviewActivity.class);
                photoIntent.putExtra("Source", source);
                photoIntent.putExtra("media_path", path);
                photoIntent.putExtra("media_duration", displayName);
                photoIntent.putExtra("media_id", mediaId);
                DZDazzleApplication.setLibraryStatus(false);
                // Portrait is requested before the preview starts; on Lollipop and later the
                // tapped thumbnail is the shared element of the transition.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Bundle options;
                    options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), imageView, ViewCompat.getTransitionName(imageView)).toBundle();
                    startActivity(photoIntent, options);
                } else {
                    startActivity(photoIntent);
                    getActivity().overridePendingTransition(R.anim.activity_bottom_up, R.anim.activity_bottom_down);
                }
            } else {
                Intent gIntent;
                // Slideshow mode previews in the slideshow screen; the two branches log different
                // analytics events.
                if (isSlideshow) {
                    gIntent = new Intent(getActivity(), SlideshowVideoPreviewActivity.class);
                    Analytics.from(getContext()).logGalleryEvent();
                } else {
                    gIntent = new Intent(getActivity(), PreviewActivity.class);
                    Analytics.from(getActivity()).logTerminate();
                }

                gIntent.putExtra("Source", source);
                gIntent.putExtra("media_path", path);
                gIntent.putExtra("media_duration", displayName);
                gIntent.putExtra("media_id", mediaId);
                DZDazzleApplication.setLibraryStatus(false);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), imageView, ViewCompat.getTransitionName(imageView)).toBundle();
                    startActivity(gIntent, options);
                } else {
                    startActivity(gIntent);
                }
            }
        } else {
            Intent youtubeTitleIntent = new Intent(getActivity(), DZPopularUploadTitleActivity.class);
            // The result of getDurationUs is divided by 1,000,000 before it is passed on as the
            // duration extra.
            long duration = EffectsPlayer.getDurationUs(path);
            // Integer division truncates, so 2,500,000 microseconds becomes 2 seconds.
            int calculatedDuration = (int) (duration / 1000000);
            youtubeTitleIntent.putExtra(YoutubeUploadFields.DURATION_KEY, calculatedDuration);
            // The media id must be numeric, or parseLong throws; the video's MediaStore content
            // URI is sent as the intent data.
            Uri mediaContentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.parseLong(mediaId));
            youtubeTitleIntent.setData(mediaContentUri);
            startActivity(youtubeTitleIntent);
            getActivity().finish();
        }
    }

    @Override
    public void onSelectingMediaWithMediaType(boolean selectionOrDeSelection, DZMedia item) {
        if (selectionCallback != null)
            selectionCallback.onSelectingMediaWithMediaType(selectionOrDeSelection, item);
    }

    @Override
    public void onSingleClick(int which) {
        if (selectionCallback != null)
            selectionCallback.onSingleClick(which);
    }

    /**
     * Rebuilds the adapter from the current mAlbums and attaches it.
     */
    public void refreshAdapter() {
        InitAdapters();
        setupAdapter();
    }

    /**
     * Shows the progress bar and reloads from scratch; completion goes through
     * onFileLoadingCompletion and LoadMediaTask again.
     */
    public void refreshAdapterOnUriChange() {
        mProgressBar.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        fetchLibraryData();
    }

    /**
     * Before the view exists, only the flag is stored and setUpView applies it later.
     */
    public void setRecyclerViewOnFLing(final boolean enableSwipe) {
        if (mRecyclerView != null) {
            if (enableSwipe) {
                mRecyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
                    @Override
                    public boolean onFling(int velocityX, int velocityY) {
                        // Positive vertical velocity is reported as a swipe up. When the
                        // listener's state is false, a swipe up is consumed and a swipe down
                        // passes on to the list. When it is true, a swipe up passes on and a swipe
                        // down is consumed only with the list at its top.
                        boolean consumed = false;
                        if (mListener != null) {
                            if (!mListener.getRecyclerViewState()) {
                                if (velocityY > 0) {
                                    mListener.onSwipedUp(velocityX, velocityY);
                                    consumed = true;
                                } else {
                                    mListener.onSwipedDown(velocityX, velocityY, false);
                                    consumed = false;
                                }
                            } else {
                                if (velocityY > 0) {
                                    mListener.onSwipedUp(velocityX, velocityY);
                                    consumed = false;
                                } else {
                                    boolean isListAtTop = false;
                                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                                    if (null != linearLayoutManager) {
                                        int firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                                        // A value of -1, meaning no item is fully visible, also
                                        // counts as the top.
                                        if (firstVisibleItemPosition <= 0) {
                                            isListAtTop = true;
                                        }
                                    }
                                    mListener.onSwipedDown(velocityX, velocityY, isListAtTop);
                                    consumed = isListAtTop;
                                }
                            }
                        }
                        return consumed;
                    }
                });
            } else {
                // Returning false lets the list scroll normally, and no listener hears of flings.
                mRecyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
                    @Override
                    public boolean onFling(int velocityX, int velocityY) {
                        return false;
                    }
                });
            }
        }

        mFlingStatus = enableSwipe;
    }

    public void setSelectionCallback(GalleryAdapter.SelectionListener selectionInterface) {
        selectionCallback = selectionInterface;
    }

    public void setThumbnailColumnCounts(int thumbnailColumnCounts) {
        mThumbnailColumnCounts = thumbnailColumnCounts;
    }

    public void setmListener(LibraryFLingListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Does nothing once the view is gone. Before loading ends (mIsMediaLoaded false), a missing
     * adapter changes nothing, so the progress bar stays; after that, the placeholder replaces the
     * hidden list.
     */
    public void setupAdapter() {
        if (mRecyclerView == null) {
            return;
        }

        if (mGalleryType == LIBRARY_TYPE_VIZMATO) {
            if (mAdapter != null) {
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                mRecyclerView.setVisibility(View.VISIBLE);
                if(mPlaceHolderImage!=null)
                    mPlaceHolderImage.setVisibility(View.INVISIBLE);
            } else {
                if (mIsMediaLoaded) {
                    if (mPlaceHolderImage!=null)
                        mPlaceHolderImage.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (mGalleryAdapter != null) {
                mRecyclerView.setAdapter(mGalleryAdapter);
                mGalleryAdapter.notifyDataSetChanged();
                if(mRecyclerView!=null)
                    mRecyclerView.setVisibility(View.VISIBLE);
                if(mPlaceHolderImage!=null)
                    mPlaceHolderImage.setVisibility(View.INVISIBLE);
            } else {
                if (mIsMediaLoaded) {
                    mRecyclerView.setVisibility(View.INVISIBLE);
                    if(mPlaceHolderImage!=null)
                        mPlaceHolderImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void showPurchasePopup() {
        if (selectionCallback != null)
            selectionCallback.showPurchasePopup();
    }

    @Override
    public void showTrialPopup() {
        if (selectionCallback != null)
            selectionCallback.showTrialPopup();
    }

    /**
     * Lets each existing adapter recompute its selection limit when a trial starts.
     */
    public void trialStarted() {
        if(mAdapter!=null)
            mAdapter.configureSelectionLimit();
        if(mGalleryAdapter!=null)
            mGalleryAdapter.configureSelectionLimit();
    }

    @Override
    public void updateMediaCount() {
        if (selectionCallback != null)
            selectionCallback.updateMediaCount();
    }

    @Override
    public void onThumbnailReceived(Bitmap thumbnail, String mediaId, int position) {
    }

    /**
     * Posted from onPause and removed by cancelTimerIfNeeded.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            cleanupRecycler();
        }
    };

    public void updateCoachMarkFlag(boolean toolTipShown) {
    }

    /**
     * Implemented by the host to receive flings; getRecyclerViewState picks which of the two fling
     * policies in setRecyclerViewOnFLing applies.
     */
    public interface LibraryFLingListener {
        boolean getRecyclerViewState();

        void onSwipedDown(int velocityX, int velocityY, boolean listAtTop);

        void onSwipedUp(int velocityX, int velocityY);
    }

    /**
     * Turns the loaded source into LibraryAlbum objects off the main thread, then hands over to
     * InitAdapters and setupAdapter on the main thread.
     */
    private class LoadMediaTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Cleared first so a reload replaces the albums rather than adding to them.
            mAlbums.clear();
            try {
                if (mGalleryMedia!=null) {
                    LibraryAlbum album = new LibraryAlbum();
                    // Gallery mode: the first entry of the source holds a grouper whose sections
                    // become collapsed items inside one expanded album.
                    MediaGrouper grouper = ((MediaSection) mGalleryMedia.getItem(0)).getGrouper();
                    int section;
                    int sectionCount = grouper.getSectionCount();
                    // When tips are eligible, the grouper's selected media is put at the front of
                    // the first section unless it already leads by path; otherwise it is removed
                    // from the front of any section that starts with it. An empty section makes
                    // get(0) throw, ending the task with false.
                    boolean isToolTipEligibility = TipEligibility.shouldShowTips(sharedPreferences);
                    for (section = 0; section < sectionCount; section++) {
                        ArrayList<DZMedia> items = grouper.getMediaAt(section);
                        if (isToolTipEligibility) {
                            if (section == 0 && !items.get(0).getPath().equals((grouper.getSelectedMedia().getPath()))) {
                                items.add(0, grouper.getSelectedMedia());
                            }
                        } else {
                            if (items.get(0).equals(grouper.getSelectedMedia())) {
                                items.remove(0);
                            }
                        }

                        AlbumItem Item = new AlbumItem();
                        Item.setMedia(items);
                        Item.setState(LibraryAlbum.ItemState.COLLAPSED);
                        Item.setTitle(grouper.getSectionTitle(section));
                        Item.setVideoCount(grouper.countVideos(section));
                        Item.setPhotoCount(grouper.countImages(section));
                        // Empty sections are dropped in gallery mode only.
                        if (Item.getMedia().size() != 0) {
                            album.items.add(Item);
                        }
                    }
                    album.setState(LibraryAlbum.ItemState.EXPANDED);
                    album.title = ((MediaSection) mGalleryMedia.getItem(0)).getTitle();
                    mAlbums.add(album);
                } else {
                    // Folder mode: one collapsed album per source entry, with every section kept
                    // even if it is empty.
                    for (int i = 0; i < mAlbumMedia.getCount(); i++) {
                        LibraryAlbum album = new LibraryAlbum();
                        MediaGrouper grouper = ((MediaSection) mAlbumMedia.getItem(i)).getGrouper();
                        int section;
                        int sectionCount = grouper.getSectionCount();
                        for (section = 0; section < sectionCount; section++) {
                            ArrayList<DZMedia> items = grouper.getMediaAt(section);
                            AlbumItem Item = new AlbumItem();
                            Item.setMedia(items);
                            Item.setState(LibraryAlbum.ItemState.COLLAPSED);
                            Item.setTitle(grouper.getSectionTitle(section));
                            Item.setVideoCount(grouper.countVideos(section));
                            Item.setPhotoCount(grouper.countImages(section));

                            album.items.add(Item);
                        }

                        album.setState(LibraryAlbum.ItemState.COLLAPSED);
                        album.title = ((MediaSection) mAlbumMedia.getItem(i)).getTitle();
                        mAlbums.add(album);
                    }
                }

                return true;
            } catch (Exception ex) {
                // Any exception during grouping yields false, which shows the placeholder.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Any exception in the UI update is swallowed.
                mProgressBar.setVisibility(View.GONE);
                if (result) {
                    // The flag is set before setupAdapter runs, so it shows the placeholder when
                    // InitAdapters finds no albums.
                    mIsMediaLoaded = true;
                    InitAdapters();
                    setupAdapter();
                } else {
                    mPlaceHolderImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }
        }
    }
}
