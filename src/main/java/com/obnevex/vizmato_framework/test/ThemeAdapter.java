/*
 * Lists the movie themes as tappable labels and applies the chosen theme to the activity's player.
 * The row count comes from labels and the click handler reads themes at the same index, so the two
 * arrays are kept parallel. Each holder builds its touch-feedback background and click handling
 * once at creation; binding changes only the text.
 */
package com.obnevex.vizmato_framework.test;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato_framework.constants.VZMovieTheme;

class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {
    final VZTestEditActivity activity;
    /**
     * Nine labels matching the nine themes in order; "Orig" at position 0 selects VZOriginalTheme,
     * and this list has no separate "No" entry.
     */
    String[] labels = {"Orig", "Chap", "SciFi", "8MM", "Haunt", "Love", "Christ", "Funny", "Hip"};
    VZMovieTheme[] themes = {VZMovieTheme.VZOriginalTheme, VZMovieTheme.VZChaplinTheme, VZMovieTheme.VZSciFiTheme, VZMovieTheme.VZ8MMTheme, VZMovieTheme.VZHauntedTheme, VZMovieTheme.VZLovestruckTheme, VZMovieTheme.VZChristmasTheme, VZMovieTheme.VZFunnyTalkTheme, VZMovieTheme.VZHiphopTheme};

    ThemeAdapter(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setPadding(20, 20, 20, 20);
        view.setGravity(Gravity.CENTER);
        return new ThemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(labels[position]);
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;

        public ThemeViewHolder(View view) {
            super(view);
            textView = (TextView) view;

            TypedValue value = new TypedValue();
            activity.getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            textView.setBackgroundResource(value.resourceId);

            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Tapping "8MM" yields position 3 and so VZ8MMTheme.
            int position = getLayoutPosition();
            VZMovieTheme theme = themes[position];
            activity.player.applyTheme(theme);
        }
    }
}
