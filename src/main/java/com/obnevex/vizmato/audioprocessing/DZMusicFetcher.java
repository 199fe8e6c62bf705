/*
 * Builds the list of music tracks on the device. It queries the MediaStore external audio table
 * for rows flagged as music and keeps only rows whose file path ends in one of a few audio
 * extensions. Each kept row becomes a DZMusicListModel holding path, title, artist and duration.
 * The tracks are then sorted by title, ignoring case. Results collect in the phoneTracksArray
 * field, which is also the list returned.
 */
package com.obnevex.vizmato.audioprocessing;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obnevex.vizmato.model.DZMusicListModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DZMusicFetcher {

    private ArrayList<DZMusicListModel> phoneTracksArray = new ArrayList<>();

    public ArrayList<DZMusicListModel> loadAlbum(Context context) {

        final Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        final String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION
        };

        final String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";

        final Cursor musicCursor = context.getContentResolver().query(musicUri, projection, selection, null, null);

        // A null cursor returns the list as it stands, unsorted.
        if (musicCursor == null) {
            // query failed
            return phoneTracksArray;
        }
        // moveToFirst returns false for an empty result, which skips straight to sorting and
        // closing the cursor.
        if (musicCursor.moveToFirst()) {
            while(!musicCursor.isAfterLast()) {

                final String title = musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                final String path = musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                final String artist = musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                final int duration = musicCursor.getInt(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                // The extension test is case-exact: "song.mp3" and "song.MP3" are kept, while
                // "song.Mp3" and "song.flac" are skipped. Rows with no path are dropped.
                if (   path != null && (path.endsWith(".mp3") || path.endsWith(".MP3")
                        || path.endsWith("m4a") || path.endsWith("M4A")
                        || path.endsWith("wav") || path.endsWith("WAV")
                        || path.endsWith("aac") || path.endsWith("AAC")) ) {
                    final DZMusicListModel addSongData = new DZMusicListModel();

                    addSongData.setMusicPath(path);
                    addSongData.setMusicTitle(title);
                    addSongData.setMusicArtist(artist);
                    addSongData.setDuration(duration);
                    phoneTracksArray.add(addSongData);
                }
                musicCursor.moveToNext();
            }
        }
        // Compares lowercased titles, so "apple" sorts before "Banana".
        Collections.sort(phoneTracksArray, new Comparator<DZMusicListModel>() {
            public int compare(DZMusicListModel music1, DZMusicListModel music2) {
                return music1.getMusicTitle().toLowerCase().compareTo(music2.getMusicTitle().toLowerCase());
            }
        });

        musicCursor.close();

        return phoneTracksArray;
    }

}
