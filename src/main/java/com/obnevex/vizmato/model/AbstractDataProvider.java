package com.obnevex.vizmato.model;

import com.obnevex.multimedia.model.GDMovieClip;

/**
 * Generic base data source object.
 */
public abstract class AbstractDataProvider {

    /**
     * @return The total number of items in this data source.
     */
    abstract public int getCount();

    /**
     * Returns the entry at a certain position.
     * @param index The index to look up the entry.
     * @return The data object.
     */
    abstract public Movie getItem(int index);

    /**
     * Returns the wrapped movie at a certain position.
     * @param index The index to look up the entry.
     * @return The data object.
     */
    abstract public DZMovieWrapperObject.GDWrapperMovie get(int index);


    /**
     * Looks up a wrapped movie by a time offset, not by list index. The implementation defines the
     * offset's unit.
     */
    abstract public DZMovieWrapperObject.GDWrapperMovie getClipInTimeRange(long offset);



    /**
     * Removes the entry at a certain position.
     * You need to call this method before dispatching the change.
     * @param index The index to remove.
     */
    abstract public void removeItem(int index);

    /**
     * Swaps the entry at a certain position with another
     * @param firstIndex
     * @param secondIndex
     */
    abstract public void swapItem(int firstIndex, int secondIndex);

    /**
     * Move the entry to a another position
     * @param from
     * @param to
     */
    abstract public void moveItem(int from, int to);


    /**
     * Searches for the given movie object.
     * @return The list index.
     */
    abstract public int indexOf(DZMovieWrapperObject.GDWrapperMovie movieObject);


    /**
     * Generic data object.
     */
    public static abstract class Movie {


        /**
         * Item id, kept apart from the list position that removeItem, swapItem and moveItem
         * change.
         */
        public abstract long getId();
        public abstract GDMovieClip getMovie();
        /**
         * Lets each item report its own view type instead of the provider deciding by index.
         */
        public abstract int getViewType();

    }
}
