/*
 * Holds one movie-length choice filled by MovieDurationParser; mDuration stays 0 when the record's
 * number is missing or unreadable.
 */
package com.obnevex.cinema.moviesettings;

/**
 * One movie length the engine can make: the identifier is handed back to it, the title is shown,
 * and mDuration is the length in seconds.
 */
public class VZMovieDuration {

    public String mIdentifier;
    public String mTitle;
    public double mDuration;

    @Override
    public String toString() {
        return "VZMovieDuration: " + mIdentifier + ", " + mTitle + ", " + mDuration;
    }
}
