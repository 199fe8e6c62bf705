/*
 * Gives a LibrarySection the names the album screens use, and each method passes straight through
 * to the inherited one. Album screens and library screens therefore see the same media, counts,
 * state and selection.
 */
package com.obnevex.vizmato.model;

import java.util.ArrayList;

/**
 * A section of a LibraryAlbum: the library section under the names the album screens call it by.
 * Collapsed it holds its first three media, expanded all of them.
 */
public class AlbumItem extends LibrarySection {

    /**
     * Returns the list as it is held now, which may be the collapsed one; getAllMedia always goes
     * through getExpandedMedia.
     */
    public ArrayList<DZMedia> getMedia() {
        return getmMediaList();
    }

    public void setMedia(ArrayList<DZMedia> media) {
        setmMediaList(media);
    }

    /**
     * Every medium of the section, whatever its state.
     */
    public ArrayList<DZMedia> getAllMedia() {
        return getExpandedMedia();
    }

    public int getCount() {
        return getExpandedMediaCount();
    }

    public String getTitle() {
        return getmHeader();
    }

    public void setTitle(String title) {
        setmHeader(title);
    }

    public void setPhotoCount(int count) {
        setmPhotoCount(count);
    }

    public void setVideoCount(int count) {
        setmVideoCount(count);
    }

    /**
     * The photo and video counts as one text, which the section builds.
     */
    public String buildSubtitle() {
        return getPhotoAndVideosCount();
    }

    public LibraryAlbum.ItemState getState() {
        return getmState();
    }

    public void setState(LibraryAlbum.ItemState state) {
        setmState(state);
    }

    public boolean isAllSelected() {
        return ismIsAllSelected();
    }

    public void setAllSelected(boolean allSelected) {
        setmIsAllSelected(allSelected);
    }

    public void updateSelectionState() {
        validateSelectAllStatus();
    }
}
