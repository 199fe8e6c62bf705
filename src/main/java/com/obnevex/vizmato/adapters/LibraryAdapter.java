/*
 * Feeds a RecyclerView grid of device media in three levels: albums, sections within each album,
 * and media cards within each section, with folder headers and section headers between them.
 * PositionManager turns each flat adapter position into album, section and media indices, and
 * binding, view-type lookup and click handling all go through it. refreshAll resets it before a
 * full redraw whenever an album or section changes its expanded state. Selection is not held here
 * but in the static lists on DZDazzleApplication, which isSelected reads and toggleMedia and
 * toggleMediaSelection write, together with a running library count. Thumbnails come from a
 * ThumbnailManager that reports back through onThumbnailReceived with the card's position, which
 * just rebinds that card; release must come last because it nulls the loader, album list and
 * context.
 */
package com.obnevex.vizmato.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.PositionManager;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.AlbumItem;
import com.obnevex.vizmato.model.DZMedia;
import com.obnevex.vizmato.model.LibraryAlbum;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.model.ThumbnailManager;
import com.obnevex.vizmato.utils.AppHelpers;
import com.obnevex.vizmato.utils.TrialManager;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

/**
 * Implements ThumbnailListener so the ThumbnailManager created in init can report each finished
 * thumbnail back by adapter position.
 */
public class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.BaseViewHolder> implements ThumbnailLoadTask.ThumbnailListener {

    private SelectionListener listener;
    private Context context;
    private PositionManager.LibraryViewType viewType;
    private ThumbnailManager thumbnailLoader;
    /**
     * When false, choosing a new media also redraws the previously chosen card (tracked by
     * previousPosition) and resets the library count to 1; when true, selected cards also show
     * their 1-based place in the selection list.
     */
    private boolean selectMode = false;
    /**
     * Makes configureSelectionLimit use the app-wide limit, and makes toggleMedia and
     * clearSelections pass false as the save flag when removing selections.
     */
    private boolean fixedSelection;
    private VisibleRangeProvider visibleRangeProvider;
    private ArrayList<LibraryAlbum> albums;
    /**
     * Drives both the card width in sizeGalleryLayout and the staggered fade-in length in
     * animateItem; setColumnCount changes it without triggering a rebind.
     */
    private int columnCount = 3;
    /**
     * In pick mode, selection changes are reported to the listener and the selection limit comes
     * from AppHelpers.
     */
    private boolean pickMode;
    private boolean singleSelect;
    private Typeface typeface;
    private PositionManager positionManager;
    /**
     * Set only by configureSelectionLimit; toggleMedia and toggleMediaSelection compare the
     * library count against it.
     */
    private int maxSelection;
    private String selectionAlertText;
    /**
     * Adapter position of the most recent selection; an int field starts at 0, and clearSelections
     * sets it to -1, which means there is no earlier selection to redraw.
     */
    private int previousPosition;
    /**
     * Outro mode routes a chosen media to the outro slot instead of the normal selection list, and
     * changes how the selection limit is computed.
     */
    private boolean outroMode;
    /**
     * Snapshot of TrialManager.isExpired, taken once in the constructor and never refreshed.
     */
    private boolean trialUser;
    /**
     * Refreshed from TrialManager.isStarted each time configureSelectionLimit runs.
     */
    private boolean slideshowProOwned;
    private final String sourceScreen;
    /**
     * Highest media index that has faded in so far; cards at or below it bind without animation,
     * so scrolling back does not replay the fade.
     */
    private int lastAnimatedPosition = -1;

    /**
     * Fields are assigned before init, because init reads viewType, pickMode and listener.
     * configureSelectionLimit runs last, and fixedSelection is still false at that point, so
     * callers that call setFixedSelection later must call configureSelectionLimit again for the
     * limit to change.
     */
    public LibraryAdapter(Context ctx, String sourceScreen, SelectionListener listener, boolean pickMode, boolean singleSelect, PositionManager.LibraryViewType viewType, ArrayList<LibraryAlbum> albums, VisibleRangeProvider provider) {
        context = ctx;
        this.pickMode = pickMode;
        this.singleSelect = singleSelect;
        this.listener = listener;
        this.sourceScreen = sourceScreen;
        this.viewType = viewType;
        this.albums = albums;
        this.visibleRangeProvider = provider;
        init();
        trialUser = TrialManager.isExpired(context);
        slideshowProOwned = TrialManager.isStarted(context);
        configureSelectionLimit();
    }

    /**
     * Shows the album title followed by a comma and the album's getItemCount value, e.g. "Camera,
     * 42", coloured with the selected colour while the album is expanded and black otherwise.
     */
    private void bindFolderHeader(BaseViewHolder holder) {
        int position = holder.getAdapterPosition();
        int albumPos = positionManager.getAlbumIndex(position);

        FolderHeaderHolder vh = (FolderHeaderHolder) holder;

        String title = albums.get(albumPos).title + ", " + albums.get(albumPos).getItemCount();
        vh.titleView.setText(title);

        if (albums.get(albumPos).getState() == LibraryAlbum.ItemState.EXPANDED) {
            vh.titleView.setTextColor(context.getResources().getColor(R.color.library_selected_color));
        } else {
            vh.titleView.setTextColor(context.getResources().getColor(R.color.color_black));
        }
        vh.titleView.setTypeface(typeface);
    }

    /**
     * Recycled holders keep whatever the last binding made visible, so every optional overlay is
     * hidden first. The card then takes one of three looks: an ordinary media card, the expand
     * card of a collapsed section, or a folder cover for a collapsed album. Any exception is
     * printed and leaves the card as far as it got.
     */
    private void bindGalleryCard(BaseViewHolder holder) {
        int position = holder.getAdapterPosition();
        int albumPos = positionManager.getAlbumIndex(position);
        int itemPos = positionManager.getSectionIndex(position);
        int mediaPos = positionManager.getMediaIndex(position);
        // The fade is keyed on the media index within its section, not on the adapter position.
        animateItem(holder.itemView, mediaPos);
        GalleryCardHolder vh = (GalleryCardHolder) holder;
        try {
            sizeGalleryLayout(vh.cardBase);
            vh.noThumbnailLayout.setVisibility(View.GONE);
            vh.selectedOverlay.setVisibility(View.GONE);
            vh.selectCount.setVisibility(View.GONE);
            vh.selectionTick.setVisibility(View.GONE);
            vh.thumbnailBorder.setVisibility(View.GONE);
            vh.mediaCountView.setVisibility(View.GONE);
            vh.folderDecorator.setVisibility(View.GONE);

            LibraryAlbum album = albums.get(albumPos);
            if (album.getState() == LibraryAlbum.ItemState.EXPANDED) {
                AlbumItem item = album.items.get(itemPos);
                // In a collapsed section longer than three, the third card becomes the expand card
                // instead of showing its media.
                if (!isExpandCardNeeded(albumPos, itemPos, mediaPos)) {
                    vh.durationView.setTypeface(typeface);
                    vh.selectCount.setTypeface(typeface);

                    DZMedia media = item.getMedia().get(mediaPos);
                    // A media without a duration string shows "00:00", although the label is
                    // hidden again below for images.
                    if (media.getDuration() == null) {
                        vh.durationView.setText("00:00");
                    } else {
                        vh.durationView.setText(media.getDuration());
                    }

                    vh.expandButton.setVisibility(View.VISIBLE);

                    if (media.getType() == DZMedia.MediaType.IMAGE) {
                        // The adapter position is passed to the loader so its callback can rebind
                        // exactly this card.
                        vh.thumbnailBitmap = thumbnailLoader.getPhotoThumbnail(media.getPath(), media.getMediaId(), position);
                        vh.durationView.setVisibility(View.GONE);
                        vh.expandButton.setImageResource(R.drawable.icon_expand);
                    } else {
                        vh.thumbnailBitmap = thumbnailLoader.getVideoThumbnail(media.getPath(), media.getMediaId(), position);
                        vh.durationView.setVisibility(View.VISIBLE);
                        vh.expandButton.setImageResource(R.drawable.icon_playback);
                    }
                    // A null bitmap means the thumbnail is not available yet; the card is blanked,
                    // and the no-thumbnail label appears only when the loader reports this path as
                    // failed.
                    if (vh.thumbnailBitmap != null) {
                        vh.thumbnail.setImageBitmap(vh.thumbnailBitmap);
                    } else {
                        vh.thumbnail.setImageBitmap(null);
                        if (thumbnailLoader.isFailed(media.getPath())) {
                            vh.noThumbnailText.setTypeface(typeface);
                            vh.noThumbnailLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Selection marks are applied after the thumbnail, so they overlay whatever
                    // image was set.
                    updateCardSelection(vh, media);
                    vh.mediaCountView.setText("");
                } else {
                    DZMedia media = item.getMedia().get(mediaPos);
                    bindExpandedItem(vh, media, albumPos, itemPos);
                }
            } else {
                // A collapsed album uses the first media of its first section as its cover; an
                // empty album throws here, and the catch below swallows it.
                DZMedia media = album.items.get(0).getMedia().get(0);
                // Replaces the gallery size set at the top of this method with the larger folder
                // size.
                sizeFolderLayout(vh.cardBase);
                bindFolderCard(vh, media);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a section header from the section's title, its expand state and its all-selected flag.
     */
    private void bindSectionHeader(BaseViewHolder holder) {
        int position = holder.getAdapterPosition();
        int albumPos = positionManager.getAlbumIndex(position);
        int sectionPosition = positionManager.getSectionIndex(position);

        SectionHeaderHolder vh = (SectionHeaderHolder) holder;
        AlbumItem sectionItem = albums.get(albumPos).items.get(sectionPosition);

        vh.sectionTitle.setText(sectionItem.getTitle());
        vh.sectionTitle.setTypeface(typeface);
        // Shows the "more" text while the section is collapsed and "less" once it is expanded.
        vh.expandView.setText(context.getString(sectionItem.getState() == LibraryAlbum.ItemState.COLLAPSED ? R.string.more : R.string.less));
        vh.expandView.setTypeface(typeface);
        int totalCount = sectionItem.getCount();
        // The toggle shows when the section holds more media than are loaded, or more than three,
        // the number a collapsed section displays; e.g. a count of 3 with all 3 loaded hides it.
        if (totalCount > sectionItem.getMedia().size() || totalCount > 3) {
            vh.expandView.setVisibility(View.VISIBLE);
        } else {
            vh.expandView.setVisibility(View.GONE);
        }

        // The tick reflects the section's stored all-selected flag, not a fresh check of each
        // media.
        if (sectionItem.isAllSelected()) {
            vh.selectAllButton.setVisibility(View.VISIBLE);
        } else {
            vh.selectAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * Draws a collapsed album's cover: shows the folder decorator and hides the duration, the
     * expand button, the count and the selection overlay.
     */
    private void bindFolderCard(GalleryCardHolder vh, DZMedia media) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vh.cardBase.getLayoutParams();
        // Runs after sizeFolderLayout, so this header top margin replaces the half card margin set
        // there.
        params.topMargin = (int) Utils.getDimension2(context, R.dimen.library_gallery_header_top_margin);
        vh.cardBase.setLayoutParams(params);

        vh.durationView.setVisibility(View.GONE);
        vh.expandButton.setVisibility(View.GONE);
        vh.folderDecorator.setVisibility(View.VISIBLE);

        if (media.getType() == DZMedia.MediaType.IMAGE)
            vh.thumbnailBitmap = thumbnailLoader.getPhotoThumbnail(media.getPath(), media.getMediaId(), vh.getAdapterPosition());
        else
            vh.thumbnailBitmap = thumbnailLoader.getVideoThumbnail(media.getPath(), media.getMediaId(), vh.getAdapterPosition());

        // Same pending-or-failed thumbnail handling as an ordinary card.
        if (vh.thumbnailBitmap != null) {
            vh.thumbnail.setImageBitmap(vh.thumbnailBitmap);
        } else {
            vh.thumbnail.setImageBitmap(null);
            if (thumbnailLoader.isFailed(media.getPath())) {
                vh.noThumbnailText.setTypeface(typeface);
                vh.noThumbnailLayout.setVisibility(View.VISIBLE);
            }
        }
        vh.mediaCountView.setVisibility(View.GONE);
        vh.selectedOverlay.setVisibility(View.GONE);
    }

    /**
     * Turns a card into a collapsed section's expand card: the media remains as a background under
     * a visible overlay, the section's buildSubtitle text sits on top, and no selection marks,
     * duration or expand button show.
     */
    private void bindExpandedItem(GalleryCardHolder vh, DZMedia media, int albumPos, int itemPos) {
        vh.selectedOverlay.setVisibility(View.VISIBLE);
        vh.expandButton.setVisibility(View.GONE);
        vh.durationView.setVisibility(View.GONE);
        vh.thumbnailBorder.setVisibility(View.GONE);
        vh.selectCount.setVisibility(View.GONE);
        vh.selectionTick.setVisibility(View.GONE);

        // The subtitle comes from the section, not the media, so every expand card in a section
        // shows the same text.
        vh.mediaCountView.setText(albums.get(albumPos).items.get(itemPos).buildSubtitle());
        if (media.getType() == DZMedia.MediaType.IMAGE)
            vh.thumbnailBitmap = thumbnailLoader.getPhotoThumbnail(media.getPath(), media.getMediaId(), vh.getAdapterPosition());
        else
            vh.thumbnailBitmap = thumbnailLoader.getVideoThumbnail(media.getPath(), media.getMediaId(), vh.getAdapterPosition());

        if (vh.thumbnailBitmap != null) {
            vh.thumbnail.setImageBitmap(vh.thumbnailBitmap);
        } else {
            vh.thumbnail.setImageBitmap(null);
            if (thumbnailLoader.isFailed(media.getPath())) {
                vh.noThumbnailText.setTypeface(typeface);
                vh.noThumbnailLayout.setVisibility(View.VISIBLE);
            }
        }
        vh.mediaCountView.setVisibility(View.VISIBLE);
    }

    /**
     * Passes saveData straight through to the application-wide selection store.
     */
    private void clearSelection(boolean saveData) {
        DZDazzleApplication.clearSelectedMedias(saveData);
    }

    /**
     * Maps an adapter position back to its media; returns null when any of the three indices is
     * -1.
     */
    private DZMedia getMediaAt(int position) {
        int albumPos = positionManager.getAlbumIndex(position);
        int itemPos = positionManager.getSectionIndex(position);
        int mediaPos = positionManager.getMediaIndex(position);

        if (albumPos != -1 && itemPos != -1 && mediaPos != -1) {
            return albums.get(albumPos).items.get(itemPos).getMedia().get(mediaPos);
        }
        return null;
    }

    /**
     * Creates a new PositionManager and ThumbnailManager for this adapter. In pick mode it asks
     * the listener to refresh its count at once, so the listener must be ready during
     * construction.
     */
    private void init() {
        positionManager = new PositionManager(viewType);
        typeface = DZDazzleApplication.getLibraryTypeface();
        thumbnailLoader = new ThumbnailManager(this);
        if (pickMode) {
            listener.updateMediaCount();
        }
    }

    // In a collapsed section with more than three items, the third card opens the section.
    private boolean isExpandCardNeeded(int albumPos, int itemPos, int mediaPos) {
        LibraryAlbum.ItemState state = albums.get(albumPos).items.get(itemPos).getState();
        if (state == LibraryAlbum.ItemState.EXPANDED) {
            return false;
        }
        // e.g. a collapsed section with 4 or more media shows cards 0 and 1 normally and card 2 as
        // the expand card; a section with exactly 3 shows all three.
        return albums.get(albumPos).items.get(itemPos).getCount() > 3 && mediaPos == 2;
    }

    /**
     * Any exception during the lookup, such as a position outside the album list, yields false, so
     * the row is treated as an ordinary item.
     */
    private boolean isCollapsedAlbum(int position) {
        boolean isCollapsed = false;
        try {
            int albumPos = positionManager.getAlbumIndex(position);
            isCollapsed = albums.get(albumPos).getState() == LibraryAlbum.ItemState.COLLAPSED;
        } catch (Exception e) {

        }
        return isCollapsed;
    }

    /**
     * Linear scan over the selected paths with exact, case-sensitive comparison, run once per
     * bound card.
     */
    private boolean isSelected(DZMedia media) {
        for (String path : DZDazzleApplication.getSelectedMedias()) {
            if (path.equals(media.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null outro path matches nothing; when one is set, the comparison ignores case, unlike
     * isSelected.
     */
    private boolean isOutroMedia(DZMedia media) {
        return (DZDazzleApplication.getOutroPath() != null) && DZDazzleApplication.getOutroPath().equalsIgnoreCase(media.getPath());
    }

    /**
     * Notifies just the visible range when the provider reports both ends, using lastVisible -
     * firstVisible as the count; e.g. first 4 and last 10 notify 6 items starting at 4. It falls
     * back to a full notify when there is no provider or either end is -1.
     */
    private void refreshVisibleItems() {
        int firstVisible = -1, lastVisible = -1;
        if (visibleRangeProvider != null) {
            firstVisible = visibleRangeProvider.getFirstVisibleItem();
            lastVisible = visibleRangeProvider.getLastVisibleItem();

        }
        if (firstVisible != -1 && lastVisible != -1) {
            notifyItemRangeChanged(firstVisible, (lastVisible - firstVisible));
        } else {
            notifyDataSetChanged();
        }

    }

    /**
     * Fades the card in from transparent, with a longer fade further right in the row; with 3
     * columns, indices 0, 1 and 2 take 100, 200 and 300 ms, and index 3 returns to 100 ms. Media
     * indices restart in each section, but lastAnimatedPosition is shared, so a card animates only
     * above the highest index animated so far.
     */
    private void animateItem(View holder, int position) {
        if (position > lastAnimatedPosition) {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration((position % columnCount + 1) * 100);
            holder.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    /**
     * Makes a square whose side is the folder width plus the decorator width, with half the card
     * margin on each edge, so neighbouring cards end up a full margin apart.
     */
    private void sizeFolderLayout(FrameLayout holder) {
        int cardMargin = (int) Utils.getDimension2(context, R.dimen.library_card_margin);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.getLayoutParams();
        layoutParams.height = layoutParams.width = (int) Utils.getDimension2(context, R.dimen.library_folder_width)
                + (int) Utils.getDimension2(context, R.dimen.library_folder_decorator_width);
        layoutParams.bottomMargin = cardMargin / 2;
        layoutParams.leftMargin = cardMargin / 2;

        layoutParams.rightMargin = cardMargin / 2;
        layoutParams.topMargin = cardMargin / 2;
        holder.setLayoutParams(layoutParams);
    }

    /**
     * Side = (screen width − margin × (columns + 1)) / columns with integer division; e.g. 1080
     * px, 3 columns and a 12 px margin give (1080 − 48) / 3 = 344 px. The half-margins on each
     * side add up to full margins between cards.
     */
    private void sizeGalleryLayout(FrameLayout holder) {
        int cardMargin = (int) Utils.getDimension2(context, R.dimen.library_card_margin);
        int screeenWidth = context.getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.getLayoutParams();
        layoutParams.height = layoutParams.width = (screeenWidth - (cardMargin * (columnCount + 1))) / columnCount;
        layoutParams.bottomMargin = cardMargin / 2;
        layoutParams.leftMargin = cardMargin / 2;

        layoutParams.rightMargin = cardMargin / 2;
        layoutParams.topMargin = cardMargin / 2;
        holder.setLayoutParams(layoutParams);
    }

    /**
     * Flips a section's state only when both indices are below their list sizes; the caller
     * redraws afterwards.
     */
    private void toggleSection(int positionInAlbum, int sectionPosition) {
        if (positionInAlbum < albums.size() && sectionPosition < albums.get(positionInAlbum).items.size()) {
            albums.get(positionInAlbum).items.get(sectionPosition).toggleState();
        }
    }

    /**
     * Flips one media's selection for the select-all path, keeping the global selection list and
     * the library count in step. Unlike toggleMedia, it does not notify the listener of the change
     * as a whole.
     */
    private void toggleMediaSelection(DZMedia media, int position, String path, DZMedia.MediaType mediaType) {
        if (media == null) {
            return;
        }
        if (isSelected(media)) {
            if (pickMode) {
                listener.onDeselectingMedia(media, path, mediaType);
            }
            // Removal is skipped only in single-select pick mode while the library count is 3 or
            // less; the listener above has already been told of the deselection either way.
            if ((DZDazzleApplication.getLibraryCount() > 3) || !singleSelect || !pickMode) {
                if (DZDazzleApplication.getSelectedMedias().contains(path)) {
                    DZDazzleApplication.removeSelectedMedia(path, true);
                }
                notifyItemChanged(position);
                DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() - 1);
            }
        } else {

            // Outro mode allows one slot beyond maxSelection.
            int localMaxSelection = outroMode ? (maxSelection + 1) : maxSelection;
            if ((DZDazzleApplication.getLibraryCount() >= localMaxSelection)) {
                // At the limit, a toast shows when the did_enter_slideshow preference is unset and
                // the user is either not expired or owns the pro slideshow; in every other case
                // the listener shows its trial popup.
                if (!Utils.getVizmatoPrefs(context).getBoolean("did_enter_slideshow", false) && (!trialUser || GateKeepClass.getInstance(context)
                        .isSlideshowProOwned(0))) {
                    Toast.makeText(context, selectionAlertText, Toast.LENGTH_SHORT).show();
                } else {
                    listener.showTrialPopup();
                }
            } else {
                // Labels where the media came from: "Gallery" with the section title in the
                // content view, where album 0 holds all sections, or "Albums" with the album title
                // otherwise.
                String sourceScreen = (viewType == PositionManager.LibraryViewType.TYPE_CONTENT) ? "Gallery" : "Albums";
                String screenParam = (viewType == PositionManager.LibraryViewType.TYPE_CONTENT) ?
                        albums.get(0).items.get(positionManager.getSectionIndex(position)).getTitle() :
                        albums.get(positionManager.getAlbumIndex(position)).title;

                if (outroMode) {
                    DZDazzleApplication.saveOutroLogo(path, sourceScreen, screenParam);
                } else {
                    DZDazzleApplication.addSelectedMedia(path, sourceScreen, screenParam);
                }
                DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() + 1);
                if (pickMode) {
                    listener.onSelectingMediaWithMediaType(false, media);
                }
                // Outside select mode, with an earlier position recorded, the count is forced back
                // to 1 and the earlier card is redrawn.
                if (!selectMode && previousPosition != -1) {
                    DZDazzleApplication.setLibraryCount(1);
                    notifyItemChanged(previousPosition);
                    try {
                        DZDazzleApplication.removeSelectedMedia(media.getPath(), true);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
                // Remembered so that the next selection outside select mode can redraw this card.
                previousPosition = position;
            }
        }
    }

    /**
     * Handles a tap on a media card. If the media is selected or is the outro, it is deselected;
     * otherwise it is selected within the limit. Then the listener is told and the card is
     * redrawn. isTumbnailExists is forwarded so the listener knows whether a thumbnail had loaded.
     */
    private void toggleMedia(boolean isTumbnailExists, int position, DZMedia media) {
        if (media == null) {
            return;
        }
        if (isSelected(media) || isOutroMedia(media)) {
            if (pickMode) {
                listener.onDeselectingMedia(media, media.getPath(), media.getType());
            }
            if ((DZDazzleApplication.getLibraryCount() > 3) || !singleSelect || !pickMode) {
                if (DZDazzleApplication.getSelectedMedias().contains(media.getPath())) {
                    // Fixed-selection mode removes the media with false as the save flag.
                    if (!fixedSelection) {
                        DZDazzleApplication.removeSelectedMedia(media.getPath(), true);
                    } else {
                        DZDazzleApplication.removeSelectedMedia(media.getPath(), false);
                    }
                }
                notifyItemChanged(position);
                DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() - 1);
            }
            // The outro is cleared even when the removal above was skipped.
            if (outroMode) {
                DZDazzleApplication.clearOutro();
            }
        } else {
            // In outro mode the limit is the current count plus one, so the limit branch below is
            // not taken there; otherwise maxSelection applies.
            int localMaxSelection = outroMode ? (DZDazzleApplication.getLibraryCount() + 1) : maxSelection;
            if (DZDazzleApplication.getLibraryCount() >= localMaxSelection) {
                // Plain browsing only shows a toast. In pick or fixed mode, a trial popup shows
                // when the slideshow preference is set without the pro slideshow started or owned,
                // or when the trial has expired without ownership; otherwise the toast shows.
                if (!pickMode && !fixedSelection) {
                    Toast.makeText(context, selectionAlertText, Toast.LENGTH_SHORT).show();
                } else if ((Utils.getVizmatoPrefs(context).getBoolean("did_enter_slideshow", false) && !slideshowProOwned) &&
                        !GateKeepClass.getInstance(context).isSlideshowProOwned(0)) {
                    listener.showTrialPopup();
                } else if (trialUser && !GateKeepClass.getInstance(context).isSlideshowProOwned(0)) {
                    listener.showTrialPopup();
                } else {
                    Toast.makeText(context, selectionAlertText, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Skips adding a path that is already in the list; the count grows only when the
                // path is new.
                if (!DZDazzleApplication.getSelectedMedias().contains(media.getPath())) {
                    String sourceScreen = (viewType == PositionManager.LibraryViewType.TYPE_CONTENT) ? "Gallery" : "Albums";
                    String screenParam = (viewType == PositionManager.LibraryViewType.TYPE_CONTENT) ?
                            albums.get(0).items.get(positionManager.getSectionIndex(position)).getTitle() :
                            albums.get(positionManager.getAlbumIndex(position)).title;

                    if (outroMode) {
                        DZDazzleApplication.saveOutroLogo(media.getPath(), sourceScreen, screenParam);
                    } else {
                        DZDazzleApplication.addSelectedMedia(media.getPath(), sourceScreen, screenParam);
                    }
                    DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() + 1);
                }
                // The listener hears about the selection even when the path was already present.
                if (pickMode) {
                    listener.onSelectingMediaWithMediaType(isTumbnailExists, media);
                }

                // Outside select mode, the media at the earlier position is looked up and removed,
                // so only the newest choice stays selected, and the count is reset to 1 to match.
                if (!selectMode && (previousPosition != -1)) {
                    DZDazzleApplication.setLibraryCount(1);
                    notifyItemChanged(previousPosition);
                    try {
                        DZMedia previousMedia = getMediaAt(previousPosition);
                        if (previousMedia != null) {
                            DZDazzleApplication.removeSelectedMedia(previousMedia.getPath(), true);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
                previousPosition = position;
            }
        }
        // Reached for every non-null media, whether it was deselected, selected or stopped at the
        // limit.
        listener.onSelectingDeselectingMedia();
        notifyItemChanged(position);
    }

    /**
     * Resets PositionManager so positions are recomputed from the current expand states before the
     * full redraw.
     */
    private void refreshAll() {
        positionManager.reset();
        notifyDataSetChanged();
    }

    /**
     * Selected or outro cards get a border, overlay and tick. In select mode, a card in the
     * selection list also shows its 1-based place, e.g. the third path shows 3. Unselected cards
     * clear all of these, with the counter made INVISIBLE rather than GONE.
     */
    private void updateCardSelection(GalleryCardHolder vh, DZMedia media) {
        if (isSelected(media) || isOutroMedia(media)) {
            vh.thumbnailBorder.setVisibility(View.VISIBLE);
            vh.selectedOverlay.setVisibility(View.VISIBLE);
            vh.selectionTick.setVisibility(View.VISIBLE);

            if ((DZDazzleApplication.getSelectedMedias().contains(media.getPath())) && selectMode) {
                vh.selectCount.setVisibility(View.VISIBLE);
                int count = DZDazzleApplication.getSelectedMedias().indexOf(media.getPath());
                vh.selectCount.setText(String.valueOf(count + 1));
            }
        } else {
            vh.selectCount.setText("");
            vh.selectCount.setVisibility(View.INVISIBLE);
            vh.thumbnailBorder.setVisibility(View.GONE);
            vh.selectedOverlay.setVisibility(View.GONE);
            vh.selectionTick.setVisibility(View.GONE);
        }
        // Browsing in single-select mode hides the preview button on every card.
        if (!pickMode && !fixedSelection && singleSelect) {
            vh.expandButton.setVisibility(View.GONE);
        }
    }

    private void refreshSlideshowPro() {
        slideshowProOwned = TrialManager.isStarted(context);
    }

    /**
     * Redraws only the rows the provider reports as visible, or everything when no range is known.
     */
    private void requestRefresh() {
        refreshVisibleItems();
    }

    /**
     * Dispatches on the holder's class and ignores the position argument, because each binder
     * reads getAdapterPosition itself. Exceptions are swallowed, so a failing row keeps its old
     * content instead of crashing the list.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        try {
            if (holder instanceof GalleryCardHolder) {
                bindGalleryCard(holder);
            } else if (holder instanceof FolderHeaderHolder) {
                bindFolderHeader(holder);
            } else if (holder instanceof SectionHeaderHolder) {
                bindSectionHeader(holder);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * View types are AlbumViewType ordinals. Everything except the two header types, so both
     * FOLDER_GALLERY and ITEM, gets a gallery card, which bindGalleryCard reshapes to match the
     * album's state.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if ((viewType == LibraryAlbum.AlbumViewType.FOLDER_HEADER.ordinal())) {
            return new FolderHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_folder_header_layout,
                    parent, false));
        } else if ((viewType == LibraryAlbum.AlbumViewType.SECTION_HEADER.ordinal())) {
            return new SectionHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.section_header_layout,
                    parent, false));
        }
        return new GalleryCardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_card,
                parent, false));
    }

    /**
     * Caps thumbnails at a third of the display width, a fixed divisor that does not follow
     * columnCount. A NullPointerException while reading the display is printed and leaves the size
     * unchanged.
     */
    public void configureThumbnailSize(Activity activity) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            thumbnailLoader.setMaxSize(width / 3);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turning outro mode on asks the listener to refresh its count; turning it off does not.
     */
    public void setOutroMode(boolean mode) {
        outroMode = mode;
        if (outroMode) {
            listener.updateMediaCount();
        }
    }

    public void setFixedSelection(boolean selection) {
        this.fixedSelection = selection;
    }

    /**
     * Does not trigger a rebind; the new count affects cards as they are next bound.
     */
    public void setColumnCount(int count) {
        columnCount = count;
    }

    @Override
    public int getItemCount() {
        // Recomputed from the album list and current expand states each time RecyclerView asks.
        return positionManager.getItemCount(albums);
    }

    @Override
    public int getItemViewType(int position) {
        // Header checks come first; the remaining rows are folder covers when their album is
        // collapsed and ordinary items otherwise.
        if (positionManager.isFolderHeader(position)) {
            return LibraryAlbum.AlbumViewType.FOLDER_HEADER.ordinal();
        }
        if (positionManager.isSectionHeader(position)) {
            return LibraryAlbum.AlbumViewType.SECTION_HEADER.ordinal();
        }
        return isCollapsedAlbum(position) ?
                LibraryAlbum.AlbumViewType.FOLDER_GALLERY.ordinal() :
                LibraryAlbum.AlbumViewType.ITEM.ordinal();
    }

    @Override
    public synchronized void onThumbnailReceived(Bitmap thumbnail, String key, int pos) {
        notifyItemChanged(pos);
    }

    /**
     * Tears the adapter down in place: the loader, album list, typeface and context become null,
     * so the adapter must not be bound or clicked afterwards. The constructor kept the caller's
     * list object, so clearing it empties the caller's list too.
     */
    public void release() {
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
            thumbnailLoader = null;
        }

        if (positionManager != null) {
            positionManager.release();
        }
        if (albums != null) {
            albums.clear();
            albums = null;
        }
        if (typeface != null) {
            typeface = null;
        }
        if (context != null) {
            context = null;
        }
    }

    /**
     * Drops queued thumbnail requests through the loader; later binds can queue new ones.
     */
    public void pauseThumbnails() {
        if (thumbnailLoader != null) {
            thumbnailLoader.clearPending();
        }
    }

    /**
     * Walks albums, sections and media, and stops at the first selected media whose path equals
     * path. It returns true only if that media also maps to an adapter position; in that case the
     * media is removed, the count drops by one and the section's all-selected flag clears. When
     * the position is -1 it returns false without removing anything.
     */
    public boolean deselectPath(String path) {
        boolean removed = false;
        for (int i = 0; i < albums.size(); i++) {
            for (int j = 0; j < albums.get(i).items.size(); j++) {
                for (int k = 0; k < albums.get(i).items.get(j).getMedia().size(); k++) {
                    DZMedia media = albums.get(i).items.get(j).getMedia().get(k);
                    if (media.getPath().equals(path)) {
                        if (isSelected(media)) {
                            int position = positionManager.getPosition(i, j, k);
                            removed = position != -1;
                            if (removed) {
                                DZDazzleApplication.removeSelectedMedia(media.getPath(), true);
                                DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() - 1);
                                albums.get(i).items.get(j).setAllSelected(false);
                                refreshVisibleItems();
                            }
                            return removed;
                        }
                    }
                }
            }
        }
        // With no match, visible rows are still redrawn before returning false.
        refreshVisibleItems();
        return false;
    }

    /**
     * Clears the global selection only in select mode, saving unless fixedSelection is set, and
     * clears the outro in outro mode. It then rebuilds positions, resets every section's
     * all-selected flag, and sets previousPosition to -1 so the next single selection has nothing
     * to redraw.
     */
    public void clearSelections() {
        if (selectMode) {
            if (fixedSelection) {
                clearSelection(false);
            } else {
                clearSelection(true);
            }
        }

        if (outroMode) {
            DZDazzleApplication.clearOutro();
        }

        refreshAll();

        for (int i = 0; i < albums.size(); i++)
            for (int j = 0; j < albums.get(i).items.size(); j++) {
                albums.get(i).items.get(j).setAllSelected(false);
            }
        previousPosition = -1;
    }

    public void setSelectMode(boolean isSelectMode) {
        selectMode = isSelectMode;
    }

    /**
     * Pick and fixed modes take the limit and alert text from AppHelpers; plain browsing allows 10
     * with its own alert string. Each call also refreshes slideshowProOwned.
     */
    public void configureSelectionLimit() {
        if (pickMode || fixedSelection) {
            maxSelection = AppHelpers.getMaxSelectableMedia(context);
            selectionAlertText = AppHelpers.getMaxMediaSelectionAlert(context);
        } else {
            maxSelection = 10;
            selectionAlertText = context.getResources().getString(R.string.maximum_media_selection_alert);
        }
        refreshSlideshowPro();
    }

    /**
     * Callbacks to the hosting screen for selection changes, previews, count updates and the trial
     * popup shown when a limit is hit.
     */
    public interface SelectionListener {

        void onSelectingMediaWithMediaType(boolean isCancel, DZMedia selectedMedia);

        void onDeselectingMedia(DZMedia selectedMedia, String mediaPath, DZMedia.MediaType type);

        void onSingleClick(int position);

        void onSelectingMedia(String mediaPath, String duration, String mediaId, DZMedia.MediaType mediaType, ImageView view, Bitmap bitmap);

        void updateMediaCount();

        void onSelectingDeselectingMedia();

        void showTrialPopup();
    }

    /**
     * Shared base type, so onCreateViewHolder can return any of the three holders and
     * onBindViewHolder can tell them apart with instanceof.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Title clicks toggle the album only outside the content view; in the content view the header
     * is not clickable.
     */
    private class FolderHeaderHolder extends BaseViewHolder implements View.OnClickListener {
        TextView titleView;

        FolderHeaderHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            titleView.setTypeface(typeface);
            if (viewType != PositionManager.LibraryViewType.TYPE_CONTENT) {
                titleView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Flips the album between expanded and collapsed and rebuilds every position, because
            // the album's number of rows changes.
            int position = getAdapterPosition();
            int albumPos = positionManager.getAlbumIndex(position);
            if (albums.get(albumPos).getState() == LibraryAlbum.ItemState.EXPANDED) {
                albums.get(albumPos).setState(LibraryAlbum.ItemState.COLLAPSED);
            } else {
                albums.get(albumPos).setState(LibraryAlbum.ItemState.EXPANDED);
            }
            refreshAll();
        }
    }

    /**
     * Only expandView is given this holder as its click listener here; the select-all layout and
     * its tick start hidden.
     */
    private class SectionHeaderHolder extends BaseViewHolder implements View.OnClickListener {
        TextView sectionTitle;
        TextView expandView;
        ImageView selectAllButton;
        RelativeLayout selectAllLayout;

        SectionHeaderHolder(View itemView) {
            super(itemView);
            sectionTitle = (TextView) itemView.findViewById(R.id.title);
            sectionTitle.setTypeface(typeface);
            expandView = (TextView) itemView.findViewById(R.id.expandButton);
            selectAllButton = (ImageView) itemView.findViewById(R.id.select_all_button);
            expandView.setTypeface(typeface);
            expandView.setOnClickListener(this);
            selectAllLayout = (RelativeLayout) itemView.findViewById(R.id.select_all_layout);
            selectAllLayout.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
        }

        /**
         * When the section is not all selected, it gathers its unselected media and refuses with a
         * toast if adding them would pass AppHelpers' limit; e.g. a limit of 30 with 25 selected
         * and 6 new gives 31 and is refused. Otherwise it selects each media, expands the section
         * and sets the flag. When the section is all selected, it deselects each selected media
         * and clears the flag. Every media uses the header's position.
         */
        private void selectAllItems(int position) {
            try {
                int albumPosition = positionManager.getAlbumIndex(position);
                int itemPosition = positionManager.getSectionIndex(position);
                // getAllMedia is used rather than getMedia, so the toggle reaches the whole
                // section, not just its loaded cards.
                ArrayList<DZMedia> list = albums.get(albumPosition).items.get(itemPosition).getAllMedia();
                ArrayList<String> mediaList = DZDazzleApplication.getSelectedMedias();
                if (!albums.get(albumPosition).items.get(itemPosition).isAllSelected()) {
                    ArrayList<DZMedia> selectedMediaList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        if (!mediaList.contains(list.get(i).getPath())) {
                            selectedMediaList.add(list.get(i));
                        }
                    }
                    if ((DZDazzleApplication.getSelectedMedias().size() + selectedMediaList.size()) > AppHelpers.getMaxSelectableMedia(context)) {
                        Toast.makeText(context, AppHelpers.getMaxMediaSelectionAlert(context), Toast.LENGTH_SHORT).show();
                    } else {
                        for (int i = 0; i < selectedMediaList.size(); i++) {

                            toggleMediaSelection(selectedMediaList.get(i), position, selectedMediaList.get(i).getPath(), selectedMediaList.get(i).getType());
                            listener.onSingleClick(position);
                        }
                        albums.get(albumPosition).items.get(itemPosition).setState(LibraryAlbum.ItemState.EXPANDED);
                        albums.get(albumPosition).items.get(itemPosition).setAllSelected(true);
                        selectAllLayout.setSelected(true);
                        refreshAll();
                    }

                } else {
                    for (int i = 0; i < list.size(); i++) {
                        if (mediaList.contains(list.get(i).getPath())) {
                            toggleMediaSelection(list.get(i), position, list.get(i).getPath(), list.get(i).getType());
                            listener.onSingleClick(position);
                        }
                    }
                    selectAllLayout.setSelected(false);
                    albums.get(albumPosition).items.get(itemPosition).setAllSelected(false);
                    notifyDataSetChanged();
                }
                if (albums.get(albumPosition).items.get(itemPosition).isAllSelected()) {
                    selectAllButton.setVisibility(View.VISIBLE);
                } else {
                    selectAllButton.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A holder that is being removed reports NO_POSITION, and a click on it is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            switch (v.getId()) {
                case R.id.expandButton:
                    toggleSection(positionManager.getAlbumIndex(position), positionManager.getSectionIndex(position));
                    refreshAll();
                    break;
                case R.id.select_all_layout:

                    selectAllItems(position);
                    break;
            }
        }
    }

    /**
     * Supplies visible adapter positions so refreshVisibleItems can notify a range; -1 from either
     * method makes it redraw everything.
     */
    public interface VisibleRangeProvider {
        int getFirstVisibleItem();

        int getLastVisibleItem();
    }

    /**
     * The card and its preview button share this holder's onClick and are told apart by view id.
     */
    public class GalleryCardHolder extends BaseViewHolder implements View.OnClickListener {
        LinearLayout noThumbnailLayout;
        public RecyclerImageView thumbnail;
        TextView durationView;
        ImageView thumbnailBorder;
        TextView selectCount;
        FrameLayout cardBase;
        ImageView selectedOverlay;
        ImageView selectionTick;
        ImageButton expandButton;
        TextView noThumbnailText;
        TextView mediaCountView;
        RelativeLayout folderDecorator;
        /**
         * Last bitmap set on the card. It is passed to the listener when the media is opened, and
         * its presence is reported when the media is selected.
         */
        Bitmap thumbnailBitmap = null;

        GalleryCardHolder(View itemView) {
            super(itemView);
            noThumbnailLayout = (LinearLayout) itemView.findViewById(R.id.no_thumbnail_layout);
            selectCount = (TextView) itemView.findViewById(R.id.select_count);
            noThumbnailText = (TextView) itemView.findViewById(R.id.no_thumbnail_text);
            thumbnail = (RecyclerImageView) itemView.findViewById(R.id.thumbnail_img);
            cardBase = (FrameLayout) itemView.findViewById(R.id.card_base);
            thumbnailBorder = (ImageView) itemView.findViewById(R.id.thumbnail_border);
            durationView = (TextView) itemView.findViewById(R.id.duration);
            selectedOverlay = (ImageView) itemView.findViewById(R.id.selectedOverlay);
            FrameLayout cardForeGround = (FrameLayout) itemView.findViewById(R.id.gallery_card_layout);
            selectionTick = (ImageView) itemView.findViewById(R.id.selection_tick);
            expandButton = (ImageButton) itemView.findViewById(R.id.btnExpandItem);
            mediaCountView = (TextView) itemView.findViewById(R.id.mediaCount);
            folderDecorator = (RelativeLayout) itemView.findViewById(R.id.folder_decorator);
            // Mirrors the folder decorator horizontally for Arabic, a right-to-left locale.
            if (Utils.isArabicLocale()) {
                folderDecorator.setScaleX(-1.0f);
            }
            mediaCountView.setTypeface(typeface);
            itemView.setOnClickListener(this);
            expandButton.setOnClickListener(this);
        }

        /**
         * Tap order: a collapsed album expands first; next, a section's expand card expands the
         * section; only otherwise is the media toggled, for the main_screen source or pick mode,
         * or opened through the listener.
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();

            int albumPosition = positionManager.getAlbumIndex(position);
            int itemPosition = positionManager.getSectionIndex(position);
            int mediaPos = positionManager.getMediaIndex(position);

            // A -1 from any index means no media at this position, so the tap is ignored.
            if (albumPosition == -1 || itemPosition == -1 || mediaPos == -1) {
                return;
            }
            try {
                switch (v.getId()) {
                    // The preview button opens the media directly, whatever the album's state.
                    case R.id.btnExpandItem:
                        DZMedia mediaToView = albums.get(albumPosition).items.get(itemPosition).getMedia().get(mediaPos);
                        listener.onSelectingMedia(mediaToView.getPath(), mediaToView.getDuration(), String.valueOf(mediaToView.getMediaId()), mediaToView.getType(), thumbnail, thumbnailBitmap);
                        break;
                    default:
                        if (albums.get(albumPosition).getState() == LibraryAlbum.ItemState.COLLAPSED) {
                            albums.get(albumPosition).setState(LibraryAlbum.ItemState.EXPANDED);
                            refreshAll();
                            return;
                        }
                        if (isExpandCardNeeded(albumPosition, itemPosition, mediaPos)) {
                            albums.get(albumPosition).items.get(itemPosition).setState(LibraryAlbum.ItemState.EXPANDED);
                            refreshAll();
                            return;
                        }
                        DZMedia media = albums.get(albumPosition).items.get(itemPosition).getMedia().get(mediaPos);
                        if ((sourceScreen != null) && (sourceScreen.equals("main_screen"))) {
                            toggleMedia((thumbnailBitmap != null), position, media);
                            listener.onSingleClick(position);
                        } else if (pickMode) {
                            toggleMedia((thumbnailBitmap != null), position, media);
                            listener.onSingleClick(position);
                        } else {
                            listener.onSelectingMedia(media.getPath(), media.getDuration(), String.valueOf(media.getMediaId()), media.getType(), thumbnail, thumbnailBitmap);
                        }
                        // After a select or open, the section recomputes its selection state and
                        // the visible rows redraw; any exception in the tap is swallowed.
                        albums.get(albumPosition).items.get(itemPosition).updateSelectionState();
                        requestRefresh();
                }
            } catch (Exception e) {

            }
        }
    }
}
