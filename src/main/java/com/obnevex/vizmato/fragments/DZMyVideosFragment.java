/*
 * Shows the user's saved videos as a vertical list and lets them preview, edit, share or delete
 * each one. The list starts from MediaLibraryScanner's merged media, gains any local files that
 * scan missed once they pass validation, and loses entries whose files no longer exist on disk.
 * Each row shows a duration, a thumbnail fetched through ThumbnailManager and action buttons.
 * Tapping a row adds a DZVideoPreviewFragment over the main container and blocks further row
 * clicks until handlePreviewClose runs. When the preview closes, onPreviewClosed either launches
 * the editor or refreshes the list.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;
import app.audio.EffectsPlayer;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZEditActivity;
import com.obnevex.vizmato.activity.DZMyVideosActivity;
import com.obnevex.vizmato.model.DZMedia;
import com.obnevex.vizmato.model.MediaLibraryScanner;
import com.obnevex.vizmato.model.ThumbnailManager;
import com.obnevex.vizmato.model.ThumbnailLoadTask.ThumbnailListener;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.MediaFileDeleter;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the preview callback so the preview can report closing through onPreviewClosed, but
 * only once updatePreviewCallback has registered this fragment on the current preview instance.
 */
public class DZMyVideosFragment extends Fragment implements DZVideoPreviewFragment.DZVideoPreviewCallback {
    private static final String TAG = DZMyVideosFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    public static final String EXPAND_TRANS = "expand_thumbnail";

    private RecyclerView mRecyclerView;

    /**
     * Starts as an unattached instance so isPreviewOpen and closePreview have an object before
     * anything is opened; openVideo and row taps replace it with a new instance each time.
     */
    private DZVideoPreviewFragment mVideoPreviewFragment = new DZVideoPreviewFragment();

    private View mNoVideosPlaceholderLayout;
    /**
     * Set true only when a row opens the preview and cleared in handlePreviewClose; while it is
     * true every row button click is ignored.
     */
    private boolean mIsPlayerOpen = false;
    private DZMyVideosActivity.DZMyVideosValidationCallback mValidationCallback;

    private MyVideosAdapter mAdapter;

    /**
     * The adapter constructor points mVideos at the same list object as mMyvideoInfo, so pruning
     * done by updateMovieList is what the adapter counts and binds.
     */
    private ArrayList<DZMedia> mVideos, mMyvideoInfo;

    /**
     * Set by closePreview and read once by onPreviewClosed, which resets it before opening the
     * editor.
     */
    private boolean mOpenPlayer = false;

    /**
     * Created on the first null thumbnail; binding checks it so rows whose thumbnail failed show
     * the no-thumbnail layout instead of a blank image.
     */
    private ArrayList<String> mCorruptedThumbs;

    private void editVideo(String path) {
        if (mValidationCallback != null) {
            mValidationCallback.editVideo(path);
        }
    }

    /**
     * Must run after mRecyclerView and the placeholder view are found, because it sets the adapter
     * and toggles the placeholder; onCreateView calls it last for that reason.
     */
    private void initialize() {

        MediaLibraryScanner scanner = new MediaLibraryScanner();
        mMyvideoInfo = scanner.getMergedMedia(getContext(), 0);

        // Reconciles only when the scanner reports more local files than merged entries, e.g. 5
        // local against 3 merged; with equal counts this step and its pruning of missing files are
        // skipped here.
        if (scanner.getLocalFileCount() > mMyvideoInfo.size()) {
            isFileInMediastore();

        }

        mAdapter = new MyVideosAdapter(getContext(), mMyvideoInfo);
        mRecyclerView.setAdapter(mAdapter);

        mNoVideosPlaceholderLayout.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

    }

    /**
     * For each local media item, a linear search over mMyvideoInfo looks for an exact path match.
     * Unmatched items go through filterValidVideos, the survivors are merged in, and missing files
     * are pruned at the end.
     */
    private void isFileInMediastore() {
        ArrayList<DZMedia> arrayListNewEntiries = new ArrayList<>();
        ArrayList<DZMedia> arrayListIncorrectEntires = new ArrayList<>();

        MediaLibraryScanner mediaLibrary = new MediaLibraryScanner();
        ArrayList<DZMedia> localList = mediaLibrary.getLocalMedia();
        if (localList != null) {
            for (int i = 0; i < localList.size(); i++) {

                String path = localList.get(i).getPath();
                boolean isFileAdded = false;
                for (int j = 0; j < mMyvideoInfo.size(); j++) {
                    // String.equals on the raw path, so two spellings of the same file count as
                    // different entries.
                    if (mMyvideoInfo.get(j).getPath().equals(path)) {
                        isFileAdded = true;
                        break;
                    }
                }
                if (!isFileAdded) {
                    arrayListIncorrectEntires.add(localList.get(i));
                }

            }
        }
        if (arrayListIncorrectEntires.size() > 0) {
            arrayListNewEntiries = mediaLibrary.filterValidVideos(arrayListIncorrectEntires);
            if (arrayListNewEntiries != null && arrayListNewEntiries.size() > 0) {
                // A single new video goes to index 0 so it appears at the top; two or more are
                // appended after the existing entries instead.
                if (arrayListNewEntiries.size() == 1)
                    mMyvideoInfo.add(0, arrayListNewEntiries.get(0));
                else
                    mMyvideoInfo.addAll(arrayListNewEntiries);
            }
        }

        // Only the temporary lists are emptied; the DZMedia objects already added to mMyvideoInfo
        // stay in it.
        if (localList != null && localList.size() > 0)
            localList.clear();
        if (arrayListNewEntiries != null && arrayListNewEntiries.size() > 0)
            arrayListNewEntiries.clear();
        if (arrayListIncorrectEntires.size() > 0)
            arrayListIncorrectEntires.clear();

        updateMovieList();

    }

    /**
     * Removes, in place, every entry whose path does not exist on disk. Callers must notify the
     * adapter afterwards, as adapter update does. Example: for [a, b (missing), c], b is removed
     * at i = 1, i drops back to 0, and the loop's increment then checks c at index 1.
     */
    private void updateMovieList() {
        for (int i = 0; i < mMyvideoInfo.size(); i++) {
            String path = mMyvideoInfo.get(i).getPath();
            File file = new File(path);
            if (!file.exists()) {
                mMyvideoInfo.remove(i);
                // the next entry has shifted into this index
                i--;
            }
        }
    }

    public void closePreview(boolean openPlayer) {
        // Remembered so onPreviewClosed knows whether to open the editor once the preview has
        // exited.
        mOpenPlayer = openPlayer;
        mVideoPreviewFragment.exit();
    }

    public void handlePreviewClose() {
        // onPreviewClosed runs before the preview's handleExit, and row clicks are only unblocked
        // after both have run.
        onPreviewClosed();
        mVideoPreviewFragment.handleExit();
        mIsPlayerOpen = false;
    }

    public boolean isPreviewOpen() {
        // True while the current preview instance is attached to a host.
        return mVideoPreviewFragment.isAdded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_videos, container, false);

        mRecyclerView = view.findViewById(R.id.my_videos_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // With no item animator, the notifyItemChanged that follows each arriving thumbnail
        // rebinds the row without a change animation.
        mRecyclerView.setItemAnimator(null);
        // Stops touches from splitting across rows, so two rows cannot be tapped at the same time.
        mRecyclerView.setMotionEventSplittingEnabled(false);

        TextView noMediaText = view.findViewById(R.id.my_videos_no_vid_text);
        noMediaText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mNoVideosPlaceholderLayout = view.findViewById(R.id.my_videos_no_vid_layout);

        initialize();

        return view;
    }

    @Override
    public void onDestroyView() {
        if (mAdapter != null) {
            // Drops the thumbnail manager; after this the adapter can no longer bind rows.
            mAdapter.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onPreviewClosed() {

        // After closePreview(true), the flag is consumed and the first flavour map is made active.
        // DZEditActivity is then started with request code 15 and a fade transition, and any
        // failure is only printed. Otherwise the list is refreshed, since a file may have changed
        // while the preview was open.
        if (mOpenPlayer) {
            mOpenPlayer = false;
            try {
                DZDazzleApplication.setmActiveFlavourInfo(Utils.getFirstFlavourMap());
                Intent intentEdit = new Intent(getActivity().getApplicationContext(), DZEditActivity.class);
                intentEdit.setAction("ACTION_MY_STUDIO_EDIT");
                startActivityForResult(intentEdit, 15);
                getActivity().overridePendingTransition(R.anim.fade_in_200, R.anim.fade_out_200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            update();
        }

    }

    /**
     * Opens the preview like a row tap but without the slide animations and without setting
     * mIsPlayerOpen. The ids go both into the host activity's intent extras under key_video_* and
     * into the preview's arguments under media_*.
     */
    public void openVideo(String videoPath, String videoID) {
        Log.w(TAG, "openVideo: " + TAG);
        FragmentTransaction transaction;
        mVideoPreviewFragment = new DZVideoPreviewFragment();
        Bundle bundleIntent = new Bundle();
        Bundle bundle = new Bundle();
        bundleIntent.putString("key_video_id", videoID);
        bundleIntent.putString("key_video_path", videoPath);
        getActivity().getIntent().putExtras(bundleIntent);

        bundle.putString("media_path", videoPath);
        bundle.putString("media_id", videoID);
        transaction = getFragmentManager().beginTransaction();

        mVideoPreviewFragment.setArguments(bundle);

        transaction.add(R.id.my_videos_main_container, mVideoPreviewFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void resetPosition() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    public void setValidationCallback(DZMyVideosActivity.DZMyVideosValidationCallback callback) {
        mValidationCallback = callback;
    }

    /**
     * Prunes missing files, rebinds every row and toggles the placeholder; does nothing before the
     * view has been created.
     */
    public void update() {
        if (mAdapter != null) {
            mAdapter.update();
            mNoVideosPlaceholderLayout.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void updatePreviewCallback() {
        // Registers on whichever preview instance is current, so it must be called again after
        // each open creates a new instance.
        mVideoPreviewFragment.setPreviewCallback(this);
    }

    private class MyVideosAdapter extends RecyclerView.Adapter<MyVideosHolder> implements ThumbnailListener {

        private Context mContext;
        private ThumbnailManager mGalleryManager;

        MyVideosAdapter(Context context, ArrayList<DZMedia> videos) {
            mContext = context;
            // The adapter is the manager's listener, so thumbnail results come back through
            // onThumbnailReceived.
            mGalleryManager = new ThumbnailManager(this);
            mGalleryManager.setHighQuality(true);
            mVideos = videos;
        }

        private String getTransitionName(int value) {
            // Example: position 3 gives "expand_thumbnail_3", a distinct transition name for each
            // row's thumbnail.
            return EXPAND_TRANS + "_" + value;
        }

        @Override
        public int getItemCount() {
            return mVideos.size();
        }

        @Override
        public void onThumbnailReceived(Bitmap thumb, String path, int type) {

            // A null bitmap marks the path as failed. In either case the first row with that path
            // is rebound, so onBindViewHolder queries the manager again.
            if (thumb == null) {
                if (mCorruptedThumbs == null) {
                    mCorruptedThumbs = new ArrayList<>();
                }
                mCorruptedThumbs.add(path);
            }

            for (int i = 0; i < mVideos.size(); i++) {
                String vPath = mVideos.get(i).getPath();
                if (vPath.equals(path)) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }

        public void release() {
            if (mGalleryManager != null) {
                mGalleryManager.clearAll();
                mGalleryManager = null;
            }
        }

        public void update() {
            updateMovieList();
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(MyVideosHolder holder, int position) {

            holder.mVideoClickLayout.setTag(position);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            DZMedia dzMedia = mVideos.get(position);

            // Margins by position: the first row gets none, the last row gets the end margin on
            // top and bottom, and the others get it on top only. For three rows that is 0/0, m/0,
            // m/m. A single row takes the first branch and gets 0/0.
            if (position == 0) {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
            } else if (position == mVideos.size() - 1) {
                layoutParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.my_videos_grid_margin_ends);
                layoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.my_videos_grid_margin_ends);
            } else {
                layoutParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.my_videos_grid_margin_ends);
                layoutParams.bottomMargin = 0;
            }
            holder.itemView.setLayoutParams(layoutParams);

            // Downloaded items show no duration. Other items show their stored duration, or the
            // zero-time string when none is stored.
            if (!dzMedia.isDownloaded()) {
                if (dzMedia.getDuration() != null) {
                    holder.mDuration.setText(dzMedia.getDuration());
                } else {
                    holder.mDuration.setText(R.string.video_zero_time);
                }
            } else {
                holder.mDuration.setText("");
            }
            Bitmap bitmap = mGalleryManager.getVideoThumbnail(dzMedia.getPath(), dzMedia.getMediaId());
            ViewCompat.setTransitionName(holder.mThumbnail, getTransitionName(position));

            // Three states: a loaded bitmap is shown; a known failed path shows the placeholder
            // layout; otherwise the image is cleared while the thumbnail is still pending.
            if (bitmap != null) {
                holder.mThumbnail.setVisibility(View.VISIBLE);
                holder.mNoThumbnailLayout.setVisibility(View.GONE);
                holder.mThumbnail.setImageBitmap(bitmap);
            } else if (mCorruptedThumbs != null && mCorruptedThumbs.contains(dzMedia.getPath())) {
                holder.mNoThumbnailText.setTypeface(DZDazzleApplication.getLibraryTypeface());
                holder.mNoThumbnailLayout.setVisibility(View.VISIBLE);
                holder.mThumbnail.setVisibility(View.GONE);
            } else {
                holder.mThumbnail.setVisibility(View.VISIBLE);
                holder.mNoThumbnailLayout.setVisibility(View.GONE);
                holder.mThumbnail.setImageBitmap(null);
            }

            try {
                // Downloaded items get the GIF icon and no edit button; every other item gets the
                // video icon and an edit button.
                if (dzMedia.isDownloaded()) {
                    holder.mMyVideoEditButton.setVisibility(View.GONE);
                    holder.mMediaType.setImageResource(R.drawable.my_videos_icon_gif);
                } else {
                    holder.mMyVideoEditButton.setVisibility(View.VISIBLE);
                    holder.mMediaType.setImageResource(R.drawable.my_videos_icon_video);
                }
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }

        }

        @Override
        public MyVideosHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyVideosHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_my_videos, parent, false));
        }
    }

    private class MyVideosHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View mVideoClickLayout;
        private TextView mDuration;
        private ImageView mThumbnail, mMediaType;
        private ViewGroup mNoThumbnailLayout;
        private TextView mNoThumbnailText;
        private ImageButton mMyVideoEditButton;

        MyVideosHolder(View itemView) {
            super(itemView);

            mNoThumbnailLayout = itemView.findViewById(R.id.my_vid_no_thumbnail_layout);
            mNoThumbnailText = itemView.findViewById(R.id.my_vid_no_thumbnail_text);

            mThumbnail = itemView.findViewById(R.id.my_videos_thumb);
            mMediaType = itemView.findViewById(R.id.my_studio_media_type);
            mDuration = itemView.findViewById(R.id.my_videos_time);
            mDuration.setTypeface(DZDazzleApplication.getAppTypeface());
            mVideoClickLayout = itemView.findViewById(R.id.my_videos_click_layout);
            mVideoClickLayout.setOnClickListener(this);

            mMyVideoEditButton = itemView.findViewById(R.id.my_vid_edit);
            mMyVideoEditButton.setOnClickListener(this);

            itemView.findViewById(R.id.my_vid_share).setOnClickListener(this);
            itemView.findViewById(R.id.my_vid_delete).setOnClickListener(this);

            RelativeLayout mDurationGrad = itemView.findViewById(R.id.duration_gradient);
            LinearLayout mOptionGrad = itemView.findViewById(R.id.option_gradient);

            // Arabic locales get alternate gradient drawables for the duration and option
            // overlays.
            if (Utils.isArabicLocale()) {
                mDurationGrad.setBackground(Utils.getDrawableCompat(getContext(), R.drawable.gradient_my_videos, getResources()));
                mOptionGrad.setBackground(Utils.getDrawableCompat(getContext(), R.drawable.gradient_my_videos2, getResources()));
            }
        }

        @Override
        public void onClick(View v) {
            if (mIsPlayerOpen) {
                return;
            }

            // NO_POSITION means the row is no longer backed by adapter data, for example during
            // removal, so the click is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            switch (v.getId()) {
                case R.id.my_vid_delete:
                    DialogUtils.showConfirmDialogRes(getContext(), R.string.delete_confirm_text, R.string.yes, R.string.no, new DialogUtils.PositiveClickListener() {
                        @Override
                        public void onPositiveClicked() {
                            // The position is read again on confirmation because the list may have
                            // changed while the dialog was open.
                            int position = getAdapterPosition();
                            if (position == RecyclerView.NO_POSITION) {
                                return;
                            }
                            Analytics.from(getActivity()).logLanguage(1, "My Videos");
                            MediaFileDeleter.deleteMediaFile(mVideos.get(position).getPath(), getContext());
                            // The fragment's update prunes the deleted entry once its file is gone
                            // and shows the placeholder if the list is now empty.
                            update();
                        }
                    });
                    break;
                case R.id.my_vid_edit:
                    editVideo(mVideos.get(position).getPath());

                    ArrayList<Integer> videoDurationList = new ArrayList<Integer>();
                    // The duration in microseconds is cast to int, then divided to whole seconds;
                    // e.g. 12,500,000 µs gives 12.
                    videoDurationList.add((int) EffectsPlayer.getDurationUs(mVideos.get(position).getPath()) / 1000000);

                    List<String> mLocationList = new ArrayList<String>();
                    mLocationList.add("My Videos");

                    ArrayList<String> sourceFeatureList = new ArrayList<String>();
                    sourceFeatureList.add("My Studio");

                    ArrayList<String> destinationFeatureList = new ArrayList<String>();
                    destinationFeatureList.add("My Studio");

                    Analytics.from(getActivity()).logBulkEvent(1, videoDurationList, mLocationList, "My Videos", null, sourceFeatureList, destinationFeatureList);

                    break;

                case R.id.my_videos_click_layout:
                    mVideoPreviewFragment = new DZVideoPreviewFragment();
                    Bundle bundleIntent = new Bundle();
                    bundleIntent.putString("key_video_id", String.valueOf(mVideos.get(position).getMediaId()));
                    bundleIntent.putString("key_video_path", mVideos.get(position).getPath());
                    getActivity().getIntent().putExtras(bundleIntent);

                    Bundle bundle = new Bundle();
                    bundle.putString("media_path", mVideos.get(position).getPath());
                    bundle.putString("media_id", String.valueOf(mVideos.get(position).getMediaId()));
                    try {
                        bundle.putString("media_duration", mVideos.get(position).getDuration());
                    } catch (NullPointerException ne) {
                        // duration is optional for the preview
                    }

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    // Enter, exit, pop-enter and pop-exit animations: the preview slides up on
                    // open and down when popped off the back stack.
                    fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_to_top, R.anim.slide_top_to_bottom, R.anim.slide_bottom_to_top, R.anim.slide_top_to_bottom);
                    mVideoPreviewFragment.setArguments(bundle);
                    fragmentTransaction.add(R.id.my_videos_main_container, mVideoPreviewFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    // Blocks other row clicks until handlePreviewClose clears it.
                    mIsPlayerOpen = true;
                    break;

                case R.id.my_vid_share: {
                    long duration = EffectsPlayer.getDurationUs(mVideos.get(position).getPath());
                    // Logs the duration in whole seconds, computed the same way as for edit, then
                    // opens the share chooser for the file.
                    Analytics.from(getActivity()).logTimestamp((int) duration / 1000000, "My Videos", "My Videos");

                    Utils.showCustomShareChooser(getActivity(), mVideos.get(position).getPath());
                    break;

                }
            }
        }
    }
}
