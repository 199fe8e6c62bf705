/*
 * Shows theme soundtracks in a RecyclerView and tracks one preview selection across rows. A tap on
 * a preview button swaps the pause icon and progress bar over to that row, or toggles them off on
 * a second tap, then reports the track to the fragment's listener. The listener's player later
 * calls the public update methods, which post onto the handler's thread and act on the views saved
 * for the selected row. Thumbnails are read from a ThumbnailManager cache, and when one arrives
 * onThumbnailReceived re-binds the matching row so setThumbnailView can show it.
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

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.fragments.DZThemeMusicFragment;
import com.obnevex.vizmato.model.ThumbnailManager;
import com.obnevex.vizmato.model.ThumbnailLoadTask;

import java.util.List;

public class DZThemeSoundtrackAdapter extends RecyclerView.Adapter<DZThemeSoundtrackAdapter.SoundtrackViewHolder> implements ThumbnailLoadTask.ThumbnailListener {

    private static final String TAG = "DZThemeSoundtrackAdapte";
    public static final boolean VERBOSE = false;
    private List<VZThemeMusic> mSoundtracks;
    /**
     * Adapter position of the track whose preview is active, or -1 when none is.
     */
    private int mSelectedPos = -1;
    /**
     * Preview button and progress bar of the bound row that shows mSelectedPos, so they can be
     * reset when another row is picked or playback ends; null when that row is not bound to a
     * holder.
     */
    private ImageView mSelectedSoundPreviewButton;
    private ProgressBar mSelectedProgressBar;
    private DZThemeMusicFragment.ISoundtrackPreviewListener mClickListener;
    private ThumbnailManager mThumbnailManager;
    /**
     * A Handler built with no Looper uses the looper of the constructing thread, so the adapter
     * must be created on the main thread for runOnUiThread to reach the UI.
     */
    private Handler UI_HANDLER;

    public DZThemeSoundtrackAdapter(List<VZThemeMusic> soundtracks, DZThemeMusicFragment.ISoundtrackPreviewListener clickListener)  {
        mSoundtracks = soundtracks;
        mClickListener = clickListener;
        UI_HANDLER = new Handler();
        // The manager is given this adapter as its listener, so finished thumbnail loads come back
        // through onThumbnailReceived.
        mThumbnailManager = new ThumbnailManager(this);
    }

    private void runOnUiThread(Runnable runnable) {
        UI_HANDLER.post(runnable);
    }

    private void setPreviewView(final SoundtrackViewHolder holder, final VZThemeMusic music) {
        holder.mSoundtrackPreviewButton.setVisibility(View.VISIBLE);
        // indexOf matches by equals and returns the first match, so a re-bound selected row gets
        // its pause icon back and its views are captured again.
        if (mSelectedPos != -1 && mSoundtracks.indexOf(music) == mSelectedPos) {
            holder.mSoundtrackPreviewButton.setImageResource(R.drawable.icon_pause);
            mSelectedSoundPreviewButton = holder.mSoundtrackPreviewButton;
            mSelectedProgressBar = holder.mProgressBar;
        } else {
            holder.mSoundtrackPreviewButton.setImageResource(R.drawable.icon_playback);
            if (holder.mProgressBar.getVisibility() == View.VISIBLE) {
                holder.mProgressBar.setVisibility(View.GONE);
            }
            // A holder that used to show the selected track and is now recycled for another one
            // drops its references, so later progress or completion updates leave that row alone.
            if (mSelectedSoundPreviewButton == holder.mSoundtrackPreviewButton) {
                mSelectedSoundPreviewButton = null;
                mSelectedProgressBar = null;
            }
        }
        holder.mSoundtrackPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than bind time. For example, with row
                // 2 selected, tapping row 5 resets row 2 to the play icon and hides its bar, then
                // marks row 5; tapping row 5 again sets the position back to -1.
                if (mSelectedPos != holder.getAdapterPosition()) {
                    mSelectedPos = holder.getAdapterPosition();
                    if(mSelectedSoundPreviewButton != null) {
                        mSelectedSoundPreviewButton.setImageResource(R.drawable.icon_playback);
                    }
                    holder.mSoundtrackPreviewButton.setImageResource(R.drawable.icon_pause);
                    mSelectedSoundPreviewButton = holder.mSoundtrackPreviewButton;
                    if(mSelectedProgressBar != null) {
                        mSelectedProgressBar.setVisibility(View.GONE);
                    }
                    mSelectedProgressBar = holder.mProgressBar;
                    mSelectedProgressBar.setVisibility(View.VISIBLE);

                } else {
                    mSelectedPos = -1;
                    holder.mSoundtrackPreviewButton.setImageResource(R.drawable.icon_playback);
                    holder.mProgressBar.setVisibility(View.GONE);
                    mSelectedSoundPreviewButton = null;
                    mSelectedProgressBar = null;
                }
                // The listener is told in both branches; the adapter only changes the icons, and
                // what is started or stopped is left to the listener.
                mClickListener.onSoundtrackPreviewClick(music);
            }
        });
    }

    private void setThumbnailView(SoundtrackViewHolder holder, VZThemeMusic music) {
        Bitmap thumbnail = mThumbnailManager.getStoreThumbnail(music.getThumbnailUrl());
        // With no stored bitmap a plain color is shown; the row is redrawn once
        // onThumbnailReceived reports the load.
        if (thumbnail == null) {
            holder.mSoundtrackImage.setImageResource(R.color.no_theme_color);
        } else {
            holder.mSoundtrackImage.setImageBitmap(thumbnail);
        }
    }

    @Override
    public void onThumbnailReceived(Bitmap bitmap, String themeId, int nType) {
        // themeId is compared with each track's thumbnail URL, and only the first matching row is
        // refreshed.
        for(int i = 0; i < mSoundtracks.size(); i++) {
            if (mSoundtracks.get(i).getThumbnailUrl().equals(themeId)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Drops thumbnail loads still pending in the manager.
     */
    public void cleanThumbnails() {
        if(mThumbnailManager != null) {
            mThumbnailManager.clearPending();
        }
    }

    public void setProgressBarVisibility(final boolean value) {
        runOnUiThread( new Runnable()  {
            @Override
            public void run() {
                // The selected bar is read when the posted task runs, not when the call is made.
                if(mSelectedProgressBar != null) {
                    if (value) {
                        mSelectedProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        mSelectedProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public void updateUIOnMediaPlayerComplete() {
        runOnUiThread(new Runnable()  {
            @Override
            public void run() {
                // Here users can select another sound track or hide the ongoing one.
                mSelectedPos = -1;
                if(mSelectedSoundPreviewButton != null) {
                    mSelectedSoundPreviewButton.setImageResource(R.drawable.icon_playback);
                    mSelectedSoundPreviewButton = null;
                }

                //Hide the progress bar when preview is finished only if ongoing progress bar exists.
                if(mSelectedProgressBar != null) {
                    mSelectedProgressBar.setVisibility(View.GONE);
                    mSelectedProgressBar = null;
                }
            }
        });
    }

    /**
     * Hides the bar but keeps the selection and the saved references, so setProgressBarVisibility
     * can still show it later.
     */
    public void updateUIonDownloadComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSelectedProgressBar != null) {
                    mSelectedProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public SoundtrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_soundtrack_item, parent, false);
        SoundtrackViewHolder viewHolder = new SoundtrackViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final SoundtrackViewHolder holder, int position) {
        final VZThemeMusic music = mSoundtracks.get(position);
        holder.mSoundtrackTitle.setText(music.getTitle());
        holder.mSoundtrackAuthor.setText(music.getAuthor());
        // Tapping the artwork selects the track, which is separate from the preview button.
        holder.mSoundtrackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onSoundtrackClick(music);
            }
        });
        // Local tracks have no preview button and no remote thumbnail, so fixed art is shown
        // instead.
        if (music.isLocalMusic()) {
            holder.mSoundtrackPreviewButton.setVisibility(View.GONE);
            holder.mSoundtrackImage.setBackgroundResource(R.color.no_theme_color);
            holder.mSoundtrackImage.setImageResource(R.drawable.no_music_art);
        } else {
            setPreviewView(holder, music);
            setThumbnailView(holder, music);
        }
    }

    @Override
    public int getItemCount() {
        return mSoundtracks.size();
    }

    public static class SoundtrackViewHolder extends RecyclerView.ViewHolder {
        public ImageView mSoundtrackImage;
        TextView mSoundtrackTitle;
        TextView mSoundtrackAuthor;
        ImageButton mSoundtrackPreviewButton;
        ProgressBar mProgressBar;

        SoundtrackViewHolder(View itemView) {
            super(itemView);
            mSoundtrackImage = itemView.findViewById(R.id.soundtrackImageView);
            mSoundtrackPreviewButton = itemView.findViewById(R.id.btnSoundtrackPreview);
            mSoundtrackTitle = itemView.findViewById(R.id.soundtrackTitle);
            mSoundtrackTitle.setTypeface(DZDazzleApplication.getLibraryTypeface());
            mSoundtrackTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

            mSoundtrackAuthor = itemView.findViewById(R.id.soundtrackAuthor);
            mSoundtrackAuthor.setTypeface(DZDazzleApplication.getAppTypeface());
            mSoundtrackAuthor.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

            mProgressBar = itemView.findViewById(R.id.soundtrack_progress_bar);
            // Starts invisible; setPreviewView shows it on selection and sets it to GONE
            // otherwise.
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }
}
