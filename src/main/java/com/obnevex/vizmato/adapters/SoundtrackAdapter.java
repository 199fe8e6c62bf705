/*
 * Binds a list of VZThemeMusic tracks into RecyclerView rows that show a title, an author, a
 * thumbnail and a play/pause preview button, and forwards taps to an ISoundtrackPreviewListener.
 * At most one row is in the previewing state. playingPosition holds its adapter position, or -1,
 * and currentPlayButton and currentProgress point at that row's views so the next tap or a reset
 * can switch them back. Thumbnails come from a ThumbnailManager that calls onThumbnailReceived,
 * which rebinds the matching row so that loadThumbnail runs again. resetPreview,
 * hidePreviewProgress and setPreviewProgressVisible post their view changes through a Handler to
 * the thread that built the adapter.
 */
package com.obnevex.vizmato.adapters;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.fragments.DZThemeMusicFragment;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.model.ThumbnailManager;

import java.util.List;

public class SoundtrackAdapter extends RecyclerView.Adapter<SoundtrackAdapter.SoundtrackViewHolder> implements ThumbnailLoadTask.ThumbnailListener {

    private List<VZThemeMusic> tracks;
    private DZThemeMusicFragment.ISoundtrackPreviewListener previewListener;
    /**
     * Adapter position of the row whose preview is playing, or -1 when none is.
     */
    private int playingPosition = -1;
    /**
     * Views of the playing row, kept so that another tap or a reset can return that row to the
     * play icon and hide its spinner. They are cleared when that holder is rebound to a row that
     * is not playing.
     */
    private ImageView currentPlayButton;
    private ProgressBar currentProgress;
    private ThumbnailManager thumbnailLoader;
    /**
     * Created in the constructor, so its posts run on the looper of the thread that built the
     * adapter.
     */
    private Handler handler;

    public static class SoundtrackViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        TextView titleText;
        TextView authorText;
        ImageButton previewButton;
        ProgressBar previewProgress;

        /**
         * Looks up the row views once per holder. The spinner starts invisible and is shown only
         * for the playing row.
         */
        SoundtrackViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.soundtrackImageView);
            previewButton = itemView.findViewById(R.id.btnSoundtrackPreview);
            titleText = itemView.findViewById(R.id.soundtrackTitle);
            titleText.setTypeface(DZDazzleApplication.getLibraryTypeface());
            titleText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            authorText = itemView.findViewById(R.id.soundtrackAuthor);
            authorText.setTypeface(DZDazzleApplication.getAppTypeface());
            authorText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            previewProgress = itemView.findViewById(R.id.soundtrack_progress_bar);
            previewProgress.setVisibility(View.INVISIBLE);
        }
    }

    public SoundtrackAdapter(List<VZThemeMusic> tracks, DZThemeMusicFragment.ISoundtrackPreviewListener listener) {
        this.tracks = tracks;
        this.previewListener = listener;
        this.handler = new Handler();
        thumbnailLoader = new ThumbnailManager(this);
    }

    /**
     * Shows the placeholder colour while thumbnailLoader has no bitmap for the URL. The row is
     * drawn again from onThumbnailReceived when a bitmap arrives.
     */
    private void loadThumbnail(SoundtrackViewHolder holder, VZThemeMusic data) {
        Bitmap bmp = thumbnailLoader.getStoreThumbnail(data.getThumbnailUrl());
        if(bmp == null) {
            holder.thumbnail.setImageResource(R.color.no_theme_color);
        } else {
            holder.thumbnail.setImageBitmap(bmp);
        }
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    /**
     * Holders are recycled, so the icon and the current-view references are worked out again on
     * every bind. A holder bound to playingPosition becomes the current one, and a holder that was
     * current but now shows another track is released.
     */
    private void setupPreviewButton(final SoundtrackViewHolder holder, final VZThemeMusic musicInfo) {
        holder.previewButton.setVisibility(View.VISIBLE);
        if (playingPosition != -1 && holder.getAdapterPosition() == playingPosition) {
            holder.previewButton.setImageResource(R.drawable.icon_pause);
            currentPlayButton = holder.previewButton;
            currentProgress = holder.previewProgress;
        } else {
            holder.previewButton.setImageResource(R.drawable.icon_playback);
            holder.previewProgress.setVisibility(View.GONE);
            if (currentPlayButton == holder.previewButton) {
                currentPlayButton = null;
                currentProgress = null;
            }
        }
        holder.previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: row 2 is playing and row 5 is tapped. Row 2 returns to the play icon
                // and hides its spinner, row 5 shows pause and its spinner, and playingPosition
                // becomes 5. Tapping row 5 again stops it and sets -1. In both cases the listener
                // gets the track after the UI switch.
                if (playingPosition != holder.getAdapterPosition()) {
                    //start new Preview
                    playingPosition = holder.getAdapterPosition();
                    if(currentPlayButton != null) {
                        currentPlayButton.setImageResource(R.drawable.icon_playback);
                    }
                    holder.previewButton.setImageResource(R.drawable.icon_pause);
                    currentPlayButton = holder.previewButton;
                    if(currentProgress != null) {
                        currentProgress.setVisibility(View.GONE);
                    }
                    currentProgress = holder.previewProgress;
                    currentProgress.setVisibility(View.VISIBLE);
                } else {
                    //stop playing Preview
                    playingPosition = -1;
                    holder.previewButton.setImageResource(R.drawable.icon_playback);
                    holder.previewProgress.setVisibility(View.GONE);
                    currentPlayButton = null;
                    currentProgress = null;
                }
                previewListener.onSoundtrackPreviewClick(musicInfo);
            }
        });
    }

    /**
     * Returns the playing row to its idle look and forgets it, on the handler's thread.
     */
    public void resetPreview() {
        post(new Runnable() {
            @Override
            public void run() {
                playingPosition = -1;
                if(currentPlayButton != null) {
                    currentPlayButton.setImageResource(R.drawable.icon_playback);
                    currentPlayButton = null;
                }
                if(currentProgress != null) {
                    currentProgress.setVisibility(View.GONE);
                    currentProgress = null;
                }
            }
        });
    }

    /**
     * Hides the spinner but keeps the pause icon and the playing position.
     */
    public void hidePreviewProgress() {
        post(new Runnable() {
            @Override
            public void run() {
                if (currentProgress != null) {
                    currentProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    public void onThumbnailReceived(Bitmap thumbnail, String url, int id) {
        for(int i = 0; i < tracks.size(); i++) {
            if(tracks.get(i).getThumbnailUrl().equals(url)){
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Asks thumbnailLoader to drop its pending requests.
     */
    public void cancelThumbnailLoads() {
        if(thumbnailLoader != null) {
            thumbnailLoader.clearPending();
        }
    }

    @Override
    public void onBindViewHolder(final SoundtrackViewHolder holder, int position) {
        final VZThemeMusic data = tracks.get(position);
        holder.titleText.setText(data.getTitle());
        holder.authorText.setText(data.getAuthor());

        // Tapping the artwork picks the track through onSoundtrackClick, apart from the preview
        // button.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previewListener.onSoundtrackClick(data);
            }
        });

        // Local tracks get no preview button and fixed placeholder art, and no thumbnail is
        // fetched for them.
        if(data.isLocalMusic()) {
            holder.previewButton.setVisibility(View.GONE);
            holder.thumbnail.setBackgroundResource(R.color.no_theme_color);
            holder.thumbnail.setImageResource(R.drawable.no_music_art);
        } else {
            setupPreviewButton(holder, data);
            loadThumbnail(holder, data);
        }
    }

    @NonNull
    @Override
    public SoundtrackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_soundtrack_item, parent, false);
        return new SoundtrackViewHolder(view);
    }

    /**
     * Shows or hides only the current row's spinner. With no playing row it does nothing.
     */
    public void setPreviewProgressVisible(final boolean visible) {
        post(new Runnable() {
            @Override
            public void run() {
                if (currentProgress != null) {
                    if (visible)
                        currentProgress.setVisibility(View.VISIBLE);
                    else
                        currentProgress.setVisibility(View.GONE);
                }
            }
        });
    }
}
