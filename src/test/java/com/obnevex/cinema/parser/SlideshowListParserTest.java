/*
 * Feeds the static list parsers pipe-separated text, one entry per line, and checks the arrays
 * they return. Comment lines, blank lines and lines with an empty first field yield no entry.
 * Absent or unreadable fields become empty strings, false or 0.
 */
package com.obnevex.cinema.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnevex.cinema.moviesettings.VZMovieDimension;
import com.obnevex.cinema.moviesettings.VZMovieDuration;
import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.cinema.moviesettings.VZThemeMusic;

import org.junit.Test;

/**
 * The slideshow's theme, music, aspect-ratio and length lists as the movie maker reads them.
 */
public class SlideshowListParserTest {

    @Test
    public void themesAndMusicKeepEveryFieldAndSkipCommentsAndBlankLines() {
        VZTheme[] themes = ThemeParser.parseThemes(
                "# themes\n\nhappy|Happy|thumbs/happy.png|previews/happy.mp4\r\nparty | Party\n|no identifier\n");
        assertEquals(2, themes.length);
        assertEquals("happy", themes[0].getIdentifier());
        assertEquals("previews/happy.mp4", themes[0].getVideoPreviewURL());
        assertEquals("Party", themes[1].getTitle());
        // The party line has only two fields, so its thumbnail reads as an empty string.
        assertEquals("", themes[1].getThumbnailURL());

        // The first line fills every field, including a paid flag, a decimal duration and a local
        // path; the second leaves most fields empty and gives no for the paid flag.
        VZThemeMusic[] music = ThemeMusicParser.parseThemeMusic(
                "sunny|Sunny Day|http://h/sunny.mp3|true|com.x.sunny|95.5|/m/sunny.mp3||t.png|Ann\n"
                        + "rain|Rain||no||30|||");
        assertEquals(2, music.length);
        assertTrue(music[0].isPaid());
        assertEquals(95.5, music[0].getDuration(), 0);
        assertTrue(music[0].isDownloaded());
        assertEquals("Ann", music[0].getAuthor());
        assertFalse(music[1].isPaid());
        // With its URL and path fields empty, the second entry is not downloaded yet is reported
        // as local music.
        assertFalse(music[1].isDownloaded());
        assertTrue(music[1].isLocalMusic());
    }

    @Test
    public void dimensionsAndDurationsDefaultTheTitleAndReadSeconds() {
        VZMovieDimension[] dimensions = MovieDimensionParser.parseMovieDimensions("16x9|16:9\n1x1");
        assertEquals(2, dimensions.length);
        assertEquals("16:9", dimensions[0].mTitle);
        // With no second field, the title falls back to the identifier.
        assertEquals("1x1", dimensions[1].mTitle);

        VZMovieDuration[] durations = MovieDurationParser.parseMovieDurations("short|Short|30\nlong|Long|not a number");
        assertEquals(30.0, durations[0].mDuration, 0);
        // A length that is not a number reads as 0 rather than failing the whole list.
        assertEquals(0.0, durations[1].mDuration, 0);
    }

    @Test
    public void noListGivesEmptyArrays() {
        // Null, empty and comment-only input each give an empty array rather than null.
        assertEquals(0, ThemeParser.parseThemes(null).length);
        assertEquals(0, ThemeMusicParser.parseThemeMusic("").length);
        assertEquals(0, MovieDurationParser.parseMovieDurations("   \n# only a comment").length);
    }
}
