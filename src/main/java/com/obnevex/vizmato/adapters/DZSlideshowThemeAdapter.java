/*
 * Shows slideshow themes in a RecyclerView. Each row has a mapped title, a thumbnail and a preview
 * button, and taps go to the fragment's click listener. Thumbnails come from a ThumbnailManager
 * that reports back through onThumbnailReceived. The adapter then rebinds the matching row, and
 * bind shows the stored bitmap or a placeholder color when none is stored. cleanThumbnails clears
 * work still pending in the manager.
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
import com.obnevex.vizmato.model.ThumbnailManager;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.utils.SlideshowThemeNameMap;

import java.util.List;

public class DZSlideshowThemeAdapter extends RecyclerView.Adapter<DZSlideshowThemeAdapter.ThemesViewHolder> implements ThumbnailLoadTask.ThumbnailListener
{

    private static final boolean VERBOSE = true;
    private static final String TAG = "DZSlideshowThemeAdapter";
    private ThumbnailManager mThumbnailManager;
    private List<VZTheme> mThemes;
    private ThemeFragment.IThemePreviewClickListener mClickListener;
    Context mContext;


    public DZSlideshowThemeAdapter(Context context, List<VZTheme> themes, ThemeFragment.IThemePreviewClickListener clickListener)
    {
        mContext = context;
        mThemes = themes;
        mClickListener = clickListener;
        // The manager gets this adapter as its listener, so finished loads arrive in
        // onThumbnailReceived.
        mThumbnailManager = new ThumbnailManager(this);
    }

    public void cleanThumbnails()
    {
        if (mThumbnailManager != null) {
            // The null check lets this be called at any time; it only drops pending work.
            mThumbnailManager.clearPending();
        }
    }


    @Override
        public ThemesViewHolder onCreateViewHolder (ViewGroup parent,int viewType){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_theme_item, parent, false);
            ThemesViewHolder viewHolder = new ThemesViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ThemesViewHolder holder, final int position)
        {

            // The displayed title is looked up from the theme identifier rather than taken from
            // the theme itself.
            holder.mThemeTitle.setText(SlideshowThemeNameMap.getThemeNameById(mThemes.get(position).getIdentifier()));

            // Both listeners capture the position given at bind time and look the theme up from it
            // when tapped.
            holder.mThemeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onThemeClick(mThemes.get(position));
                }
            });
            holder.mThemePreviewButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mClickListener.onThemePreviewClick(mThemes.get(position), holder.mThemeImage);
                }
            });

            String thumbnailUrl = mThemes.get(position).getThumbnailURL();
            // A null result means no bitmap is stored for this URL, so the default color is shown
            // until a later rebind.
            Bitmap bitmap = mThumbnailManager.getStoreThumbnail(thumbnailUrl);

            if (bitmap == null) {//Set some default colors
                holder.mThemeImage.setImageResource(R.color.no_theme_color);
            } else {
                holder.mThemeImage.setImageBitmap(bitmap);
            }
        }


        @Override
        public int getItemCount()
        {
            return mThemes.size();
        }

        @Override
        public void onThumbnailReceived(Bitmap bitmap, String key, int position)
        {
            if (VERBOSE) Log.d(TAG,"onThumbnailReceived: " + bitmap);
            // Rows are matched by thumbnail URL. The loop stops at the first match, so only the
            // first of several themes sharing a URL is refreshed.
            for(int i=0; i<mThemes.size(); i++) {
                if(mThemes.get(i).getThumbnailURL().equals(key)) {
                    if (VERBOSE) Log.d(TAG, "onThumbnailReceived: validate");
                    // Rebinding makes bind look up the store again for this row's URL.
                    notifyItemChanged(i);
                    break;
                }
            }
        }


// Provide a reference to the views for each data item
        public static class ThemesViewHolder extends RecyclerView.ViewHolder
        {
            /**
             * Public because the preview listener receives this view along with the theme.
             */
            public ImageView mThemeImage;
            TextView mThemeTitle;
            ImageButton mThemePreviewButton;

            ThemesViewHolder(View v)
            {
                super(v);
                mThemeImage = v.findViewById(R.id.themeImageView);
                mThemePreviewButton = v.findViewById(R.id.btnThemePreview);
                mThemeTitle = v.findViewById(R.id.themeTitle);
            }



        }
    }
