/*
 * Lists the audio effects as tappable text rows and applies the chosen effect to the activity's
 * player. labels and effects are index-matched: getItemCount uses labels, and onClick indexes
 * effects with the tapped row's layout position, so the two arrays must stay equal in length and
 * order. Views are plain centered TextViews; the holder sets the click target and background once,
 * and binding only sets the text.
 */
package com.obnevex.vizmato_framework.test;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato_framework.constants.VZAudioEffect;

class AudioEffectAdapter extends RecyclerView.Adapter<AudioEffectAdapter.AudioEffectViewHolder> {
    final VZTestEditActivity activity;
    /**
     * The last entry, "No", maps to VZNoAudioEffect, so choosing it goes through the same
     * applyAudioEffect call as any other effect.
     */
    String[] labels = {"Baby", "Scary", "Echo", "Chip", "No"};
    VZAudioEffect[] effects = {VZAudioEffect.VZBabyAudioEffect,
            VZAudioEffect.VZScaryAudioEffect,
            VZAudioEffect.VZEchoAudioEffect,
            VZAudioEffect.VZChipmunkAudioEffect,
            VZAudioEffect.VZNoAudioEffect};

    AudioEffectAdapter(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public AudioEffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setPadding(20, 20, 20, 20);
        view.setGravity(Gravity.CENTER);
        return new AudioEffectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AudioEffectViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(labels[position]);
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    class AudioEffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;

        public AudioEffectViewHolder(View view) {
            super(view);
            textView = (TextView) view;

            TypedValue value = new TypedValue();
            activity.getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            textView.setBackgroundResource(value.resourceId);

            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Tapping "Echo" gives position 2, which selects VZEchoAudioEffect.
            int position = getLayoutPosition();
            VZAudioEffect effect = effects[position];
            activity.player.applyAudioEffect(effect);
        }
    }
}
