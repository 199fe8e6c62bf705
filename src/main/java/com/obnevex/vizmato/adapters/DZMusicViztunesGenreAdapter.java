package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.customui.DeterminateCircularProgressBar;
import com.obnevex.vizmato.model.DZMusicListModel;
import com.obnevex.vizmato.network.DZS3Utility;
import com.obnevex.vizmato.network.DZViztunesOnDemandDownload;
import com.obnevex.vizmato.network.DZViztunesOnDemandDownloadHandler;
import com.obnevex.vizmato.network.DZViztunesOnDemandRequest;
import com.obnevex.vizmato.store.StoreMenuHandler;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <h1>DZMusicViztunesGenreAdapter</h1>
 * <p>
 * This adapter class, for Viztunes and Genre categories, manages the List of Music
 * downloads it's status and the music file UI.
 * Music click, for selection and playback, happens in this class itself.
 * Viztunes and Genre music can be: Downloaded or Selected or both downloaded and Selected.
 * </p>
 * <p>
 * This class manages music playback (next and previous track navigations).
 * Sets and removes Viztunes Subscription purchase dialog when the music status is either:
 * <ul>
 * <li>Selected by user.</li>
 * <li>Deselected.</li>
 * </ul>
 * </p>
 * Downloads the selected music in the background when the user clicks once in the music item.
 * </p>
 */

public class DZMusicViztunesGenreAdapter extends DZMusicAbstractAdapter
                                implements DZViztunesOnDemandDownloadHandler.VZOnDemandDownloadHandlerCallback {

    private static final boolean VERBOSE = false;
    private static final String TAG = "DZMusicViztunesGenreAdapter";
    /**
     * The same id is passed to the ownership check and to the purchase dialog, so both refer to
     * one subscription.
     */
    private static final int MUSIC_SUBSCRIPTION = 999;

    private DZViztunesOnDemandRequest mRequest;
    private DZViztunesOnDemandDownloadHandler mHandler;
    private HashMap<Integer, Integer> mProgressList;

    private StoreMenuHandler mStoreMenuHandler;

    /**
     * Constructor invoked once per class instance.
     *
     * @param context           - Android context object
     * @param musicList         - List of Viztunes or Genre music
     * @param callback          - Call back to fragment when a music file is selected
     * @param storeMenuHandler  - Handler for displaying and hiding Viztunes subscription dialog
     */
    public DZMusicViztunesGenreAdapter(Context context, StoreMenuHandler storeMenuHandler,
                                       ArrayList<DZMusicListModel> musicList,
                                       IAudioSelectionCallback callback) {
        mContext = context;
        mCallback = callback;
        mStoreMenuHandler = storeMenuHandler;
        mMusicInfo = musicList;
        mFilteredMusicList = musicList;
        // The initial active path is taken from the callback. It is used once in onBindViewHolder,
        // together with mLaunchTime, to restore the earlier selection.
        mActiveAudioPath = mCallback.getActivePath();

        //To perform music downloads
        mRequest = new DZViztunesOnDemandRequest();
        mHandler = new DZViztunesOnDemandDownloadHandler(this);
        mProgressList = new HashMap<Integer, Integer>();
        // The handler writes download progress into this shared map, and onBindViewHolder reads it
        // by track id.
        mHandler.setProgressHolder(mProgressList);
    }

    /**
     * Checks if the music is free or owned through the Viztunes subscription
     * @param info      - Music information
     * @return Boolean  - TRUE(free or owned) or FALSE(not owned)
     */
    private boolean isViztuneOwned(DZMusicListModel info) {
        // Free tracks count as owned without a store lookup.
        if(!info.isPaid())
            return true;

        boolean owned = false;
        // If the store lookup throws, the track counts as not owned and the purchase dialog is
        // shown.
        try {
            owned = GateKeepClass.getInstance(mContext).isViztuneOwned(MUSIC_SUBSCRIPTION);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Store", "Handle this!");
        }
        return owned;
    }

    /**
     * Holder class of this adapter.
     * Implements the Click listener for music download and selection clicks.
     */
    private class GenreViewHolder extends MusicHolder implements View.OnClickListener {
        CardView cardView;
        ImageView animationView, statusIcon;
        TextView titleView, durationView;
        AnimationDrawable animation;
        ProgressBar progressSpinner;
        DeterminateCircularProgressBar determinateProgress;
        RelativeLayout parentLayout;

        GenreViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.music_genre_item_title);
            parentLayout = (RelativeLayout) itemView.findViewById(R.id.music_genre_item_parent_layout);
            durationView = (TextView) itemView.findViewById(R.id.music_genre_item_duration);
            cardView = (CardView) itemView.findViewById(R.id.music_genre_item_card_view);
            animationView = (ImageView) itemView.findViewById(R.id.music_genre_item_anim);
            statusIcon = (ImageView) itemView.findViewById(R.id.music_genre_item_status);
            progressSpinner = (ProgressBar) itemView.findViewById(R.id.music_genre_item_progress);
            determinateProgress = (DeterminateCircularProgressBar) itemView.findViewById(R.id.music_genre_item_determinate);

            Typeface font = DZDazzleApplication.getAppTypeface();
            titleView.setTypeface(font);
            durationView.setTypeface(font);
            determinateProgress.setProgressColor(Utils.getColor(mContext, R.color.app_accent_pink));
            determinateProgress.setInnerStrokeWidth(mContext.getResources().getDimension(R.dimen.music_genre_progress_inner_width));
            determinateProgress.setOuterStrokeWidth(mContext.getResources().getDimension(R.dimen.music_genre_progress_outer_width));

            durationView.setVisibility(View.VISIBLE);
            cardView.setOnClickListener(this);
        }

        /**
         * Occurs when music file is selected:
         * <ul>
         *     <li>Downloads the selected music file</li>
         *     <li>Selects the downloaded music file</li>
         *     <li>Deselects the selected music and removes Viztunes subscription dialog</li>
         * </ul>
         */
        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();

            //Download is performed when the click is once in this block
            DZMusicListModel info = mFilteredMusicList.get(position);
            // The same test as in onBindViewHolder: a track with a bucket that is not yet on the
            // device is downloaded on the first click, and only a later click selects it. Tracks
            // with no bucket never take this path and are selectable at once.
            if(!mRequest.isViztuneDownloaded(info) && info.getBucket() != null) {
                // Runs before the isDownloading check, so clicking a track that is already in
                // progress starts no second download.
                mHandler.cancelRemainingDownload();
                if(!mHandler.isDownloading(info.getTrackId())) {
                    DZViztunesOnDemandDownload download = mRequest.downloadRequestForViztune(info);
                    mHandler.startDownload(download, info.getTrackId());
                }
            } else {
                //Selection on a music item is done in this block
                DZMusicListModel mInfo = (DZMusicListModel) view.getTag();
                if (mInfo.isSelected()) {
                    mInfo.setSelected(false);
                    mCallback.onAudioDeselected();
                    // Reset to an empty string rather than null, because onBindViewHolder calls
                    // equals on this path.
                    mActiveAudioPath = "";
                    mActiveAudioInfo = null;
                    mStoreMenuHandler.hidePurchaseDialog();
                } else {
                    // Clears the previously active item before marking the new one, so at most one
                    // item stays selected.
                    DZMusicListModel info_deselect = mActiveAudioInfo;
                    if (info_deselect != null){
                        info_deselect.setSelected(false);
                        mActiveAudioInfo = null;
                    }
                    mActiveAudioPath = mInfo.getMusicPath();
                    mActiveAudioInfo = mInfo;
                    mInfo.setSelected(true);
                    // Redraws the old row so its highlight and animation go away.
                    notifyItemChanged(mFilteredMusicList.indexOf(info_deselect));
                    mCallback.onAudioSelected(mInfo);
                    //Show Viztunes music subscription dialog
                    if(!isViztuneOwned(info))
                        mStoreMenuHandler.showPurchaseDialog(info.getMusicTitle(), MUSIC_SUBSCRIPTION);
                }
                // Redraws the clicked row with its new selection state.
                notifyItemChanged(getAdapterPosition());
            }
        }
    }

    /**
     * Creates a new holder with the inflated music item layout.
     * @param view - parent view group of the item.
     */
    @Override
    public GenreViewHolder onCreateViewHolder(ViewGroup view, int viewType) {
        View itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.music_viztunes_genre_item, view, false);
        return new GenreViewHolder(itemView);
    }

    /**
     * Holder items updated with underlying data (i.e. music title and duration)
     * Indicates playing or download progress of one selected or downloading music file.
     * Animates playing music.
     * Music file can be of two types:
     * <ul>
     *     <li>Purchase new subscription</li>
     *     <li>In playback</li>
     * </ul>
     *
      * @param holder       - contains underlying data used to set the holder views
     * @param position      - the music file position in the list
     */
    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {
        final GenreViewHolder viewHolder = (GenreViewHolder) holder;

        final DZMusicListModel info = mFilteredMusicList.get(position);
        viewHolder.titleView.setText(info.getMusicTitle());
        viewHolder.cardView.setTag(info);
        viewHolder.durationView.setText(Utils.formatTime(info.getDuration()));
        // Ownership is checked once per bind and reused for the status icon, the dialog and the
        // animation.
        boolean isPurchased = isViztuneOwned(info);

        // Rows still waiting for download show only download or purchase status and return early,
        // so they never get selection styling or the playback animation.
        if(!mRequest.isViztuneDownloaded(info) && info.getBucket() != null) {
            viewHolder.animationView.setVisibility(View.GONE);
            viewHolder.cardView.setCardElevation(0);
            viewHolder.cardView.setCardBackgroundColor(Utils.getColor(mContext, R.color.music_deselect));

            // Holders are recycled, so a holder may still carry an animation started for another
            // row. It is stopped and dropped here.
            if(viewHolder.animation != null) {
                viewHolder.animation.stop();
                viewHolder.animation = null;
            }

            if(mHandler.isDownloading(info.getTrackId())) {
                viewHolder.statusIcon.setVisibility(View.GONE);
                // Progress comes from the map the download handler fills, keyed by track id.
                int progress = mProgressList.get(info.getTrackId());
                // A value of zero or less shows the indeterminate spinner. A positive value such
                // as 40 shows the determinate ring at 40.
                if(progress <= 0) {
                    viewHolder.progressSpinner.setVisibility(View.VISIBLE);
                    viewHolder.determinateProgress.setVisibility(View.GONE);
                } else {
                    viewHolder.progressSpinner.setVisibility(View.GONE);
                    viewHolder.determinateProgress.setProgress(progress);
                    viewHolder.determinateProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if(isPurchased)
                    viewHolder.statusIcon.setImageResource(R.drawable.icon_download_music);
                else
                    viewHolder.statusIcon.setImageResource(R.drawable.icon_purchase_music);

                viewHolder.statusIcon.setVisibility(View.VISIBLE);
                viewHolder.determinateProgress.setVisibility(View.GONE);
                viewHolder.progressSpinner.setVisibility(View.GONE);
            }
            return;
        } else if(!isPurchased) {
            viewHolder.statusIcon.setImageResource(R.drawable.icon_purchase_music);
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
        } else
            viewHolder.statusIcon.setVisibility(View.GONE);

        viewHolder.determinateProgress.setVisibility(View.GONE);
        viewHolder.progressSpinner.setVisibility(View.GONE);

        // Restores the selection only once: the first bound row whose path matches the path from
        // the callback becomes active. mLaunchTime is then cleared so later binds do not select it
        // again, and the player is paused right after onAudioSelected.
        if (mActiveAudioPath.equals(info.getMusicPath()) && mLaunchTime) {
            mActiveAudioInfo = info;
            info.setSelected(true);
            mCallback.onAudioSelected(info);
            mLaunchTime = false;
            mCallback.pausePlayer();
        }

        // The purchase dialog follows whichever selected row is bound: shown for a paid track that
        // is not owned, hidden otherwise.
        if(info.isSelected()) {
            if(!isPurchased)
                mStoreMenuHandler.showPurchaseDialog(info.getMusicTitle(), MUSIC_SUBSCRIPTION);
            else
                mStoreMenuHandler.hidePurchaseDialog();

            viewHolder.animationView.setBackgroundResource(R.drawable.music_bar_anim);
            viewHolder.cardView.setCardBackgroundColor(Utils.getColor(mContext, R.color.music_select));
            viewHolder.cardView.setCardElevation(mCardElevation);
            if(isPurchased) {
                viewHolder.animationView.setVisibility(View.VISIBLE);
                viewHolder.animation = (AnimationDrawable) viewHolder.animationView.getBackground();
                // Posted so it runs on the view's message queue after this bind. If the drawable
                // was not read yet it is read again. Playback state decides whether the bars run
                // or rest on their first frame.
                viewHolder.animationView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewHolder.animation == null)
                            viewHolder.animation = (AnimationDrawable) viewHolder.animationView.getBackground();
                        if (viewHolder.animation != null) {
                            if (!mCallback.isPlaying()) {
                                viewHolder.animation.selectDrawable(0);
                                viewHolder.animation.stop();
                            } else {
                                viewHolder.animation.start();
                            }
                        }
                        viewHolder.animationView.invalidate();
                        viewHolder.animationView.postInvalidate();
                        viewHolder.animationView.requestLayout();
                    }
                });
                viewHolder.animationView.invalidate();
                viewHolder.animationView.postInvalidate();
                viewHolder.animationView.requestLayout();
            } else {
                viewHolder.animationView.setVisibility(View.GONE);
            }
        } else {
            // Removes the bars drawable so a recycled deselected row shows no animation frame.
            viewHolder.animationView.setBackgroundResource(0);
            viewHolder.animationView.setVisibility(View.GONE);
            viewHolder.cardView.setCardElevation(0);
            viewHolder.cardView.setCardBackgroundColor(Utils.getColor(mContext, R.color.music_deselect));

            if(viewHolder.animation != null) {
                viewHolder.animation.stop();
                viewHolder.animation = null;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredMusicList.size();
    }

    /**
     * Music item (downloaded or selected) position in the list
     *
     * @param identifier - Music trackId to identify the music
     * @return int          - the music item position
      */
    private int getPositionForIdentifier(int identifier) {
        // Linear scan over the filtered list. It returns -1 when the track id is not in it.
        for(int i = 0; i < mFilteredMusicList.size(); i++) {
            if(mFilteredMusicList.get(i).getTrackId() == identifier)
                return i;
        }

        return -1;
    }

    /**
     * Checks if next music item is available.
     * If available then,
     * <ul>
     *     <li>Check if the music item is a new downloadable file</li>
     *     <li>Check if the music item is a on-demand viztunes music file</li>
     * </ul>
     *
     * @return boolean - True(Available), False
     */
    @Override
    public boolean hasNextTrack() {
        // There is no next track at the end of the list. There is also none when the neighbour
        // still needs a download, because only tracks already on the device or without a bucket
        // can be played.
        boolean hasNext = getActiveTrackPosition() != mFilteredMusicList.size() - 1;
        if(hasNext) {
            DZMusicListModel info = mFilteredMusicList.get(getActiveTrackPosition() + 1);
            hasNext = mRequest.isViztuneDownloaded(info) || info.getBucket() == null;
        }

        return hasNext;
    }

    /**
     * Checks if previous music item is available.
     * If available then,
     * <ul>
     *     <li>Check if the music item is a new downloadable file</li>
     *     <li>Check if the music item is a on-demand viztunes music file</li>
     * </ul>
     *
     * @return boolean - True(Available), False
     */
    @Override
    public boolean hasPreviousTrack() {
        // The same rule as hasNextTrack, looking at the item before the active one.
        boolean hasPrevious = getActiveTrackPosition() != 0;
        if(hasPrevious) {
            DZMusicListModel info = mFilteredMusicList.get(getActiveTrackPosition() - 1);
            hasPrevious = mRequest.isViztuneDownloaded(info) || info.getBucket() == null;
        }

        return hasPrevious;
    }

    /**
     * Updates the music item: Downloaded or Selected.
     *
     * @param identifier - Music item trackId to identify the music
     */
    @Override
    public void onCompleted(int identifier) {
        int pos = getPositionForIdentifier(identifier);
        notifyItemChanged(pos);
        // Any exception from updating the controls is ignored, so a finished download still
        // refreshes its row.
        try {
            mCallback.updateMusicControls();
        } catch (Exception e) { }
    }

    /**
     * Cancels all remaining music file downloads.
     */
    @Override
    public void onDestroy() {
        // Stops both the handler's queued downloads and the S3 music transfers.
        mHandler.cancelRemainingDownload();
        DZS3Utility.cancelRemainingMusicDownloads();
    }

    /**
     * Failed to update the music item: Downloaded or Selected.
     *
     * @param errorCode   - Cause of failure
     * @param identifier  - Music item trackId to identify the music
     */
    @Override
    public void onFailed(int errorCode, int identifier) {
        // Every error code except -4 shows a failure toast. The row is redrawn in either case.
        if(errorCode != -4)
            Toast.makeText(mContext, mContext.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
        int pos = getPositionForIdentifier(identifier);
        notifyItemChanged(pos);
    }

    /**
     * Redraws the row so it switches to the spinner or the progress ring.
     */
    @Override
    public void onStarted(int identifier) {
        int pos = getPositionForIdentifier(identifier);
        notifyItemChanged(pos);
    }

    /**
     * Each progress update redraws only the row of that track.
     */
    @Override
    public void onUpdated(int identifier) {
        int pos = getPositionForIdentifier(identifier);
        notifyItemChanged(pos);
    }

    @Override
    public void reloadData() {
        this.setActiveAudio();
    }

    @Override
    void setActiveAudio() {
        super.setActiveAudio();
        // A value of -1 means no active track, so the dialog is left as it is.
        if(mActivePosStart > -1) {
            DZMusicListModel info = mMusicInfo.get(mActivePosStart);
            if (!isViztuneOwned(info))
                mStoreMenuHandler.showPurchaseDialog(info.getMusicTitle(), MUSIC_SUBSCRIPTION);
            else mStoreMenuHandler.hidePurchaseDialog();
        }
    }

    @Override
    public void setNextTrackAsActive() {
        super.setNextTrackAsActive();
        // The dialog is recomputed after the base class moves the active track. A null active item
        // hides it.
        DZMusicListModel info = mActiveAudioInfo;
        if(info != null && !isViztuneOwned(info))
            mStoreMenuHandler.showPurchaseDialog(info.getMusicTitle(), MUSIC_SUBSCRIPTION);
        else mStoreMenuHandler.hidePurchaseDialog();
    }

    @Override
    public void setPreviousTrackAsActive() {
        super.setPreviousTrackAsActive();
        // The same dialog rule as setNextTrackAsActive, applied after moving back.
        DZMusicListModel info = mActiveAudioInfo;
        if(info != null && !isViztuneOwned(info))
            mStoreMenuHandler.showPurchaseDialog(info.getMusicTitle(), MUSIC_SUBSCRIPTION);
        else mStoreMenuHandler.hidePurchaseDialog();
    }

    @Override
    public void startSearch() {
    }

    @Override
    public void endSearch() {
    }

    @Override
    public boolean hasMusic() {
        // Always true for this adapter, whatever the list holds.
        return true;
    }

    @Override
    public void disableActiveTrack() {
        super.disableActiveTrack();
        // With no active track, no purchase dialog should remain visible.
        mStoreMenuHandler.hidePurchaseDialog();
    }
}
