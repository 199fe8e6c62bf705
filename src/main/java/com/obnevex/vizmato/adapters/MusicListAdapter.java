/*
 * Lists the user's music tracks as cards and lets the user both pick a track for the slideshow and
 * preview it through a shared MediaPlayerHolder. A null entry at index 0 stands for a "no music"
 * row. Tapping a card toggles selectedItem and activePath and reports the change to the callback.
 * Tapping the play button starts or stops preview playback through updateSelection. Binding
 * compares each row's path with activePath to recompute mSelectedPosition and mUpdatedPosition,
 * which decide which row shows the pause icon. mPlayer is only assigned in onCreateViewHolder, so
 * it stays null until the first row is created.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.analytics.Analytics;
import app.media.player.MediaPlayerHolder;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.MediaInfo;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

public class MusicListAdapter extends BaseMusicAdapter
{
    private static final String TAG = MusicListAdapter.class.getSimpleName();
    /**
     * -1 means no row. mSelectedPosition is rewritten on every bind, mUpdatedPosition is set only
     * when a row's path matches activePath, and mPreviousPosition holds the row to redraw after a
     * play click.
     */
    private int mSelectedPosition = -1, mPreviousPosition = -1, mUpdatedPosition = -1;
    private MediaPlayerHolder mPlayer;

    public MusicListAdapter(Context context, ArrayList<MediaInfo> songsList, MusicSelectionCallback callback)
    {
        // items and allItems start as the same copied list, so the null placeholder inserted into
        // allItems is also seen through items.
        this.items = allItems = new ArrayList<>(songsList);
        this.context = context;
        this.callback = callback;

        elevation = context.getResources().getDimension(R.dimen.music_elevation);

        // A null callback throws here, and activePath then falls back to an empty string so the
        // equals check in onBindViewHolder has a string to call on.
        try {
            this.activePath = callback.getActivePath();
        } catch (NullPointerException e) {
            this.activePath = "";
            e.printStackTrace();
        }
    }

    /**
     * Logs the chosen track with figures taken from the application's selection: the number of
     * selected videos, the library count, the library count minus those videos, and the total
     * duration cut to whole seconds.
     */
    private void trackMusicSelection(MediaInfo info)
    {
        int selectedMedias = Utils.countVideoFiles(DZDazzleApplication.getSelectedMedias());
        Analytics.from(context)
                .logStickerDetail("My Music", info.getName(),
                        info.getUrl(), DZDazzleApplication.getLibraryCount(), selectedMedias,
                        DZDazzleApplication.getLibraryCount() - selectedMedias,
                        (int) Utils.getTotalDurationSeconds(DZDazzleApplication.getSelectedMedias()), DZDazzleApplication.getmSlideshowTheme());
    }

    /**
     * Clicking the same row again toggles it: a playing track is stopped and activePath cleared,
     * otherwise it is started again. A different row always gets a new player for its track and
     * starts playing. Every start is logged to analytics first, and activePath follows the playing
     * track.
     */
    private void updateSelection(int position, MediaInfo mediaInfo)
    {
        if (mSelectedPosition == position) {
            if (mPlayer.getPlayer() != null && mPlayer.isPlaying()) {
                mPlayer.stop();
                activePath = "";
            } else {
                trackMusicSelection(mediaInfo);
                mPlayer.createPlayer(mediaInfo);
                mPlayer.play();
                activePath = mediaInfo.getPath();
            }
        } else {
            trackMusicSelection(mediaInfo);
            mPlayer.createPlayer(mediaInfo);
            mPlayer.play();
            activePath = mediaInfo.getPath();
        }
        Log.d(TAG, "updateSelection: " + activePath);
    }

    @Override
    public void removeNoMusicPlaceholder()
    {
        try {
            // Index 0 is removed only when it holds the null placeholder, so a list of real tracks
            // is left intact.
            if (allItems.size() > 0 && allItems.get(0) == null) {
                allItems.remove(0);
                notifyDataSetChanged();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(BaseMusicViewHolder baseHolder, int position)
    {
        MusicItemViewHolder holder = (MusicItemViewHolder) baseHolder;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.cardView.getLayoutParams();
        // The placeholder row gets a taller card, fixed text and no play button. Its tags are
        // null, so no MediaInfo is read from it. Its colour marks it as chosen only while no track
        // is selected.
        if (allItems.size() > 0 && allItems.get(0) == null && position == 0) {
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.slideshow_no_music_placeholder_height);

            holder.titleView.setText(R.string.no_music_text);

            if (selectedItem != null)
                holder.cardView.setCardBackgroundColor(Utils.getColor(context, R.color.music_deselect));
            else
                holder.cardView.setCardBackgroundColor(Utils.getColor(context, R.color.music_select));

            holder.cardView.setTag(null);
            holder.playButton.setTag(null);
            holder.playButton.setVisibility(View.GONE);
            holder.descriptionView.setVisibility(View.GONE);
        } else {
            holder.descriptionView.setVisibility(View.VISIBLE);
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.slideshow_music_item_height);
            MediaInfo info = items.get(position);
            holder.titleView.setText(info.getName());
            holder.descriptionView.setText(info.getUrl());
            holder.cardView.setTag(info);
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setTag(info);
            // mUpdatedPosition is only written on a match, so it keeps the last matched row even
            // after later binds reset mSelectedPosition to -1.
            if (activePath.equals(info.getPath())) {
                mSelectedPosition = position;
                mUpdatedPosition = position;
            } else {
                mSelectedPosition = -1;
            }
        }

        holder.cardView.setLayoutParams(layoutParams);
        holder.playButton.setOnClickListener(holder);
        // The pause icon needs both a match with mSelectedPosition and a playing player.
        // getPlayer() is checked first, before isPlaying is asked.
        if (mSelectedPosition == position && mPlayer.getPlayer() != null && mPlayer.isPlaying()) {
            holder.playButton.setImageResource(R.drawable.icon_musicpause);
        } else {
            holder.playButton.setImageResource(R.drawable.icon_musicplay);
        }
    }

    @Override
    public BaseMusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.slideshow_library_music_single_item, parent, false);
        // mPlayer must be assigned before the holder is built, because the MusicItemViewHolder
        // constructor registers itself on mPlayer as the completion listener.
        mPlayer = MediaPlayerHolder.getInstance(context);
        return new MusicItemViewHolder(v);
    }

    public void stopMediaPlayer()
    {
        // mPlayer is null until the first row has been created, hence the first check.
        if (mPlayer != null && mPlayer.getPlayer() != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            Log.d(TAG, "stopMediaPlayer: " + mSelectedPosition + "  " + mUpdatedPosition);
            // Rebinds the rows so the playing row's icon returns to play.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount()
    {
        return items != null ? items.size() : 0;
    }

    @Override
    public void addNoMusicPlaceholder()
    {
        // True when the list is empty or index 0 is a real track. In that case the placeholder is
        // inserted at index 0 and the list is refreshed.
        if (allItems.size() == 0 || (allItems.size() > 0 && allItems.get(0) != null)) {
            Log.v(TAG, "endSearch");
            allItems.add(0, null);
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasRealItems()
    {
        // Example: [] and [null] give false, while [track] and [null, track] give true.
        return allItems.size() > 0 && allItems.get(0) != null ||
                allItems.size() > 1 && allItems.get(0) == null;
    }

    @Override
    public boolean hasNext()
    {
        // Example: with five items, selected position 4 gives false and any other position gives
        // true.
        return getSelectedPosition() != items.size() - 1;
    }

    @Override
    public boolean hasPrevious()
    {
        // The first real item sits at index 1 when the "no music" placeholder occupies index 0
        return (items.size() > 0 && items.get(0) == null ? 1 : 0) != getSelectedPosition();
    }

    @Override
    public void ensureEmptyPlaceholder()
    {
        try {
            // activePath is refreshed first, with the same empty-string fallback as the
            // constructor, before syncActiveTrack and the base ensureEmptyPlaceholder run.
            this.activePath = callback.getActivePath();
        } catch (NullPointerException e) {
            this.activePath = "";
            e.printStackTrace();
        }
        syncActiveTrack();
        super.ensureEmptyPlaceholder();
    }

    /**
     * One row of the list. The card click handles track selection, the play button click handles
     * preview playback, and each holder registers itself for playback completion.
     */
    private class MusicItemViewHolder extends BaseMusicViewHolder implements View.OnClickListener, MediaPlayerHolder.CompletionListener
    {
        TextView titleView;
        TextView descriptionView;
        CardView cardView;
        ImageButton playButton;

        MusicItemViewHolder(View itemView)
        {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.music_title);
            descriptionView = (TextView) itemView.findViewById(R.id.music_description);
            RelativeLayout parent = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            playButton = (ImageButton) itemView.findViewById(R.id.music_playback);

            Typeface appTypeface = DZDazzleApplication.getAppTypeface();
            titleView.setTypeface(appTypeface);
            descriptionView.setTypeface(appTypeface);

            cardView.setOnClickListener(this);
            try {
                // mPlayer was set in onCreateViewHolder just before this constructor runs. If it
                // is null, the exception is caught and printed.
                mPlayer.setCompletionListener(this);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId()) {
                case R.id.card_view:
                    // Tapping the placeholder clears any selected track and reports the
                    // deselection.
                    if (allItems.size() > 0 && allItems.get(0) == null && getAdapterPosition() == 0) {
                        callback.onAudioDeselected();

                        if (selectedItem != null) {
                            selectedItem.setSelected(false);
                            selectedItem = null;
                        }
                    } else {
                        MediaInfo info = (MediaInfo) v.getTag();
                        // Tapping the selected track deselects it. Tapping another track first
                        // unmarks the previous selectedItem, so one track at a time stays marked
                        // here.
                        if (info.isSelected()) {
                            info.setSelected(false);

                            activePath = "";
                            selectedItem = null;
                            callback.onAudioDeselected();
                        } else {
                            if (selectedItem != null) {
                                selectedItem.setSelected(false);
                                selectedItem = null;
                            }

                            activePath = info.getPath();
                            selectedItem = info;
                            info.setSelected(true);
                            callback.onAudioSelected(info);
                        }
                    }

                    // A full rebind is needed because the old row, the new row and the
                    // placeholder's colour can all change.
                    notifyDataSetChanged();
                    break;

                case R.id.music_playback:
                    MediaInfo mInfo = (MediaInfo) v.getTag();
                    // Binding can reset mSelectedPosition to -1, so the last matched row is
                    // restored from mUpdatedPosition before updateSelection compares it with the
                    // clicked row.
                    if (mUpdatedPosition != -1) {
                        mSelectedPosition = mUpdatedPosition;
                    }
                    mPreviousPosition = mSelectedPosition;
                    updateSelection(getAdapterPosition(), mInfo);
                    mSelectedPosition = getAdapterPosition();
                    Log.d(TAG, "onClick:mSelectedPosition  " + mSelectedPosition);
                    Log.d(TAG, "onClick:updatedPosition  " + mUpdatedPosition);
                    Log.d(TAG, "onClick:previousPosition " + mPreviousPosition);
                    // This redraws the old row and the clicked row. Example: row 2 is playing and
                    // row 4 is tapped, so mPreviousPosition is 2, row 4 starts, and rows 2 and 4
                    // rebind with play and pause icons.
                    notifyItemChanged(mPreviousPosition);
                    notifyItemChanged(mSelectedPosition);
                    break;
            }
        }

        @Override
        public void onCompletion()
        {
            // Every row is rebound so the finished track's button goes back to the play icon.
            notifyDataSetChanged();
        }
    }
}
