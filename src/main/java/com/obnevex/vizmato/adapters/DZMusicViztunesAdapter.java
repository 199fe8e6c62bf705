/*
 * Backs a scrolling list that shows a "no music" choice, a popular-tracks header, the track rows,
 * and then genre cards laid out two per row. The constructor puts nulls in list slots 0 and 1, so
 * adapter positions line up directly with the track list, and every position at or past the list
 * size is a genre row whose genre index is worked out from that offset. reloadData must run before
 * any genre rows exist, because it fills the genre arrays and the drawable cache that binding
 * reads. Selection lives on the models and in the shared active path and active item. Track
 * clicks, launch-time auto-selection and the audio callback keep these in step, and the whole list
 * is redrawn after each click.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.fragments.DZMusicListFragment;
import com.obnevex.vizmato.model.DZMusicListModel;
import com.obnevex.vizmato.utils.DZDataProvider;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DZMusicViztunesAdapter extends DZMusicAbstractAdapter {

    private static final String TAG = "DZMusicViztunesAdapter";
    private static final boolean VERBOSE = false;
    private static final boolean EXTREME_VERBOSE = VERBOSE & false;
    /**
     * Adapter position of the first track row, which comes right after the "no music" row and the
     * header; hasPreviousTrack treats this position as the start of the tracks.
     */
    private static final int MUSIC_VIZTUNES_GENRE = 2;

    /**
     * Genre keys passed to openGenreList on click; the name, image and drawable arrays are indexed
     * in parallel with this one.
     */
    private String[] mGenres;
    /**
     * String resource ids shown as genre names, read through setText(int).
     */
    private int[] mGenreNames;
    /**
     * Drawable resource ids that are decoded into bitmaps the first time a genre card is bound.
     */
    private int[] mGenreImages;
    /**
     * Lazily filled cache of rounded genre backgrounds, so each image is decoded only once per
     * reload.
     */
    private Drawable[] mGenreDrawables;
    /**
     * Receives genre card clicks; while it is null, genre clicks do nothing.
     */
    private DZMusicListFragment.DZMusicListCallback mListCallback;

    public boolean isSlideshow = false;

    public DZMusicViztunesAdapter(Context context, ArrayList<DZMusicListModel> musicList,
                                  IAudioSelectionCallback callback) {
        // Copies the list so the placeholder inserts below leave the caller's list unchanged.
        mMusicInfo = new ArrayList<>(musicList);
        // Slot 0 is the "no music" row and slot 1 is the header, so the track at index i of
        // musicList appears at adapter position i + 2.
        mMusicInfo.add(0, null);
        mMusicInfo.add(1, null);
        mContext = context;
        mCallback = callback;
        mCardElevation = context.getResources().getDimension(R.dimen.music_elevation);
        // The filtered list is the same object as mMusicInfo here, so clearing one in onDestroy
        // empties both.
        mFilteredMusicList = mMusicInfo;
        // With no callback, getActivePath throws a NullPointerException and the active path falls
        // back to an empty string.
        try {
            mActiveAudioPath = mCallback.getActivePath();
        } catch (NullPointerException ex) {
            mActiveAudioPath = "";
            ex.printStackTrace();
        }
    }

    @Override
    public void startSearch() {

    }

    @Override
    public void endSearch() {

    }

    @Override
    public boolean hasMusic() {
        return true;
    }

    @Override
    public boolean hasNextTrack() {
        // With a list size of 5, this returns false only when the active track is at position 4,
        // the last index.
        return getActiveTrackPosition() != mFilteredMusicList.size() - 1;
    }

    @Override
    public boolean hasPreviousTrack() {
        return MUSIC_VIZTUNES_GENRE != getActiveTrackPosition();
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MusicHolder vh;
        // View types come from getItemViewType: 0 is the header, 1 is a track layout (used for the
        // "no music" row too), and anything else is a genre card row.
        if (viewType == 0) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_viztunes_header_item, parent, false);
            vh = new HeaderViewHolder(row);
        } else if (viewType == 1) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.dz_phone_music_single_layout, parent, false);
            vh = new DZMusicViztunesSongViewHolder(row);
        } else {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_viztunes_genre_card_item, parent, false);
            vh = new GenreViewHolder(row);
        }
        return vh;
    }

    private int getGenreSize() {
        int size;
        try {
            // Each row holds two genres, rounded up: 5 genres give ceil(2.5) = 3 rows. Before
            // reloadData, mGenres is null and the caught exception yields 0 rows.
            size = (int) Math.ceil(mGenres.length / 2D);
        } catch (NullPointerException ex) {
            size = 0;
        }
        return size;
    }

    @Override
    public int getItemCount() {
        try {
            // Counts the list slots (including the two placeholders) plus the genre rows; 3 tracks
            // and 5 genres give 5 + 3 = 8. If the list was nulled by onDestroy, only the genre
            // rows are counted.
            return (mFilteredMusicList.size() + getGenreSize());
        } catch (Exception e) {
            return getGenreSize();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 uses the track layout so the "no music" choice can be shown as a selectable
        // card.
        if (position == 0) {
            return 1;
        }
        if (position == 1) {
            return 0;
        }
        // Positions from 2 up to the end of the list are tracks; everything after them is a genre
        // row.
        if (position > 1 && position < mMusicInfo.size()) {
            return 1;
        }
        return 2;
    }

    @Override
    public void reloadData() {
        mGenres = DZDataProvider.getGenres();
        mGenreNames = DZDataProvider.getsGenreNames();
        mGenreImages = DZDataProvider.getGenreImages();
        // A fresh cache is sized to the new genre count, dropping drawables decoded before.
        mGenreDrawables = new Drawable[mGenres.length];
        try {
            mActiveAudioPath = mCallback.getActivePath();
        } catch (NullPointerException ex) {
            mActiveAudioPath = "";
            ex.printStackTrace();
        }
        // Runs only after the active path has been refreshed from the callback.
        setActiveAudio();
    }

    public void setListCallback(final DZMusicListFragment.DZMusicListCallback callback) {
        mListCallback = callback;
    }

    public void setSlideshow(boolean slideshow) {
        isSlideshow = slideshow;
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {
        if (holder instanceof DZMusicViztunesSongViewHolder) {
            DZMusicViztunesSongViewHolder vh = (DZMusicViztunesSongViewHolder) holder;
            // The card height is changed here and reapplied at the end, because recycled holders
            // move between the taller track height and the "no music" height.
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vh.mCardView.getLayoutParams();
            if (mMusicInfo.size() > 0 && mMusicInfo.get(0) == null && position == 0) {
                vh.mMusicTitle.setText(R.string.no_music_text);
                vh.mMusicAnim.setVisibility(View.GONE);
                layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.music_item_no_music_height);
                // The "no music" card is highlighted only while no track is active.
                if (null != mActiveAudioInfo) {
                    vh.mCardView.setCardBackgroundColor(Utils.getColor(mContext, R.color.music_deselect));
                } else {
                    vh.mCardView.setCardBackgroundColor(Utils.getColor(mContext, R.color.music_select));
                }
                // Clears any model left on a recycled card; clicks on this row are recognised by
                // position, not by tag.
                vh.mCardView.setTag(null);
                vh.mArtistName.setVisibility(View.GONE);
                vh.mDuration.setVisibility(View.GONE);
                vh.mEllipse.setVisibility(View.GONE);
            } else {
                vh.mArtistName.setVisibility(View.VISIBLE);
                vh.mDuration.setVisibility(View.VISIBLE);
                vh.mEllipse.setVisibility(View.VISIBLE);
                layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.music_item_height);
                final DZMusicListModel musicModel = mFilteredMusicList.get(position);
                vh.mMusicTitle.setText(musicModel.getMusicTitle());
                vh.mArtistName.setText(musicModel.getMusicArtist());
                vh.mCardView.setTag(musicModel);
                vh.mDuration.setText(Utils.formatTime(musicModel.getDuration()));
                // Auto-selects the track whose path matches at launch. Clearing mLaunchTime makes
                // this happen at most once. notifyItemChanged(0) is posted so row 0 is redrawn as
                // deselected after the current bind finishes, rather than while it is still
                // running. The player is then paused.
                if (mActiveAudioPath.equals(musicModel.getMusicPath()) && mLaunchTime) {
                    mActiveAudioInfo = musicModel;
                    vh.mMusicTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(0);
                        }
                    });
                    musicModel.setSelected(true);
                    mCallback.onAudioSelected(musicModel);
                    mLaunchTime = false;
                    mCallback.pausePlayer();
                }
                if (musicModel.isSelected()) {
                    vh.mCardView.setCardBackgroundColor(Utils.getColor(mContext, R.color.music_select));
                    vh.mCardView.setCardElevation(mCardElevation);
                    vh.mMusicAnim.setVisibility(View.VISIBLE);
                    // Reuses the frame animation already on the holder's background; if there is
                    // none, music_bar_anim is installed first. The playing state decides whether
                    // it runs or stays stopped.
                    vh.mFrameAnimation = (AnimationDrawable) vh.mMusicAnim.getBackground();
                    if (null != vh.mFrameAnimation) {
                        if (!mCallback.isPlaying()) {
                            vh.mFrameAnimation.stop();
                        } else {
                            vh.mFrameAnimation.start();
                        }
                    } else {
                        vh.mMusicAnim.setBackgroundResource(R.drawable.music_bar_anim);
                        vh.mFrameAnimation = (AnimationDrawable) vh.mMusicAnim.getBackground();
                        if (!mCallback.isPlaying()) {
                            vh.mFrameAnimation.stop();
                        } else {
                            vh.mFrameAnimation.start();
                        }
                    }
                } else {
                    // A recycled holder may still carry a running animation from a selected track,
                    // so it is stopped and dropped.
                    vh.mMusicAnim.setVisibility(View.GONE);
                    vh.mCardView.setCardElevation(0);
                    vh.mCardView.setCardBackgroundColor(Utils.getColor(mContext, R.color.music_deselect));
                    if (null != vh.mFrameAnimation) {
                        vh.mFrameAnimation.stop();
                        vh.mFrameAnimation = null;
                    }
                }
            }
            vh.mCardView.setLayoutParams(layoutParams);
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.title.setText(R.string.music_viztunes_popular_tracks);
        } else if (holder instanceof GenreViewHolder) {
            GenreViewHolder geGenreViewHolder = (GenreViewHolder) holder;
            // The first genre index of this row is twice its offset past the list. With 3 tracks,
            // mMusicInfo has size 5, so position 5 shows genres 0 and 1 and position 7 shows
            // genres 4 and 5.
            int startIndex = (position - mMusicInfo.size()) * 2;
            geGenreViewHolder.firstGenreName.setText(mGenreNames[startIndex]);
            geGenreViewHolder.firstGenreHolder.setOnClickListener(geGenreViewHolder);
            Drawable drawable = mGenreDrawables[startIndex];
            // A genre image is decoded and rounded only on its first bind; after that the cached
            // drawable is reused.
            if (null == drawable) {
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), mGenreImages[startIndex]);
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                roundedDrawable.setCornerRadius(Utils.getDimension2(mContext, R.dimen.music_viztunes_genre_card_radius));
                drawable = roundedDrawable;
                mGenreDrawables[startIndex] = drawable;
            }
            geGenreViewHolder.firstGenreBackground.setBackground(drawable);
            // The tags hold genre indices, which GenreViewHolder.onClick uses to look up the genre
            // key.
            geGenreViewHolder.firstGenreName.setTag(startIndex);
            startIndex = startIndex + 1;
            // With an odd genre count, the last row has no second genre; that card is made
            // INVISIBLE so the first card keeps its half-width place.
            if (startIndex < mGenres.length) {
                geGenreViewHolder.secondGenreName.setTag(startIndex);
                geGenreViewHolder.secondGenreName.setText(mGenreNames[startIndex]);
                drawable = mGenreDrawables[startIndex];
                if (null == drawable) {
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), mGenreImages[startIndex]);
                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                    roundedDrawable.setCornerRadius(Utils.getDimension2(mContext, R.dimen.music_viztunes_genre_card_radius));
                    drawable = roundedDrawable;
                    mGenreDrawables[startIndex] = drawable;
                }
                geGenreViewHolder.secondGenreHolder.setBackground(drawable);
                geGenreViewHolder.secondGenreHolder.setVisibility(View.VISIBLE);
                geGenreViewHolder.secondGenreHolder.setOnClickListener(geGenreViewHolder);
            } else {
                geGenreViewHolder.secondGenreHolder.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public void onDestroy() {
        // After this, getItemCount falls back to counting only the genre rows.
        mContext = null;
        mCallback = null;
        mFilteredMusicList.clear();
        mFilteredMusicList = null;
    }


    /**
     * Holder for the single "popular tracks" header row, styled with black text in the app
     * typeface.
     */
    private class HeaderViewHolder extends MusicHolder {

        TextView title;

        HeaderViewHolder(final View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.music_header_title);
            title.setTextColor(Color.BLACK);
            Typeface typeface = DZDazzleApplication.getAppTypeface();
            title.setTypeface(typeface);
        }
    }

    /**
     * Holder for one row of two genre cards; it listens for clicks on both cards itself.
     */
    private class GenreViewHolder extends MusicHolder implements View.OnClickListener {

        TextView firstGenreName;
        TextView secondGenreName;
        View firstGenreHolder;
        View secondGenreHolder;
        View firstGenreBackground;
        View secondGenreBackground;

        GenreViewHolder(final View itemView) {
            super(itemView);
            firstGenreName = (TextView) itemView.findViewById(R.id.music_first_genre_name);
            secondGenreName = (TextView) itemView.findViewById(R.id.music_second_genre_name);
            firstGenreHolder = itemView.findViewById(R.id.music_first_genre_holder);
            secondGenreHolder = itemView.findViewById(R.id.music_second_genre_holder);
            firstGenreBackground = itemView.findViewById(R.id.music_first_genre_background);
            secondGenreBackground = itemView.findViewById(R.id.music_second_genre_background);

            firstGenreName.setTextColor(Color.WHITE);
            secondGenreName.setTextColor(Color.WHITE);

            Typeface typeface = DZDazzleApplication.getAppTypeface();
            firstGenreName.setTypeface(typeface);
            secondGenreName.setTypeface(typeface);
        }

        /**
         * Decides which card was tapped by comparing against the first holder view, then reads
         * that card's genre index from the tag set during binding.
         */
        @Override
        public void onClick(View view) {
            String selectedGenre;
            if (view.equals(firstGenreHolder)) {
                selectedGenre = mGenres[(Integer) firstGenreName.getTag()];
            } else {
                selectedGenre = mGenres[(Integer) secondGenreName.getTag()];
            }
            if (null != mListCallback) {
                mListCallback.openGenreList(selectedGenre);
            }
        }
    }

    /**
     * Holder for track rows and the "no music" row; the card is its click target.
     */
    public class DZMusicViztunesSongViewHolder extends MusicHolder implements View.OnClickListener {
        RelativeLayout mParentLayout;
        ImageView mMusicAnim;
        AnimationDrawable mFrameAnimation;
        TextView mArtistName;
        public TextView mMusicTitle;
        TextView mDuration;
        public CardView mCardView;
        View mEllipse;


        DZMusicViztunesSongViewHolder(View itemView) {
            super(itemView);
            mMusicTitle = (TextView) itemView.findViewById(R.id.music_title);
            mArtistName = (TextView) itemView.findViewById(R.id.music_description);
            mParentLayout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
            mDuration = (TextView) itemView.findViewById(R.id.duration);
            mCardView = (CardView) itemView.findViewById(R.id.card_view);
            mMusicAnim = (ImageView) itemView.findViewById(R.id.music_anim);
            mEllipse = itemView.findViewById(R.id.ellipse);
            Typeface typeface = DZDazzleApplication.getAppTypeface();
            mMusicTitle.setTypeface(typeface);
            mArtistName.setTypeface(typeface);
            mDuration.setTypeface(typeface);
            mCardView.setOnClickListener(this);
        }

        /**
         * Tapping the "no music" row deselects the active track. Tapping a selected track
         * deselects it, and tapping another track clears the previously active model before
         * selecting the new one, so that only one model is left marked through this path.
         * notifyDataSetChanged redraws every row because the old row, the new row and row 0 can
         * all change.
         */
        @Override
        public void onClick(View view) {
            try {
                if (mMusicInfo.size() > 0 && mMusicInfo.get(0) == null && getAdapterPosition() == 0) {
                    mCallback.onAudioDeselected();
                    if (null != mActiveAudioInfo) {
                        mActiveAudioInfo.setSelected(false);
                        mActiveAudioInfo = null;
                    }
                } else {
                    // Track cards carry their model as a tag, set during binding.
                    final DZMusicListModel selectedAudio = (DZMusicListModel) view.getTag();
                    if (selectedAudio.isSelected()) {
                        selectedAudio.setSelected(false);
                        mCallback.onAudioDeselected();
                        mActiveAudioPath = "";
                        mActiveAudioInfo = null;
                    } else {
                        if (null != mActiveAudioInfo) {
                            mActiveAudioInfo.setSelected(false);
                            mActiveAudioInfo = null;
                        }
                        mActiveAudioPath = selectedAudio.getMusicPath();
                        mActiveAudioInfo = selectedAudio;
                        selectedAudio.setSelected(true);
                        mCallback.onAudioSelected(selectedAudio);
                    }
                }
                notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Lazily created shared instance that maps a genre key to its name resource id.
     */
    public static class ViztuneGenre {
        private static ViztuneGenre sInstance = null;
        /**
         * Fields read the same genre and name arrays as the adapter, so both arrays are expected
         * to be parallel.
         */
        private int[] mGenreNames = DZDataProvider.getsGenreNames();
        private List<String> genreArrayList = Arrays.asList(DZDataProvider.getGenres());

        public static ViztuneGenre getInstance() {
            if (sInstance == null) {
                sInstance = new ViztuneGenre();
            }
            return sInstance;
        }

        private ViztuneGenre() {
        }

        public int getGenreNameId(String genreName) {
            int index = genreArrayList.indexOf(genreName);
            // Uses the key's index in the genre list to pick the matching name id; a key that is
            // not in the list gives -1 and an ArrayIndexOutOfBoundsException.
            return mGenreNames[index];
        }
    }
}
