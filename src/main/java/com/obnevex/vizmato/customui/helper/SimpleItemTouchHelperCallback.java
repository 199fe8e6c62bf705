/*
 * Drives long-press drag reordering of a horizontal RecyclerView for ItemTouchHelper, with swiping
 * turned off. getMovementFlags decides which items may be picked up. onMove forwards each swap to
 * the adapter and records the target position. onSelectedChanged reports the start and end of a
 * drag to the adapter using that recorded position. mMovedPosition is the state these callbacks
 * share: it is set on selection, updated on every move and read when the drag returns to idle.
 */
package com.obnevex.vizmato.customui.helper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.adapters.SlideshowMediaAdapter;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    /**
     * Receives the move and long-tap callbacks; getMovementFlags casts it to
     * SlideshowMediaAdapter, so it must be that type.
     */
    private final ItemTouchHelperAdapter mAdapter;

    private static final float ALPHA_FULL = 1.0f;

    /**
     * Adapter position of the dragged item: set when the drag starts and replaced by the target on
     * every onMove, so at the drop it holds the final slot.
     */
    private int mMovedPosition;
    private boolean swipeBack;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swipes never start, and getMovementFlags also returns no swipe flags.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int swipeFlags = 0;
        int viewPosition = viewHolder.getAdapterPosition();
        // The first and last positions get no drag flags and cannot be picked up; with 6 items,
        // only positions 1 through 4 can be dragged.
        if(viewPosition != 0 && (viewPosition != ((SlideshowMediaAdapter) mAdapter).getItemCount() - 1)) {
            // Only horizontal drag directions are allowed.
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Record the target before the adapter swaps: dragging from 2 to 4 through moves 2 to 3
        // and then 3 to 4 leaves 4 here.
        mMovedPosition = target.getAdapterPosition();
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper that the move was applied.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
        return super.getMoveThreshold(viewHolder);
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        if (swipeBack) {
            swipeBack = false;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Highlight the selected item and feedback to adapter, when long press starts
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // The holder is highlighted before super runs and before the adapter hears of the long
            // tap.
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected(viewHolder.getAdapterPosition());
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
        // Feedback to adapter when long press starts or ends
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            mMovedPosition = viewHolder.getAdapterPosition();
            try {
                // Any exception thrown by the adapter is discarded, here and in the branch below.
                mAdapter.onLongTapActionDown(viewHolder, mMovedPosition);
            } catch (Exception e) {}
        } else {
            // On idle the library may pass a null holder, which is why the stored position is sent
            // instead of one read from the holder.
            try {
                mAdapter.onLongTapActionUp(viewHolder, mMovedPosition);
            } catch (Exception e) {}
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores full opacity on the item once the interaction ends, whatever alpha was set
        // during it.
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
