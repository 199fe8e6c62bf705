/*
 * Lists tracks and then cards of genres in one RecyclerView. The rows run in this order: row 0 is
 * "no music", row 1 is a header, then come the tracks, then one card for each two genres; view
 * type 1 is the track layout, 0 the header and 2 the genre card. Track rows are drawn and clicked
 * under the shared selection rules, and while pendingSync is set the bind of the row matching
 * activePath makes that row the selection. ensureEmptyPlaceholder loads the genre arrays that the
 * cards read, and until it runs the card count is 0. Tapping a card passes its genre name to the
 * list callback.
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
import com.obnevex.vizmato.model.MediaInfo;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViztunesMusicAdapter extends BaseMusicAdapter {
    /**
     * Cache of rounded genre images with one slot per genre, filled on first bind;
     * ensureEmptyPlaceholder replaces it with a new empty array on each call.
     */
    private Drawable[] genreDrawables;
    /**
     * The bind reads this array, genreTitleIds and genreDrawables with the same genre index.
     */
    private int[] genreImageIds;
    private int[] genreTitleIds;


    /**
     * Null until ensureEmptyPlaceholder runs; its length sets the card count and decides whether a
     * card has a second genre.
     */
    private String[] genreNames;
    /**
     * Until setListCallback is called this is null, and genre taps do nothing.
     */
    private DZMusicListFragment.DZMusicListCallback listCallback;

    public ViztunesMusicAdapter(Context context, ArrayList<MediaInfo> mFrames, MusicSelectionCallback callback) {
        // null entries stand for the "no music" row and the header row
        this.allItems = new ArrayList<MediaInfo>(mFrames);
        this.allItems.add(0, null);
        this.allItems.add(1, null);

        this.context = context;
        this.callback = callback;
        this.elevation = context.getResources().getDimension(R.dimen.music_elevation);
        this.items = allItems;

        // With a null callback, getActivePath throws NullPointerException and activePath becomes
        // "", so the bind compares against "" and not null.
        try {
            this.activePath = this.callback.getActivePath();
        } catch(NullPointerException e) {
            this.activePath = "";
            e.printStackTrace();
        }
    }

    @Override
    public BaseMusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseMusicViewHolder holder = null;
        // viewType comes from getItemViewType: 0 is the header, 1 is a track or "no music" row,
        // and any other value is a genre card.
        if(viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_viztunes_header_item, parent, false);
            holder =  new GenreHeaderViewHolder(view);
        } else if(viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dz_phone_music_single_layout, parent, false);
            holder =  new MusicItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_viztunes_genre_card_item, parent, false);
            holder = new GenreCardViewHolder(view);
        }

        return holder;
    }

    // each genre card row shows two genres
    private int getGenreCardCount() {
        int cardCount = 0;

        try {
            // Rounds up so that an odd last genre gets its own card: 5 genres give ceil(2.5) = 3.
            // While genreNames is null the NullPointerException is caught and the count is 0.
            double count = (double) genreNames.length;
            count = count / (double) 2;
            cardCount = (int) Math.ceil(count);
        } catch(NullPointerException e) {
            cardCount = 0;
        }
        return cardCount;
    }

    /**
     * Works by holder class, which onCreateViewHolder chose from getItemViewType: track holders
     * draw the selection, the header sets only its title, and genre cards turn their position into
     * two genre indices.
     */
    @Override
    public void onBindViewHolder(BaseMusicViewHolder holder, final int position) {
        if(holder instanceof MusicItemViewHolder) {
            MusicItemViewHolder musicHolder = (MusicItemViewHolder) holder;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) musicHolder.cardView.getLayoutParams();

            // Row 1 never reaches this branch, because getItemViewType gives it the header type.
            if(allItems.size() > 0 && allItems.get(0) == null && position == 0){
                musicHolder.titleView.setText(R.string.no_music_text);
                musicHolder.animView.setVisibility(View.GONE);
                params.height = context.getResources().getDimensionPixelSize(R.dimen.music_item_no_music_height);
                if(selectedItem != null) {
                    musicHolder.cardView.setCardBackgroundColor(Utils.getColor(context, R.color.music_deselect));
                }else{
                    musicHolder.cardView.setCardBackgroundColor(Utils.getColor(context, R.color.music_select));
                }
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

                // This completes syncActiveTrack for the matching row. Row 0 is redrawn through
                // post, after the current layout pass, so the "no music" row can drop its
                // highlight; the player is paused only after the callback hears of the selection.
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

                    callback.pausePlayer();
                }

                if(item.isSelected()){
                    musicHolder.cardView.setCardBackgroundColor(Utils.getColor(context, R.color.music_select));
                    musicHolder.cardView.setCardElevation(elevation);
                    musicHolder.animView.setVisibility(View.VISIBLE);

                    // An existing AnimationDrawable background is reused; otherwise the bar
                    // animation drawable is set first. The animation runs only while the callback
                    // reports playback.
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
                    // Deselected rows stop and drop the animation, so a recycled holder does not
                    // keep it running.
                    musicHolder.animView.setVisibility(View.GONE);
                    musicHolder.cardView.setCardElevation(0);
                    musicHolder.cardView.setCardBackgroundColor(Utils.getColor(context, R.color.music_deselect));
                    if(musicHolder.barAnimation != null){
                        musicHolder.barAnimation.stop();
                        musicHolder.barAnimation = null;
                    }
                }

            }

            // The height is set on every bind because a recycled holder may have last shown the
            // other kind of row.
            musicHolder.cardView.setLayoutParams(params);
        } else if(holder instanceof GenreHeaderViewHolder) {
            GenreHeaderViewHolder headerHolder = (GenreHeaderViewHolder) holder;
            headerHolder.headerTitle.setText(R.string.music_viztunes_popular_tracks);
        } else if(holder instanceof GenreCardViewHolder){
            GenreCardViewHolder genreHolder = (GenreCardViewHolder) holder;
            // Cards begin right after the last allItems entry. With two placeholders and 3 tracks
            // (size 5), position 5 shows genres 0 and 1 and position 6 shows genres 2 and 3.
            int firstGenreOffset = (position - allItems.size()) * 2;
            genreHolder.firstGenreName.setText(genreTitleIds[firstGenreOffset]);
            genreHolder.firstGenreHolder.setOnClickListener(genreHolder);
            Drawable firstDrawable = genreDrawables[firstGenreOffset];
            // The decoded and rounded image is stored in genreDrawables, so each genre is decoded
            // once for each cache array.
            if (firstDrawable == null) {
                Bitmap genreImage = BitmapFactory.decodeResource(context.getResources(), genreImageIds[firstGenreOffset]);
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), genreImage);
                firstDrawable = roundedDrawable;
                roundedDrawable.setCornerRadius(Utils.getDimension2(context, R.dimen.music_viztunes_genre_card_radius));
                genreDrawables[firstGenreOffset] = firstDrawable;
            }
            genreHolder.firstGenreBackground.setBackground(firstDrawable);
            // These tags hold the genre indices that the card's click handler reads back.
            genreHolder.firstGenreName.setTag(firstGenreOffset);
            int secondGenreOffset = firstGenreOffset + 1;

            // With 5 genres the third card has first index 4 and second index 5, which is not
            // below 5, so its second half is hidden; INVISIBLE keeps the space in the layout.
            if(secondGenreOffset < genreNames.length) {
                genreHolder.secondGenreName.setTag(secondGenreOffset);
                genreHolder.secondGenreName.setText(genreTitleIds[secondGenreOffset]);
                Drawable secondDrawable = genreDrawables[secondGenreOffset];
                if (secondDrawable == null) {
                    Bitmap genreImage = BitmapFactory.decodeResource(context.getResources(), genreImageIds[secondGenreOffset]);
                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), genreImage);
                    secondDrawable = roundedDrawable;
                    roundedDrawable.setCornerRadius(Utils.getDimension2(context, R.dimen.music_viztunes_genre_card_radius));
                    genreDrawables[secondGenreOffset] = secondDrawable;
                }
                genreHolder.secondGenreHolder.setBackground(secondDrawable);
                genreHolder.secondGenreHolder.setVisibility(View.VISIBLE);
                genreHolder.secondGenreHolder.setOnClickListener(genreHolder);
            } else {
                genreHolder.secondGenreHolder.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * With allItems of size 5, rows 0, 2, 3 and 4 give 1, row 1 gives 0, and rows 5 and up give 2.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return 1;
        }

        if(position == 1) {
            return 0;
        }


        if(position > 1 && position < allItems.size()) {
            return 1;
        }


        return 2;
    }

    /**
     * Counts tracks with their placeholders plus genre cards; if items.size() throws, as with a
     * null items, only the cards are counted.
     */
    @Override
    public int getItemCount() {
        try {
            return items.size() + getGenreCardCount();
        } catch (Exception e) {
            return getGenreCardCount();
        }
    }

    /**
     * Does nothing: the two leading nulls added by the constructor stay in place.
     */
    @Override
    public void removeNoMusicPlaceholder() {
    }

    @Override
    public void addNoMusicPlaceholder(){
    }

    /**
     * Loads genre names, title resources and images from EffectCatalog and starts an empty
     * drawable cache with one slot per genre. It then refreshes activePath with the same
     * null-callback fallback as the constructor and resyncs. Cards cannot bind before this runs,
     * because getGenreCardCount stays 0.
     */
    @Override
    public void ensureEmptyPlaceholder(){
        genreNames = EffectCatalog.getGenreNames();
        genreTitleIds = EffectCatalog.getGenreNameResIds();
        genreImageIds = EffectCatalog.getGenreImages();
        genreDrawables = new Drawable[genreNames.length];
        try {
            activePath = callback.getActivePath();
        }
        catch (NullPointerException e){
            activePath = "";
            e.printStackTrace();
        }
        syncActiveTrack();
    }

    /**
     * Always true, whatever the track list holds.
     */
    @Override
    public boolean hasRealItems(){
        return true;
    }

    /**
     * Genre cards are not in items, so the last index of items is the last track. With nothing
     * selected, indexOf(null) gives 0 and this returns true.
     */
    @Override
    public boolean hasNext(){
        return getSelectedPosition() != (items.size() - 1);
    }

    /**
     * The first track is at index 2, after the two placeholders. With nothing selected,
     * indexOf(null) gives 0 and this returns true.
     */
    @Override
    public boolean hasPrevious(){

        return 2!= getSelectedPosition();
    }

    public void setHeaderVisible(boolean visible) {

    }

    /**
     * Lazily created single instance that maps a genre name to the id at the same index in
     * EffectCatalog.getGenreNameResIds().
     */
    public static class GenreResourceResolver {
        private static GenreResourceResolver instance;
        private List<String> genreNameList;
        private int[] genreIconIds;

        public static GenreResourceResolver getInstance() {
            if(instance == null) {
                instance = new GenreResourceResolver();
            }
            return instance;
        }

        private GenreResourceResolver() {
            genreIconIds = EffectCatalog.getGenreNameResIds();
            genreNameList = Arrays.asList(EffectCatalog.getGenreNames());

        }

        /**
         * Matching is exact and case-sensitive through List.indexOf. An unknown name gives -1, and
         * the array access then throws ArrayIndexOutOfBoundsException.
         */
        public int getGenreIconRes(String genreName) {
            int iconRes = 0;
            int index = genreNameList.indexOf(genreName);
            iconRes = genreIconIds[index];
            return iconRes;
        }
    }

    /**
     * Genre card taps go to this callback by genre name.
     */
    public void setListCallback(DZMusicListFragment.DZMusicListCallback callback) {
        this.listCallback = callback;
    }

    public class MusicItemViewHolder extends BaseMusicViewHolder implements View.OnClickListener {

        public TextView titleView;
        public CardView cardView;
        TextView descriptionView;
        TextView durationView;
        ImageView animView;
        AnimationDrawable barAnimation;
        View ellipseView;

        MusicItemViewHolder(View itemView) {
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
            durationView.setTypeface(titleType);


            cardView.setOnClickListener(this);
        }

        /**
         * Row 0 deselects without touching activePath, the selected track toggles off, any other
         * track replaces the selection, and then every row redraws. Any exception ends the click
         * silently and skips the redraw.
         */
        @Override
        public void onClick(View view) {
            try {
                if (allItems.size() > 0 && allItems.get(0) == null && (getAdapterPosition() == 0)) {
                    callback.onAudioDeselected();
                    if (selectedItem != null) {
                        selectedItem.setSelected(false);
                    }
                    selectedItem = null;
                } else {
                    MediaInfo item = (MediaInfo) view.getTag();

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

                notifyDataSetChanged();

            } catch (Exception e){
                return;
            }

        }
    }

    private class GenreHeaderViewHolder extends BaseMusicViewHolder {

        TextView headerTitle;

        GenreHeaderViewHolder(View itemView) {
            super(itemView);

            headerTitle = (TextView) itemView.findViewById(R.id.music_header_title);
            headerTitle.setTextColor(Color.BLACK);

            Typeface titleType = DZDazzleApplication.getAppTypeface();
            headerTitle.setTypeface(titleType);


        }
    }

    /**
     * Holds two genre halves; the bind stores each half's genre index as the tag on its name view.
     */
    private class GenreCardViewHolder extends BaseMusicViewHolder implements View.OnClickListener {

        TextView firstGenreName;
        TextView secondGenreName;
        View firstGenreHolder;
        View secondGenreHolder;
        View firstGenreBackground;
        View secondGenreBackground;

        GenreCardViewHolder(View itemView) {
            super(itemView);

            firstGenreName = (TextView) itemView.findViewById(R.id.music_first_genre_name);
            secondGenreName = (TextView) itemView.findViewById(R.id.music_second_genre_name);
            firstGenreHolder = itemView.findViewById(R.id.music_first_genre_holder);
            secondGenreHolder = itemView.findViewById(R.id.music_second_genre_holder);
            firstGenreBackground = itemView.findViewById(R.id.music_first_genre_background);
            secondGenreBackground = itemView.findViewById(R.id.music_second_genre_background);

            firstGenreName.setTextColor(Color.WHITE);
            secondGenreName.setTextColor(Color.WHITE);

            Typeface titleType = DZDazzleApplication.getAppTypeface();

            firstGenreName.setTypeface(titleType);
            secondGenreName.setTypeface(titleType);

        }

        /**
         * Only the two holder views carry this listener, so any view other than the first holder
         * is taken to be the second. The genre name comes from genreNames at the index held in the
         * name view's tag.
         */
        @Override
        public void onClick(View view) {
            String genreName;
            if(view.equals(firstGenreHolder)) {
                genreName = genreNames[(int) firstGenreName.getTag()];
            } else {
                genreName = genreNames[(int) secondGenreName.getTag()];
            }

            if(listCallback != null) {
                listCallback.openGenreList(genreName);
            }
        }
    }
}
