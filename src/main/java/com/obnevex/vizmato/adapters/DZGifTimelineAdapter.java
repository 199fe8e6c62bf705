/*
 * An adapter that shows video frame thumbnails: each row takes the frame time from a DZFrameObject
 * and gets the bitmap for that time from a DZFrameGenerator. updateThumbnail swaps both the list
 * and the generator and flips mThumbnailType. onDestroy releases the generator's bitmaps and
 * clears the references, after which the adapter reports zero items.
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
import com.obnevex.vizmato.thumbnailgeneratorfragment.DZFrameGenerator;
import com.obnevex.vizmato.thumbnailgeneratorfragment.DZFrameObject;

import java.util.ArrayList;

public class DZGifTimelineAdapter extends
        RecyclerView.Adapter<DZGifTimelineAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<DZFrameObject> mFrameObjects;
    private DZFrameGenerator mGenerator;
    public int mThumbnailType = 0;

    // Provide a suitable constructor (depends on the kind of dataset)
    public DZGifTimelineAdapter(Context context, ArrayList<DZFrameObject> framePointsArray,
                                DZFrameGenerator generator) {
        mContext = context;
        mFrameObjects = framePointsArray;
        mGenerator = generator;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView mThumbnail;

        MyViewHolder(View v) {
            super(v);
            mThumbnail = (ImageView) v.findViewById(R.id.thumbnail);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gif_item_view, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The grey background is seen around the bitmap, or in its place if the bitmap is null.
        holder.mThumbnail.setBackgroundColor(Color.parseColor("#575757"));
        // The bitmap is looked up again by frame time on every bind. Nothing is cached in the
        // holder.
        holder.mThumbnail.setImageBitmap(mGenerator.getFrameForVideo(mFrameObjects.get(position).getFrameTime()));


    }

    @Override
    public int getItemCount() {
        // The list is null after onDestroy, so the RecyclerView then draws no rows.
        if (mFrameObjects != null) {
            return mFrameObjects.size();
        }
        return 0;
    }

    public void onDestroy() {
        if (mContext != null)
            mContext = null;

        if (mFrameObjects != null) {
            // The constructor stored the caller's list by reference, so clear() also empties that
            // list.
            mFrameObjects.clear();
            mFrameObjects = null;
        }

        if (mGenerator != null) {
            // The generator's thumbnails and bitmap are freed before the reference is dropped.
            mGenerator.cleanThumbnails();
            mGenerator.releaseBitmap();
            mGenerator = null;
        }

    }

    public void updateThumbnail(ArrayList<DZFrameObject> frameObjects, DZFrameGenerator generator) {
        mFrameObjects = frameObjects;
        mGenerator = generator;

        // Each call flips 0 to 1 or 1 to 0, so two updates in a row return it to 0.
        if (mThumbnailType == 0) {
            mThumbnailType = 1;
        } else {
            mThumbnailType = 0;
        }
        notifyDataSetChanged();
    }

}
