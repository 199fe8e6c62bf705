/*
 * Copies audio and image resources bundled with the app into fixed subdirectories under a base
 * path, so that other code can open them as ordinary files. The base path lives in the static
 * BASE_PATH, which the first getInstance call or setBasePath sets, and the static path getters
 * read it, so they reflect whichever value was set last. extractResources runs four group methods
 * in turn. Each group makes sure its directory exists, lists name-to-resource pairs and passes
 * them to a copy loop that skips files already on disk.
 */
package com.obnevex.vizmato.utils;

import android.util.Log;
import android.util.Pair;

import com.obnevex.vizmato.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ResourceExtractor {

    private static final String TAG = "ResourceExtractor";
    private static final boolean VERBOSE = false;

    public static final String AUDIO_CLIP_DIR_SUFFIX =  File.separator + "AudioClips/";
    public static final String VIZTUNE_DIR_SUFFIX =  File.separator + "Viztunes/";
    public static final String THEME_MUSIC = File.separator + "Themes/";
    public static final String PNG_RESOURCE_DIR = File.separator + "images/";

    /**
     * Used only until the first getInstance or setBasePath call replaces it.
     */
    private static String BASE_PATH = "/data/data/com.obnevex.vizmato/files";
    private static ResourceExtractor sResourceExtractor;

    private ResourceExtractor(String basePath) {
        BASE_PATH = basePath;
    }

    /**
     * Only the first call's basePath takes effect; later arguments are ignored and the existing
     * instance is returned.
     */
    public static ResourceExtractor getInstance(String basePath) {
        if (null == sResourceExtractor) {
            sResourceExtractor = new ResourceExtractor(basePath);
        }

        return sResourceExtractor;
    }

    /**
     * Synchronized on the single instance, so two concurrent calls run one after the other. The
     * order is audio clips, viztunes, theme music and then images.
     */
    public synchronized void extractResources() {
        extractAudioClips(BASE_PATH);
        extractVizTunes(BASE_PATH);
        extractThemeMusic(BASE_PATH);
        extractImageFiles(BASE_PATH);
    }

    private void extractImageFiles(String basePath) {
        File imageFile = new File(basePath + PNG_RESOURCE_DIR);
        // mkdir creates only the last directory level, so the base path itself must already exist;
        // the result of mkdir is not checked.
        if (!imageFile.exists()) {
            imageFile.mkdir();
        }


        ArrayList<Pair<String, Integer>> imageResources = new ArrayList<Pair<String, Integer>>();

        imageResources.add(new Pair<String, Integer>("default_outro", R.drawable.default_outro));
        Log.d(TAG, "extractImageFiles: " + imageResources.size());

        extractPngResources(imageFile, imageResources);

    }

    private void extractAudioClips(String audioClipStoragePath) {
        File audioClipDir = new File(audioClipStoragePath + AUDIO_CLIP_DIR_SUFFIX);
        if (!audioClipDir.exists()) {
            audioClipDir.mkdir();
        }

        ArrayList<Pair<String, Integer>> audioClipResources = new ArrayList<Pair<String, Integer>>();

        audioClipResources.add(new Pair<String, Integer>("silent_audio_1", R.raw.silent_audio_1));
        audioClipResources.add(new Pair<String, Integer>("applause", R.raw.applause));
        audioClipResources.add(new Pair<String, Integer>("boing", R.raw.boing));
        audioClipResources.add(new Pair<String, Integer>("laugh", R.raw.laugh));
        audioClipResources.add(new Pair<String, Integer>("twang", R.raw.twang));

        Log.d(TAG, "extractAudioClips: " + audioClipResources.size());

        extractMusicResources(audioClipDir, audioClipResources);
    }

    private void extractVizTunes(String viztuneStoragePath) {
        File viztuneDir = new File(viztuneStoragePath + VIZTUNE_DIR_SUFFIX);
        if (!viztuneDir.exists()) {
            viztuneDir.mkdir();
        }

        ArrayList<Pair<String, Integer>> vizTunes = new ArrayList<Pair<String, Integer>>();

        // The first element names the file on disk and need not match the resource name: dummy is
        // written as dummy.mp3 from R.raw.dummy_track.
        vizTunes.add(new Pair<String, Integer>("dummy", R.raw.dummy_track));
        vizTunes.add(new Pair<String, Integer>("skate_board_music", R.raw.skate_board_music));
        vizTunes.add(new Pair<String, Integer>("electronspark", R.raw.electronspark));
        vizTunes.add(new Pair<String, Integer>("dreaminscapes", R.raw.dreaminscapes));
        vizTunes.add(new Pair<String, Integer>("birdynumnum", R.raw.birdynumnum));
        vizTunes.add(new Pair<String, Integer>("theritual", R.raw.theritual));
        vizTunes.add(new Pair<String, Integer>("truenorth", R.raw.truenorth));
        vizTunes.add(new Pair<String, Integer>("bigtimes", R.raw.bigtimes));
        vizTunes.add(new Pair<String, Integer>("itbreathes", R.raw.itbreathes));

        Log.d(TAG, "extractVizTunes: " + vizTunes.size());

        extractMusicResources(viztuneDir, vizTunes);
    }

    private void extractPngResources(File imageFile, ArrayList<Pair<String, Integer>> imageResources) {
        // Each resource is copied inside its own try, so an IOException on one is printed and the
        // loop goes on with the next.
        for (Pair<String, Integer> resource : imageResources) {
            try {
                File f = new File(imageFile, resource.first + ".png");
                if (!f.exists()) {
                    Utils.copyRawResource(f, resource.second);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void extractMusicResources(File writePath, ArrayList<Pair<String, Integer>> resources) {
        for (Pair<String, Integer> resource : resources) {
            try {
                // The .mp3 extension is added to every name here, just as .png is in
                // extractPngResources.
                File f = new File(writePath, resource.first + ".mp3");
                // An existing file is never overwritten, so a changed resource keeps its old copy
                // on disk until that file is removed.
                if (!f.exists()) {
                    Utils.copyRawResource(f, resource.second);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void extractThemeMusic(String themeMusicStoragePath) {
        File themeMusicDir = new File(themeMusicStoragePath + THEME_MUSIC);
        if (!themeMusicDir.exists()) {
            themeMusicDir.mkdir();
        }

        ArrayList<Pair<String, Integer>> themeMusics = new ArrayList<Pair<String, Integer>>();

        themeMusics.add(new Pair<String, Integer>("chaplin", R.raw.charlie_chaplin_filter));
        themeMusics.add(new Pair<String, Integer>("sci_fi", R.raw.scifi));
        themeMusics.add(new Pair<String, Integer>("haunted", R.raw.dazzle_haunted_track));
        themeMusics.add(new Pair<String, Integer>("eight_mm", R.raw.eight_mm));
        themeMusics.add(new Pair<String, Integer>("july_4_theme", R.raw.july_4_theme));
        themeMusics.add(new Pair<String, Integer>("hip_hop", R.raw.hip_hop));

        extractMusicResources(themeMusicDir, themeMusics);
    }


    public static String getBasePath() {
        return BASE_PATH;
    }

    public static String getViztuneDirectoryPath(){
        return getBasePath() + VIZTUNE_DIR_SUFFIX;
    }

    public static String getViztunePath(String viztuneName){
        // Lowercases the name and appends .mp3, so TrueNorth maps to truenorth.mp3 in the Viztunes
        // directory that extractVizTunes fills; a null name throws.
        return getBasePath() + VIZTUNE_DIR_SUFFIX + viztuneName.toLowerCase() + ".mp3";
    }

    public void setBasePath(String basePath) {
        // Changes the path used by the static getters and by later extractResources calls, but
        // files already copied stay where they are.
        BASE_PATH = basePath;
    }
}
