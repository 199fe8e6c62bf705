/*
 * Adapts the clips of one GDMovie to the AbstractDataProvider list interface, wrapping each clip
 * in a GDWrapperMovie held in one ArrayList. Clips can be looked up by position or by playback
 * time, and reordered, swapped or removed in place; the wrapped clips themselves are not changed.
 */
package com.obnevex.vizmato.model;

import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.GDMovieClip;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A wrapper object that exposes the clips of a movie as list items.
 */
public class DZMovieWrapperObject extends AbstractDataProvider {

    private final static String TAG = DZMovieWrapperObject.class.getSimpleName();
    private ArrayList<GDWrapperMovie> mMovie = new ArrayList<>();
    public DZMovieWrapperObject(GDMovie item) {
    	/*
    	 *  set ID as Index for uniqueness.
    	 */
        try {
            for(int i=0;i<item.getClipCount();i++)
            {

                // The id is the clip's index at construction and stays with its wrapper, so after
                // moveItem or removeItem an id no longer matches the position.
                long id = mMovie.size();
                mMovie.add(new GDWrapperMovie(id, 0, item.getClip(i)));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public GDWrapperMovie get(int index) {
        return mMovie.get(index);
    }

    @Override
    public GDWrapperMovie getClipInTimeRange(long time) {
        // Each clip covers the half-open range [start, end); with clips [0,5000) and [5000,9000),
        // time 5000 gives the second clip.
        for (GDWrapperMovie gdWrapperMovie : mMovie) {
            if (GDWrapperMovie.getMovieClip(gdWrapperMovie).getStartTimeStamp() <= time && time < GDWrapperMovie.getMovieClip(gdWrapperMovie).getEndTimeStamp()) {
                return gdWrapperMovie;
            }
        }
        // The end of the last clip falls in no [start, end) range, so time 9000 in that example
        // returns the last clip; later times give null.
        if(!mMovie.isEmpty() && mMovie.get(mMovie.size()-1).getMovie().getEndTimeStamp() == time)
        {
            return mMovie.get(mMovie.size()-1);
        }
        return null;
    }

    @Override
    public int getCount() {
        return mMovie.size();
    }

    @Override
    public int indexOf(GDWrapperMovie movie) {
        return mMovie.indexOf(movie);
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        // Removing then inserting shifts the items between: [A,B,C] moving 0 to 2 gives [B,C,A],
        // while swapItem would give [C,B,A].
        final GDWrapperMovie item = mMovie.remove(fromPosition);
        mMovie.add(toPosition, item);
    }

    /**
     * Positions at or past the end are ignored rather than thrown.
     */
    @Override
    public void removeItem(int position) {
        //noinspection UnnecessaryLocalVariable

        if(position < mMovie.size())
        {
            final GDWrapperMovie removedItem = mMovie.remove(position);
        }
    }

    @Override
    public void swapItem(int fromPosition, int toPosition)
    {
        if (fromPosition == toPosition)
        {
            return;
        }
        Collections.swap(mMovie, toPosition, fromPosition);
    }

    @Override
    public GDWrapperMovie getItem(int index)
    {
        if (index < 0 || index >= getCount())
        {
            throw new IndexOutOfBoundsException("index = " + index);
        }
        return mMovie.get(index);
    }

    public static final class GDWrapperMovie extends Movie
    {


        private long mId;
        private GDMovieClip mMovie;
        private int mMovieType;
        GDWrapperMovie(long id, int movieType, GDMovieClip movie)
        {
            mId = id;
            mMovie = movie;
            mMovieType = movieType;
        }

        static GDMovieClip getMovieClip(GDWrapperMovie object)
        {
            return object.mMovie;
        }

        @Override
        public long getId()
        {
            return mId;
        }

        @Override
        public int getViewType() {
            return mMovieType;
        }

        @Override
        public  GDMovieClip getMovie() {
            return mMovie;
        }
    }
}
