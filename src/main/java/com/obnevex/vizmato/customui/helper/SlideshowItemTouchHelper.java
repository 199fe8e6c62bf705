/*
 * Handles horizontal long-press drag and vertical swipe on slideshow items for ItemTouchHelper: an
 * upward swipe favorites an item and a downward swipe dismisses it. onSelectedChanged records at
 * gesture start whether it is a drag or a swipe, and at which position. On return to idle it uses
 * those flags to send the matching end callback, then clears them. isFavMedia holds the item's
 * favorite state read from its favorite view. onChildDraw previews the toggled state from it while
 * swiping, and clearView puts it back.
 */
package com.obnevex.vizmato.customui.helper;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.adapters.SlideshowMediaAdapter;

public class SlideshowItemTouchHelper extends ItemTouchHelper.Callback {
    private static final String TAG = "SlideshowItemTouchHelper";
    private static final boolean VERBOSE = false;
    /**
     * Mode of the current gesture: set at start and read at idle, when the holder can no longer
     * say which it was.
     */
    private boolean isDrag = false;
    private boolean isSwipe = false;
    /**
     * Favorite state captured from the holder at swipe start and at drag end; it is the base for
     * the swipe preview and is restored in clearView.
     */
    private boolean isFavMedia = false;
    private static final float ALPHA_FULL = 1.0f;
    private ItemTouchHelperAdapter mAdapter;
    /**
     * Position of the active item: set when a gesture starts and moved to the target on each
     * onMove.
     */
    private int mMovedPosition;

    public SlideshowItemTouchHelper(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int swipeFlags = 0;
        int viewPosition = viewHolder.getAdapterPosition();
        // The first and last items are pinned: they get neither drag nor swipe flags.
        if(viewPosition != 0 && (viewPosition != ((SlideshowMediaAdapter) mAdapter).getItemCount() - 1)) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            // Swipes are vertical only, so onSwiped can only receive UP or DOWN.
            swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        // Set movement flags based on the view position
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Record the target so the drop reports the item's final slot.
        mMovedPosition = target.getAdapterPosition();
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // UP favorites the item and DOWN dismisses it, both at its current adapter position.
        if (direction == ItemTouchHelper.UP) {
           mAdapter.onItemFavorite(viewHolder.getAdapterPosition());
        } else if( direction == ItemTouchHelper.DOWN) {
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Super runs first, then the adapter callbacks.
        super.onSelectedChanged(viewHolder, actionState);
        // Any exception thrown in this block is discarded.
        try {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                mMovedPosition = viewHolder.getAdapterPosition();
                // A non-idle state is either drag or swipe, so exactly one of these flags becomes
                // true.
                isDrag = (actionState == ItemTouchHelper.ACTION_STATE_DRAG);
                isSwipe = (actionState == ItemTouchHelper.ACTION_STATE_SWIPE);
                if (isSwipe) {
                    // Capture the favorite state before onChildDraw starts changing the favorite
                    // view's selection.
                    checkMediaFavStatus(viewHolder);
                    mAdapter.onSwipeStart(viewHolder, mMovedPosition);
                } else if (isDrag) {
                    mAdapter.onLongTapActionDown(viewHolder, mMovedPosition);
                }
            } else {
                // The flags saved at the start choose the end callback; the holder passed here may
                // be null.
                if (isDrag) {
                    // Refresh the favorite state before reporting the drop; a null holder leaves
                    // the old value.
                    checkMediaFavStatus(viewHolder);
                    mAdapter.onLongTapActionUp(viewHolder, mMovedPosition);
                } else if (isSwipe) {
                    mAdapter.onSwipeEnd(viewHolder, mMovedPosition);
                }
                // Reset so the next gesture starts with no mode.
                isDrag = false;
                isSwipe = false;
            }
        } catch (Exception e) {}
    }

    private void checkMediaFavStatus(RecyclerView.ViewHolder viewHolder) {
        // Holders of other types leave isFavMedia unchanged.
        if (viewHolder instanceof SlideshowMediaAdapter.MediaViewHolder) {
            isFavMedia = ((SlideshowMediaAdapter.MediaViewHolder) viewHolder).mFavorite.isSelected();
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The cast requires every holder in this list to be a MediaViewHolder.
        SlideshowMediaAdapter.MediaViewHolder holder = (SlideshowMediaAdapter.MediaViewHolder) viewHolder;

        // swipingLeft means dY is negative (moving up) and swipingRight means it is positive
        // (moving down).
        boolean swipingLeft = dY < 0;
        boolean swipingRight = dY > 0;

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            // For an item 200 px tall and a dY of -50, alpha and scale become 0.75, while
            // alphaDelete fades three times faster: 1 - 50/200*3 = 0.25.
            float alpha = ALPHA_FULL - Math.abs(dY) / (float) holder.itemView.getHeight();
            float alphaDelete = ALPHA_FULL - Math.abs(dY) / holder.itemView.getHeight()  * 3f;
            float scale = ALPHA_FULL - Math.abs(dY) / (float) holder.itemView.getHeight();

            holder.itemView.setAlpha(alpha);
            holder.itemView.setTranslationY(dY);
            holder.itemView.setScaleX(scale);
            holder.itemView.setScaleY(scale);

            // Moving up previews the toggled favorite state and fades the delete icon.
            if (swipingLeft) {
                holder.mFavorite.setSelected(!isFavMedia);
                holder.mDelete.setSelected(false);
                holder.mDelete.setAlpha(alphaDelete);
                holder.mFavorite.setAlpha(ALPHA_FULL);
            } else if (swipingRight) {
                holder.mFavorite.setSelected(isFavMedia);
                holder.mDelete.setSelected(true);
                holder.mFavorite.setAlpha(alphaDelete);
                holder.mDelete.setAlpha(ALPHA_FULL);
            } else {
                holder.mFavorite.setAlpha(ALPHA_FULL);
                holder.mDelete.setAlpha(ALPHA_FULL);
                holder.mFavorite.setSelected(isFavMedia);
                holder.mDelete.setSelected(false);
            }
        }
        // Super also draws the default movement, and for drags that is the only effect.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Undo the fade and shrink from onChildDraw so the view shows at normal size and opacity.
        viewHolder.itemView.setAlpha(ALPHA_FULL);
        viewHolder.itemView.setScaleX(ALPHA_FULL);
        viewHolder.itemView.setScaleY(ALPHA_FULL);
       // Restore the icons to the stored favorite state and an unselected delete at full opacity.
       if(viewHolder instanceof SlideshowMediaAdapter.MediaViewHolder) {
           ((SlideshowMediaAdapter.MediaViewHolder) viewHolder).mFavorite.setSelected(isFavMedia);
           ((SlideshowMediaAdapter.MediaViewHolder) viewHolder).mDelete.setSelected(false);
           ((SlideshowMediaAdapter.MediaViewHolder) viewHolder).mFavorite.setAlpha(ALPHA_FULL);
           ((SlideshowMediaAdapter.MediaViewHolder) viewHolder).mDelete.setAlpha(ALPHA_FULL);
       }
    }
}
