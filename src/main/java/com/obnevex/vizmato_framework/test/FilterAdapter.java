/*
 * Offers the movie filters as a row of tappable labels and passes the chosen filter to the
 * activity's player. labels supplies both the text and the item count, while filters is read by
 * index on tap, so the arrays are parallel and must stay the same length. Each row is a centered
 * TextView created in code with twenty pixels of padding on every side. The holder resolves a
 * touch-feedback background and registers itself as click listener once.
 */
package com.obnevex.vizmato_framework.test;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato_framework.constants.VZMovieFilter;

class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    final VZTestEditActivity activity;
    /**
     * The "No" option comes first here, so position 0 applies VZNoFilter; "B & W" at index 2 maps
     * to VZOldBWFilter.
     */
    String[] labels = {"No", "Mem", "B & W", "Spooky", "Vint", "Nost", "Cine", "Noir", "BlockB", "Epic", "Old", "70s"};
    VZMovieFilter[] filters = {VZMovieFilter.VZNoFilter,
            VZMovieFilter.VZMemoriesFilter,
            VZMovieFilter.VZOldBWFilter,
            VZMovieFilter.VZSpookyFilter,
            VZMovieFilter.VZVintageFilter,
            VZMovieFilter.VZNostalgiaFilter,
            VZMovieFilter.VZCineFilter,
            VZMovieFilter.VZNoirFilter,
            VZMovieFilter.VZBlockbusterFilter,
            VZMovieFilter.VZEpicFilter,
            VZMovieFilter.VZOldSchoolFilter,
            VZMovieFilter.VZ70SFilter};

    FilterAdapter(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setPadding(20, 20, 20, 20);
        view.setGravity(Gravity.CENTER);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(labels[position]);
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;

        public FilterViewHolder(View view) {
            super(view);
            textView = (TextView) view;

            TypedValue value = new TypedValue();
            activity.getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            textView.setBackgroundResource(value.resourceId);

            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Read at click time rather than captured during binding, since the holder is reused
            // for other rows as the list scrolls.
            int position = getLayoutPosition();
            VZMovieFilter filter = filters[position];
            activity.player.applyFilter(filter);
        }
    }
}
