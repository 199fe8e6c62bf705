/*
 * Presents the stickers and sticker animations as a horizontal row of text labels and applies the
 * tapped one to the activity's player. The labels array drives the count and the text, and the
 * stickers array is indexed by the tapped position, so both must hold the same number of entries
 * in the same order. Rows are plain TextViews. Each holder sets its background and click listener
 * once, and binding only replaces the text.
 */
package com.obnevex.vizmato_framework.test;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato_framework.constants.VZSticker;

class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    final VZTestEditActivity activity;
    /**
     * Display names, index-matched with stickers: "Pow" at index 2 selects VZBoomSticker, and the
     * final "No" selects VZNoSticker.
     */
    String[] labels = {"Smile", "Heart", "Pow", "Kiss", "LoveU", "BeMine", "ChrWish", "ValHeart", "ValWish", "ChrTree", "ChrGift", "No"};
    VZSticker[] stickers = {VZSticker.VZSmileySticker,
            VZSticker.VZHeartSticker,
            VZSticker.VZBoomSticker,
            VZSticker.VZKissSticker,
            VZSticker.VZLoveYouSticker,
            VZSticker.VZBeMineSticker,
            VZSticker.VZChristmasWishSticker,
            VZSticker.VZValentineHeartAnimation,
            VZSticker.VZValentineWishAnimation,
            VZSticker.VZChristmasTreeAnimation,
            VZSticker.VZChristmasGiftsAnimation,
            VZSticker.VZNoSticker};

    StickerAdapter(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setPadding(20, 20, 20, 20);
        view.setGravity(Gravity.CENTER);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(labels[position]);
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;

        public StickerViewHolder(View view) {
            super(view);
            textView = (TextView) view;

            TypedValue value = new TypedValue();
            // Resolved against the activity's own theme, so the row background follows that
            // theme's selectableItemBackground.
            activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            textView.setBackgroundResource(value.resourceId);

            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();
            VZSticker sticker = stickers[position];
            activity.player.applySticker(sticker);
        }
    }
}
