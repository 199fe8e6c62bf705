/*
 * Flattens the albums into three parallel int arrays, with one entry per list row holding its
 * album, section and media index. The table is built lazily: getItemCount builds it for a new
 * list, and any query after reset rebuilds it from the last list. Row lookups are plain array
 * reads, while getPosition, the reverse lookup, scans every row.
 */
package com.obnevex.vizmato.UIUtils;

import com.obnevex.vizmato.model.AlbumItem;
import com.obnevex.vizmato.model.LibraryAlbum;

import java.util.ArrayList;

/**
 * Maps the flat rows of the library list to albums, their sections and each section's media.
 * Each album starts with its folder header. A collapsed album then shows one folder card (its
 * first section's first media); an expanded one shows, for each section, a section header followed
 * by the section's rows as the section counts them (AlbumItem.getItemCount, header included).
 * Headers map to -1 for the parts they lack: a folder header has no section or media, a section
 * header no media. The table is built from the albums given to getItemCount and rebuilt after
 * reset, so call reset whenever an album or section is expanded or collapsed.
 */
public class PositionManager {

    public enum LibraryViewType {
        TYPE_FOLDER,
        TYPE_CONTENT
    }

    private final LibraryViewType mViewType;
    private ArrayList<LibraryAlbum> mAlbums;
    private int[] mAlbumIndex;
    private int[] mSectionIndex;
    private int[] mMediaIndex;

    public PositionManager(LibraryViewType viewType) {
        mViewType = viewType;
    }

    public int getItemCount(ArrayList<LibraryAlbum> albums) {
        // The list is compared by identity, so changing albums inside the same list does not
        // rebuild the table; only reset does.
        if (albums != mAlbums || mAlbumIndex == null) {
            mAlbums = albums;
            build();
        }
        return mAlbumIndex.length;
    }

    private void build() {
        ArrayList<int[]> rows = new ArrayList<>();
        if (mAlbums != null) {
            for (int a = 0; a < mAlbums.size(); a++) {
                LibraryAlbum album = mAlbums.get(a);
                // Every album gets its folder header row, even one with no sections.
                rows.add(new int[]{a, -1, -1});
                if (album.getState() == LibraryAlbum.ItemState.EXPANDED) {
                    for (int s = 0; s < album.items.size(); s++) {
                        AlbumItem item = album.items.get(s);
                        rows.add(new int[]{a, s, -1});
                        // getItemCount includes the section header, so a section of count 3 adds
                        // two media rows. An expanded album with sections of counts 3 and 1 takes
                        // five rows: folder header, section 0 header, two media, section 1 header.
                        for (int m = 0; m < item.getItemCount() - 1; m++) {
                            rows.add(new int[]{a, s, m});
                        }
                    }
                } else if (album.items.size() > 0) {
                    // A collapsed album with no sections shows only its header and no card.
                    rows.add(new int[]{a, 0, 0});
                }
            }
        }
        int size = rows.size();
        mAlbumIndex = new int[size];
        mSectionIndex = new int[size];
        mMediaIndex = new int[size];
        for (int i = 0; i < size; i++) {
            mAlbumIndex[i] = rows.get(i)[0];
            mSectionIndex[i] = rows.get(i)[1];
            mMediaIndex[i] = rows.get(i)[2];
        }
    }

    /**
     * Rebuilds after reset, so a query never reads a null table.
     */
    private boolean isValid(int position) {
        if (mAlbumIndex == null) {
            build();
        }
        return position >= 0 && position < mAlbumIndex.length;
    }

    public int getAlbumIndex(int position) {
        return isValid(position) ? mAlbumIndex[position] : -1;
    }

    public int getSectionIndex(int position) {
        return isValid(position) ? mSectionIndex[position] : -1;
    }

    public int getMediaIndex(int position) {
        return isValid(position) ? mMediaIndex[position] : -1;
    }

    public boolean isFolderHeader(int position) {
        return isValid(position) && mSectionIndex[position] == -1;
    }

    public boolean isSectionHeader(int position) {
        return isValid(position) && mSectionIndex[position] != -1 && mMediaIndex[position] == -1;
    }

    /**
     * The row showing media mediaIndex of section sectionIndex in album albumIndex, or -1 when
     * that media is not shown as a card of its own (its album or section is collapsed).
     */
    public int getPosition(int albumIndex, int sectionIndex, int mediaIndex) {
        if (mAlbumIndex == null) {
            build();
        }
        for (int i = 0; i < mAlbumIndex.length; i++) {
            if (mAlbumIndex[i] == albumIndex && mSectionIndex[i] == sectionIndex && mMediaIndex[i] == mediaIndex) {
                // A collapsed album's card row also reads {album, 0, 0}, but it stands for the
                // folder rather than that media, so it is not returned.
                if (mediaIndex == 0 && sectionIndex == 0 && mAlbums.get(albumIndex).getState() != LibraryAlbum.ItemState.EXPANDED) {
                    return -1;
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * mAlbums is kept, so the next query rebuilds from the same list with its current states.
     */
    public void reset() {
        mAlbumIndex = null;
        mSectionIndex = null;
        mMediaIndex = null;
    }

    /**
     * After release, any query builds an empty table, so every lookup returns -1 or false.
     */
    public void release() {
        reset();
        mAlbums = null;
    }
}
