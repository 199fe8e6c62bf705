/*
 * Feeds a RecyclerView one vertical label per clip in a MediaList, numbered from 1 through a
 * formatted string resource, plus one trailing blank cell. setModel builds the list from a
 * Timeline and rebinds everything. getItemCount and getItemViewType both treat the index equal to
 * the list size as that trailing cell. onCreateViewHolder picks the holder class from the view
 * type, so onBindViewHolder can tell the two kinds apart by holder class alone.
 */
package com.obnevex.vizmato.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.MediaList;
import com.obnevex.vizmato.model.VerticalTextView;

import java.util.Locale;

import app.timeline.Timeline;

public class ClipNameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private MediaList clipNameModel;

    public ClipNameAdapter(MediaList clipNameModel) {
        this.clipNameModel = clipNameModel;
    }

    /**
     * The extra cell sits just past the last clip: with 3 clips, position 3 is this item.
     */
    private boolean isAddItem(int position) {
        return (position == clipNameModel.size());
    }

    @Override
    public int getItemCount() {
        // A null model yields no cells at all. An empty model still yields the single trailing
        // cell, the same 1 that size()+1 would give.
        if (clipNameModel == null) {
            return 0;
        } else {
            if (clipNameModel.size() == 0) {
                return 1;
            }
            return clipNameModel.size()+1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isAddItem(position)) {
            // Type 2 marks the trailing blank cell; onCreateViewHolder turns anything other than 1
            // into an EmptyClipViewHolder.
            return 2;
        }
        return 1;
    }

    public void setModel(Timeline videoClips) {
        clipNameModel = new MediaList(videoClips);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Labels are 1-based, so position 0 shows the clip_name format filled with 1.
        if (holder instanceof ClipNameViewHolder) {
            ((ClipNameViewHolder) holder).clipNameView.setText(String.format(Locale.getDefault(),
                    DZDazzleApplication.getAppContext().getString(R.string.clip_name), position + 1));
        } else {
            ((EmptyClipViewHolder) holder).clipNameView.setText("");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_clip_name, parent, false);
        if (viewType == 1) {
            return new ClipNameViewHolder(v);
        }
        return new EmptyClipViewHolder(v);
    }

    class ClipNameViewHolder extends RecyclerView.ViewHolder {

        private VerticalTextView clipNameView;

        ClipNameViewHolder(View itemView) {
            super(itemView);
            clipNameView = (VerticalTextView) itemView.findViewById(R.id.clip_name);
            // Only clip labels get the library typeface; blank cells keep the layout default.
            clipNameView.setTypeface(DZDazzleApplication.getLibraryTypeface());
        }
    }

    class EmptyClipViewHolder extends RecyclerView.ViewHolder {

        private VerticalTextView clipNameView;

        public EmptyClipViewHolder(View itemView) {
            super(itemView);
            clipNameView = (VerticalTextView) itemView.findViewById(R.id.clip_name);
        }
    }

}
