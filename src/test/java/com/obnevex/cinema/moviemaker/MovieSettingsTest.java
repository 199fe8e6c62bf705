/*
 * Plain JUnit checks on VZMoviePreferences: the two ways of choosing music replace each other, and
 * reset returns every choice to its empty value.
 */
package com.obnevex.cinema.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.obnevex.cinema.parser.ThemeMusicParser;
import org.junit.Test;

/** The slideshow settings the movie maker hands the engine: one soundtrack, and a fresh start. */
public class MovieSettingsTest {
    @Test
    public void aSoundtrackFromTheLibraryAndOneOfTheThemesExcludeEachOther() {
        VZMoviePreferences settings = new VZMoviePreferences();
        // Parses one line of pipe-separated fields into a single theme music entry and takes
        // element 0.
        VZThemeMusic tune = ThemeMusicParser.parseThemeMusic("sunny|Sunny Day|http://h/sunny.mp3|false")[0];

        settings.setThemeMusic(tune);
        // Setting a library path clears the theme music chosen just before.
        settings.setMusicPath("/music/mine.mp3");
        assertNull(settings.getThemeMusic());
        assertEquals("/music/mine.mp3", settings.getMusicPath());

        // Choosing theme music again clears the path, so after either setter only its own choice
        // remains.
        settings.setThemeMusic(tune);
        assertSame(tune, settings.getThemeMusic());
        assertNull(settings.getMusicPath());
    }

    @Test
    public void resetClearsTheChoicesButKeepsEmptyTitles() {
        VZMoviePreferences settings = new VZMoviePreferences();
        VZTheme theme = new VZTheme();
        theme.setIdentifier("Party");
        settings.setTheme(theme);
        settings.setAspectRatio("16x9");
        settings.setIntroTitle("Trip");
        settings.setOutroTitleAndLogo("The end", "/logo.png");
        settings.setWithAudio(true);
        settings.getClipParams().setDuration(1000L, 2000L, 3000L);

        settings.reset();
        assertNull(settings.getTheme());
        assertNull(settings.aspectRatio);
        // Reset leaves the titles as empty strings, not null, while the theme, aspect ratio and
        // logo become null, audio turns off and the maximum clip duration goes back to 0.
        assertEquals("", settings.getIntroTitle());
        assertEquals("", settings.outroTitle);
        assertNull(settings.outroLogo);
        assertFalse(settings.isWithAudio());
        assertEquals(0L, settings.getClipParams().getMaximumDuration());
    }
}
