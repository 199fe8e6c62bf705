/*
 * Shows one thumbnail cell per FrameItem, taking each bitmap from a ThumbnailCache looked up by
 * the frame's time in milliseconds. The item list and the cache are swapped together in
 * updateItems, which also flips toggleState between 0 and 1 and then rebinds every cell. onDestroy
 * empties and drops the list, resets and clears the cache, and drops the context. After that,
 * getItemCount reports 0 until updateItems supplies a new list and cache.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.R;

import java.util.ArrayList;

import app.thumbnail.FrameItem;
import app.thumbnail.ThumbnailCache;

public class GifThumbnailAdapter extends RecyclerView.Adapter<GifThumbnailAdapter.ThumbnailViewHolder> {
    private Context context;
    private ArrayList<FrameItem> items;
    private ThumbnailCache listener;
    public int toggleState = 0;


    public GifThumbnailAdapter(Context context, ArrayList<FrameItem> items, ThumbnailCache listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        // The background is set on every bind, so recycled cells all get the same grey behind the
        // thumbnail.
        holder.thumbnail.setBackgroundColor(Color.parseColor("#575757"));
        holder.thumbnail.setImageBitmap(listener.getThumbnail(items.get(position).getTimeMs()));
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gif_item_view, parent, false);
        return new ThumbnailViewHolder(itemView);
    }

    public void onDestroy() {
        if (context != null) {
            context = null;
        }
        if (items != null) {
            // Clearing also empties the caller's list, because the adapter holds the same
            // reference it was given.
            items.clear();
            items = null;
        }
        if (listener != null) {
            listener.reset();
            listener.clearCache();
            listener = null;
        }
    }

    public void updateItems(ArrayList<FrameItem> newItems, ThumbnailCache newCache) {
        // The old list and cache are replaced without being cleared or reset, unlike in onDestroy.
        this.items = newItems;
        this.listener = newCache;
        if (toggleState == 0) {
            toggleState = 1;
        } else {
            toggleState = 0;
        }
        notifyDataSetChanged();
    }
}
