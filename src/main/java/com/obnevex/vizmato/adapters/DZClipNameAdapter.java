/*
 * Supplies a RecyclerView with one numbered label per clip of the wrapped movie, followed by one
 * footer row with empty text. Both row types inflate the same layout and differ only in holder
 * class and binding. updateMovie swaps in a new movie and rebinds every row.
 */
package com.obnevex.vizmato.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.DZMovieWrapperObject;
import com.obnevex.vizmato.model.VerticalTextView;

import java.util.Locale;

public class DZClipNameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private DZMovieWrapperObject mMovie;

    public DZClipNameAdapter(DZMovieWrapperObject movie) {
        mMovie = movie;
    }

    /**
     * The footer sits just past the last clip, so position 3 is the footer when there are three
     * clips.
     */
    private boolean isPositionFooter(int position) {
        return position == mMovie.getCount();
    }

    @Override
    public int getItemCount() {
        // A null movie yields no rows, so isPositionFooter is never reached with a null movie.
        if (mMovie == null)
            return 0;

        // An empty movie still shows the footer alone.
        if (mMovie.getCount() == 0)
            return 1;
        else
            return mMovie.getCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionFooter(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ClipNameViewHolder) {
            String textResource = DZDazzleApplication.getAppContext().getString(R.string.clip_name);
            // Clip labels are 1-based: position 0 fills the clip_name format with 1.
            String clipName = String.format(Locale.getDefault(), textResource, position + 1);

            ClipNameViewHolder.getClipNameView((ClipNameViewHolder) holder).setText(clipName);

        } else {
            // The footer reuses the clip layout with its text cleared. Its font is never changed
            // to the library typeface.
            FooterViewHolder.getClipNameView((FooterViewHolder) holder).setText("");
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clip_name, parent, false);
        // Any view type other than TYPE_ITEM gets a FooterViewHolder.
        return (viewType == TYPE_ITEM) ? new ClipNameViewHolder(view) : new FooterViewHolder(view);
    }

    /**
     * Each call wraps the movie in a new DZMovieWrapperObject and refreshes all rows, since the
     * clip count may change.
     */
    public void updateMovie(GDMovie movie) {
        mMovie = new DZMovieWrapperObject(movie);
        notifyDataSetChanged();
    }

    class ClipNameViewHolder extends RecyclerView.ViewHolder {

        private VerticalTextView clipNameView;

        ClipNameViewHolder(View itemView) {
            super(itemView);
            clipNameView = itemView.findViewById(R.id.clip_name);
            clipNameView.setTypeface(DZDazzleApplication.getLibraryTypeface());
        }

        static VerticalTextView getClipNameView(ClipNameViewHolder holder) {
            return holder.clipNameView;
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        private VerticalTextView clipNameView;

        public FooterViewHolder(View view) {
            super(view);
            clipNameView = view.findViewById(R.id.clip_name);
        }

        static VerticalTextView getClipNameView(FooterViewHolder holder) {
            return holder.clipNameView;
        }
    }
}
