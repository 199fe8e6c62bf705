package com.obnevex.vizmato.customui.helper;

/**
 * The callbacks check instanceof before calling these, so view holders that don't implement this
 * get no highlight calls.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when the {@link ItemTouchHelper} first registers an item as being moved or
     * swiped.
     */
    void onItemSelected(int position);

    /**
     * Called when the {@link ItemTouchHelper} status returns to {@link ItemTouchHelper#ACTION_STATE_IDLE}
     * Implementations should remove any highlight styles when an item stops
     * being interacted with.
     */
    void onItemClear();
}
