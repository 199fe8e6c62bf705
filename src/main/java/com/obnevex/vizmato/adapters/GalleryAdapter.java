/*
 * Fills a RecyclerView grid with media cards from a list of DZMedia items, drawing each card's
 * thumbnail, duration and selection state and passing taps on to a SelectionListener. Thumbnails
 * come from a ThumbnailManager; when one arrives later, onThumbnailReceived finds the item by path
 * and redraws it. toggleSelection keeps three records in step: the per-position selectedFlags, the
 * ordered selectedPositions list, and the app-wide selected paths and library count in
 * DZDazzleApplication. onBindViewHolder reads them to show the border, overlay, tick and, in
 * single-select mode, each card's 1-based pick order.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.DZMedia;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.model.ThumbnailManager;
import com.obnevex.vizmato.utils.AppHelpers;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> implements ThumbnailLoadTask.ThumbnailListener {

    private static final String TAG = "GalleryAdapter";
    /**
     * Static, so it turns debug logging on or off for every adapter instance at once.
     */
    private static boolean DEBUG = false;
    private Typeface typeface, noThumbnailTypeface;
    /**
     * Becomes false once any thumbnail callback delivers null. From then on, cards with no cached
     * bitmap show the no-thumbnail layout instead of a blank image.
     */
    private boolean thumbnailsReady = true;
    private Context context;
    private SelectionListener listener;
    private ArrayList<DZMedia> mediaList;
    private ThumbnailManager thumbnailProvider;
    /**
     * The position picked most recently, or -1 before any pick. When singleSelectMode is off, the
     * next pick uses it to clear the old one.
     */
    private int lastSelectedPosition = -1;
    /**
     * Both fields are static and shared by all instances. A screenName equal to "main_screen"
     * switches taps to the tag-based path in onBindViewHolder.
     */
    private static boolean mainScreenSingle;
    private static String screenName;
    /**
     * Maps a position to true while that card is selected. An absent key reads as not selected.
     */
    private SparseBooleanArray selectedFlags;
    /**
     * Selected positions in the order they were picked. The index of a removed entry tells which
     * later cards need their order number redrawn.
     */
    private ArrayList<Integer> selectedPositions;
    /**
     * When true, picks add up and show order numbers. When false, each new pick replaces the
     * previous one.
     */
    private boolean singleSelectMode = false;
    private int columnCount = 2;
    private View first;
    /**
     * Makes a thumbnail tap toggle selection instead of opening the item. It also turns on the
     * listener callbacks and the AppHelpers limit.
     */
    private boolean multiSelect = false;
    /**
     * Together with multiSelect, this stops a deselection from taking effect while the library
     * count is 3 or fewer.
     */
    private boolean trialLimited = false;

    /**
     * Host callbacks for picking, unpicking and opening media, and for purchase and trial prompts.
     */
    public interface SelectionListener {
        void onSelectingMedia(String path, String duration, String max, DZMedia.MediaType mediatype, ImageView thumbnail, Bitmap thumbnailBitmap);
        void onSelectingDeselectingMedia();
        void onSingleClick(int position);

        void showPurchasePopup();

        void onDeselectingMedia(DZMedia gallery, String path, DZMedia.MediaType videoEntry);

        void onSelectingMediaWithMediaType(boolean thumnailbitmap, DZMedia item);

        void updateMediaCount();

        void showTrialPopup();
    }

    // Sizes the card as a square so that columnCount cards with 10px gaps fill the screen width
    private void resizeToGrid(FrameLayout thumbLayout) {
        int height;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbLayout.getLayoutParams();
        // Integer width per card. For example, with Utils.selectedIndex 1080 and 2 columns: (1080
        // - 3*10) / 2 = 525, so each card is 525 by 525. columnCount must be positive.
        height = layoutParams.width = ((Utils.selectedIndex - ((this.columnCount + 1) * 10)) / this.columnCount);
        layoutParams.height = height;
        if (thumbLayout != null) {
            thumbLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        if (mediaList != null)
            return mediaList.size();
        else
            return 0;
    }

    @Override
    public long getItemId(int position) {
        // The media id serves as the RecyclerView item id.
        DZMedia item = mediaList.get(position);
        return item.getMediaId();
    }

    @Override
    public synchronized void onThumbnailReceived(Bitmap result, String tag, int pos) {

        // A single null result marks thumbnails as unavailable for every later bind. The item is
        // still redrawn below so that it can show its placeholder.
        if (result == null) {
            thumbnailsReady = false;
        }

        if (mediaList != null) {
            // The tag is the item's path, found by linear search. Only the first matching position
            // is redrawn.
            for (int i = 0; i < mediaList.size(); i++) {
                if (mediaList.get(i).getPath().equals(tag)) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    public void setSingleSelectMode(boolean status) {
        singleSelectMode = status;
    }

    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, int position) {
        String path = mediaList.get(position).getPath();
        // The position stored here is read back by the main-screen click path. The view bound for
        // position 0 is kept in first.
        holder.itemView.setTag(position);
        if ((int) holder.itemView.getTag() == 0)
            first = holder.itemView;

        holder.thumbnail.setTag(position);
        resizeToGrid(holder.cardBase);
        holder.durationText.setTypeface(typeface);
        holder.selectCountText.setTypeface(typeface);
        if (mediaList.get(position).getDuration() == null) {
            holder.durationText.setText("00:00");
        } else {
            holder.durationText.setText(mediaList.get(position).getDuration());
        }

        // A recycled holder may still show the previous item's placeholder and image, so both are
        // reset before the new item is drawn.
        holder.noThumbnailLayout.setVisibility(View.INVISIBLE);
        holder.thumbnail.setImageBitmap(null);

        //noinspection ConstantConditions
        if (mediaList.get(position).getType() == DZMedia.MediaType.IMAGE) {
            // If no cached bitmap comes back, the card stays blank until it is bound again.
            holder.thumbnailBitmap = thumbnailProvider.getPhotoThumbnail(mediaList.get(position).getPath(), mediaList.get(position).getMediaId());
            holder.durationText.setVisibility(View.GONE);
            holder.expandButton.setImageResource(R.drawable.icon_expand);
        } else {
            holder.thumbnailBitmap = thumbnailProvider.getVideoThumbnail(mediaList.get(position).getPath(), mediaList.get(position).getMediaId());
            holder.durationText.setVisibility(View.VISIBLE);
            holder.expandButton.setImageResource(R.drawable.icon_playback);
        }

        if (holder.thumbnailBitmap != null) {
            holder.thumbnail.setImageBitmap(holder.thumbnailBitmap);
        } else {
            holder.thumbnail.setImageBitmap(null);
            // The placeholder appears only after some thumbnail has failed, not merely while one
            // is missing.
            if (!thumbnailsReady) {
                holder.noThumbnailText.setTypeface(noThumbnailTypeface);
                holder.noThumbnailLayout.setVisibility(View.VISIBLE);
            }
        }

        if (selectedFlags.get(position, false)) {

            holder.thumbnailBorder.setVisibility(View.VISIBLE);
            holder.selectedOverlay.setVisibility(View.VISIBLE);
            holder.selectionTick.setVisibility(View.VISIBLE);
            if (DZDazzleApplication.getSelectedMedias().contains(path)&&singleSelectMode) {
                holder.selectCountText.setVisibility(View.VISIBLE);
                // The order number is the path's index in the app-wide list plus one, so a path
                // stored third shows "3".
                int value = DZDazzleApplication.getSelectedMedias().indexOf(path);
                holder.selectCountText.setText(String.valueOf(value + 1));
            }
        } else {
            // Text and markers are cleared because holders are reused for other positions.
            holder.selectCountText.setText("");
            holder.selectCountText.setVisibility(View.INVISIBLE);
            holder.thumbnailBorder.setVisibility(View.GONE);
            holder.selectedOverlay.setVisibility(View.GONE);
            holder.selectionTick.setVisibility(View.GONE);
        }

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // On the main screen the position comes from the view tag. With mainScreenSingle
                // set, only the first card (position 0) reacts. Elsewhere the live adapter
                // position is used, and without multiSelect a tap opens the item through
                // onSelectingMedia instead of toggling it.
                if (screenName != null && screenName.equals("main_screen")) {
                    int pos = (int) view.getTag();
                    String path = mediaList.get(pos).getPath();
                    DZMedia.MediaType videoEntry = mediaList.get(pos).getType();
                    if (mainScreenSingle) {
                        if (pos == 0) {
                            toggleSelection(holder.thumbnailBitmap != null, pos, mediaList.get(pos));
                            listener.onSingleClick(pos);
                        }
                    } else {
                        toggleSelection(holder.thumbnailBitmap != null, pos, mediaList.get(pos));
                        listener.onSingleClick(pos);
                    }
                } else {
                    int pos = holder.getAdapterPosition();
                    String path = mediaList.get(pos).getPath();
                    DZMedia.MediaType videoEntry = mediaList.get(pos).getType();

                    if (multiSelect) {
                        toggleSelection(holder.thumbnailBitmap != null, pos, mediaList.get(pos));
                        listener.onSingleClick(pos);
                    } else {
                        listener.onSelectingMedia(mediaList.get(pos).getPath(), mediaList.get(position).getDuration(), String.valueOf(mediaList.get(pos).getMediaId()), mediaList.get(pos).getType(), holder.thumbnail, holder.thumbnailBitmap);
                    }
                }
            }
        });
        // The expand button always forwards to onSelectingMedia, whatever the selection mode.
        holder.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (DEBUG) Log.d(TAG, "onClick: Image = " + holder.thumbnail);
                listener.onSelectingMedia(mediaList.get(pos).getPath(), mediaList.get(position).getDuration(), String.valueOf(mediaList.get(pos).getMediaId()), mediaList.get(pos).getType(), holder.thumbnail, holder.thumbnailBitmap);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "Clicked:" + holder.durationText.getText());

                // A tap on the card is routed through the thumbnail's handler, so both act the
                // same way.
                holder.thumbnail.callOnClick();

            }
        });

    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_card, parent, false);

        return new GalleryViewHolder(itemView);
    }


    /**
     * Caches a card's views and the bitmap from its last bind. Whether that bitmap is non-null is
     * what toggleSelection receives as thumnailbitmap.
     */
    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        Bitmap thumbnailBitmap = null;
        public ImageView thumbnail;
        ImageView thumbnailBorder;
        FrameLayout cardBase;
        ImageView selectedOverlay;
        LinearLayout noThumbnailLayout;
        TextView noThumbnailText;
        TextView durationText;
        TextView selectCountText;
        ImageView selectionTick;
        ImageButton expandButton;

        GalleryViewHolder(View rootLayout) {
            super(rootLayout);
            noThumbnailLayout = (LinearLayout) rootLayout.findViewById(R.id.no_thumbnail_layout);
            selectCountText = rootLayout.findViewById(R.id.select_count);
            noThumbnailText = (TextView) rootLayout.findViewById(R.id.no_thumbnail_text);
            thumbnail = (ImageView) rootLayout.findViewById(R.id.thumbnail_img);
            cardBase = (FrameLayout) rootLayout.findViewById(R.id.card_base);
            thumbnailBorder = (ImageView) rootLayout.findViewById(R.id.thumbnail_border);
            durationText = (TextView) rootLayout.findViewById(R.id.duration);
            selectedOverlay = (ImageView) rootLayout.findViewById(R.id.selectedOverlay);
            FrameLayout cardLayout = (FrameLayout) rootLayout.findViewById(R.id.gallery_card_layout);
            selectionTick = (ImageView) rootLayout.findViewById(R.id.selection_tick);
            expandButton = (ImageButton) rootLayout.findViewById(R.id.btnExpandItem);
        }
    }

    /**
     * Takes effect at the next bind, when resizeToGrid runs again; cards already on screen keep
     * their size until rebound.
     */
    public void setColumnCount(int colcount) {
        columnCount = colcount;
    }


    /**
     * Selects or deselects one position, updating the adapter and app-wide records together. It
     * always ends by notifying the listener and redrawing that card, even when a pick is refused.
     */
    public void toggleSelection(boolean thumnailbitmap, final int position, DZMedia item) {
        if (DEBUG) Log.d(TAG, "toggle get value: " + position + "  " + selectedFlags.get(position));
        if (selectedFlags.get(position, false)) {
            if (multiSelect) {
                Log.d(TAG, "toggleSelection: " + DZDazzleApplication.getLibraryCount());
                listener.onDeselectingMedia(item, item.getPath(), item.getType());
            }
            // The listener has already been told of the deselection by this point. Under trial
            // limits in multi-select with 3 or fewer items, though, the flags and lists stay as
            // they are.
            if ((DZDazzleApplication.getLibraryCount() > 3 || !trialLimited||!multiSelect)) {


                selectedFlags.delete(position);

                if (DZDazzleApplication.getSelectedMedias().contains(item.getPath())) {
                    DZDazzleApplication.removeSelectedMedia(item.getPath(),true);
                }
                if (selectedPositions.contains(position)) {
                    int index = selectedPositions.indexOf(position);
                    selectedPositions.remove(index);
                    if (DEBUG) Log.d("toggleSelection", "index and SelectedPostion: " + index + ":" + position + ":" + selectedPositions.size());

                    // Later picks move up one place, so their numbers are redrawn. For example,
                    // with [4, 7, 2] and 4 removed, index is 0, the list becomes [7, 2], and cards
                    // 7 and 2 now show 1 and 2.
                    for (int i = index; i < selectedPositions.size(); i++) {
                       notifyItemChanged(selectedPositions.get(i));
                    }
                }
                DZDazzleApplication.setLibraryCount((DZDazzleApplication.getLibraryCount() - 1));
            }
        } else {
            int noSelectedclips;
            String msg;
            // The limit comes from AppHelpers in multi-select and is a fixed 10 otherwise.
            if (multiSelect) {
                noSelectedclips = AppHelpers.getMaxSelectableMedia(context);
                msg = AppHelpers.getMaxMediaSelectionAlert(context);
            } else {
                noSelectedclips = 10;
                msg = context.getResources().getString(R.string.maximum_media_selection_alert);
            }
            // At the limit, for example an 11th pick when the limit is 10, only a toast is shown
            // and no state changes.
            if (DZDazzleApplication.getLibraryCount() >= noSelectedclips) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            } else {
                selectedFlags.put(position, true);
                DZDazzleApplication.addSelectedMedia(item.getPath(),"Gallery","Gallery");
                selectedPositions.add(position);
                if (DEBUG) Log.d("toggleSelection", "SelectedPostion: " + position + selectedPositions.size());

                DZDazzleApplication.setLibraryCount((DZDazzleApplication.getLibraryCount() + 1));
                if (multiSelect) {
                    listener.onSelectingMediaWithMediaType(thumnailbitmap, item);
                }
                // Replacement mode: the count drops back to 1 and the flags and position list keep
                // only the new pick. Flags are cleared before the old card is redrawn so that it
                // draws as unselected.
                if (!singleSelectMode) {

                    if (lastSelectedPosition != -1) {
                        DZDazzleApplication.setLibraryCount(1);
                        selectedFlags.clear();
                        notifyItemChanged(lastSelectedPosition);
                        selectedFlags.put(position, true);
                        // If lastSelectedPosition is past the end of the list, mediaList.get
                        // throws after the positions have already been reset. Only the removal of
                        // the old path is skipped.
                        try {
                            selectedPositions.clear();
                            selectedPositions.add(position);
                            DZDazzleApplication.removeSelectedMedia(mediaList.get(lastSelectedPosition).getPath(),true);
                        } catch (IndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                lastSelectedPosition = position;

            }
        }

        listener.onSelectingDeselectingMedia();
        // Redraw the toggled item
        notifyItemChanged(position);


    }


}
