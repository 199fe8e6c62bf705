package com.obnevex.vizmato.customui.helper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener for manual initiation of a drag.
 */
public interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

    /**
     * Besides starting a drag, implementers also get player pause/resume and cut-header move and
     * release events.
     */
    void pausePlayer();
    void resumePlayer();
    void onViewReposition(int position);
    void onCutHeaderMove(long progressMillis);
    void onCutHeaderDragUp(long progressMillis);

}
