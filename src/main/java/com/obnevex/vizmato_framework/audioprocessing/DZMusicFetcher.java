/*
 * Queries the device media store for audio rows flagged as music and keeps those whose file path
 * ends in one of a few audio extensions. It returns them as DZMusicListModel entries sorted by
 * title, ignoring case. Results build up in one list field that loadAlbum appends to and returns.
 * Calling it twice on the same instance therefore adds each track a second time.
 */
package com.obnevex.vizmato_framework.audioprocessing;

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

    public DZMusicFetcher() {
    }

    public ArrayList<DZMusicListModel> loadAlbum(Context context) {
        StringBuilder selection = new StringBuilder();
        selection.append(MediaStore.Audio.Media.IS_MUSIC + "=1");
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.AudioColumns.DURATION};
        String where = selection.toString();
        Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The selection keeps only rows whose IS_MUSIC equals 1. No selection arguments or sort
        // order are passed, so the order comes from the sort below.
        Cursor cursor = context.getContentResolver().query(uri, columns, where, null, null);
        // A null cursor returns the list as it stands, without sorting it.
        if (cursor == null) {
            return phoneTracksArray;
        } else if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String musicTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String musicPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                String musicArtist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
                // Each extension is matched in exactly two spellings, so "song.Mp3" is skipped.
                // Only the mp3 tests include the dot, so m4a, wav and aac match on their last
                // letters alone.
                if (musicPath != null && (musicPath.endsWith(".mp3") ||
                        musicPath.endsWith(".MP3") || musicPath.endsWith("m4a") ||
                        musicPath.endsWith("M4A") || musicPath.endsWith("wav") || musicPath.endsWith("WAV")
                        || musicPath.endsWith("aac") || musicPath.endsWith("AAC"))) {
                    DZMusicListModel musicModel = new DZMusicListModel();
                    musicModel.setMusicPath(musicPath);
                    musicModel.setMusicTitle(musicTitle);
                    musicModel.setMusicArtist(musicArtist);
                    musicModel.setDuration(duration);
                    phoneTracksArray.add(musicModel);
                }
                cursor.moveToNext();
            }
        }
        // Titles are lowercased before comparing, so "apple" sorts before "Banana" although
        // uppercase letters come first in plain string order.
        Collections.sort(phoneTracksArray, new Comparator<DZMusicListModel>() {
            public int compare(DZMusicListModel m1, DZMusicListModel m2) {
                return m1.getMusicTitle().toLowerCase().compareTo(m2.getMusicTitle().toLowerCase());
            }
        });
        // The cursor cannot be null here, because the null case returned earlier.
        cursor.close();
        return phoneTracksArray;
    }
}
