/*
 * Callbacks a list's touch helper makes into its owner. Each call carries the position of the item
 * concerned, plus the view holder where the item's view is needed. onItemMove gets both the
 * position the item leaves and the one it moves to, and returns a boolean to the helper.
 */
package com.obnevex.vizmato.customui.touch;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What a list whose items can be reordered sideways and swiped up or down hears from its touch
 * callback. A reorder runs onSelectionChanged, onItemMove for each step and onMoveEnded at the
 * drop; a swipe runs onDragStarted, then onSwipeFavorite (up) or onSwipeDelete (down) if it goes
 * through, and onDragEnded when the item is let go.
 */
public interface DragSwipeCallback {
    void onSelectionChanged(RecyclerView.ViewHolder viewHolder, int position);

    boolean onItemMove(int sourcePosition, int targetPosition);

    void onMoveEnded(RecyclerView.ViewHolder viewHolder, int position);

    void onDragStarted(RecyclerView.ViewHolder viewHolder, int position);

    void onDragEnded(RecyclerView.ViewHolder viewHolder, int position);

    void onSwipeFavorite(int position);

    void onSwipeDelete(int position);
}
