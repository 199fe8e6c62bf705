/*
 * Holds one aspect-ratio choice filled by MovieDimensionParser, with a readable toString for
 * logging.
 */
package com.obnevex.cinema.moviesettings;

/**
 * One aspect ratio the engine can make: the identifier is handed back to it, the title is shown.
 */
public class VZMovieDimension {

    public String mIdentifier;
    public String mTitle;

    @Override
    public String toString() {
        return "VZMovieDimension: " + mIdentifier + ", " + mTitle;
    }
}
