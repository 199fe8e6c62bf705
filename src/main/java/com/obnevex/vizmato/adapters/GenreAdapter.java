/*
 * Binds a list of tracks into cards that are either playable (already downloaded, or with no
 * label) or must be downloaded first, and keeps a purchase dialog in step with whichever track is
 * selected. Selection state (selectedItem, selectedIndex, activePath, pendingSync) lives in fields
 * shared with the base adapter, and every path that changes it also shows or hides the dialog
 * through isAccessible. Clicking an unplayable card cancels all queued downloads and enqueues that
 * one. The queue reports back by item index through onStarted, onUpdated, onCompleted and
 * onFailed, and each report is mapped to a list position and rebound. Binding reads progress from
 * the map that the queue writes. onDestroy cancels the queue and any secondary transfers.
 */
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

import app.download.DownloadQueue;
import app.download.DownloadRequest;
import app.download.DownloadTaskFactory;
import app.download.S3Transfer;
import app.store.PurchaseDialog;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.customui.DeterminateCircularProgressBar;
import com.obnevex.vizmato.model.MediaInfo;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class GenreAdapter extends BaseMusicAdapter implements DownloadQueue.DownloadListener  {

    /**
     * Receives show and hide calls whenever the selected track changes; 999 is passed through
     * unchanged as the dialog's second argument.
     */
    private PurchaseDialog purchaseListener;
    private DownloadTaskFactory downloadHelper;
    private DownloadQueue downloadQueue;
    /**
     * Progress per item index, shared with the queue through setProgressMap; onBindViewHolder
     * reads it for queued rows.
     */
    private HashMap<Integer,Integer> downloadProgress;

    public GenreAdapter(Context context, PurchaseDialog listener, ArrayList<MediaInfo> items, MusicSelectionCallback callback) {
        this.context = context;
        this.callback = callback;
        this.purchaseListener = listener;
        this.allItems = items;
        // items and allItems start as the same list; syncActiveTrack reads allItems while binding
        // and clicks read items.
        this.items = items;
        this.activePath = callback.getActivePath();
        this.downloadHelper = new DownloadTaskFactory();
        this.downloadQueue = new DownloadQueue(this);
        this.downloadProgress = new HashMap<>();
        this.downloadQueue.setProgressMap(downloadProgress);
    }

    /**
     * Linear scan comparing each item's getIndex with the queue's id; gives -1 when no item in the
     * current list has that id.
     */
    private int findPositionById(int id) {
        for(int i=0; i<items.size(); i++) {
            if( items.get(i).getIndex() == id )
                return i;
        }
        return -1;
    }

    // Treated as not accessible when the store cannot be queried.
    private boolean isAccessible(MediaInfo info) {
        // Items not marked done count as accessible without a store query; done items depend on
        // the ownership check below.
        if(!info.isDone())
            return true;
        else {
            try {
                return GateKeepClass.getInstance(context).isViztuneOwned(999);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Store", "Handle this!");
                return false;
            }
        }
    }

    @Override
    void syncActiveTrack() {
        super.syncActiveTrack();
        // Runs only when the base sync left a selection index above -1, and that index is applied
        // to allItems, not to items.
        if(selectedIndex > -1) {
            MediaInfo item = allItems.get(selectedIndex);
            if (isAccessible(item))
                purchaseListener.hidePurchaseDialog();
            else
                purchaseListener.showPurchaseDialog(item.getName(), 999);
        }
    }

    @Override
    public void selectNext() {
        super.selectNext();
        // The dialog follows the item the base class moved to; when nothing is selected it is
        // hidden.
        if (selectedItem != null && !isAccessible(selectedItem))
            purchaseListener.showPurchaseDialog(selectedItem.getName(), 999);
        else
            purchaseListener.hidePurchaseDialog();
    }

    @Override
    public void selectPrevious() {
        super.selectPrevious();
        if (selectedItem != null && !isAccessible(selectedItem))
            purchaseListener.showPurchaseDialog(selectedItem.getName(), 999);
        else
            purchaseListener.hidePurchaseDialog();
    }

    @Override
    public void onBindViewHolder(final BaseMusicViewHolder holder, int position) {
        final GenreViewHolder musicHolder = (GenreViewHolder) holder;
        final MediaInfo mData = items.get(position);
        musicHolder.titleView.setText(mData.getName());
        musicHolder.cardView.setTag(mData);
        musicHolder.durationView.setText(Utils.formatTimeRounded(mData.getDuration()));

        boolean isAccessible = isAccessible(mData);

        // A row is playable when its file is downloaded or it has no label; every other row takes
        // the download branch that starts further down.
        if( downloadHelper.isDownloaded(mData) || mData.getLabel()==null ) {
            if(!isAccessible) {
                musicHolder.statusView.setImageResource(R.drawable.icon_purchase_music);
                musicHolder.statusView.setVisibility(View.VISIBLE);
            } else
                musicHolder.statusView.setVisibility(View.GONE);
            musicHolder.progressRing.setVisibility(View.GONE);
            musicHolder.progressBar.setVisibility(View.GONE);
            // Restores a selection requested by path: the first bind of the row whose path equals
            // activePath marks it selected, tells the callback and pauses the player. Clearing
            // pendingSync keeps later binds of the same row from repeating this.
            if( activePath.equals(mData.getPath()) && pendingSync) {
                selectedItem = mData;
                mData.setSelected(true);
                callback.onAudioSelected(mData);
                pendingSync = false;
                callback.pausePlayer();
            }

            // Rebinding the selected row shows or hides the dialog again, so scrolling it back
            // into view keeps the dialog in step.
            if (mData.isSelected()) {
                if(!isAccessible)
                    purchaseListener.showPurchaseDialog(mData.getName(), 999);
                else
                    purchaseListener.hidePurchaseDialog();

                musicHolder.animView.setBackgroundResource(R.drawable.music_bar_anim);
                musicHolder.cardView.setCardBackgroundColor(Utils.getColor(context, R.color.music_select));
                musicHolder.cardView.setCardElevation(elevation);
                if(isAccessible) {
                    musicHolder.animView.setVisibility(View.VISIBLE);
                    musicHolder.animationDrawable = (AnimationDrawable) musicHolder.animView.getBackground();
                    // Deferred until the view is attached, and the drawable is read again if it
                    // was not yet available. A stopped player leaves the bars on frame 0; a
                    // playing one runs the animation.
                    musicHolder.animView.post(new Runnable() {
                        @Override
                        public void run() {
                            if( musicHolder.animationDrawable == null ) {
                                musicHolder.animationDrawable = (AnimationDrawable) musicHolder.animView.getBackground();
                            }
                            if(musicHolder.animationDrawable != null) {
                                if(!callback.isPlaying()) {
                                    musicHolder.animationDrawable.selectDrawable(0);
                                    musicHolder.animationDrawable.stop();
                                }
                                else
                                    musicHolder.animationDrawable.start();
                            }
                            musicHolder.animView.invalidate();
                            musicHolder.animView.postInvalidate();
                            musicHolder.animView.requestLayout();
                        }
                    });
                    musicHolder.animView.invalidate();
                    musicHolder.animView.postInvalidate();
                    musicHolder.animView.requestLayout();
                } else {
                    musicHolder.animView.setVisibility(View.GONE);
                }
            } else {
                // Holders are recycled, so a deselected row must drop the bar animation and the
                // highlight that a previous selected item left behind.
                musicHolder.animView.setBackgroundResource(0);
                musicHolder.animView.setVisibility(View.GONE);
                musicHolder.cardView.setCardElevation(0);
                musicHolder.cardView.setCardBackgroundColor(Utils.getColor(context, R.color.music_deselect));
                if( musicHolder.animationDrawable != null ) {
                    musicHolder.animationDrawable.stop();
                    musicHolder.animationDrawable = null;
                }
            }
        } else {
            // Rows still needing a download never show selection styling, even if their item is
            // flagged selected.
            musicHolder.animView.setVisibility(View.GONE);
            musicHolder.cardView.setCardElevation(0);
            musicHolder.cardView.setCardBackgroundColor(Utils.getColor(context, R.color.music_deselect));
            if( musicHolder.animationDrawable != null ) {
                musicHolder.animationDrawable.stop();
                musicHolder.animationDrawable = null;
            }
            if( downloadQueue.isQueued(mData.getIndex()) ) {
                musicHolder.statusView.setVisibility(View.GONE);
                // Zero or less shows the indeterminate bar; a positive value shows the ring at
                // that value, e.g. 40 draws the ring at 40.
                int progress=downloadProgress.get(mData.getIndex());
                if(progress <= 0) {
                    musicHolder.progressBar.setVisibility(View.VISIBLE);
                    musicHolder.progressRing.setVisibility(View.GONE);
                } else {
                    musicHolder.progressBar.setVisibility(View.GONE);
                    musicHolder.progressRing.setProgress(progress);
                    musicHolder.progressRing.setVisibility(View.VISIBLE);
                }
            } else {
                // Not queued: download icon when accessible, purchase icon otherwise, with both
                // progress views hidden.
                if(isAccessible)
                    musicHolder.statusView.setImageResource(R.drawable.icon_download_music);
                else
                    musicHolder.statusView.setImageResource(R.drawable.icon_purchase_music);
                musicHolder.statusView.setVisibility(View.VISIBLE);
                musicHolder.progressRing.setVisibility(View.GONE);
                musicHolder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_viztunes_genre_item,
                parent, false);

        return new GenreViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        purchaseListener.hidePurchaseDialog();
    }

    @Override
    public void onCompleted(int index) {
        // Rebinding turns the row from download state into playable state. Any exception thrown by
        // the control update is swallowed.
        notifyItemChanged(findPositionById(index));
        try {
            callback.updateMusicControls();
        } catch (Exception e) {
        }
    }

    public void onDestroy() {
        this.downloadQueue.cancelAll();
        S3Transfer.cancelSecondaryDownloads();
    }

    @Override
    public void onFailed(int error, int index) {
        // Every error code except -4 shows a failure toast; the row is rebound in all cases so its
        // progress views reset.
        if(error!=-4)
            Toast.makeText(context, context.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
        notifyItemChanged(findPositionById(index));
    }

    @Override
    public void onStarted(int id) {
        notifyItemChanged(findPositionById(id));
    }

    @Override
    public void onUpdated(int id) {
        notifyItemChanged(findPositionById(id));
    }

    @Override
    public boolean hasNext() {
        // Forward is blocked at the last position and also when the next item is not playable. For
        // example, with 5 items and position 2 selected, item 3 must be downloaded or unlabeled.
        boolean canForward = getSelectedPosition() != (items.size() - 1);
        if( canForward ) {
            MediaInfo nextItem = items.get(getSelectedPosition() + 1);
            canForward = downloadHelper.isDownloaded(nextItem) || nextItem.getLabel()==null;
        }
        return canForward;
    }

    @Override
    public boolean hasPrevious() {
        // Mirror of hasNext: blocked at position 0, or when the previous item still needs a
        // download.
        boolean canBack = getSelectedPosition() != 0;
        if( canBack ) {
            MediaInfo nextItem = items.get(getSelectedPosition() - 1);
            canBack = downloadHelper.isDownloaded(nextItem) || nextItem.getLabel()==null;
        }
        return canBack;
    }

    @Override
    public boolean hasRealItems() {
        return true;
    }

    @Override
    public void ensureEmptyPlaceholder() {
        // No placeholder rows are used here, so this only re-syncs the active track; the add and
        // remove placeholder methods do nothing.
        syncActiveTrack();
    }
    @Override
    public void addNoMusicPlaceholder() {

    }
    @Override
    public void removeNoMusicPlaceholder() {

    }

    /**
     * Holds one card's views and the running bar animation; clicks on the card drive both
     * selection and downloads.
     */
    private class GenreViewHolder extends BaseMusicViewHolder implements View.OnClickListener {
        TextView titleView, durationView;
        CardView cardView;
        ImageView animView, statusView;
        DeterminateCircularProgressBar progressRing;
        ProgressBar progressBar;
        AnimationDrawable animationDrawable;

        GenreViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.music_genre_item_title);
            RelativeLayout parentLayout = (RelativeLayout) itemView.findViewById(R.id.music_genre_item_parent_layout);
            durationView = (TextView) itemView.findViewById(R.id.music_genre_item_duration);
            cardView = (CardView) itemView.findViewById(R.id.music_genre_item_card_view);
            animView = (ImageView) itemView.findViewById(R.id.music_genre_item_anim);
            statusView = (ImageView) itemView.findViewById(R.id.music_genre_item_status);
            progressBar = (ProgressBar) itemView.findViewById(R.id.music_genre_item_progress);
            progressRing = (DeterminateCircularProgressBar) itemView.findViewById(R.id.music_genre_item_determinate);

            Typeface typeface = DZDazzleApplication.getAppTypeface();
            titleView.setTypeface(typeface);
            durationView.setTypeface(typeface);
            // Ring colour and stroke widths are set once per holder, because binding only changes
            // its progress and visibility.
            progressRing.setProgressColor(Utils.getColor(context, R.color.app_accent_pink));
            progressRing.setInnerStrokeWidth(context.getResources().getDimension(R.dimen.music_genre_progress_inner_width));
            progressRing.setOuterStrokeWidth(context.getResources().getDimension(R.dimen.music_genre_progress_outer_width));
            durationView.setVisibility(View.VISIBLE);

            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Availability is checked on the item at the adapter position, while selection uses
            // the card's tag, which onBindViewHolder set to that same item.
            MediaInfo musicItem = items.get(getAdapterPosition());
            if( downloadHelper.isDownloaded(musicItem) || musicItem.getLabel()==null ) {
                MediaInfo musicInfo = (MediaInfo) view.getTag();
                // Clicking the selected card toggles it off, clears the active path and hides the
                // dialog.
                if (musicInfo.isSelected()) {
                    musicInfo.setSelected(false);
                    callback.onAudioDeselected();
                    activePath="";
                    selectedItem = null;
                    purchaseListener.hidePurchaseDialog();
                } else {
                    // The previous selection is unflagged and its row rebound. indexOf returns -1
                    // when there was no previous item or it is not in items.
                    MediaInfo lastSelectedItem = selectedItem;
                    if (lastSelectedItem != null) {
                        lastSelectedItem.setSelected(false);
                        selectedItem = null;
                    }
                    activePath = musicInfo.getPath();
                    selectedItem = musicInfo;
                    musicInfo.setSelected(true);
                    notifyItemChanged(items.indexOf(lastSelectedItem));
                    callback.onAudioSelected(musicInfo);

                    // Only shows the dialog; an accessible pick leaves it as it was before.
                    if( !isAccessible(musicItem) )
                        purchaseListener.showPurchaseDialog(musicItem.getName(), 999);
                }
                notifyItemChanged(getAdapterPosition());
            } else {
                // Every click on an unplayable card cancels whatever is queued before enqueuing,
                // so clicks keep at most one pending download. The isQueued check skips enqueuing
                // when the id is still queued.
                downloadQueue.cancelAll();
                if( !downloadQueue.isQueued(musicItem.getIndex()) ) {
                    DownloadRequest task = downloadHelper.createTask(musicItem);
                    downloadQueue.enqueue(task, musicItem.getIndex());
                }
            }
        }
    }
}
