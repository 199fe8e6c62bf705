/*
 * Feeds a RecyclerView of slideshow items in which index 0 is drawn as the intro, the last index
 * as the outro and everything between as ordinary media. Touch callbacks from the drag/swipe
 * helper and the row's own buttons change the shared mediaItems list and selectedPosition, tell
 * the PlaylistListener, and then ask RecyclerView to rebind the affected rows. Favorites are
 * exclusive, deletes are refused at five or fewer items, and drags are clamped so the intro and
 * outro stay at the ends. Items that follow the list given to setMediaList get a highlight that
 * fades once. Several methods read itemCount, which only getItemCount refreshes.
 */
package com.obnevex.vizmato.adapters;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.playlist.PlaylistListener;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.SlideshowProActivity;
import com.obnevex.vizmato.customui.touch.DragSwipeCallback;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.model.ThumbnailManager;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SlideshowMediaAdapter extends RecyclerView.Adapter<SlideshowMediaAdapter.MediaViewHolder> implements DragSwipeCallback, ThumbnailLoadTask.ThumbnailListener
{
    private ArrayList<VZMediaDescription> mediaItems;
    /**
     * Index of the row drawn with the selector frame and delete button; starts on the intro row.
     */
    private int selectedPosition = 0;
    /**
     * Adapter position of the last row whose highlight fade finished; only tail rows after it are
     * highlighted again, and -1 lets every tail row qualify.
     */
    private int hiddenPosition = -1;
    /**
     * When true the outro row shows the add-outro button on a dark background instead of its
     * title.
     */
    private boolean outroHidden = false;
    /**
     * Cached copy of mediaItems.size(), refreshed only in getItemCount, so it can lag behind the
     * list until RecyclerView calls that method again.
     */
    private int itemCount;

    private ArrayList<VZMediaDescription> tailMedia = new ArrayList<>(); //--items that follow the base list; highlighted when bound
    private ArrayList<VZMediaDescription> baseMedia = new ArrayList<>(); //--copy of the list passed to setMediaList

    private ListEndListener endListener;
    private ThumbnailManager thumbnailLoader;
    /**
     * Holder last drawn as selected, so its selector and buttons can be reset when the selection
     * moves.
     */
    private MediaViewHolder currentHolder;
    private PlaylistListener listener;
    private Handler handler;


    public SlideshowMediaAdapter(ArrayList<VZMediaDescription> mediaItems, PlaylistListener listener) {
        this.mediaItems = mediaItems;
        this.listener = listener;
        thumbnailLoader = new ThumbnailManager(this);
        // A no-argument Handler binds to the creating thread's Looper; delayed notifications run
        // on that thread.
        handler = new Handler();
    }

    private void toggleFavorite(int position) {
        VZMediaDescription media = mediaItems.get(position);
        setExclusiveFavorite(media);
        listener.onItemFavorite(media);
    }

    /**
     * Fades the highlight from its current alpha to 0 over one second, then hides it and records
     * the row in hiddenPosition so later binds of that row or earlier rows skip it.
     */
    private void fadeOutHighlight(final MediaViewHolder holder) {
        holder.highlightView.animate().setDuration(1000).alpha(0.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hiddenPosition = holder.getAdapterPosition();
                holder.highlightView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

        });


    }

    private void performHaptic(MediaViewHolder holder) {
        holder.thumbnailView.setHapticFeedbackEnabled(true);
        holder.thumbnailView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    /**
     * Shows the favorite badge only for a favorited middle item; INVISIBLE rather than GONE keeps
     * the row layout the same size.
     */
    private void updateFavoriteBadge(MediaViewHolder holder, int position) {
        VZMediaDescription media = mediaItems.get(position);
        int viewType = getItemViewType(position);
        boolean isVisible = media.isFavorite();
        boolean isIntroOutro = (viewType == SlideshowProActivity.ComponentType.INTRO.ordinal() || viewType == SlideshowProActivity.ComponentType.OUTRO.ordinal());
        if(isVisible && !isIntroOutro) {
            holder.favoriteButton.setVisibility(View.VISIBLE);
        } else {
            holder.favoriteButton.setVisibility(View.INVISIBLE);
        }
    }

    private void updateTitle(MediaViewHolder holder, int viewType) {
        holder.titleView.setVisibility(View.VISIBLE);
        if(viewType == SlideshowProActivity.ComponentType.INTRO.ordinal()) {
            holder.titleView.setText(R.string.placeholder_intro_title);
        }
        else if(viewType == SlideshowProActivity.ComponentType.OUTRO.ordinal()) {
            // The hidden outro gets the dark placeholder background and the add-outro button; the
            // visible outro gets the duration background and its title.
            int resourceId = outroHidden? R.drawable.rounded_rect_dark_gray : R.drawable.rounded_corner_duration;
            int visibility = outroHidden? View.VISIBLE : View.GONE;
            holder.addOutroButton.setVisibility(visibility);
            if(outroHidden)
                holder.titleView.setVisibility(View.GONE);
            else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(DZDazzleApplication.getAppContext().getResources().getString(R.string.placeholder_outro_title));
            }
            holder.thumbnailView.setBackground(DZDazzleApplication.getAppContext().getDrawable(resourceId));
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the tapped item and clears every other favorite, so at most one middle item is
     * favorite after the loop; each changed row is rebound.
     */
    private void setExclusiveFavorite(VZMediaDescription media) {
        // The bound stops one short of the end, so the outro at the last index is never touched.
        int size = mediaItems.size() - 1;
        for(int i =0; i < size; i++) {
            VZMediaDescription vzMedia = mediaItems.get(i);
            if(vzMedia == media) {
                vzMedia.setFavorite(!vzMedia.isFavorite());
                notifyItemChanged(i);
            }
            else if(vzMedia.isFavorite()) {
                vzMedia.setFavorite(false);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * At five or fewer items the delete is refused: the listener is told, the old selection is
     * repainted half a second later, and the tapped row becomes selected instead.
     */
    private void onDeleteClicked(final int position) {
        if(itemCount <= 5) {
            listener.onMinimumMediaCount();
            if(selectedPosition != -1)
                notifyItemDelayed(selectedPosition, 500);
            // The old selectedPosition is passed as the index here while the tapped item is
            // reported, and the field is then overwritten with the tapped position.
            selectItem(mediaItems.get(position), selectedPosition);
            selectedPosition = position;
        }
        else {
            // The listener is told before removal so it still receives the item and its index as
            // they were.
            listener.onItemDelete(mediaItems.get(position), position);
            mediaItems.remove(position);
            notifyItemRemoved(position);
        }
        // Runs in both branches; after a removal this refreshes whatever row has slid into the
        // deleted index.
        notifyItemDelayed(position, 500);
    }

    /**
     * A zero delay rebinds at once; any other value posts the rebind to the handler so an
     * animation in progress can finish first.
     */
    private void notifyItemDelayed(final int position, int millis) {
        if(millis == 0)
            notifyItemChanged(position);
        else
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            }, millis);
    }

    public class MediaViewHolder extends
            RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView titleView;
        ImageView thumbnailView;
        ImageView playbackView;
        FrameLayout selectorView;
        public ImageButton favoriteButton;
        public ImageButton deleteButton;
        View overlayView;
        View highlightView;
        Button addOutroButton;
        /**
         * Last bitmap handed to this row by the thumbnail loader, reassigned on every bind.
         */
        Bitmap thumbnailBitmap = null;

        MediaViewHolder(View view) {
            super(view);
            titleView = (TextView)view.findViewById(R.id.slideshow_title);
            titleView.setTypeface(DZDazzleApplication.getSlideshowProBoldTypeface());
            thumbnailView = (ImageView)view.findViewById(R.id.thumbnail);
            thumbnailView.setVisibility(View.VISIBLE);
            playbackView = (ImageView)view.findViewById(R.id.playback);
            selectorView = (FrameLayout)view.findViewById(R.id.selector_state);
            CardView mediaHolderView = (CardView)view.findViewById(R.id.media_holder);
            favoriteButton = (ImageButton)view.findViewById(R.id.favorite);
            deleteButton = (ImageButton)view.findViewById(R.id.delete);
            overlayView = view.findViewById(R.id.overlay);
            addOutroButton = (Button)view.findViewById(R.id.btnAddOutro);
            addOutroButton.setTypeface(DZDazzleApplication.getSlideshowProBoldTypeface());
            addOutroButton.setOnClickListener(this);
            highlightView = view.findViewById(R.id.highlight);
        }

        /**
         * Only the add-outro button uses this listener: it clears the hidden flag and selects the
         * last row as the outro.
         */
        @Override
        public void onClick(View view) {
            outroHidden = false;
            // Relies on itemCount still matching the list size, so the last index is the outro.
            selectItem(mediaItems.get(itemCount - 1), itemCount - 1);
            if (listener != null) {
                listener.onAddingOutro();
            }
        }
    }

    /**
     * Takes the element at index 1 of the given list as the new intro, clones it with the favorite
     * flag cleared, and puts it at index 0. The old intro, pushed to index 1 by the insert, is
     * then removed.
     */
    public void replaceIntro(ArrayList<VZMediaDescription> defaultIntro) {
        try {
            VZMediaDescription intro = defaultIntro.get(1).clone();
            intro.setFavorite(false);
            mediaItems.add(0, intro);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        mediaItems.remove(1);
        notifyItemChanged(0);
    }

    public void replaceOutro(ArrayList<VZMediaDescription> defaultIntro) {
        // Removes the current outro using the cached itemCount and appends a cleared clone of the
        // given list's last element, so the list size comes back to what it was.
        mediaItems.remove(itemCount - 1);
        try {
            VZMediaDescription outro = defaultIntro.get(defaultIntro.size() - 1).clone();
            outro.setFavorite(false);
            mediaItems.add(outro);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        notifyItemChanged(itemCount - 1);
    }

    public void setEndListener(ListEndListener listener) {
        endListener = listener;
    }

    /**
     * Records a copy of the given list as the base and copies the part of mediaItems from index
     * base size - 1 up to, but not including, the last index into tailMedia. Example: base of 4
     * and mediaItems of 7 copies indices 3 to 5. Any exception, such as a range past the end of
     * the list, is printed and leaves tailMedia cleared or partly filled.
     */
    public void setMediaList(ArrayList<VZMediaDescription> alllist)
    {
        try {
            tailMedia.clear();

            baseMedia.clear();
            baseMedia.addAll(alllist);


            int basesze = baseMedia.size() - 1;
            int alllistsze = mediaItems.size() - 1;

            List<VZMediaDescription> tail = mediaItems.subList(basesze, alllistsze);
            tailMedia.addAll(tail);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Repaints the old selected row, moves the index, then repaints the new row, so both rows
     * rebind with the correct selector state.
     */
    public void selectItem(VZMediaDescription itemToSelect, int index) {
        if(listener!=null)
            listener.onItemSelected(itemToSelect, index);
        notifyItemChanged(selectedPosition);
        selectedPosition = index;
        notifyItemChanged(selectedPosition);
    }

    /**
     * Same order as selectItem, but both repaints go through notifyItemDelayed, so a zero delay
     * makes it act like selectItem.
     */
    public void selectItemDelayed(VZMediaDescription itemToSelect, int index, int delay){
        if(listener != null)
            listener.onItemSelected(itemToSelect, index);
        notifyItemDelayed(selectedPosition, delay);
        selectedPosition = index;
        notifyItemDelayed(selectedPosition, delay);
    }

    /**
     * Rebinds only the last row, which reads outroHidden in updateTitle.
     */
    public void setOutroVisible(boolean isVisible) {
        outroHidden = !isVisible;
        notifyItemChanged(itemCount - 1);
    }

    @Override
    public void onSelectionChanged(RecyclerView.ViewHolder viewHolder, int position) {
        if(currentHolder != null) {
            updateFavoriteBadge(currentHolder, selectedPosition);
            currentHolder.deleteButton.setVisibility(View.INVISIBLE);
            currentHolder.selectorView.setVisibility(View.GONE);
        }
        if(viewHolder instanceof MediaViewHolder) {
            MediaViewHolder holder = (MediaViewHolder)viewHolder;
            holder.favoriteButton.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.selectorView.setVisibility(View.VISIBLE);
            currentHolder = holder;
        }
        selectedPosition = position;
        listener.onItemSelected(mediaItems.get(position), position);
    }

    @Override
    public void onMoveEnded(RecyclerView.ViewHolder viewHolder, final int position) {
        // Keeps the selection off the ends: position 0 moves to 1, and a result at the last index
        // becomes position - 1. With itemCount 6, position 5 becomes 4 and position 0 becomes 1.
        int positionToSelect = (position == 0)? position+1 : position;
        positionToSelect = (positionToSelect == itemCount-1 ? position-1 : positionToSelect);
        selectItemDelayed(mediaItems.get(positionToSelect), positionToSelect, 500);
    }

    @Override
    public void onDragEnded(RecyclerView.ViewHolder viewHolder, final int position) {
        if(currentHolder != null) {
            currentHolder.favoriteButton.setVisibility(View.VISIBLE);
            currentHolder.deleteButton.setVisibility(View.VISIBLE);
            currentHolder.selectorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The only place itemCount is updated; getItemViewType and the end checks elsewhere depend
        // on this having run after the latest list change.
        itemCount = mediaItems.size();
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Type is taken from position alone, so whatever item sits first or last is drawn as intro
        // or outro.
        if(position == 0)
            return SlideshowProActivity.ComponentType.INTRO.ordinal();
        else if (position == itemCount -1)
            return SlideshowProActivity.ComponentType.OUTRO.ordinal();
        else
            return SlideshowProActivity.ComponentType.MEDIA.ordinal();
    }

    @Override
    public void onSwipeFavorite(int position) {
        toggleFavorite(position);
    }

    @Override
    public void onSwipeDelete(int position) {
        onDeleteClicked(position);
    }

    @Override
    public boolean onItemMove(int sourcePosition, int targetPosition)
    {
        int position = targetPosition;
        if(position == 0) {
            endListener.onListEndReached(position);
            position = position+1;
        }
        else if (position == itemCount -1) {
            endListener.onListEndReached(position);
            position = position-1;
        }
        // Swapping one step at a time matches how RecyclerView reports a drag as a series of
        // adjacent moves.
        Collections.swap(mediaItems, sourcePosition, position);
        listener.onItemMoved(mediaItems, sourcePosition, position);
        notifyItemMoved(sourcePosition, position);
        return true;
    }

    @Override
    public void onDragStarted(RecyclerView.ViewHolder viewHolder, final int position) {
        if(currentHolder != null) {
            updateFavoriteBadge(currentHolder, selectedPosition);
            currentHolder.deleteButton.setVisibility(View.INVISIBLE);
            currentHolder.selectorView.setVisibility(View.GONE);
        }
        if(viewHolder instanceof MediaViewHolder) {
            MediaViewHolder holder = (MediaViewHolder)viewHolder;
            holder.favoriteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.selectorView.setVisibility(View.VISIBLE);
            currentHolder = holder;
        }
        selectedPosition = position;
        listener.onItemSelected(mediaItems.get(position), position);
    }

    @Override
    public void onThumbnailReceived(Bitmap bitmap, String path, int position) {
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(final MediaViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        // Uses the holder's current adapter position rather than the position argument for every
        // list lookup below.
        final int adapterPosition = holder.getAdapterPosition();
        final String path = mediaItems.get(adapterPosition).identifier;

        // The item itself is stored as the tag so a later tap can find its current index even
        // after moves.
        holder.thumbnailView.setTag(mediaItems.get(adapterPosition));
        if(Utils.isImageFile(path))
        {
            holder.playbackView.setVisibility(View.GONE);
            holder.thumbnailBitmap = thumbnailLoader.getPhotoThumbnail(path, mediaItems.get(adapterPosition).mMediaId, adapterPosition);
        } else {
            holder.thumbnailBitmap = thumbnailLoader.getVideoThumbnail(path, mediaItems.get(adapterPosition).mMediaId, adapterPosition);
            holder.playbackView.setVisibility(View.VISIBLE);
            // Intro and outro rows never show the playback icon, even for video.
            if(viewType == SlideshowProActivity.ComponentType.INTRO.ordinal() || viewType == SlideshowProActivity.ComponentType.OUTRO.ordinal()) {
                holder.playbackView.setVisibility(View.GONE);
            }
        }
        holder.thumbnailView.setImageBitmap(holder.thumbnailBitmap);

        try {


            // For rows from base size - 1 on, the matching tail entry is at adapterPosition - base
            // size + 1; with a base of 4, row 3 compares with tail[0]. A matching identifier
            // highlights the row once, unless a fade has already ended at or past it.
            if(adapterPosition >= baseMedia.size() - 1) {
                if (mediaItems.get(adapterPosition).identifier.equalsIgnoreCase(tailMedia.get(adapterPosition - baseMedia.size() + 1).identifier)) {
                    if (adapterPosition > hiddenPosition) {
                        holder.highlightView.setVisibility(View.VISIBLE);
                        holder.highlightView.setAlpha(1.0f);
                        fadeOutHighlight(holder);
                    }
                    else {
                        holder.highlightView.setVisibility(View.GONE);
                    }
                } else {
                    holder.highlightView.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
        }

        // Reset first because holders are reused; only a favorited middle item turns the badge
        // back on.
        holder.favoriteButton.setVisibility(View.INVISIBLE);
        if(viewType == SlideshowProActivity.ComponentType.MEDIA.ordinal() && mediaItems.get(adapterPosition).isFavorite())  {
            holder.favoriteButton.setVisibility(View.VISIBLE);
        }

        if(viewType == SlideshowProActivity.ComponentType.INTRO.ordinal() || viewType == SlideshowProActivity.ComponentType.OUTRO.ordinal()) {
            holder.overlayView.setVisibility(View.VISIBLE);
        } else {
            holder.overlayView.setVisibility(View.GONE);
        }

        // The selected row records itself as currentHolder so the next selection change can clear
        // it.
        if(adapterPosition == selectedPosition) {
            if(viewType == SlideshowProActivity.ComponentType.MEDIA.ordinal()) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.favoriteButton.setVisibility(View.VISIBLE);
            }
            holder.selectorView.setVisibility(View.VISIBLE);
            currentHolder = holder;
        } else {
            holder.selectorView.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }
        updateTitle(holder, viewType);
        holder.favoriteButton.setSelected(mediaItems.get(adapterPosition).isFavorite());
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the last row clears the hidden-outro flag before selecting it.
                if(adapterPosition == itemCount - 1)
                    outroHidden = false;
                VZMediaDescription selectedMedia = (VZMediaDescription)v.getTag();
                // indexOf on the tagged item gives its current index even after drags.
                int index = mediaItems.indexOf(selectedMedia);
                selectItem(selectedMedia, index);
            }
        });
        performHaptic(holder);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time so deletes and moves made since binding are
                // taken into account.
                onDeleteClicked(holder.getAdapterPosition());
            }
        });

        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every view type uses the same layout; the differences come from onBindViewHolder.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_media_item_layout, viewGroup, false);
        MediaViewHolder viewHolder = new MediaViewHolder(view);
        return viewHolder;
    }

    /**
     * Told when a drag reaches the intro or outro slot, with the index it tried to reach.
     */
    public interface ListEndListener {
        void onListEndReached(int position);
    }
}
