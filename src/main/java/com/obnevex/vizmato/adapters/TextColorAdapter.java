/*
 * Presents a palette of color swatches and tracks one selected index. The colors come from the
 * generic_colors array or from a replacement set passed to setColors. Each swatch tints the same
 * circle drawable with its own color. The bound cell matching selectedPosition shows its overlay
 * and tick and is remembered in selectedView and selectedOverlay. A click moves the selection: it
 * stores the index in preferences, hides the remembered overlay, shows the new one and passes the
 * chosen color to the registered TextColorListener. Preferences are fetched only in
 * onCreateViewHolder, which has always run for a cell before that cell can be clicked.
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

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ColorViewHolder> {
    private int[] colors;
    private TextColorListener colorListener;
    private Context context;
    /**
     * -1 means no swatch is selected; the constructor replaces it with the caller's index.
     */
    private int selectedPosition = -1;
    private SharedPreferences preferences;
    private View selectedView; //this contains the currently selected color view.
    /**
     * Tick of the selected cell, kept alongside selectedView so both can be hidden together on the
     * next click.
     */
    private ImageView selectedOverlay;

    public TextColorAdapter(Context context, int selectedPosition) {
        this.context = context;
        colors = context.getResources().getIntArray(R.array.generic_colors);
        this.selectedPosition = selectedPosition;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public View container;
        View selectionOverlay;
        ImageView tick;

        ColorViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.view);
            selectionOverlay = itemView.findViewById(R.id.selection_overlay);
            tick = (ImageView) itemView.findViewById(R.id.tick);
        }
    }


    private void saveColorIndex(String key, int index) {
        preferences.edit().putInt(key,index).apply();
    }


    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder holder, int position) {
        // Using the same drawable with different colour overlay.
        Drawable drawable = Utils.getDrawableCompat(context,R.drawable.gif_text_color_circle,context.getResources());
        // MULTIPLY combines the swatch color with the drawable's own pixels, so its shading stays
        // visible under the tint.
        drawable.setColorFilter(colors[holder.getAdapterPosition()], PorterDuff.Mode.MULTIPLY);
        holder.container.setBackground(drawable);

        // Binding re-records the selected cell, so a recycled holder that scrolls back into view
        // becomes the one the next click hides.
        if (holder.getAdapterPosition() == selectedPosition) {
            holder.selectionOverlay.setVisibility(View.VISIBLE);
            holder.tick.setVisibility(View.VISIBLE);
            selectedView = holder.selectionOverlay;
            selectedOverlay = holder.tick;
        } else {
            // Both views are hidden explicitly because a recycled holder may still show an earlier
            // selection.
            holder.tick.setVisibility(View.GONE);
            holder.selectionOverlay.setVisibility(View.GONE);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the previous selectionOverlay if exists.
                try {
                    // Read at click time, since the holder may have been rebound to a different
                    // position after onBindViewHolder ran.
                    selectedPosition = holder.getAdapterPosition();
                    saveColorIndex("VIZMATO_GIF_TEXT_COLOR_INDEX",holder.getAdapterPosition());
                    // No hiding is needed when the clicked cell already holds the selection; it is
                    // shown again below either way.
                    if (selectedView != null && (selectedView != holder.selectionOverlay)) {
                        selectedView.setVisibility(View.GONE);
                        selectedOverlay.setVisibility(View.GONE);
                    }
                    // Showing the current selectionOverlay.
                    // Keeping the currently selected view in a field
                    // which is used to remove selectionOverlay later
                    selectedView = holder.selectionOverlay;
                    selectedOverlay = holder.tick;
                    holder.tick.setVisibility(View.VISIBLE);
                    holder.selectionOverlay.setVisibility(View.VISIBLE);

                    // Triggering the callback method.
                    if (colorListener != null) {
                        // The listener gets the color value itself, while preferences got its
                        // index.
                        colorListener.onTextColorSelection(colors[holder.getAdapterPosition()]);
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gif_text_color_single_layout, parent, false);
        // Fetched again for every holder created; saveColorIndex depends on this having run.
        preferences = Utils.getVizmatoPrefs(context);
        ColorViewHolder vh = new ColorViewHolder(view);
        return vh;
    }

    public void setColorListener(TextColorListener colorListener) {
        this.colorListener = colorListener;
    }

    public void setColors(int[] colors) {
        // selectedPosition is kept, so the same index stays selected in the new palette; if the
        // new array is shorter, no cell matches it.
        this.colors = colors;
        notifyDataSetChanged();
    }
}
