/*
 * Shows a grid of remote videos as square cards, loading each thumbnail through a ThumbnailManager
 * that calls back when an image arrives. A selection click updates selectedPosition and switches
 * the border and tick views it keeps references to, without a rebind, then informs the listener
 * with the entry, its bitmap if loaded, and its position. A thumbnail callback rebinds the first
 * row whose thumbnail URL matches. onDestroy drops every reference, and the adapter is not meant
 * to bind again afterwards.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.RemoteVideoEntry;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.model.ThumbnailManager;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

/**
 * Grid of remote videos with single selection. The selection is tracked by position, and the
 * border and tick views of the bound cell show it.
 */
public class RecommendedGalleryAdapter extends RecyclerView.Adapter<RecommendedGalleryAdapter.VideoViewHolder> implements ThumbnailLoadTask.ThumbnailListener {
    private ArrayList<RemoteVideoEntry> items;
    private Context context;
    /**
     * Views of the selected cell while it is bound; null when nothing is selected or that holder
     * was rebound to another position.
     */
    private ImageView selectedBorder;
    private ImageView selectedTick;
    private int selectedPosition = RecyclerView.NO_POSITION;
    private VideoSelectionListener listener;
    private Typeface typeface;
    private ThumbnailManager thumbnailLoader;

    public RecommendedGalleryAdapter(Context context, VideoSelectionListener listener, ArrayList<RemoteVideoEntry> items) {
        this.items=items;
        this.context=context;
        this.listener=listener;
        this.thumbnailLoader = new ThumbnailManager(this);
    }

    // Square cells sized to fit the grid columns with 10px gaps.
    private void sizeToGrid(FrameLayout itemView) {
        // Side = (screen width - (columns + 1) * 10) / columns with integer division; e.g. 1080px
        // and 3 columns give (1080 - 40) / 3 = 346.
        int maxWidth = context.getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) itemView.getLayoutParams();
        int columns = context.getResources().getInteger(R.integer.gallery_grid_num_of_column);
        param.height=param.width=(maxWidth-((columns+1)*10))/columns;
        if(itemView!=null)
            itemView.setLayoutParams(param);
    }

    @Override
    public int getItemCount() {
        // Returns 0 once items is null, as after onDestroy or setItems(null).
        return items!=null ? items.size() : 0;
    }

    public void onDestroy() {
        typeface=null;
        context=null;
        items=null;
        if( thumbnailLoader != null ) {
            thumbnailLoader.clearAll();
            thumbnailLoader.release();
        }
        thumbnailLoader = null;
        selectedBorder=null;
        selectedTick=null;
    }

    @Override
    public void onThumbnailReceived(Bitmap thumbnail, String key, int which) {
        // Stops at the first match, so a second entry with the same thumbnail URL is not rebound
        // by this callback.
        for(int index = 0; index<items.size(); index++)
            if(items.get(index).getThumbnailUrl().equals(key)) {
                notifyItemChanged(index);
                break;
            }
    }

    public void hideSelection() {
        // Clears the selection and hides only the views currently referenced; other bound cells
        // already show no selection.
        selectedPosition = RecyclerView.NO_POSITION;
        if(selectedBorder!=null) {
            selectedBorder.setVisibility(View.GONE);
        }
        if(selectedTick!=null) {
            selectedTick.setVisibility(View.GONE);
        }
    }

    public Bitmap getThumbnail(String pathName) {
        try {
            // Looks up the entry by video URL, then fetches its image by thumbnail URL. A
            // NullPointerException from the lookup is logged and yields null, as does no match.
            for(RemoteVideoEntry entry: items)
                if(entry.getVideoUrl().equals(pathName))
                    return thumbnailLoader.getServerThumbnail(entry.getThumbnailUrl());
        } catch (NullPointerException ex) {
            Log.e("DZRecommendedGalleryAda", "getThumbnailForMedia: null pointer exception" );
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        sizeToGrid(holder.cardLayout);
        // Selection is decided by position at bind time, so a recycled holder shows it only while
        // it sits at selectedPosition.
        boolean isSelected = position == selectedPosition;
        holder.borderView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        holder.tickView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        if(isSelected) {
            selectedBorder=holder.borderView;
            selectedTick=holder.tickView;
        } else if(selectedBorder==holder.borderView) {
            selectedBorder=null;
            selectedTick=null;
        }
        // Placeholder colour first, so a recycled holder never shows the previous entry's image.
        holder.thumbnail.setImageResource(R.color.no_theme_color);

        // typeface is set in onCreateViewHolder, which runs before any bind of a new holder.
        holder.durationText.setTypeface(typeface);
        holder.durationText.setText(items.get(position).getDuration());

        if( items.get(position)!=null ) {
            // When no bitmap is returned the placeholder stays; onThumbnailReceived rebinds this
            // row once the image arrives.
            Bitmap thumb = thumbnailLoader.getServerThumbnail(items.get(position).getThumbnailUrl());
            if(thumb == null) {
                holder.thumbnail.setImageResource(R.color.no_theme_color);
            } else {
                holder.thumbnail.setImageBitmap(thumb);
            }
        }

        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Border visibility serves as this cell's selected flag: hidden means select,
                // visible means deselect.
                if(holder.borderView.getVisibility()==View.GONE) {
                    if(selectedBorder!=null) {
                        selectedBorder.setVisibility(View.GONE);
                        selectedBorder=holder.borderView;
                        selectedTick.setVisibility(View.GONE);
                        selectedTick=holder.tickView;
                    } else {
                        selectedBorder=holder.borderView;
                        selectedTick=holder.tickView;
                    }
                    holder.borderView.setVisibility(View.VISIBLE);
                    holder.tickView.setVisibility(View.VISIBLE);
                    selectedPosition=holder.getAdapterPosition();
                    if(listener!=null) {
                        Bitmap thumb=null;
                        // A ColorDrawable is the placeholder, so the listener gets null until a
                        // real bitmap is shown.
                        if( !(holder.thumbnail.getDrawable() instanceof ColorDrawable) )
                            thumb=((BitmapDrawable)holder.thumbnail.getDrawable()).getBitmap();
                        listener.onVideoSelection(items.get(holder.getAdapterPosition()), thumb, holder.getAdapterPosition());
                    }
                } else {
                    holder.borderView.setVisibility(View.GONE);
                    holder.tickView.setVisibility(View.GONE);
                    selectedBorder=null;
                    selectedTick=null;
                    selectedPosition=RecyclerView.NO_POSITION;
                    if(listener!=null) {
                        listener.onVideoDeselection();
                    }
                }
            }
        });
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recommened_video_single_layout, parent, false);
        typeface=DZDazzleApplication.getAppTypeface();
        VideoViewHolder viewHolder = new VideoViewHolder(v);
        return viewHolder;
    }

    /**
     * Replaces the list and rebinds every row; selectedPosition is kept, so the same index stays
     * highlighted in the new list.
     */
    public void setItems(ArrayList<RemoteVideoEntry> videoList) {
        items = videoList;
        notifyDataSetChanged();
    }

    /**
     * Holds a card's views; borderView is public so code outside the adapter can read it.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        FrameLayout cardLayout;
        public ImageView borderView;
        ImageView tickView;
        TextView durationText;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.grid_image);
            cardLayout= (FrameLayout)itemView.findViewById(R.id.card_base);
            borderView = (ImageView) itemView.findViewById(R.id.thumbnail_border);
            tickView = (ImageView) itemView.findViewById(R.id.selection_tick);
            durationText= (TextView) itemView.findViewById(R.id.duration);
        }
    }
}
