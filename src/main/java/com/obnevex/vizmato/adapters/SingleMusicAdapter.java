/*
 * Shows one list of tracks with a single layout, under a leading null entry that is drawn as the
 * "no music" row. Binding draws each row from the shared selection state; when pendingSync is set,
 * the bind of the row whose path equals activePath makes that row the selection, tells the
 * callback and pauses the player. A click on the "no music" row deselects, and a click on a track
 * toggles it or moves the selection to it, and every click redraws all rows.
 * ensureEmptyPlaceholder here reads the callback's active path and calls syncActiveTrack, which
 * sets up that bind.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.MediaInfo;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

public class SingleMusicAdapter extends BaseMusicAdapter {
    /**
     * mFrames is copied into a new list, so the inserted placeholder does not change the caller's
     * list; items and allItems start as the same list.
     */
    public SingleMusicAdapter(Context context, ArrayList<MediaInfo> mFrames, MusicSelectionCallback callback) {
        // leading null entry stands for the "no music" row
        this.allItems = new ArrayList<MediaInfo>(mFrames);
        this.allItems.add(0, null);

        this.context = context;
        this.callback = callback;
        this.items = allItems;
        this.elevation = context.getResources().getDimension(R.dimen.music_elevation);
    }

    @Override
    public BaseMusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dz_phone_music_single_layout, parent, false);
        SingleMusicViewHolder viewHolder = new SingleMusicViewHolder(view);
        return viewHolder;
    }

    /**
     * The "no music" row and the track rows share one layout, so there is a single view type.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(BaseMusicViewHolder holder, final int position) {
        SingleMusicViewHolder musicHolder = (SingleMusicViewHolder) holder;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) musicHolder.cardView.getLayoutParams();

        // Row 0 is the "no music" row only while allItems starts with the placeholder, and it is
        // highlighted exactly when no track is selected.
        if(allItems.size() > 0 && allItems.get(0) == null && position == 0){
            params.height = context.getResources().getDimensionPixelSize(R.dimen.music_item_no_music_height);
            musicHolder.titleView.setText(R.string.no_music_text);
            musicHolder.animView.setVisibility(View.GONE);

            if(selectedItem != null) {
                musicHolder.cardView.setCardBackgroundColor(Utils.getColor(context, R.color.music_deselect));
            }else{
                musicHolder.cardView.setCardBackgroundColor(Utils.getColor(context, R.color.music_select));
            }

            // A null tag marks a card that holds no track.
            musicHolder.cardView.setTag(null);
            musicHolder.descriptionView.setVisibility(View.GONE);
            musicHolder.durationView.setVisibility(View.GONE);
            musicHolder.ellipseView.setVisibility(View.GONE);

        }else{
            musicHolder.descriptionView.setVisibility(View.VISIBLE);
            musicHolder.durationView.setVisibility(View.VISIBLE);
            musicHolder.ellipseView.setVisibility(View.VISIBLE);

            params.height = context.getResources().getDimensionPixelSize(R.dimen.music_item_height);
            MediaInfo item = items.get(position);
            musicHolder.titleView.setText(item.getName());
            musicHolder.descriptionView.setText(item.getUrl());
            musicHolder.cardView.setTag(item);
            musicHolder.durationView.setText(Utils.formatTimeRounded(item.getDuration()));

            // This completes syncActiveTrack. Row 0 is redrawn through post, after the current
            // layout pass, because RecyclerView rejects change notifications made while it lays
            // out; the redraw lets the "no music" row lose its highlight.
            if (activePath.equals(item.getPath()) && pendingSync) {
                selectedItem = item;

                musicHolder.titleView.post(new Runnable() {
                    @Override
                    public void run() {

                        notifyItemChanged(0);

                    }
                });

                item.setSelected(true);

                callback.onAudioSelected(item);
                pendingSync = false;
                // The callback hears of the selection first and is then told to pause, in that
                // order.
                callback.pausePlayer();
            }

            // Selected rows get the highlight, the elevation and the bar animation, which runs
            // only while the callback reports playback.
            if(item.isSelected()){
                musicHolder.cardView.setCardBackgroundColor(Utils.getColor(context, R.color.music_select));
                musicHolder.cardView.setCardElevation(elevation);
                musicHolder.animView.setVisibility(View.VISIBLE);

                // An existing AnimationDrawable background is reused; otherwise the bar animation
                // drawable is set first and then read back.
                musicHolder.barAnimation = (AnimationDrawable) musicHolder.animView.getBackground();

                if (musicHolder.barAnimation != null) {
                    if (!callback.isPlaying()) {
                        musicHolder.barAnimation.stop();
                    } else {
                        musicHolder.barAnimation.start();
                    }
                } else {
                    musicHolder.animView.setBackgroundResource(R.drawable.music_bar_anim);
                    musicHolder.barAnimation = (AnimationDrawable) musicHolder.animView.getBackground();

                    if (!callback.isPlaying()) {
                        musicHolder.barAnimation.stop();
                    } else {
                        musicHolder.barAnimation.start();
                    }
                }
            } else{
                // Deselected rows stop and drop the animation, so a recycled holder does not keep
                // running it.
                musicHolder.animView.setVisibility(View.GONE);
                musicHolder.cardView.setCardElevation(0);
                musicHolder.cardView.setCardBackgroundColor(Utils.getColor(context, R.color.music_deselect));
                if(musicHolder.barAnimation != null){
                    musicHolder.barAnimation.stop();
                    musicHolder.barAnimation = null;
                }
            }

        }

        // The height is set on every bind because a recycled holder may last have shown the other
        // kind of row.
        musicHolder.cardView.setLayoutParams(params);
    }

    /**
     * Counts items, so a filter changes the count, and a placeholder kept by the filter counts as
     * a row.
     */
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Removes only a leading null, so a second call changes nothing.
     */
    @Override
    public void removeNoMusicPlaceholder() {
        if(allItems.size() > 0 && allItems.get(0) == null){
            allItems.remove(0);
            notifyDataSetChanged();
        }
    }

    /**
     * Adds the leading null only when it is missing, so repeated calls keep a single placeholder.
     */
    @Override
    public void addNoMusicPlaceholder(){
        if(allItems.size() == 0 || (allItems.size() > 0 && allItems.get(0) != null)){
            allItems.add(0, null);
            notifyDataSetChanged();
        }
    }

    /**
     * Adds no placeholder, unlike the base version: it refreshes activePath and resyncs without a
     * redraw, so the selection appears when the matching row next binds.
     */
    @Override
    public void ensureEmptyPlaceholder(){
        activePath = callback.getActivePath();

        syncActiveTrack();
    }

    @Override
    public boolean hasRealItems(){
        // True when there is any track. [] gives false, [null] gives false, [null, t] gives true,
        // and [t] gives true.
        if((allItems.size() > 0 && allItems.get(0) != null) || (allItems.size() > 1 && allItems.get(0) == null)){
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hasNext(){
        // With nothing selected and [null, t1], indexOf(null) gives 0 against a last index of 1,
        // so this returns true.
        return getSelectedPosition() != (items.size() - 1);
    }

    @Override
    public boolean hasPrevious(){

        boolean hasPlaceholder = items.size() > 0 && items.get(0) == null;

        // The first track is at 1 after the placeholder and at 0 without it. With [null, t1, t2],
        // t1 selected gives 1 == 1 and so false, while t2 selected gives true.
        return (hasPlaceholder ? 1 : 0) != getSelectedPosition();
    }

    private class SingleMusicViewHolder extends BaseMusicViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView descriptionView;
        TextView durationView;
        CardView cardView;
        ImageView animView;
        AnimationDrawable barAnimation;
        View ellipseView;

        SingleMusicViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.music_title);
            descriptionView = (TextView) itemView.findViewById(R.id.music_description);
            RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
            durationView = (TextView) itemView.findViewById(R.id.duration);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            animView = (ImageView) itemView.findViewById(R.id.music_anim);
            ellipseView = itemView.findViewById(R.id.ellipse);

            Typeface titleType = DZDazzleApplication.getAppTypeface();

            titleView.setTypeface(titleType);
            descriptionView.setTypeface(titleType);

            if (durationView != null)
                durationView.setTypeface(titleType);

            cardView.setOnClickListener(this);
        }

        /**
         * The same allItems test as in the bind identifies the "no music" row. That branch clears
         * the selection but leaves activePath as it was.
         */
        @Override
        public void onClick(View view) {
            if(allItems.size() > 0 && allItems.get(0) == null && (getAdapterPosition() == 0)){
                callback.onAudioDeselected();
                if(selectedItem != null){
                    selectedItem.setSelected(false);
                }
                selectedItem = null;
            } else {
                // The bind stores each track row's MediaInfo as the card's tag.
                MediaInfo item = (MediaInfo) view.getTag();

                // A click on the selected track toggles it off; a click on any other track
                // replaces the selection.
                if (item.isSelected()) {
                    item.setSelected(false);
                    callback.onAudioDeselected();
                    activePath = "";
                    selectedItem = null;
                } else {
                    if (selectedItem != null) {
                        selectedItem.setSelected(false);
                        selectedItem = null;
                    }

                    activePath = item.getPath();
                    selectedItem = item;
                    item.setSelected(true);
                    callback.onAudioSelected(item);
                }
            }

            // Every row is redrawn, because the old row, the new row and the "no music" row can
            // all change.
            notifyDataSetChanged();

            }
        }
    }
