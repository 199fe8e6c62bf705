/*
 * Feeds a RecyclerView with music rows for picking one backing track, where a null entry at the
 * head of the list is drawn as a "no music" row. The constructor copies the items and inserts that
 * placeholder; startSearch removes it and endSearch puts it back. Taps in MusicItemHolder toggle a
 * single selection held in mActiveAudioPath and mActiveAudioInfo, report it through the callback
 * and refresh the list. onBindViewHolder paints each row from that state. reloadData fetches the
 * active path from the callback, and while mLaunchTime is set, the first bound row whose path
 * matches it becomes selected.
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
import com.obnevex.vizmato.model.DZMusicListModel;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

public class DZMusicLibraryAdapter extends DZMusicAbstractAdapter {
    private static final boolean VERBOSE = false;
    private static final String TAG = "DZMusicLibraryAdapter";

    public DZMusicLibraryAdapter(Context context, ArrayList<DZMusicListModel> items, IAudioSelectionCallback callback) {
        // a null entry at position 0 stands for the "no music" item
        mMusicInfo = new ArrayList<>(items);
        mMusicInfo.add(0, null);
        mContext = context;
        mCallback = callback;
        // The filtered list starts as the very same list object as mMusicInfo, so while they share
        // it, the placeholder changes made in startSearch and endSearch show through both.
        mFilteredMusicList = mMusicInfo;
        mCardElevation = mContext.getResources().getDimension(R.dimen.music_elevation);
    }

    @Override
    public void startSearch() {
        // Removes only when the placeholder is present, so a second call in a row changes nothing.
        if (mMusicInfo.size() > 0 && mMusicInfo.get(0) == null) {
            mMusicInfo.remove(0);
            notifyDataSetChanged();
        }
    }

    @Override
    public void endSearch() {
        // Inserts only when the list is empty or starts with a real track, so the placeholder is
        // never added twice.
        if (mMusicInfo.size() == 0 || (mMusicInfo.size() > 0 && mMusicInfo.get(0) != null)) {
            mMusicInfo.add(0, null);
            notifyDataSetChanged();
        }
    }

    private class MusicItemHolder extends MusicHolder implements View.OnClickListener {
        TextView titleText;
        TextView descriptionText;
        RelativeLayout parentLayout;
        TextView durationText;
        CardView cardView;
        ImageView animView;
        AnimationDrawable barAnimation;
        View ellipseView;
        MusicItemHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.music_title);
            descriptionText = (TextView) view.findViewById(R.id.music_description);
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
            durationText = (TextView) view.findViewById(R.id.duration);
            cardView = (CardView) view.findViewById(R.id.card_view);
            animView = (ImageView) view.findViewById(R.id.music_anim);
            ellipseView = view.findViewById(R.id.ellipse);

            Typeface typeface = DZDazzleApplication.getAppTypeface();
            titleText.setTypeface(typeface);
            descriptionText.setTypeface(typeface);
            if (durationText != null)
                durationText.setTypeface(typeface);

            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // This check must come before reading the tag, because onBindViewHolder sets the
            // placeholder card's tag to null. Tapping "no music" clears any selection.
            if (mMusicInfo.size() > 0 && mMusicInfo.get(0) == null && getAdapterPosition() == 0) {
                mCallback.onAudioDeselected();
                mActiveAudioPath = "";
                if (mActiveAudioInfo != null) {
                    mActiveAudioInfo.setSelected(false);
                    mActiveAudioInfo = null;
                }
            } else {
                DZMusicListModel musicInfo = (DZMusicListModel) v.getTag();
                // Tapping the row that is already selected turns it off, leaving no track chosen.
                if (musicInfo.isSelected()) {
                    musicInfo.setSelected(false);
                    mCallback.onAudioDeselected();
                    mActiveAudioPath = "";
                    mActiveAudioInfo = null;
                } else {
                    // Unmark the previous choice first so that at most one model is selected at a
                    // time.
                    if (mActiveAudioInfo != null) {
                        mActiveAudioInfo.setSelected(false);
                        mActiveAudioInfo = null;
                    }
                    mActiveAudioPath = musicInfo.getMusicPath();
                    mActiveAudioInfo = musicInfo;
                    musicInfo.setSelected(true);
                    mCallback.onAudioSelected(musicInfo);
                }
            }
            // A full refresh is used because the placeholder's colour, the old row and the new row
            // can all change from one tap.
            notifyDataSetChanged();
        }

    }

    @Override
    public int getItemCount() {
        return mFilteredMusicList != null ? mFilteredMusicList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // There is one row layout; the placeholder differs from a track only in how it is bound.
        return 0;
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dz_phone_music_single_layout, parent, false);
        return new MusicItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {
        MusicItemHolder itemHolder = (MusicItemHolder) holder;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemHolder.cardView.getLayoutParams();

        // The placeholder is detected against the full list, while real rows are read from
        // mFilteredMusicList at the same position.
        if (mMusicInfo.size() > 0 && mMusicInfo.get(0) == null && position == 0) {
            params.height = mContext.getResources().getDimensionPixelSize(R.dimen.music_item_no_music_height);
            itemHolder.titleText.setText(R.string.no_music_text);
            itemHolder.animView.setVisibility(View.GONE);
            // The "no music" card is highlighted only when no track is active.
            if (mActiveAudioInfo != null) {
                itemHolder.cardView.setCardBackgroundColor(Utils.getColor(mContext, R.color.music_deselect));
            } else {
                itemHolder.cardView.setCardBackgroundColor(Utils.getColor(mContext, R.color.music_select));
            }

            itemHolder.cardView.setTag(null);
            itemHolder.descriptionText.setVisibility(View.GONE);
            itemHolder.durationText.setVisibility(View.GONE);
            itemHolder.ellipseView.setVisibility(View.GONE);
        } else {
            itemHolder.descriptionText.setVisibility(View.VISIBLE);
            itemHolder.durationText.setVisibility(View.VISIBLE);
            itemHolder.ellipseView.setVisibility(View.VISIBLE);

            params.height = mContext.getResources().getDimensionPixelSize(R.dimen.music_item_height);

            DZMusicListModel music = mFilteredMusicList.get(position);
            itemHolder.titleText.setText(music.getMusicTitle());
            itemHolder.descriptionText.setText(music.getMusicArtist());
            itemHolder.cardView.setTag(music);
            itemHolder.durationText.setText(Utils.formatTime(music.getDuration()));

            // One-time restore of the selection: once it fires, mLaunchTime is cleared, so later
            // binds of the same path skip this block. The player is paused after the callback is
            // told about the selection.
            if (mActiveAudioPath.equals(music.getMusicPath()) && mLaunchTime) {
                mActiveAudioInfo = music;
                // Row 0 must be redrawn to lose its highlight. The call is posted rather than made
                // directly, since RecyclerView rejects change notifications made while it is
                // binding.
                itemHolder.titleText.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(0);
                    }
                });
                music.setSelected(true);
                mCallback.onAudioSelected(music);
                mLaunchTime = false;
                mCallback.pausePlayer();
            }

            if (music.isSelected()) {
                itemHolder.cardView.setCardBackgroundColor(Utils.getColor(mContext, R.color.music_select));
                itemHolder.cardView.setCardElevation(mCardElevation);
                itemHolder.animView.setVisibility(View.VISIBLE);
                // Reuses the bar animation if the view already has one as its background.
                // Otherwise it loads music_bar_anim first. In both cases the animation runs only
                // while the callback reports playback.
                itemHolder.barAnimation = (AnimationDrawable) itemHolder.animView.getBackground();
                if (itemHolder.barAnimation != null) {
                    if (!mCallback.isPlaying())
                        itemHolder.barAnimation.stop();
                    else
                        itemHolder.barAnimation.start();
                } else {
                    itemHolder.animView.setBackgroundResource(R.drawable.music_bar_anim);
                    itemHolder.barAnimation = (AnimationDrawable) itemHolder.animView.getBackground();
                    if (!mCallback.isPlaying())
                        itemHolder.barAnimation.stop();
                    else
                        itemHolder.barAnimation.start();
                }
            } else {
                itemHolder.animView.setVisibility(View.GONE);
                itemHolder.cardView.setCardElevation(0f);
                itemHolder.cardView.setCardBackgroundColor(Utils.getColor(mContext, R.color.music_deselect));
                // The holder is recycled, so the animation left over from a selected track is
                // stopped and dropped before this row is shown.
                if (itemHolder.barAnimation != null) {
                    itemHolder.barAnimation.stop();
                    itemHolder.barAnimation = null;
                }

            }
        }

        // The height chosen above is only written into the params object; it takes effect once the
        // params are set back on the card.
        itemHolder.cardView.setLayoutParams(params);
    }

    @Override
    public void reloadData() {
        // The stored path then drives setActiveAudio, and the launch-time restore in
        // onBindViewHolder compares bound rows against it.
        mActiveAudioPath = mCallback.getActivePath();
        setActiveAudio();
    }

    @Override
    public void onDestroy() {
        mContext = null;
        mCallback = null;
        // After these lines getItemCount returns 0, because it treats a null filtered list as
        // empty.
        mMusicInfo.clear();
        mMusicInfo = null;
        mFilteredMusicList.clear();
        mFilteredMusicList = null;
    }

    @Override
    public boolean hasMusic() {
        // True when at least one real track exists. For example, [null] gives false, [null, a]
        // gives true, and [a] gives true.
        return (mMusicInfo.size() > 0 && mMusicInfo.get(0) != null) || (mMusicInfo.size() > 1 && mMusicInfo.get(0) == null);
    }

    @Override
    public boolean hasPreviousTrack() {
        // The first real track sits at index 1 when the placeholder leads the list, and at 0
        // otherwise. A previous track exists unless the active position equals that index; with
        // [null, a, b] and a active at 1, the result is false.
        return (mFilteredMusicList.size() > 0 && mFilteredMusicList.get(0) == null ? 1 : 0) != getActiveTrackPosition();
    }

    @Override
    public boolean hasNextTrack() {
        // With five entries, the last index is 4, so an active position of 4 means there is no
        // next track.
        return getActiveTrackPosition() != mFilteredMusicList.size() - 1;
    }

}
