/*
 * Holds the movie settings that the controller writes and VZMovieMaker reads; its package-private
 * fields are read and written directly by the maker. It can travel in a Parcel, where the Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them. The setters keep
 * theme music and a music path from both being set, and reset clears every setting.
 */
package com.obnevex.cinema.moviemaker;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.obnevex.cinema.moviesettings.VZVideoClipParams;

public class VZMoviePreferences implements Parcelable {

    private static final String TAG = VZMoviePreferences.class.getSimpleName();

    VZTheme theme;
    String aspectRatio;
    VZThemeMusic themeMusic;
    String musicPath;
    String duration;

    /**
     * Starts as an empty string rather than null, so applyPreferences sends an intro title unless
     * it has been set to null.
     */
    String introTitle = "";
    String outroTitle;
    String outroLogo;

    private boolean withAudio = false;

    /**
     * reset zeroes this object in place rather than replacing it, so a reference obtained from
     * getClipParams sees the zeros.
     */
    VZVideoClipParams clipParams = new VZVideoClipParams();


    /**
     * The field order must mirror writeToParcel exactly; withAudio arrives as a byte, where any
     * nonzero value means true.
     */
    public VZMoviePreferences(Parcel in) {

        theme = (VZTheme) in.readParcelable(VZTheme.class.getClassLoader());
        aspectRatio = in.readString();
        themeMusic = (VZThemeMusic) in.readParcelable(VZThemeMusic.class.getClassLoader());
        musicPath = in.readString();
        duration = in.readString();

        introTitle = in.readString();
        outroTitle = in.readString();
        outroLogo = in.readString();

        withAudio = in.readByte() != 0;
        clipParams = in.readParcelable(VZVideoClipParams.class.getClassLoader());
    }

    /**
     * Titles go back to empty strings but outroLogo goes back to null, so a later applyPreferences
     * still sends both titles and skips the logo.
     */
    void reset() {
        theme = null;
        aspectRatio = null;
        themeMusic = null;
        musicPath = null;
        duration= null;

        introTitle = "";
        outroTitle = "";
        outroLogo = null;

        withAudio = false;
        clipParams.setDuration(0L, 0L, 0L);
    }

    String getIntroTitle() {
        return introTitle;
    }

    public VZMoviePreferences() {
    }

    String getMusicPath() {
        return musicPath;
    }

    public static final Creator<VZMoviePreferences> CREATOR = new Creator<VZMoviePreferences>() {
        @Override
        public VZMoviePreferences createFromParcel(Parcel in) {
            return new VZMoviePreferences(in);
        }

        @Override
        public VZMoviePreferences[] newArray(int size) {
            return new VZMoviePreferences[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public VZTheme getTheme() {
        return theme;
    }

    public VZVideoClipParams getClipParams() {
        return clipParams;
    }

    VZThemeMusic getThemeMusic() {
        return themeMusic;
    }

    boolean isWithAudio() {
        return withAudio;
    }

    public void setAspectRatio(String ratio) {
        aspectRatio = ratio;
    }

    void setIntroTitle(String introTitle) {
        this.introTitle = introTitle;
    }

    /**
     * Choosing a music file drops theme music, and setThemeMusic does the reverse, so applyTheme
     * sees at most one source set through these setters.
     */
    void setMusicPath(String path) {
        musicPath = path;
        themeMusic = null;
    }

    void setDuration(String duration) {
        this.duration = duration;
    }

    public void setOutroTitleAndLogo(String outroTitle, String outroLogo) {
        this.outroTitle = outroTitle;
        this.outroLogo = outroLogo;
    }

    public void setTheme(VZTheme theme) {
        this.theme = theme;
    }

    void setWithAudio(boolean withAudio) {
        this.withAudio = withAudio;
    }

    void setThemeMusic(VZThemeMusic vzThemeMusic) {
        this.themeMusic = vzThemeMusic;
        musicPath = null;
    }

    /**
     * Only themeMusic needs a separate branch because it is dereferenced; the other fields print
     * as null directly. Outro values, audio and clip data are not included.
     */
    @Override
    public String toString() {
        if(themeMusic != null)
            return TAG+":"+"Theme: "+theme+", AR: "+aspectRatio+", Theme Music: "+themeMusic.toString()+", lMusic: "+musicPath+", Duration: "+duration+", Title: "+introTitle;

        return TAG+":"+"Theme: "+theme+", AR: "+aspectRatio+", Theme Music: NULL"+", lMusic: "+musicPath+", Duration: "+duration+", Title: "+introTitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(theme, flags);
        dest.writeString(aspectRatio);
        dest.writeParcelable(themeMusic, flags);
        dest.writeString(musicPath);
        dest.writeString(duration);

        dest.writeString(introTitle);
        dest.writeString(outroTitle);
        dest.writeString(outroLogo);

        dest.writeByte((byte) (withAudio ? 1 : 0));
        dest.writeParcelable(clipParams, flags);
    }
}
