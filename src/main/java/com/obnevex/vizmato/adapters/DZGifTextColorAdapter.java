/*
 * A RecyclerView adapter that shows one round swatch per color from an int array, tinting a shared
 * circle drawable with each color. It keeps a single selection by position: the bound row at
 * mSelectedPos shows a tick and an overlay, and the views of the highlighted row are cached so
 * that a click can move the highlight without rebinding. A click stores the new index in shared
 * preferences and passes the chosen color to the optional listener.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.utils.Utils;

public class DZGifTextColorAdapter extends RecyclerView.Adapter<DZGifTextColorAdapter.DZGifTextColorSingleView> {

    public class DZGifTextColorSingleView extends RecyclerView.ViewHolder {
        public View mView;
        ImageView mTick;
        View mSelectedView;

        DZGifTextColorSingleView(View v) {
            super(v);
            mView = v.findViewById(R.id.view);
            mSelectedView = v.findViewById(R.id.selection_overlay);
            mTick = v.findViewById(R.id.tick);
        }
    }

    private int[] colors;
    private Context mContext;
    /**
     * A value of -1 means no row is selected, because adapter positions start at 0 and so no row
     * can match it.
     */
    private int mSelectedPos = -1;
    private IGifTextColorInterface mColorInterface;
    /**
     * These hold the views of the row that is highlighted now, so a later click can hide them
     * directly.
     */
    private View mSelectedView;
    private ImageView mSelectedTick;
    private SharedPreferences mSharedPreferences;


    public DZGifTextColorAdapter(Context context, int selectedPos) {
        super();
        mContext = context;
        // The swatch count is the length of this resource array, until updateColor replaces it.
        colors = mContext.getResources().getIntArray(R.array.generic_colors);
        mSelectedPos = selectedPos;
    }

    @Override
    public DZGifTextColorSingleView onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gif_text_color_single_layout, parent, false);

        //create SharedPreference
        mSharedPreferences = Utils.getVizmatoPrefs(mContext);

        return new DZGifTextColorSingleView(v);
    }

    @Override
    public void onBindViewHolder(final DZGifTextColorSingleView holder, final int position) {

        Drawable drawable = Utils.getDrawableCompat(mContext, R.drawable.gif_text_color_circle, mContext.getResources());
        // MULTIPLY mode tints the white parts of the circle to the swatch color.
        drawable.setColorFilter(colors[holder.getAdapterPosition()], PorterDuff.Mode.MULTIPLY);
        holder.mView.setBackground(drawable);


        // Recycled holders keep the visibility from their earlier row, so both branches set it
        // explicitly.
        if (holder.getAdapterPosition() == mSelectedPos) {
            holder.mTick.setVisibility(View.VISIBLE);
            holder.mSelectedView.setVisibility(View.VISIBLE);

            mSelectedView = holder.mSelectedView;
            mSelectedTick = holder.mTick;
        } else {
            holder.mTick.setVisibility(View.GONE);
            holder.mSelectedView.setVisibility(View.GONE);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    mSelectedPos = holder.getAdapterPosition();
                    savePreferenceInt("VIZMATO_GIF_TEXT_COLOR_INDEX", holder.getAdapterPosition());
                    // This hides the previous highlight unless the same row was tapped again. For
                    // example, tapping row 2 and then row 5 hides row 2's overlay and shows row
                    // 5's.
                    if (mSelectedView != null && mSelectedView != holder.mSelectedView) {
                        mSelectedView.setVisibility(View.GONE);
                        mSelectedTick.setVisibility(View.GONE);
                    }
                    mSelectedView = holder.mSelectedView;
                    mSelectedTick = holder.mTick;
                    holder.mTick.setVisibility(View.VISIBLE);
                    holder.mSelectedView.setVisibility(View.VISIBLE);

                    // The listener is optional, so selection still works when none is set.
                    if (mColorInterface != null)
                        mColorInterface.onTextColorSelection(colors[holder.getAdapterPosition()]);
                }  catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    /**
     * The whole list is rebound, while mSelectedPos stays as it was.
     */
    public void updateColor(int[] colors) {
        this.colors = colors;
        notifyDataSetChanged();
    }

    public void setColorInterface(IGifTextColorInterface iInterface) {
        mColorInterface = iInterface;
    }

    /**
     * apply() writes the value in the background without blocking the click.
     */
    private void savePreferenceInt(String key, int value){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(key, value).apply();
    }
}
