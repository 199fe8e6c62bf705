/*
 * ItemTouchHelper drives this callback. getMovementFlags decides per position what is allowed, and
 * onSelectedChanged marks the start of a drag or swipe. onMove and onChildDraw run while the
 * action lasts, and onSwiped acts on a finished swipe. A second onSelectedChanged at idle reports
 * the end, then clearView restores the view. Four fields carry state between these calls, since
 * the idle call gets no holder. All data changes go to the DragSwipeCallback passed in.
 */
package com.obnevex.vizmato.customui.drag;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.adapters.SlideshowMediaAdapter;
import com.obnevex.vizmato.customui.touch.DragSwipeCallback;

/**
 * Touch handling of the slideshow's media strip: a long press drags an item left or right to
 * reorder it; swiping it up toggles its favourite and swiping it down deletes it. The first
 * (intro) and last (outro) positions neither move nor swipe. While a swipe is under way the item
 * fades and shrinks and its favourite or delete button previews what letting go will do.
 */
public class MediaTouchCallback extends ItemTouchHelper.Callback {
    /**
     * Full opacity, also used as the full scale factor.
     */
    private static final float ALPHA_FULL = 1.0f;

    private final DragSwipeCallback mAdapter;
    private boolean isMove = false;
    private boolean isSwipe = false;
    /**
     * The favourite state at the start of a swipe. The preview shows its opposite, and clearView
     * restores it.
     */
    private boolean isFavMedia = false;
    /**
     * Where the selected item started, then the last position it was moved to; reported when the
     * action ends.
     */
    private int mMovedPosition;

    public MediaTouchCallback(DragSwipeCallback adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int swipeFlags = 0;
        int viewPosition = viewHolder.getAdapterPosition();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int count = adapter != null ? adapter.getItemCount() : 0;
        // Example: with 5 items only positions 1, 2 and 3 can be dragged or swiped; the first and
        // last get no flags.
        if (viewPosition != 0 && viewPosition != count - 1) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        mMovedPosition = target.getAdapterPosition();
        // The adapter's answer tells ItemTouchHelper whether the move took place.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Only up and down can arrive, as those are the only swipe flags set.
        if (direction == ItemTouchHelper.UP) {
            mAdapter.onSwipeFavorite(viewHolder.getAdapterPosition());
        } else if (direction == ItemTouchHelper.DOWN) {
            mAdapter.onSwipeDelete(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            mMovedPosition = viewHolder.getAdapterPosition();
            isMove = (actionState == ItemTouchHelper.ACTION_STATE_DRAG);
            isSwipe = (actionState == ItemTouchHelper.ACTION_STATE_SWIPE);
            if (isSwipe) {
                if (viewHolder instanceof SlideshowMediaAdapter.MediaViewHolder) {
                    isFavMedia = ((SlideshowMediaAdapter.MediaViewHolder) viewHolder).favoriteButton.isSelected();
                }
                mAdapter.onDragStarted(viewHolder, mMovedPosition);
            } else if (isMove) {
                mAdapter.onSelectionChanged(viewHolder, mMovedPosition);
            }
        } else {
            // At idle the holder is null; the action that ended is the one remembered.
            if (isMove) {
                mAdapter.onMoveEnded(viewHolder, mMovedPosition);
            } else if (isSwipe) {
                mAdapter.onDragEnded(viewHolder, mMovedPosition);
            }
            // Cleared so a later idle call reports nothing unless a new action started.
            isMove = false;
            isSwipe = false;
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder instanceof SlideshowMediaAdapter.MediaViewHolder) {
            SlideshowMediaAdapter.MediaViewHolder holder = (SlideshowMediaAdapter.MediaViewHolder) viewHolder;
            float height = holder.itemView.getHeight();
            // Example: a 200-px item swiped 50 px gives fraction 0.25, so the item drops to alpha
            // and scale 0.75 and the other button to 0.25. The other button vanishes once the
            // swipe passes a third of the height.
            float fraction = height > 0 ? Math.min(1f, Math.abs(dY) / height) : 0f;
            float alpha = ALPHA_FULL - fraction;
            float otherAlpha = Math.max(0f, ALPHA_FULL - fraction * 3f);

            holder.itemView.setAlpha(alpha);
            holder.itemView.setScaleX(alpha);
            holder.itemView.setScaleY(alpha);

            // Upward previews the favourite flipped and dims delete. Downward previews delete
            // selected and dims the favourite. No vertical offset shows the buttons as they were.
            if (dY < 0) {
                holder.favoriteButton.setSelected(!isFavMedia);
                holder.favoriteButton.setAlpha(ALPHA_FULL);
                holder.deleteButton.setSelected(false);
                holder.deleteButton.setAlpha(otherAlpha);
            } else if (dY > 0) {
                holder.favoriteButton.setSelected(isFavMedia);
                holder.favoriteButton.setAlpha(otherAlpha);
                holder.deleteButton.setSelected(true);
                holder.deleteButton.setAlpha(ALPHA_FULL);
            } else {
                holder.favoriteButton.setSelected(isFavMedia);
                holder.favoriteButton.setAlpha(ALPHA_FULL);
                holder.deleteButton.setSelected(false);
                holder.deleteButton.setAlpha(ALPHA_FULL);
            }
        }
        // The parent call still applies the translation that follows the finger.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // RecyclerView reuses this view, so the fade and shrink from onChildDraw are undone here
        // for every holder type.
        viewHolder.itemView.setAlpha(ALPHA_FULL);
        viewHolder.itemView.setScaleX(ALPHA_FULL);
        viewHolder.itemView.setScaleY(ALPHA_FULL);
        if (viewHolder instanceof SlideshowMediaAdapter.MediaViewHolder) {
            SlideshowMediaAdapter.MediaViewHolder holder = (SlideshowMediaAdapter.MediaViewHolder) viewHolder;
            // The buttons return to the state captured at the swipe start, undoing the preview.
            holder.favoriteButton.setSelected(isFavMedia);
            holder.favoriteButton.setAlpha(ALPHA_FULL);
            holder.deleteButton.setSelected(false);
            holder.deleteButton.setAlpha(ALPHA_FULL);
        }
    }
}
