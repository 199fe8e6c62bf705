/*
 * Backs a RecyclerView list of music tracks for a slideshow: each row previews its track through a
 * MediaPlayerHelper, and a tap on the card selects or deselects that track as the slideshow audio.
 * A null at index 0 of the list marks a "no music" placeholder row. endSearch inserts it and
 * startSearch removes it, and binding, clicks, hasMusic and hasPreviousTrack all check for it. The
 * active track is held as a path in mActiveAudioPath, which bind compares with each row to find
 * the selected position. onCreateViewHolder must fetch the helper before a holder is built,
 * because the holder registers itself on it for completion callbacks.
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.obnevex.vizmato.Analytics.GDAnalytic;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.helper.MediaPlayerHelper;
import com.obnevex.vizmato.model.DZMusicListModel;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

public class DZSlideshowMusicLibraryAdapter extends DZMusicAbstractAdapter {

    private static final String TAG = DZSlideshowMusicLibraryAdapter.class.getSimpleName();
    private static final boolean VERBOSE = false;

    /**
     * Row whose play button shows pause, or -1 for none. It is rewritten on every bind of a real
     * row, so it reflects the last row bound.
     */
    private int mSelectedPosition = -1;
    private MediaPlayerHelper mPlayerHelper;
    /**
     * previousPosition is the row selected before the latest play tap, rebound so its icon can
     * reset. updatedPosition keeps the last row that bind matched to the active path and is never
     * reset to -1 here.
     */
    private int previousPosition = -1, updatedPosition = -1;

    public DZSlideshowMusicLibraryAdapter(Context context, ArrayList<DZMusicListModel> musicInfo, IAudioSelectionCallback callback) {
        // The list is copied so adding or removing the placeholder does not touch the caller's
        // list. The filtered list points at the same copy, so those changes show in getItemCount.
        mMusicInfo = new ArrayList<>(musicInfo);
        mContext = context;
        mCallback = callback;
        mFilteredMusicList = mMusicInfo;
        mCardElevation = context.getResources().getDimension(R.dimen.music_elevation);

        try {
            // A null callback throws here and leaves an empty path, so the equals call in bind
            // always has a non-null receiver.
            mActiveAudioPath = mCallback.getActivePath();
        } catch (NullPointerException e) {
            mActiveAudioPath = "";
            e.printStackTrace();
        }
    }


    @Override
    public void reloadData() {
        try {
            // The active path is refreshed before setActiveAudio and the base reload, so rows
            // rebind against the current selection.
            mActiveAudioPath = mCallback.getActivePath();
        } catch(NullPointerException e) {
            mActiveAudioPath = "";
            e.printStackTrace();
        }
        setActiveAudio();
        super.reloadData();
    }

    @Override
    public void startSearch() {
        if (VERBOSE) Log.v(TAG, "startSearch");
        try {
            // The placeholder is removed only when it is present, so repeated calls never drop a
            // real track.
            if (!mMusicInfo.isEmpty() && mMusicInfo.get(0) == null) {
                mMusicInfo.remove(0);
                notifyDataSetChanged();
            }
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void endSearch() {
        // The placeholder is inserted only if index 0 is not already null, which keeps the list
        // from gaining duplicate placeholders.
        if (mMusicInfo.isEmpty() || mMusicInfo.get(0) != null) {
            Log.v(TAG, "endSearch");
            mMusicInfo.add(0, null);
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasMusic() {
        if (VERBOSE) Log.v(TAG, "hasMusic");
        // True when at least one real track exists: [A] gives true, [null] false, [null, A] true,
        // [] false.
        return (!mMusicInfo.isEmpty() && mMusicInfo.get(0) != null) || (mMusicInfo.size() > 1 && mMusicInfo.get(0) == null);

    }

    @Override
    public int getItemCount() {
        if (VERBOSE) Log.v(TAG, "getItemCount");
        return mFilteredMusicList != null ? mFilteredMusicList.size() : 0;
    }

    @NonNull
    @Override
    public DZMusicAbstractAdapter.MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slideshow_library_music_single_item, parent, false);
        // The helper is fetched here, before the holder is constructed, because the holder's
        // constructor registers its completion callback on it.
        mPlayerHelper = MediaPlayerHelper.getInstance(mContext);
        return new SlideshowMusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DZMusicAbstractAdapter.MusicHolder holder, int position) {
        SlideshowMusicViewHolder viewHolder = (SlideshowMusicViewHolder) holder;
        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) viewHolder.mCardView.getLayoutParams();
        /*
            First item will be treated as the place holder for no music
         */
        if (!mMusicInfo.isEmpty() && mMusicInfo.get(0) == null && position == 0) {
            // The placeholder row is shorter, hides the play button and artist, and is highlighted
            // only when no track is active. Its tags are cleared so a recycled view carries no
            // stale track.
            parms.height = mContext.getResources().getDimensionPixelSize(R.dimen.slideshow_no_music_placeholder_height);
            viewHolder.mTitle.setText(R.string.no_music_text);
            if (mActiveAudioInfo != null)
                viewHolder.mCardView.setCardBackgroundColor(Utils.getColor(mContext, R.color.music_deselect));
            else viewHolder.mCardView.setCardBackgroundColor(Utils.getColor(mContext, R.color.music_select));

            viewHolder.mCardView.setTag(null);
            viewHolder.mPlaybackButton.setTag(null);
            viewHolder.mPlaybackButton.setVisibility(View.GONE);
            viewHolder.mDescription.setVisibility(View.GONE);
        } else {
            viewHolder.mDescription.setVisibility(View.VISIBLE);
            parms.height = mContext.getResources().getDimensionPixelSize(R.dimen.slideshow_music_item_height);
            DZMusicListModel info = mFilteredMusicList.get(position);
            viewHolder.mTitle.setText(info.getMusicTitle());
            viewHolder.mDescription.setText(info.getMusicArtist());
            viewHolder.mCardView.setTag(info);
            viewHolder.mPlaybackButton.setVisibility(View.VISIBLE);
            viewHolder.mPlaybackButton.setTag(info);
            // Every real row resets mSelectedPosition: it becomes this row when its path is the
            // active one, otherwise -1. updatedPosition keeps the match for later clicks.
            if (mActiveAudioPath.equals(info.getMusicPath())) {
                mSelectedPosition = position;
                updatedPosition = position;
            } else {
                mSelectedPosition = -1;
            }
        }
        viewHolder.mCardView.setLayoutParams(parms);
        viewHolder.mPlaybackButton.setOnClickListener(viewHolder);

        // The pause icon appears only on the selected row while a player exists and is playing;
        // every other case shows play.
        if (mSelectedPosition == position && mPlayerHelper.getmMediaPlayer() != null && mPlayerHelper.mediaPlayerIsPlaying()) {
            viewHolder.mPlaybackButton.setImageResource(R.drawable.icon_musicpause);
        } else {
            viewHolder.mPlaybackButton.setImageResource(R.drawable.icon_musicplay);
        }
    }

    private void sendPreviewAnalytics(DZMusicListModel info) {
        // Photos are the library count minus the videos among the selected media. For example, a
        // library of 10 with 3 videos gives 7 photos, and 10 − 7 = 3 is passed as the video count.
        int photosCount = DZDazzleApplication.getLibraryCount() - Utils.countVideoFiles(DZDazzleApplication.getSelectedMedias());
        GDAnalytic.getInstance(mContext).slideshowMusicPreview("My Music", info.getMusicTitle(), info.getMusicArtist(), DZDazzleApplication.getLibraryCount(), photosCount, DZDazzleApplication.getLibraryCount() - photosCount, (int) Utils.getTotalDurationSeconds(DZDazzleApplication.getSelectedMedias()), DZDazzleApplication.getmSlideshowTheme());
    }

    public void stopMediaPlayer() {
        // Stops only while playing, then rebinds the rows so the playing row's icon returns to
        // play.
        if (mPlayerHelper != null && mPlayerHelper.getmMediaPlayer() != null && mPlayerHelper.mediaPlayerIsPlaying()) {
            mPlayerHelper.stopPlayer();
            Log.d(TAG, "stopMediaPlayer: " + mSelectedPosition + "  " + updatedPosition);
            notifyDataSetChanged();
        }
    }

    private void updateSelection(int position, DZMusicListModel info) {
        // Toggles preview playback of the tapped track
        if (mSelectedPosition == position) {
            // Same row tapped again: a playing preview is stopped and the path cleared, so bind
            // shows play. If nothing is playing, the track is started again.
            if (mPlayerHelper.getmMediaPlayer() != null && mPlayerHelper.mediaPlayerIsPlaying()) {
                mPlayerHelper.stopPlayer();
                mActiveAudioPath = "";
            } else {
                sendPreviewAnalytics(info);
                mPlayerHelper.createPlayer(info);
                mPlayerHelper.startPlayer();
                mActiveAudioPath = info.getMusicPath();
            }
        } else {
            // A different row starts a fresh preview of its track. Its path becomes active, so the
            // next bind marks that row as selected.
            sendPreviewAnalytics(info);
            mPlayerHelper.createPlayer(info);
            mPlayerHelper.startPlayer();
            mActiveAudioPath = info.getMusicPath();
        }
        Log.d(TAG, "updateSelection: " + mActiveAudioPath);
    }

    @Override
    public void onDestroy() {
        if (VERBOSE) Log.v(TAG, "onDestroy");
        // References are dropped; getItemCount checks for a null filtered list and returns 0.
        mContext = null;
        mCallback = null;
        mMusicInfo.clear();
        mMusicInfo = null;
        mFilteredMusicList.clear();
        mFilteredMusicList = null;
    }

    @Override
    public boolean hasNextTrack() {
        // With 3 rows and the active track at index 2, this returns false.
        return getActiveTrackPosition() != mFilteredMusicList.size() - 1;
    }

    @Override
    public boolean hasPreviousTrack() {
        // The first real index is 1 when a placeholder sits at 0, otherwise 0. For [null, A, B]
        // with A active at 1, there is no previous track.
        return (mFilteredMusicList.size() > 0 && mFilteredMusicList.get(0) == null ? 1 : 0) != getActiveTrackPosition();
    }

    private class SlideshowMusicViewHolder extends DZMusicAbstractAdapter.MusicHolder implements View.OnClickListener, MediaPlayerHelper.IMediaPlayerCompletionCallback {
        TextView mTitle;
        TextView mDescription;
        CardView mCardView;
        RelativeLayout mParentLayout;

        ImageButton mPlaybackButton;

        SlideshowMusicViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.music_title);
            mDescription = itemView.findViewById(R.id.music_description);//This is to show the Artist
            mParentLayout = itemView.findViewById(R.id.parent_layout);
            mCardView = itemView.findViewById(R.id.card_view);
            mPlaybackButton = itemView.findViewById(R.id.music_playback);

            Typeface typeface = DZDazzleApplication.getAppTypeface();
            mTitle.setTypeface(typeface);
            mDescription.setTypeface(typeface);
            mCardView.setOnClickListener(this);
            try{
                // A null helper throws here; the exception is caught, so the holder is still
                // built, just without the callback.
                mPlayerHelper.setmMediaPlayerCompletionCallback(this);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                  case R.id.music_playback:{
                      DZMusicListModel info = (DZMusicListModel) v.getTag();

                      // Bind may have reset mSelectedPosition to -1 for later rows, so it is
                      // restored from the last matched row before comparing.
                      if (updatedPosition != -1)
                          mSelectedPosition = updatedPosition;

                      previousPosition = mSelectedPosition;

                      // Example: the active track is at 3 and row 5 is tapped. previousPosition is
                      // 3, updateSelection sees 5 ≠ 3 and starts the new preview, and rows 3 and 5
                      // are then rebound.
                      updateSelection(getAbsoluteAdapterPosition(), info);

                      mSelectedPosition = getAbsoluteAdapterPosition();

                      Log.d(TAG, "onClick:mSelectedPosition  " + mSelectedPosition);
                      Log.d(TAG, "onClick:updatedPosition  " + updatedPosition);
                      Log.d(TAG, "onClick:previousPosition " + previousPosition);

                      notifyItemChanged(previousPosition);
                      notifyItemChanged(mSelectedPosition);

                }
                break;
                case R.id.card_view: {
                    // Tapping the placeholder clears any active track and reports deselection to
                    // the callback.
                    if (!mMusicInfo.isEmpty() && mMusicInfo.get(0) == null && getAbsoluteAdapterPosition() == 0) {
                        mCallback.onAudioDeselected();
                        if (mActiveAudioInfo != null) {
                            mActiveAudioInfo.setSelected(false);
                            mActiveAudioInfo = null;
                        }
                    } else {
                        DZMusicListModel info = (DZMusicListModel) v.getTag();
                        // Tapping a selected track deselects it and clears the active path and
                        // info.
                        if (info.isSelected()) {
                            info.setSelected(false);
                            mActiveAudioPath = "";
                            mActiveAudioInfo = null;
                            mCallback.onAudioDeselected();
                        } else {
                            // Selecting a new track first unmarks the previously active one, so
                            // only one track is flagged selected.
                            if (mActiveAudioInfo != null) {
                                mActiveAudioInfo.setSelected(false);

                                mActiveAudioInfo = null;
                            }
                            mActiveAudioPath = info.getMusicPath();
                            mActiveAudioInfo = info;
                            info.setSelected(true);
                            mCallback.onAudioSelected(info);
                        }
                    }
                    // Every row is rebound, so both the placeholder's highlight and the track rows
                    // reflect the new selection.
                    notifyDataSetChanged();
                    break;
                }
            }


        }

        @Override
        public void onCompletion() {
            // When playback ends, all rows rebind and the pause icon returns to play.
            notifyDataSetChanged();
        }
    }
}
