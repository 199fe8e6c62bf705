/*
 * Models a library album with a title, a list of AlbumItem groups and an expand state that decides
 * how many list rows it takes up.
 */
package com.obnevex.vizmato.model;

import java.util.ArrayList;

/**
 * ****************************************
 * Model for Library Album Entries
 * *****************************************
 */
public class LibraryAlbum {
    public String title;
    public ArrayList<AlbumItem> items = new ArrayList<>();
    private ItemState state = ItemState.COLLAPSED;


    /**
     * Sums each group's getCount, independent of the expand state.
     */
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            count += items.get(i).getCount();

        }
        return count;
    }

    /**
     * When expanded, one header row plus each group's getItemCount, so groups reporting 3 and 4
     * give 8 rows; when collapsed, always 2 rows whatever the content.
     */
    public int getRowCount() {

        if (state == ItemState.EXPANDED) {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                count += items.get(i).getItemCount();
            }
            return count + 1;
        } else {
            return 2;
        }

    }

    public enum ItemState {
        COLLAPSED,
        EXPANDED,
    }


    public enum AlbumViewType {
        FOLDER_HEADER,
        SECTION_HEADER,
        ITEM,
        FOLDER_GALLERY
    }

    public ItemState getState() {
        return this.state;
    }

    public void setState(ItemState state) {
        this.state = state;
    }
}
