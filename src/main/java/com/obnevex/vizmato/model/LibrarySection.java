/*
 * Models one library section as a header plus media that switches between a full expanded list and
 * a collapsed list of its first three items. mMediaList always points at whichever list the
 * current state selects, while mExpanded keeps the full list from setmMediaList. Photo and video
 * totals are set from outside. getPhotoAndVideosCount subtracts the first two shown items from
 * those totals to build a summary label. The state starts as COLLAPSED, but mMediaList holds the
 * full list until setmState is called.
 */
package com.obnevex.vizmato.model;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.util.ArrayList;

public class LibrarySection implements LibraryCountable {

    private String mHeader;
    private ArrayList<DZMedia> mExpanded = null;
    private ArrayList<DZMedia> mCollapsed = null;
    private ArrayList<DZMedia> mMediaList;
    private LibraryAlbum.ItemState mState = LibraryAlbum.ItemState.COLLAPSED;
    private boolean mIsAllSelected = false;
    private int mVideoCount;
    private int mPhotoCount;
    private int mVideos;
    private int mPhotos;

    /**
     * Built only once. A later setmMediaList does not rebuild it, so the collapsed view keeps its
     * first three items.
     */
    private void generateCollapsedArrayList() {
        if (mMediaList == null) {
            return;
        }
        if (mCollapsed == null) {
            mCollapsed = new ArrayList<DZMedia>();
            for (int i = 0; i < Math.min(3, mMediaList.size()); i++) {
                DZMedia item = mMediaList.get(i);
                mCollapsed.add(item);
            }
        }
    }

    private int getmPhotoCount() {
        return mPhotoCount;
    }

    private int getmVideoCount() {
        return mVideoCount;
    }

    /**
     * Subtracts one from the photo total if the item is an image, and otherwise from the video
     * total; a null item counts as a video. Needs at least index+1 items, or get throws.
     */
    private void validateMediaItemAt(int index, int photos, int videos) {
        if (mMediaList.get(index) != null && mMediaList.get(index).getType() == DZMedia.MediaType.IMAGE) {
            mPhotos = photos - 1;
        } else {
            mVideos = videos - 1;
        }
    }

    public ArrayList<DZMedia> getExpandedMedia() {
        return mExpanded;
    }

    public int getExpandedMediaCount() {
        if (mExpanded != null) {
            return mExpanded.size();
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // One more than the size of the list for the current state.
        return mMediaList.size() + 1;
    }

    /**
     * Example: totals of 5 photos and 3 videos, where items 0 and 1 are both images. The first
     * call sets mPhotos to 4, and the second receives that 4 and sets 3. The result is "+ 3
     * videos" with " 3 photos" on a new line. With no videos the text starts "+ " followed by the
     * photo part.
     */
    public String getPhotoAndVideosCount() {
        StringBuilder builder = new StringBuilder();
        builder.append("+");
        mPhotos = getmPhotoCount();
        mVideos = getmVideoCount();
        validateMediaItemAt(0, mPhotos, mVideos);
        // The arguments are read after the previous call, so the two subtractions add up.
        validateMediaItemAt(1, mPhotos, mVideos);
        if (mVideos != 0) {
            builder.append(" ");
            builder.append(mVideos);
            if (mVideos == 1) {
                builder.append(" ");
                builder.append(DZDazzleApplication.getAppContext().getString(R.string.video));
            } else {
                builder.append(" ");
                builder.append(DZDazzleApplication.getAppContext().getString(R.string.videos));
            }
        } else {
            builder.append(" ");
        }
        if (mPhotos != 0) {
            if (mVideos != 0) {
                builder.append("\n");
            }
            builder.append(" ");
            builder.append(mPhotos);
            if (mPhotos == 1) {
                builder.append(" ");
                builder.append(DZDazzleApplication.getAppContext().getString(R.string.photo));
            } else {
                builder.append(" ");
                builder.append(DZDazzleApplication.getAppContext().getString(R.string.photos));
            }
        }
        return String.valueOf(builder);
    }

    public String getmHeader() {
        return mHeader;
    }

    public void setmHeader(String mHeader) {
        this.mHeader = mHeader;
    }

    public ArrayList<DZMedia> getmMediaList() {
        return mMediaList;
    }

    /**
     * The given list becomes both the current list and the full expanded list.
     */
    public void setmMediaList(ArrayList<DZMedia> mMediaList) {
        this.mMediaList = mMediaList;
        mExpanded = mMediaList;
    }

    public LibraryAlbum.ItemState getmState() {
        return mState;
    }

    public boolean ismIsAllSelected() {
        return mIsAllSelected;
    }

    public void setmIsAllSelected(boolean mIsAllSelected) {
        this.mIsAllSelected = mIsAllSelected;
    }

    public void setmState(LibraryAlbum.ItemState mState) {
        this.mState = mState;
        if (mState == LibraryAlbum.ItemState.COLLAPSED) {
            generateCollapsedArrayList();
            mMediaList = mCollapsed;
        } else {
            mMediaList = mExpanded;
        }
    }

    public void setmPhotoCount(int mPhotoCount) {
        this.mPhotoCount = mPhotoCount;
    }

    public void setmVideoCount(int mVideoCount) {
        this.mVideoCount = mVideoCount;
    }

    public void toggleState() {
        if (mState == LibraryAlbum.ItemState.COLLAPSED) {
            setmState(LibraryAlbum.ItemState.EXPANDED);
        } else {
            setmState(LibraryAlbum.ItemState.COLLAPSED);
        }
    }

    /**
     * True only when every expanded item's path is in the app's selected list, and also true for
     * an empty section. setmMediaList must have run first, since mExpanded is read.
     */
    public void validateSelectAllStatus() {
        ArrayList<String> list = DZDazzleApplication.getSelectedMedias();
        boolean isAllSelected = true;
        for (int i = 0; i < mExpanded.size(); i++) {
            if (!list.contains(mExpanded.get(i).getPath())) {
                isAllSelected = false;
                break;
            }
        }
        mIsAllSelected = isAllSelected;
    }
}
