/*
 * Shows slideshow themes as cards with a localized name and a thumbnail, and forwards taps to the
 * preview listener supplied by the fragment. Binding asks the ThumbnailManager for a stored bitmap
 * by thumbnail URL and shows a plain colour while none is stored. The manager reports loaded
 * thumbnails back through onThumbnailReceived. That method rebinds the matching row so it picks up
 * the stored bitmap. clearThumbnails calls clearPending on the manager.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.fragments.ThemeFragment;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.model.ThumbnailManager;
import com.obnevex.vizmato.utils.ThemeNameResources;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> implements ThumbnailLoadTask.ThumbnailListener {
    private List<VZTheme> themes;
    private ThumbnailManager thumbnailLoader;
    private ThemeFragment.IThemePreviewClickListener previewListener;

    public ThemeAdapter(Context context, List<VZTheme> themes, ThemeFragment.IThemePreviewClickListener previewListener)
    {
        this.themes = themes;
        this.previewListener = previewListener;
        // The adapter is passed as the manager's listener, so loaded thumbnails come back to
        // onThumbnailReceived.
        thumbnailLoader = new ThumbnailManager(this);
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onThumbnailReceived(Bitmap thumb, String tag, int pos) {
        Log.d("DZSlideshowThemeAdapter", "onThumbnailReceived: " + thumb);
        // Rows are matched by thumbnail URL, not by the pos argument. Only the first theme with
        // that URL is redrawn, and the redraw then reads the bitmap from the manager's store.
        for (int i = 0; i < themes.size(); i++) {
            if (themes.get(i).getThumbnailURL().equals(tag)) {
                Log.d("DZSlideshowThemeAdapter", "onThumbnailReceived: validate");
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void clearThumbnails() {
        if (thumbnailLoader != null) thumbnailLoader.clearPending();
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, final int position) {
        holder.titleView.setText(ThemeNameResources.getThemeNameResource(themes.get(position).getIdentifier()));

        holder.themeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, so each click uses the theme this row was
                // last bound to.
                previewListener.onThemeClick(themes.get(position));
            }
        });
        holder.previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's image view is handed over together with the theme.
                previewListener.onThemePreviewClick(themes.get(position), holder.themeImage);
            }
        });
        String thumbnailURL = themes.get(position).getThumbnailURL();
        Bitmap thumbnail = thumbnailLoader.getStoreThumbnail(thumbnailURL);
        // Until the manager holds a bitmap for this URL, the row shows the no_theme_color resource
        // instead.
        if (thumbnail == null)
            holder.themeImage.setImageResource(R.color.no_theme_color);
        else
            holder.themeImage.setImageBitmap(thumbnail);

    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_theme_item, parent, false);

        return new ThemeViewHolder(v);
    }


    public static class ThemeViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView themeImage;
        ImageButton previewButton;
        TextView titleView;

        ThemeViewHolder(View itemView) {
            super(itemView);
            themeImage = (ImageView)itemView.findViewById(R.id.themeImageView);
            previewButton = (ImageButton)itemView.findViewById(R.id.btnThemePreview);
            titleView = (TextView) itemView.findViewById(R.id.themeTitle);
        }
    }
}
