/*
 * Feeds a RecyclerView that shows media albums as a flat list of folder headers, section headers
 * and thumbnail cards, and lets the user pick media from it. A PositionManager turns each flat
 * adapter position into album, section and item indexes, and every bind and click path uses these
 * to read the nested LibraryAlbum list. Selection state is not held here but in static methods of
 * the application class, which keep the selected paths, a running library count and the outro
 * logo. The adapter reads and writes that shared state and reports each change through
 * VideoSelectionCallback. Expanding or collapsing an album or section flips its state and then
 * refreshes through updateDataSetChanged, while selection changes refresh only the affected or
 * visible rows.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.PositionManager;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.DZMedia;
import com.obnevex.vizmato.model.LibraryAlbum;
import com.obnevex.vizmato.model.LibrarySection;
import com.obnevex.vizmato.utils.UIUtils;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

public class AlbumViewAdapter extends RecyclerView.Adapter<AlbumViewAdapter.AlbumBaseViewHolder> {

    private static final String TAG = "AlbumViewAdapter";
    /**
     * VERBOSE is false, so the stack traces guarded by it are never printed.
     */
    private static final boolean VERBOSE = false;

    private Context mContext;
    private Typeface mTypeface;
    private PositionManager mPositionManager;
    private boolean isSlideshow;
    private boolean isMovieSelector;
    private boolean mIsOutroLogoSelector;
    private String mMaximumSelectionAlert;
    private int mMaximumSelection;
    private VideoSelectionCallback mSelectionCallback;
    /**
     * When false, each new pick unselects the previous one through mPrevPos;
     * enableMultipleSelection switches this.
     */
    private boolean mEnableMultipleSelection = false;
    /**
     * Compared with "main_screen" in the card click handler; that value makes taps toggle
     * selection even outside slideshow mode.
     */
    private final String mParentContext;
    private PositionManager.LibraryViewType mLibraryViewType;
    /**
     * Pixel size Glide scales every thumbnail to; 128 remains only if calculateThumbnailSize
     * catches a NullPointerException.
     */
    private int thumbnailSize = 128;
    /**
     * The same list object the caller passes in, not a copy, so the clear in cleanAdapter also
     * empties the caller's list.
     */
    private ArrayList<LibraryAlbum> mAlbumList;
    /**
     * Adapter position of the last pick, used in single-selection mode to unselect it. As an int
     * field it starts at 0 and becomes -1 only once clearSelections runs.
     */
    private int mPrevPos;
    private boolean isSlideshowPro = false;
    /**
     * Columns in the grid; drives both the card width in setupViewDimensions and the fade length
     * in setAnimation.
     */
    private int mThumbnailColumnCounts = 3;
    private AlbumAdapterCallback mCallback;

    /**
     * Order matters: init builds the PositionManager and may call updateMediaCount.
     * getMediaSelectionMaxLimit needs mContext and reads isSlideshowPro, which is still false at
     * this point. calculateThumbnailSize runs last.
     */
    public AlbumViewAdapter(Context context, String parentContext, VideoSelectionCallback callback, boolean isSlideshow, boolean isMovieSelector, PositionManager.LibraryViewType libraryViewType, ArrayList<LibraryAlbum> mAlbumList, AlbumAdapterCallback albumCallback) {
        this.mContext = context;
        this.isSlideshow = isSlideshow;
        this.isMovieSelector = isMovieSelector;
        this.mSelectionCallback = callback;
        this.mParentContext = parentContext;
        this.mLibraryViewType = libraryViewType;
        this.mAlbumList = mAlbumList;
        this.mCallback = albumCallback;
        init();
        getMediaSelectionMaxLimit();
        calculateThumbnailSize();
    }

    private void calculateThumbnailSize() {
        try {
            // Half of 150dp in pixels: at a density of 2.0 that is 300 px, halved to a 150 px
            // square.
            thumbnailSize = (int) Utils.convertDpToPixel(150.0f);
            thumbnailSize = thumbnailSize / 2;
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    private void completeCleanup(boolean clearData) {
        DZDazzleApplication.clearSelectedMedias(clearData);
    }

    private DZMedia getMedia(int pos) {
        // A -1 from any of the three lookups means no media sits at that position, and null is
        // returned.
        int albumpos = mPositionManager.getAlbumNumber(pos);
        int sectionpos = mPositionManager.getSectionNumber(pos);
        int itempos = mPositionManager.getPositionInSection(pos);

        if (albumpos != -1 && sectionpos != -1 && itempos != -1) {
            return mAlbumList.get(albumpos).mSectionList.get(sectionpos).getmMediaList().get(itempos);
        }

        return null;
    }

    private void init() {
        mPositionManager = new PositionManager(mLibraryViewType);
        mTypeface = DZDazzleApplication.getLibraryTypeface();

        if (isSlideshow) {
            // Lets the slideshow host show its current count as soon as the adapter exists.
            mSelectionCallback.updateMediaCount();
        }
    }

    /**
     * Decides whether a slot shows the "more" tile instead of a thumbnail. This happens only in a
     * section that is not expanded and holds more than three expanded media, and only at index 2.
     * For a collapsed section with 10 media, item 2 gives true and items 0, 1 and 3 give false.
     */
    private boolean isExpandGalleryButton(int album, int section, int pos) {
        if (mAlbumList.get(album).mSectionList.get(section).getmState() == LibraryAlbum.ItemState.EXPANDED) {
            return false;
        }

        if (mAlbumList.get(album).mSectionList.get(section).getExpandedMediaCount() > 3 && pos == 2) {
            return true;
        }

        return false;
    }

    /**
     * A position counts as a folder cover when its album is collapsed. Any exception from the
     * lookup yields false, so the row is typed as a plain item.
     */
    private boolean isFolderImage(int position) {
        try {
            int abspos = mPositionManager.getAlbumNumber(position);
            return mAlbumList.get(abspos).getmState() == LibraryAlbum.ItemState.COLLAPSED ? true : false;

        } catch (Exception e) {
            if (VERBOSE) e.printStackTrace();
            return false;
        }
    }

    private boolean isMediaSelected(DZMedia item) {
        // Linear match of the path against the global selected list, so a path present there
        // counts as selected in every album where it appears.
        for (String selectedItem : DZDazzleApplication.getSelectedMedias()) {
            if (selectedItem.equals(item.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-insensitive match against the stored outro path; when no outro is stored, nothing
     * counts as the outro.
     */
    private boolean isOutro(DZMedia item) {
        if (DZDazzleApplication.getOutroPath() == null) {
            return false;
        } else if (DZDazzleApplication.getOutroPath().equalsIgnoreCase(item.getPath())) {
            return true;
        }

        return false;
    }

    private void loadThumbnail(ImageView imageView, DZMedia item) {

        // The error drawable covers paths Glide cannot load. override makes every card request the
        // same square size, whatever the view's measured size.
        Glide.with(mContext).load(item.getPath())
                .error(R.drawable.thumbnail_placeholder)
                .centerCrop()
                .override(thumbnailSize, thumbnailSize)
                .into(imageView);
    }

    /**
     * Refreshes only the rows the host reports as on screen. It falls back to a full refresh when
     * there is no callback or either bound is -1. With first 10 and last 18 it marks 8 rows
     * starting at row 10.
     */
    private void notifyOnlyVisibleItem() {
        int first = -1;
        int last = -1;

        if (mCallback != null) {
            first = mCallback.getFirstVisibleItem();
            last = mCallback.getLastVisibleItem();
        }

        if (first != -1 && last != -1) {
            notifyItemRangeChanged(first, last - first);
        } else {
            notifyDataSetChanged();
        }
    }

    private int lastPosition = -1;
    /**
     * Fades a card in only when a higher position than any before is bound, because lastPosition
     * only rises. The fade length staggers across a row: with 3 columns, position 4 gives (4 % 3 +
     * 1) * 100 = 200 ms.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position <= lastPosition) {
            return;
        }

        // check only scrolling down not up.
        Animation animation;
        animation = new AlphaAnimation(0.0f, 1.0f);
        int delay = (position % mThumbnailColumnCounts + 1) * 100;
        animation.setDuration(delay);
        viewToAnimate.startAnimation(animation);
        lastPosition = position;
    }

    /**
     * Sizes a collapsed album cover as a square whose side is folder width plus decorator width.
     * Each side gets half the card margin, so two neighbours sit a full margin apart.
     */
    private void setupFolder(final FrameLayout baseLayout) {
        int margin = (int) Utils.getDimension(mContext, R.dimen.library_card_margin);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) baseLayout.getLayoutParams();
        params.width = (int) Utils.getDimension(mContext, R.dimen.library_folder_width) + (int) Utils.getDimension(mContext, R.dimen.library_folder_decorator_width);
        params.height = params.width;
        params.rightMargin = params.leftMargin = params.topMargin = params.bottomMargin = margin / 2;
        baseLayout.setLayoutParams(params);
    }

    /**
     * Computes the square card width that fits mThumbnailColumnCounts cards and their margins into
     * Utils.GRID_WIDTH. With a 1080 px grid, a 12 px margin and 3 columns: (1080 - 12 * 4) / 3 =
     * 344 px per card, with 6 px on every side.
     */
    private void setupViewDimensions(final FrameLayout baseLayout) {
        int margin = (int) Utils.getDimension(mContext, R.dimen.library_card_margin);
        int totalGridWidth = Utils.GRID_WIDTH;
        int thumbnailWidth = (totalGridWidth - margin * (mThumbnailColumnCounts + 1)) / mThumbnailColumnCounts;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) baseLayout.getLayoutParams();
        params.width = thumbnailWidth;
        params.height = thumbnailWidth;
        params.rightMargin = params.leftMargin = params.topMargin = params.bottomMargin = margin / 2;
        baseLayout.setLayoutParams(params);
    }

    /**
     * An album or section index at or past its list size is ignored instead of toggled.
     */
    private void toggleSection(int album, int section) {
        if (album >= mAlbumList.size()) return;
        if (section >= mAlbumList.get(album).mSectionList.size()) return;

        mAlbumList.get(album).mSectionList.get(section).toggleState();
    }

    /**
     * Selection toggle used by card taps, with three outcomes. An already selected or outro item
     * is removed; a new pick at the limit is refused with a popup or toast; otherwise the item is
     * added. All three end by notifying the callback and redrawing the tapped row. btnAdd is only
     * passed on to onSelectingMediaWithMediaType.
     */
    private void toggleSelection(boolean btnAdd, int position, DZMedia media) {
        if (media == null)
            return;

        // if item is already selected, remove it from selected list and decrement the counter, update the image display
        if (isMediaSelected(media) || isOutro(media)) {

            if (isSlideshow){
                mSelectionCallback.onDeselectingMedia(media, media.getPath(), media.getMediaType());
            }

            // In a slideshow movie selector with three or fewer counted items, the store and count
            // stay unchanged, although onDeselectingMedia has already been called above. In every
            // other mode the path is removed and the count drops by one. The second argument to
            // removeSelectedMedia is false only when isSlideshowPro is set.
            if (DZDazzleApplication.getLibraryCount() > 3 ||
                    !isMovieSelector || !isSlideshow) {
                if (DZDazzleApplication.getSelectedMedias().contains(media.getPath())) {
                    DZDazzleApplication.removeSelectedMedia(media.getPath(), !isSlideshowPro);
                }
                notifyItemChanged(position);
                DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() - 1);
            }
            // Deselecting in outro mode also drops the stored outro, which is how a tapped outro
            // item loses its mark.
            if (mIsOutroLogoSelector) {
                DZDazzleApplication.clearOutro();
            }

        }
        // check if the max limit of media selection is reached
        else if (DZDazzleApplication.getLibraryCount() >= (mIsOutroLogoSelector ? DZDazzleApplication.getLibraryCount() + 1 : mMaximumSelection)) {
            if (isSlideshow || isSlideshowPro) {
                // Whether did_enter_slideshow is set or not, isSlideshowProOwned(0) being false
                // leads to showTrialPopup. The alert toast appears here only when it is true.
                boolean isUserTrialing = Utils.getVizmatoSharedPreferences(mContext).getBoolean("did_enter_slideshow", false);

                if (isUserTrialing && !GateKeepClass.getInstance(mContext).isSlideshowProOwned(0)) {
                    mSelectionCallback.showTrialPopup();
                } else if (!GateKeepClass.getInstance(mContext).isSlideshowProOwned(0)) {
                    mSelectionCallback.showTrialPopup();
                } else
                    Toast.makeText(mContext, mMaximumSelectionAlert, Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(mContext, mMaximumSelectionAlert, Toast.LENGTH_SHORT).show();
        }
        // select the media and increment the counter, update the image display
        else {
            // The contains check keeps a path from being added or counted twice. The callbacks and
            // single-selection handling below still run.
            if (!DZDazzleApplication.getSelectedMedias().contains(media.getPath())) {

                String galleryName;
                String galleryNameHeader;
                // The label and header stored with the pick depend on the view type. TYPE_CONTENT
                // takes the section header of album 0; other types take the album header.
                if (mLibraryViewType == PositionManager.LibraryViewType.TYPE_CONTENT) {
                    galleryName = "Gallery";
                } else {
                    galleryName = "Albums";
                }

                if (mLibraryViewType == PositionManager.LibraryViewType.TYPE_CONTENT) {
                    galleryNameHeader = mAlbumList.get(0).mSectionList.get(mPositionManager.getSectionNumber(position)).getmHeader();
                } else {
                    galleryNameHeader = mAlbumList.get(mPositionManager.getAlbumNumber(position)).mHeader;
                }

                // In outro mode the path becomes the outro logo instead of joining the selected
                // list, but the library count still rises.
                if (mIsOutroLogoSelector) {
                    DZDazzleApplication.saveOutroLogo(media.getPath(), galleryName, galleryNameHeader);
                } else {
                    DZDazzleApplication.addSelectedMedia(media.getPath(), galleryName, galleryNameHeader);
                }
                DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() + 1);
            }

            if (isSlideshow) {
                mSelectionCallback.onSelectingMediaWithMediaType(btnAdd, media);
            }

            // In single-selection mode the previous pick is unselected: the count is reset to 1,
            // its old row is redrawn and its path is removed. An IndexOutOfBoundsException from an
            // outdated position is printed and ignored.
            if (!mEnableMultipleSelection) {
                if (mPrevPos != -1) {
                    DZDazzleApplication.setLibraryCount(1);
                    notifyItemChanged(mPrevPos);

                    try {
                        DZMedia prevMedia = getMedia(mPrevPos);
                        if (prevMedia != null) {
                            DZDazzleApplication.removeSelectedMedia(prevMedia.getPath(), true);
                        }
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            mPrevPos = position;
        }
        // Runs after all three branches, including the refused one, so the host hears about every
        // tap.
        mSelectionCallback.onSelectingDeselectingMedia();
        notifyItemChanged(position);

    }

    /**
     * Flags the PositionManager and then redraws every row. Expand and collapse toggles use this
     * instead of a bare notifyDataSetChanged.
     */
    private void updateDataSetChanged() {
        mPositionManager.setUpdateAvailbale();
        notifyDataSetChanged();
    }

    /**
     * Shows the border, overlay and tick for a selected or outro item. The number badge appears
     * only in multi-selection mode and gives the 1-based place in the selected list, so the third
     * path picked shows "3". An outro item missing from the selected list gets the marks without a
     * number.
     */
    private void updateHolderSelection(AlbumViewAdapter.AlbumGalleryViewHolder baseHolder, DZMedia item) {
        if (isMediaSelected(item) || isOutro(item)) {
            baseHolder.mThumbnailBorder.setVisibility(View.VISIBLE);
            baseHolder.mSelectedBorder.setVisibility(View.VISIBLE);
            baseHolder.mTickImage.setVisibility(View.VISIBLE);

            if (DZDazzleApplication.getSelectedMedias().contains(item.getPath())) {
                if (mEnableMultipleSelection) {
                    baseHolder.mSelectedCount.setVisibility(View.VISIBLE);
                    int count = DZDazzleApplication.getSelectedMedias().indexOf(item.getPath());
                    baseHolder.mSelectedCount.setText(String.valueOf(count + 1));
                }
            }
        } else {
            // Recycled holders may carry marks from another item, so the unselected case hides
            // each one explicitly.
            baseHolder.mSelectedCount.setText("");
            baseHolder.mThumbnailBorder.setVisibility(View.GONE);
            baseHolder.mSelectedCount.setVisibility(View.INVISIBLE);
            baseHolder.mSelectedBorder.setVisibility(View.GONE);
            baseHolder.mTickImage.setVisibility(View.GONE);
        }

        // In a movie selector outside both slideshow modes, the preview button is hidden on every
        // card.
        if (!isSlideshow && !isSlideshowPro && isMovieSelector) {
            baseHolder.mItemExpandButton.setVisibility(View.GONE);
        }

    }

    private void updateUIOnMediaTouch() {
        notifyOnlyVisibleItem();
    }

    //cleaning the adapter data
    public void cleanAdapter() {

        // Empties and drops the album list, which is the caller's own list, and drops the typeface
        // and context. The bind and selection methods read mAlbumList and mContext, so they cannot
        // run after this.
        if (mPositionManager != null) {
            mPositionManager.clearData();
        }
        if (mAlbumList != null) {
            mAlbumList.clear();
            mAlbumList = null;
        }
        if (mTypeface != null) {
            mTypeface = null;
        }
        if (mContext != null) {
            mContext = null;
        }
    }

    //Clear selection for a specific media path.
    public boolean clearSelection(String deletedMedia) {
        // Scans every media of every section for the first path that equals deletedMedia and is
        // also selected. If PositionManager can place it, the path is removed, the count drops by
        // one and the section loses its all-selected flag; the return value tells whether this
        // happened. A path that is absent or unselected scans to the end, refreshes the visible
        // rows and returns false.
        for (int album = 0; album < mAlbumList.size(); album++) {
            for (int section = 0; section < mAlbumList.get(album).mSectionList.size(); section++) {
                for (int item = 0; item < mAlbumList.get(album).mSectionList.get(section).getmMediaList().size(); item++) {

                    DZMedia media = mAlbumList.get(album).mSectionList.get(section).getmMediaList().get(item);
                    if (media.getPath().equals(deletedMedia)) {
                        if (isMediaSelected(media)) {
                            boolean found = (mPositionManager.getAbsolutePosition(album, section, item) != -1);
                            if (found) {
                                DZDazzleApplication.removeSelectedMedia(media.getPath(), true);
                                DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() - 1);
                                mAlbumList.get(album).mSectionList.get(section).setmIsAllSelected(false);
                                notifyOnlyVisibleItem();
                            }
                            return found;
                        }
                    }
                }
            }
        }

        notifyOnlyVisibleItem();
        return false;
    }

    /**
     * Multi-selection mode clears the global selected list and outro mode clears the outro. Every
     * section then drops its all-selected flag, and mPrevPos becomes -1 so the next single pick
     * has nothing to unselect. In single-selection mode the selected list itself is kept.
     */
    public void clearSelections() {

        if (mEnableMultipleSelection) {
            completeCleanup(!isSlideshowPro);
        }

        if (mIsOutroLogoSelector) {
            DZDazzleApplication.clearOutro();
        }

        updateDataSetChanged();
        for (int i = 0; i < mAlbumList.size(); i++) {
            for (int j = 0; j < mAlbumList.get(i).mSectionList.size(); j++) {
                mAlbumList.get(i).mSectionList.get(j).setmIsAllSelected(false);
            }
        }
        mPrevPos = -1;
    }

    public void enableMultipleSelection(boolean val) {

        // Read on each tap and each bind; rows already on screen keep their badges until they are
        // rebound.
        this.mEnableMultipleSelection = val;
    }

    /*  -----------------------------------------  */
    /*              Base View holder               */
    /*  -----------------------------------------  */
    abstract class AlbumBaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Common parent so onCreateViewHolder and onBindViewHolder can return and dispatch any of
         * the three row kinds.
         */
        AlbumBaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /*  -----------------------------------------  */
    /*              Folder Name View holder        */
    /*  -----------------------------------------  */
    private class FolderHeaderViewHolder extends AlbumBaseViewHolder implements View.OnClickListener {
        TextView title;

        FolderHeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            title.setTypeface(mTypeface);
            // Only non-TYPE_CONTENT views make the title clickable, so album folders can be
            // collapsed only there.
            if (mLibraryViewType != PositionManager.LibraryViewType.TYPE_CONTENT)
                title.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Flips the tapped album between expanded and collapsed and then redraws every row
            // through updateDataSetChanged.
            int pos = getAdapterPosition();
            int abspos = mPositionManager.getAlbumNumber(pos);

            if (mAlbumList.get(abspos).getmState() == LibraryAlbum.ItemState.EXPANDED) {
                mAlbumList.get(abspos).setmState(LibraryAlbum.ItemState.COLLAPSED);
            } else {
                mAlbumList.get(abspos).setmState(LibraryAlbum.ItemState.EXPANDED);
            }

            updateDataSetChanged();
        }
    }

    /**
     * Variant used by select-all. Unlike the tap version it treats only listed paths as selected,
     * not the outro. It returns early on the refused and limit cases, adds without a duplicate
     * check and always passes false as the add flag. After adding it neither calls
     * onSelectingDeselectingMedia nor redraws the row.
     */
    private void toggleSelection(DZMedia item, int pos, String pathUrl, DZMedia.MediaType mediaType) {
        if (item == null)
            return;

        // if item is already selected, remove it from selected list and decrement the counter, update the image display
        if (isMediaSelected(item)) {

            if (isSlideshow) {
                mSelectionCallback.onDeselectingMedia(item, pathUrl, mediaType);
            }

            // In a slideshow movie selector with three or fewer counted items, the deselect stops
            // here after the callback and leaves the store unchanged.
            if (DZDazzleApplication.getLibraryCount() <= 3 &&
                    isMovieSelector && isSlideshow) {
                return;
            }

            if (DZDazzleApplication.getSelectedMedias().contains(pathUrl)) {
                DZDazzleApplication.removeSelectedMedia(pathUrl, true);
            }

            notifyItemChanged(pos);
            DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() - 1);
        }
        // check if the max limit of media selection is reached
        else if (DZDazzleApplication.getLibraryCount() >= (mIsOutroLogoSelector ? mMaximumSelection + 1 : mMaximumSelection)) {
            boolean isUserTrialing = Utils.getVizmatoSharedPreferences(mContext).getBoolean("did_enter_slideshow", false);
            if (!isUserTrialing && GateKeepClass.getInstance(mContext).isSlideshowProOwned(0)) {
                Toast.makeText(mContext, mMaximumSelectionAlert, Toast.LENGTH_SHORT).show();
            } else {
                mSelectionCallback.showTrialPopup();
            }

            return;
        }
        // select the media and increment the counter, update the image display
        else {

            String galleryName;
            String galleryNameHeader;
            if (mLibraryViewType == PositionManager.LibraryViewType.TYPE_CONTENT) {
                galleryName = "Gallery";
            } else {
                galleryName = "Albums";
            }

            if (mLibraryViewType == PositionManager.LibraryViewType.TYPE_CONTENT) {
                galleryNameHeader = mAlbumList.get(0).mSectionList.get(mPositionManager.getSectionNumber(pos)).getmHeader();
            } else {
                galleryNameHeader = mAlbumList.get(mPositionManager.getAlbumNumber(pos)).mHeader;
            }

            if (mIsOutroLogoSelector) {
                DZDazzleApplication.saveOutroLogo(pathUrl, galleryName, galleryNameHeader);
            } else {
                DZDazzleApplication.addSelectedMedia(pathUrl, galleryName, galleryNameHeader);
            }
            DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() + 1);

            if (isSlideshow) {
                mSelectionCallback.onSelectingMediaWithMediaType(false, item);
            }

            if (!mEnableMultipleSelection) {
                if (mPrevPos != -1) {
                    DZDazzleApplication.setLibraryCount(1);
                    notifyItemChanged(mPrevPos);

                    try {
                        DZDazzleApplication.removeSelectedMedia(item.getPath(), true);
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            mPrevPos = pos;
        }

    }


    /*  -----------------------------------------  */
    /*              Section Name View holder       */
    /*  -----------------------------------------  */
    private class SectionHeaderViewHolder extends AlbumBaseViewHolder implements View.OnClickListener {
        TextView title;
        TextView expandButton;
        ImageView selectAllButton;
        RelativeLayout selectAllLayout;

        /**
         * Only the expand button gets this holder as its listener; the select-all layout and its
         * tick start hidden.
         */
        SectionHeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            title.setTypeface(mTypeface);
            expandButton = (TextView) itemView.findViewById(R.id.expandButton);
            selectAllButton = (ImageView) itemView.findViewById(R.id.select_all_button);
            expandButton.setTypeface(mTypeface);
            expandButton.setOnClickListener(this);
            selectAllLayout = (RelativeLayout) itemView.findViewById(R.id.select_all_layout);
            selectAllLayout.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();

            // -1 means the holder is no longer bound to a position, so the tap is ignored.
            if (pos == -1)
                return;

            switch (v.getId()) {
                case R.id.expandButton:
                    toggleSection(mPositionManager.getAlbumNumber(pos), mPositionManager.getSectionNumber(pos));
                    updateDataSetChanged();
                    break;

                case R.id.select_all_layout:
                    selectAllMedia(pos);
                    break;
            }
        }

        /**
         * If the section is not marked all-selected, this selects each expanded media not yet
         * picked, but only when the new total stays within the library limit. For example, with a
         * limit of 30, 25 picked, and 8 media of which 3 are picked: 5 + 25 = 30 passes. Otherwise
         * it unselects each picked media of the section. Any exception is swallowed, and the
         * selection stays as far as it got.
         */
        private void selectAllMedia(final int pos) {
            try {
                int albumPos = mPositionManager.getAlbumNumber(pos);
                int sectionPos = mPositionManager.getSectionNumber(pos);
                ArrayList<DZMedia> medias = mAlbumList.get(albumPos).mSectionList.get(sectionPos).getExpandedMedia();
                ArrayList<String> alreadySelectedList = DZDazzleApplication.getSelectedMedias();
                if (!mAlbumList.get(albumPos).mSectionList.get(sectionPos).ismIsAllSelected()) {
                    ArrayList<DZMedia> filteredMediaList = new ArrayList<>();

                    for (int i = 0; i < medias.size(); i++) {
                        if (!alreadySelectedList.contains(medias.get(i).getPath())) {
                            filteredMediaList.add(medias.get(i));
                        }
                    }
                    // The check uses the size of the global selected list, not the library count.
                    if ((filteredMediaList.size() + DZDazzleApplication.getSelectedMedias().size()) <= UIUtils.getLibraryMaximumSelectionLimit(mContext)) {
                        for (int i = 0; i < filteredMediaList.size(); i++) {
                            toggleSelection(filteredMediaList.get(i), pos, filteredMediaList.get(i).getPath(), filteredMediaList.get(i).getMediaType());
                            mSelectionCallback.onSingleClick(pos);
                        }
                        // Selecting all also marks the section expanded and sets its all-selected
                        // flag, which the section header tick reads.
                        mAlbumList.get(albumPos).mSectionList.get(sectionPos).setmState(LibraryAlbum.ItemState.EXPANDED);
                        mAlbumList.get(albumPos).mSectionList.get(sectionPos).setmIsAllSelected(true);
                        selectAllLayout.setSelected(true);

                        updateDataSetChanged();

                    } else {
                        Toast.makeText(mContext, UIUtils.libraryMaxLimitExceededString(mContext), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    for (int i = 0; i < medias.size(); i++) {
                        if (alreadySelectedList.contains(medias.get(i).getPath())) {
                            toggleSelection(medias.get(i), pos, medias.get(i).getPath(), medias.get(i).getMediaType());
                            mSelectionCallback.onSingleClick(pos);
                        }
                    }

                    selectAllLayout.setSelected(false);
                    mAlbumList.get(albumPos).mSectionList.get(sectionPos).setmIsAllSelected(false);
                    notifyDataSetChanged();
                }
                // The tick mirrors the section flag after either branch.
                if (mAlbumList.get(albumPos).mSectionList.get(sectionPos).ismIsAllSelected())
                    selectAllButton.setVisibility(View.VISIBLE);
                else
                    selectAllButton.setVisibility(View.GONE);
            }catch (Exception e){

            }
        }
    }


    /*  -----------------------------------------  */
    /*              Gallery View holder            */
    /*  -----------------------------------------  */
    public class AlbumGalleryViewHolder extends AlbumBaseViewHolder implements View.OnClickListener {

        public ImageView mThumbnailImage;
        TextView mSelectedCount;
        FrameLayout mBaseLayout;
        ImageView mThumbnailBorder;
        TextView mDuration;
        ImageView mSelectedBorder;
        FrameLayout mGalleryCardLayout;
        ImageView mTickImage;
        ImageButton mItemExpandButton;
        Bitmap mThumbnail = null;
        TextView mCountTextView;
        RelativeLayout mFolderDecorator;

        AlbumGalleryViewHolder(View itemView) {
            super(itemView);

            mSelectedCount = (TextView) itemView.findViewById(R.id.select_count);
            mThumbnailImage = (ImageView) itemView.findViewById(R.id.thumbnail_img);
            mBaseLayout = (FrameLayout) itemView.findViewById(R.id.card_base);
            mThumbnailBorder = (ImageView) itemView.findViewById(R.id.thumbnail_border);
            mDuration = (TextView) itemView.findViewById(R.id.duration);
            mSelectedBorder = (ImageView) itemView.findViewById(R.id.selectedOverlay);
            mGalleryCardLayout = (FrameLayout) itemView.findViewById(R.id.gallery_card_layout);
            mTickImage = (ImageView) itemView.findViewById(R.id.selection_tick);
            mItemExpandButton = (ImageButton) itemView.findViewById(R.id.btnExpandItem);
            mCountTextView = (TextView) itemView.findViewById(R.id.mediaCount);
            mFolderDecorator = (RelativeLayout) itemView.findViewById(R.id.folder_decorator);

            // Mirrors the folder decorator horizontally in right-to-left layouts.
            if (Utils.isRightToLeft()) {
                mFolderDecorator.setScaleX(-1f);
            }

            mCountTextView.setTypeface(mTypeface);

            itemView.setOnClickListener(this);
            mItemExpandButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap resolves in order. The preview button opens the media through
            // onSelectingMedia. A tap on a collapsed album's cover expands the album, and a tap on
            // the "more" tile expands the section. Otherwise the item is toggled in main_screen
            // and slideshow modes, or handed to onSelectingMedia elsewhere.
            int pos = getAdapterPosition();
            int albumPos = mPositionManager.getAlbumNumber(pos);
            int sectionPos = mPositionManager.getSectionNumber(pos);
            int itemPos = mPositionManager.getPositionInSection(pos);

            // Positions that do not map to an item give -1 and are ignored.
            if (albumPos == -1 || sectionPos == -1 || itemPos == -1) {
                return;
            }

            try {

                if (view.getId() == R.id.btnExpandItem) {
                    DZMedia media = mAlbumList.get(albumPos).mSectionList.get(sectionPos).getmMediaList().get(itemPos);
                    mSelectionCallback.onSelectingMedia(media.getPath(), media.getDurationString(), String.valueOf(media.getId()), media.getMediaType(), mThumbnailImage, mThumbnail);
                } else {
                    if (mAlbumList.get(albumPos).getmState() == LibraryAlbum.ItemState.COLLAPSED) {
                        mAlbumList.get(albumPos).setmState(LibraryAlbum.ItemState.EXPANDED);
                        updateDataSetChanged();
                    } else {
                        if (isExpandGalleryButton(albumPos, sectionPos, itemPos)) {
                            mAlbumList.get(albumPos).mSectionList.get(sectionPos).setmState(LibraryAlbum.ItemState.EXPANDED);
                            updateDataSetChanged();
                            return;
                        }

                        DZMedia item = mAlbumList.get(albumPos).mSectionList.get(sectionPos).getmMediaList().get(itemPos);

                        if (mParentContext != null && mParentContext.equals("main_screen")) {
                            toggleSelection(mThumbnail != null, pos, item);
                            mSelectionCallback.onSingleClick(pos);
                        } else if (isSlideshow) {
                            toggleSelection(mThumbnail != null, pos, item);
                            mSelectionCallback.onSingleClick(pos);
                        } else {
                            mSelectionCallback.onSelectingMedia(item.getPath(), item.getDurationString(), String.valueOf(item.getId()), item.getMediaType(), mThumbnailImage, mThumbnail);
                        }

                        //validate the select all state
                        mAlbumList.get(albumPos).mSectionList.get(sectionPos).validateSelectAllStatus();
                        // Redraws only visible rows, which also covers the selection numbers on
                        // other cards, since they come from indexOf and shift after an unselect.
                        updateUIOnMediaTouch();
                    }
                }
            } catch (Exception e) {
                // Failures from the nested lookups are swallowed; the tap then has no further
                // effect.
                if (VERBOSE) e.printStackTrace();
            }
        }
    }

    @Override
    public AlbumBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // FOLDER_GALLERY and ITEM share the gallery card layout; bindAlbumGalleryItem tells them
        // apart by the album state.
        AlbumBaseViewHolder v = null;

        if (viewType == LibraryAlbum.AlbumViewType.FOLDER_HEADER.ordinal()) {
            v = new FolderHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_folder_header_layout, parent, false));
        } else if (viewType == LibraryAlbum.AlbumViewType.SECTION_HEADER.ordinal()) {
            v = new SectionHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.section_header_layout, parent, false));
        } else {
            v = new AlbumGalleryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_card, parent, false));
        }

        return v;
    }

    private void bindAlbumGalleryItem(AlbumBaseViewHolder holder) {
        // Uses the holder's current adapter position rather than the position argument of
        // onBindViewHolder.
        int position = holder.getAdapterPosition();
        int albumPos = mPositionManager.getAlbumNumber(position);
        int sectionPos = mPositionManager.getSectionNumber(position);
        int itemPos = mPositionManager.getPositionInSection(position);
        // Passes the index within the section, so the cutoff in setAnimation compares section
        // indexes, not adapter positions.
        this.setAnimation(holder.itemView, itemPos);

        AlbumViewAdapter.AlbumGalleryViewHolder baseHolder = (AlbumViewAdapter.AlbumGalleryViewHolder) holder;

        try {

            // One holder may serve covers, more tiles and items, so the size and every overlay are
            // reset before the branch below sets its own.
            setupViewDimensions(baseHolder.mBaseLayout);
            baseHolder.mSelectedBorder.setVisibility(View.GONE);
            baseHolder.mSelectedCount.setVisibility(View.GONE);
            baseHolder.mTickImage.setVisibility(View.GONE);
            baseHolder.mThumbnailBorder.setVisibility(View.GONE);
            baseHolder.mCountTextView.setVisibility(View.GONE);
            baseHolder.mFolderDecorator.setVisibility(View.GONE);
            LibraryAlbum album = mAlbumList.get(albumPos);

            if (album.getmState() == LibraryAlbum.ItemState.EXPANDED) {
                LibrarySection section = album.mSectionList.get(sectionPos);

                if (!isExpandGalleryButton(albumPos, sectionPos, itemPos)) {

                    baseHolder.mDuration.setTypeface(mTypeface);
                    baseHolder.mSelectedCount.setTypeface(mTypeface);
                    DZMedia item = section.getmMediaList().get(itemPos);


                    // A missing duration shows as 00:00; for images the duration view is hidden
                    // anyway.
                    if (item.getDurationString() == null) baseHolder.mDuration.setText("00:00");
                    else baseHolder.mDuration.setText(item.getDurationString());

                    baseHolder.mItemExpandButton.setVisibility(View.VISIBLE);
                    if (item.getMediaType() == DZMedia.MediaType.IMAGE) {
                        baseHolder.mDuration.setVisibility(View.GONE);
                        baseHolder.mItemExpandButton.setImageResource(R.drawable.icon_expand);
                    } else {
                        baseHolder.mDuration.setVisibility(View.VISIBLE);
                        baseHolder.mItemExpandButton.setImageResource(R.drawable.icon_playback);
                    }

                    loadThumbnail(baseHolder.mThumbnailImage, item);
                    updateHolderSelection(baseHolder, item);
                    baseHolder.mCountTextView.setText("");
                } else {
                    bindGalleryExpandButton(baseHolder, section.getmMediaList().get(itemPos), albumPos, sectionPos);
                }
            } else {
                // A collapsed album is drawn as one folder cover using the first media of its
                // first section.
                LibrarySection section = album.mSectionList.get(0);
                DZMedia item = section.getmMediaList().get(0);
                setupFolder(baseHolder.mBaseLayout);
                bindFolderGallery(baseHolder, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindFolderGallery(final AlbumViewAdapter.AlbumGalleryViewHolder baseHolder, DZMedia item) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) baseHolder.mBaseLayout.getLayoutParams();
        // Overrides the top margin that setupFolder set, so it must run after setupFolder.
        params.topMargin = (int) Utils.getDimension(mContext, R.dimen.library_gallery_header_top_margin);
        baseHolder.mBaseLayout.setLayoutParams(params);

        baseHolder.mDuration.setVisibility(View.GONE);
        baseHolder.mItemExpandButton.setVisibility(View.GONE);
        baseHolder.mFolderDecorator.setVisibility(View.VISIBLE);

        loadThumbnail(baseHolder.mThumbnailImage, item);
        baseHolder.mCountTextView.setVisibility(View.GONE);
        baseHolder.mSelectedBorder.setVisibility(View.GONE);
    }

    /**
     * Draws the "more" tile: the item's thumbnail under the overlay, with the section's photo and
     * video count as text and all selection marks hidden.
     */
    private void bindGalleryExpandButton(final AlbumViewAdapter.AlbumGalleryViewHolder baseHolder, DZMedia item, int albumPos, int sectionPos) {
        baseHolder.mSelectedBorder.setVisibility(View.VISIBLE);
        // set the number of additional items in collapsed item of gallery
        baseHolder.mItemExpandButton.setVisibility(View.GONE);
        baseHolder.mDuration.setVisibility(View.GONE);
        baseHolder.mThumbnailBorder.setVisibility(View.GONE);
        baseHolder.mSelectedCount.setVisibility(View.GONE);
        baseHolder.mTickImage.setVisibility(View.GONE);
        baseHolder.mCountTextView.setText(mAlbumList.get(albumPos).mSectionList.get(sectionPos).getPhotoAndVideosCount());

        loadThumbnail(baseHolder.mThumbnailImage, item);
        baseHolder.mCountTextView.setVisibility(View.VISIBLE);
    }

    private void bindAlbumFolderHeader(AlbumBaseViewHolder holder) {
        int position = holder.getAdapterPosition();
        int albumPos = mPositionManager.getAlbumNumber(position);

        AlbumViewAdapter.FolderHeaderViewHolder folderHeaderViewHolder = (AlbumViewAdapter.FolderHeaderViewHolder) holder;
        LibraryAlbum album = mAlbumList.get(albumPos);
        // The title is the album header followed by a comma and its file count, such as "Camera,
        // 42".
        String title = album.mHeader + ", " + mAlbumList.get(albumPos).getFileCount();

        folderHeaderViewHolder.title.setText(title);

        // Expanded albums get the selected color and collapsed ones black.
        if (album.getmState() == LibraryAlbum.ItemState.EXPANDED) {
            folderHeaderViewHolder.title.setTextColor(mContext.getResources().getColor(R.color.library_selected_color));
        } else {
            folderHeaderViewHolder.title.setTextColor(mContext.getResources().getColor(R.color.color_black));
        }

        folderHeaderViewHolder.title.setTypeface(mTypeface);
    }

    private void bindAlbumSectionHeader(AlbumBaseViewHolder holder) {
        int position = holder.getAdapterPosition();
        int albumPos = mPositionManager.getAlbumNumber(position);
        int sectionPos = mPositionManager.getSectionNumber(position);

        AlbumViewAdapter.SectionHeaderViewHolder sectionViewHolder = (AlbumViewAdapter.SectionHeaderViewHolder) holder;
        LibrarySection section = mAlbumList.get(albumPos).mSectionList.get(sectionPos);
        sectionViewHolder.title.setText(section.getmHeader());
        sectionViewHolder.title.setTypeface(mTypeface);

        // The label reads "more" while the section is collapsed and "less" in any other state.
        sectionViewHolder.expandButton.setText(section.getmState() == LibraryAlbum.ItemState.COLLAPSED ? mContext.getString(R.string.more) : mContext.getString(R.string.less));
        sectionViewHolder.expandButton.setTypeface(mTypeface);

        // The toggle shows when the section has more than three expanded media, or more expanded
        // media than its current media list holds.
        if (section.getExpandedMediaCount() > section.getmMediaList().size() ||
                section.getExpandedMediaCount() > 3)
            sectionViewHolder.expandButton.setVisibility(View.VISIBLE);
        else
            sectionViewHolder.expandButton.setVisibility(View.GONE);

        if (section.ismIsAllSelected())
            sectionViewHolder.selectAllButton.setVisibility(View.VISIBLE);
        else
            sectionViewHolder.selectAllButton.setVisibility(View.GONE);
    }

    @Override
    public void onBindViewHolder(final AlbumBaseViewHolder baseHolder, int position) {
        try {
            if (baseHolder instanceof AlbumViewAdapter.AlbumGalleryViewHolder) {
                bindAlbumGalleryItem(baseHolder);
            } else if (baseHolder instanceof AlbumViewAdapter.FolderHeaderViewHolder) {
                bindAlbumFolderHeader(baseHolder);
            } else if (baseHolder instanceof AlbumViewAdapter.SectionHeaderViewHolder) {
                bindAlbumSectionHeader(baseHolder);
            }
        } catch (Exception e) {
            if (VERBOSE) e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from PositionManager over the current album list.
        return mPositionManager.getNumberOfItems(mAlbumList);
    }

    @Override
    public int getItemViewType(int position) {
        // Header checks come first, so a collapsed album's header stays a header and only its
        // other rows become FOLDER_GALLERY.
        if (mPositionManager.isAlbumHeader(position)) return LibraryAlbum.AlbumViewType.FOLDER_HEADER.ordinal();
        else if (mPositionManager.isSectionHeader(position))
            return LibraryAlbum.AlbumViewType.SECTION_HEADER.ordinal();
        else if (isFolderImage(position))
            return LibraryAlbum.AlbumViewType.FOLDER_GALLERY.ordinal();
        else return LibraryAlbum.AlbumViewType.ITEM.ordinal();
    }

    /**
     * Slideshow modes take the limit and alert text from UIUtils; all other modes allow 10 with a
     * fixed string. The constructor calls this while isSlideshowPro is still false, so after
     * setSlideshowPro(true) it must be called again for that mode to get the UIUtils limit.
     */
    public void getMediaSelectionMaxLimit() {

        if (isSlideshow || isSlideshowPro) {
            mMaximumSelection = UIUtils.getLibraryMaximumSelectionLimit(mContext);
            mMaximumSelectionAlert = UIUtils.libraryMaxLimitExceededString(mContext);
        }
        else {
            mMaximumSelection = 10;
            mMaximumSelectionAlert = mContext.getResources().getString(R.string.maximum_media_selection_alert);
        }
    }

    public void setSlideshowPro(boolean slideshowPro) {
        this.isSlideshowPro = slideshowPro;
    }

    public void setOutroLogoSelector(boolean val) {
        this.mIsOutroLogoSelector = val;
        // Turning outro mode on asks the host to refresh its count.
        if (mIsOutroLogoSelector) mSelectionCallback.updateMediaCount();
    }

    public void setThumbnailColumnCounts(int mThumbnailColumnCounts) {
        // Read by setupViewDimensions and setAnimation at bind time, so already bound cards keep
        // their old width until rebound.
        this.mThumbnailColumnCounts = mThumbnailColumnCounts;
    }

    /**
     * Host hooks. showTrialPopup runs at the limit, and onSelectingMedia handles previews and taps
     * that do not select. updateMediaCount runs on setup and when outro mode starts.
     * onDeselectingMedia and onSelectingMediaWithMediaType run in slideshow mode, onSingleClick
     * after each selecting tap, and onSelectingDeselectingMedia after each card-tap toggle.
     */
    public interface VideoSelectionCallback {
        void showTrialPopup();

        void showPurchasePopup();

        void onSelectingMedia(String filePath, String fileDuration, String fileId, DZMedia.MediaType mediaType, ImageView imageView, Bitmap mThumbnail);

        void updateMediaCount();

        void onDeselectingMedia(DZMedia media, String filePath, DZMedia.MediaType mediaType);

        void onSelectingDeselectingMedia();

        void onSingleClick(int pos);

        void onSelectingMediaWithMediaType(boolean isVideo, DZMedia media);
    }

    /**
     * Visible range used by notifyOnlyVisibleItem; returning -1 from either method forces a full
     * refresh.
     */
    public interface AlbumAdapterCallback {
        int getFirstVisibleItem();
        int getLastVisibleItem();
    }

}
