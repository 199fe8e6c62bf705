/*
 * Shows a horizontal list of short text labels, one per sound clip, and applies the clip to the
 * shared player when its label is tapped. labels and clips are parallel arrays: the item count
 * comes from labels, and a tap on row i looks up clips[i], so both must keep the same length and
 * order. Each row is a padded, centered TextView built in code. The holder gives it the theme's
 * selectable background once, when it is created, and binding only swaps the text.
 */
package com.obnevex.vizmato_framework.test;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato_framework.constants.VZAudioClip;

class AudioClipAdapter extends RecyclerView.Adapter<AudioClipAdapter.AudioClipViewHolder> {
    final VZTestEditActivity activity;
    /**
     * Display text for each row; its length sets the item count, so an entry added here needs a
     * matching entry at the same index in clips.
     */
    String[] labels = {"Appl", "Boing", "Boo", "Clap", "Fail", "Gigg", "Laugh", "Twang", "ChrWish", "ChrSanta", "Kiss", "LoveU", "No"};
    VZAudioClip[] clips = {VZAudioClip.VZApplauseAudioClip,
            VZAudioClip.VZBoingAudioClip,
            VZAudioClip.VZBooAudioClip,
            VZAudioClip.VZClapsAudioClip,
            VZAudioClip.VZFailAudioClip,
            VZAudioClip.VZGiggleAudioClip,
            VZAudioClip.VZLaughAudioClip,
            VZAudioClip.VZTwangAudioClip,
            VZAudioClip.VZChristmasWishAudioClip,
            VZAudioClip.VZChristmasSantaAudioClip,
            VZAudioClip.VZKissAudioClip,
            VZAudioClip.VZLoveyouAudioClip,
            VZAudioClip.VZNoAudioClip};

    AudioClipAdapter(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public AudioClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setPadding(20, 20, 20, 20);
        view.setGravity(Gravity.CENTER);
        return new AudioClipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AudioClipViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(labels[position]);
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    class AudioClipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;

        public AudioClipViewHolder(View view) {
            super(view);
            textView = (TextView) view;

            TypedValue value = new TypedValue();
            // Resolving with resolveRefs set to true yields the drawable's resource id, giving
            // each row pressed feedback; this is done per holder rather than per bind because it
            // does not depend on position.
            activity.getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            textView.setBackgroundResource(value.resourceId);

            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so a recycled holder maps to the row it currently
            // shows; e.g. tapping the eighth label, "Twang", gives index 7 and VZTwangAudioClip.
            int position = getLayoutPosition();
            VZAudioClip clip = clips[position];
            activity.player.applyAudioClip(clip);
        }
    }
}
