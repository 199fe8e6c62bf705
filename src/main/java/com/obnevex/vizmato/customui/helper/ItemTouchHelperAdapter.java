/*
 * Callbacks that the touch helper callbacks in this package send to a list adapter for moves,
 * swipe-to-favorite, swipe-to-dismiss, and the start and end of drags and swipes.
 */
package com.obnevex.vizmato.customui.helper;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchHelperAdapter {

    /**
     * Both callbacks here ignore the returned boolean.
     */
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
    void onItemFavorite(int position);
    void notifyPositionChange(int currentPosition, int finalPosition);
    void onLongTapActionDown(RecyclerView.ViewHolder viewHolder, int position);
    void onLongTapActionUp(RecyclerView.ViewHolder viewHolder, int position);
    void onSwipeStart(RecyclerView.ViewHolder viewHolder, int position);
    void onSwipeEnd(RecyclerView.ViewHolder viewHolder, int position);
}
