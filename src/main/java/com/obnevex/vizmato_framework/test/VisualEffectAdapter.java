/*
 * Shows the seventeen visual effects as a horizontal list of text rows and sends the tapped effect
 * to the activity's player. labels gives each row's text and the count, and effects is read at the
 * tapped row's position, so both arrays must keep the same seventeen entries in the same order.
 * Rows are centered TextViews with padding set in code. Each holder resolves the theme's
 * selectable background and registers itself for clicks once, and binding only sets the text.
 */
package com.obnevex.vizmato_framework.test;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato_framework.constants.VZVisualEffect;

class VisualEffectAdapter extends RecyclerView.Adapter<VisualEffectAdapter.VisualEffectViewHolder> {
    final VZTestEditActivity activity;
    /**
     * The short names follow effects one to one: "Normal" at index 0 maps to VZNormalPlayback, and
     * "Flick" at index 12 maps to VZColorsFlickerAction.
     */
    String[] labels = {"Normal", "Beats", "Fluid", "Lens", "Zoom", "Inset", "Spin", "RGB", "BW", "Pix", "Jitter", "Pulse", "Flick", "Mirror", "Shake", "Line", "Invert"};
    VZVisualEffect[] effects = {VZVisualEffect.VZNormalPlayback,
            VZVisualEffect.VZBeatsAction,
            VZVisualEffect.VZFluidInstantAction,
            VZVisualEffect.VZLensInstantEffect,
            VZVisualEffect.VZZoomPlayback,
            VZVisualEffect.VZInsetPlayback,
            VZVisualEffect.VZSpinInstantEffect,
            VZVisualEffect.VZRGBSplitPlayback,
            VZVisualEffect.VZBlackWhiteInstantEffect,
            VZVisualEffect.VZPixelatePlayback,
            VZVisualEffect.VZJitterPlayback,
            VZVisualEffect.VZPulseInstantEffect,
            VZVisualEffect.VZColorsFlickerAction,
            VZVisualEffect.VZMirrorInstantEffect,
            VZVisualEffect.VZShakePlayback,
            VZVisualEffect.VZLineArtInstantAction,
            VZVisualEffect.VZInvertInstantAction};

    VisualEffectAdapter(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public VisualEffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setPadding(20, 20, 20, 20);
        view.setGravity(Gravity.CENTER);
        return new VisualEffectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VisualEffectViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(labels[position]);
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    class VisualEffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;

        public VisualEffectViewHolder(View view) {
            super(view);
            textView = (TextView) view;

            TypedValue value = new TypedValue();
            // Holders are created only when the list needs new views and are then reused, so the
            // background and click listener set here carry over to every row a holder later shows.
            activity.getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            textView.setBackgroundResource(value.resourceId);

            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Tapping "Invert", the last row, gives position 16 and VZInvertInstantAction.
            int position = getLayoutPosition();
            VZVisualEffect effect = effects[position];
            activity.player.applyVisualEffect(effect);
        }
    }
}
