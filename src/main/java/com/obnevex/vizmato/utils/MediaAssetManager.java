/*
 * Copies sound clips, music tracks, theme tracks and one image bundled with the app into fixed
 * subfolders under a storage root, and builds paths into those folders. A single instance is made
 * by getInstance, whose path replaces the static root that the static path getters read; before
 * that, they use the built-in default. extractAssets runs the four extract steps in turn. Each
 * step makes its folder if missing, lists name and resource id pairs, and hands them to a copy
 * loop that names each file after the pair's string.
 */
package com.obnevex.vizmato.utils;

import android.util.Log;
import android.util.Pair;

import com.obnevex.vizmato.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MediaAssetManager {
    /**
     * Static, so getStorageRoot and the path helpers work without an instance; the constructor
     * overwrites it.
     */
    private static String storageRoot = "/data/data/com.obnevex.vizmato/files";
    private static final String TAG = MediaAssetManager.class.getSimpleName();

    /**
     * Each folder constant starts with a separator and ends with a slash, so root plus constant is
     * a folder path a file name can follow directly, e.g. root + "/Viztunes/" + "truenorth.mp3".
     */
    public static final String audioClipsDir = File.separator+"AudioClips/";
    public static final String viztunesDir = File.separator+"Viztunes/";
    public static final String themesDir = File.separator+"Themes/";
    public static final String imagesDir = File.separator+"images/";

    private static MediaAssetManager sInstance = null;

    /**
     * Private and reached only through getInstance, so only the first root path passed there takes
     * effect.
     */
    private MediaAssetManager(String storageRootPath){
        storageRoot = storageRootPath;
    }

    private void extractAudioClips(String storageRoot)
    {
        File audioClipsDirectory = new File(storageRoot+audioClipsDir);
        // mkdir makes one level only, so the storage root itself must already exist.
        if(!audioClipsDirectory.exists())
            audioClipsDirectory.mkdir();

        ArrayList<Pair<String, Integer> > audioClipsResList = new ArrayList<>();
        audioClipsResList.add(new Pair<>("silent_audio_1", R.raw.silent_audio_1));
        audioClipsResList.add(new Pair<>("applause", R.raw.applause));
        audioClipsResList.add(new Pair<>("boing", R.raw.boing));
        audioClipsResList.add(new Pair<>("laugh", R.raw.laugh));
        audioClipsResList.add(new Pair<>("twang", R.raw.twang));
        Log.d(TAG, "extractAudioClips: "+audioClipsResList.size());
        copyMp3Resources(audioClipsDirectory, audioClipsResList);
    }

    private void extractImageFiles(String storageRoot)
    {
        File imagesDirectory = new File(storageRoot+imagesDir);
        if(!imagesDirectory.exists())
            imagesDirectory.mkdir();

        ArrayList<Pair<String, Integer> > imageFileResList = new ArrayList<>();
        imageFileResList.add(new Pair<>("default_outro", R.drawable.default_outro));
        Log.d(TAG, "extractImageFiles: "+imageFileResList.size());
        copyPngResources(imagesDirectory, imageFileResList);
    }

    private void copyMp3Resources(File destDirectory, ArrayList<Pair<String, Integer> > resList)
    {
        // A file already present is left as is, so reruns copy only missing files; an IOException
        // on one file is printed and the loop moves on to the next.
        for (Pair<String, Integer> res: resList){
            try {
                String filename = res.first+".mp3";
                File destFile = new File(destDirectory, filename);
                if(!destFile.exists()){
                    Utils.copyRawResource(destFile, res.second);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void copyPngResources(File destDirectory, ArrayList<Pair<String, Integer> > resList)
    {
        for (Pair<String, Integer> res: resList){
            try {
                // Same loop as copyMp3Resources, but the files get a .png name.
                String filename = res.first+".png";
                File destFile = new File(destDirectory, filename);
                if(!destFile.exists()){
                    Utils.copyRawResource(destFile, res.second);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void extractThemes(String storageRoot)
    {
        File internalThemesDirectory = new File(storageRoot+ themesDir);
        if(!internalThemesDirectory.exists())
            internalThemesDirectory.mkdir();

        ArrayList<Pair<String, Integer> > themeResList = new ArrayList<>();
        themeResList.add(new Pair<>("chaplin", R.raw.charlie_chaplin_filter));
        themeResList.add(new Pair<>("sci_fi", R.raw.scifi));
        themeResList.add(new Pair<>("haunted", R.raw.dazzle_haunted_track));
        themeResList.add(new Pair<>("eight_mm", R.raw.eight_mm));
        themeResList.add(new Pair<>("july_4_theme", R.raw.july_4_theme));
        themeResList.add(new Pair<>("hip_hop", R.raw.hip_hop));

        copyMp3Resources(internalThemesDirectory, themeResList);
    }

    private void extractVizTunes(String storageRoot)
    {
        File internalViztunesDirectory = new File(storageRoot+ viztunesDir);
        if(!internalViztunesDirectory.exists())
            internalViztunesDirectory.mkdir();

        ArrayList<Pair<String, Integer> > viztunesResList = new ArrayList<>();
        viztunesResList.add(new Pair<>("dummy", R.raw.dummy_track));
        viztunesResList.add(new Pair<>("skate_board_music", R.raw.skate_board_music));
        viztunesResList.add(new Pair<>("electronspark", R.raw.electronspark));
        viztunesResList.add(new Pair<>("dreaminscapes", R.raw.dreaminscapes));
        viztunesResList.add(new Pair<>("birdynumnum", R.raw.birdynumnum));
        viztunesResList.add(new Pair<>("theritual", R.raw.theritual));
        viztunesResList.add(new Pair<>("truenorth", R.raw.truenorth));
        viztunesResList.add(new Pair<>("bigtimes", R.raw.bigtimes));
        viztunesResList.add(new Pair<>("itbreathes", R.raw.itbreathes));
        Log.d(TAG, "extractVizTunes: "+viztunesResList.size());

        copyMp3Resources(internalViztunesDirectory, viztunesResList);
    }

    public static String getStorageRoot()
    {
        return storageRoot;
    }

    /**
     * Later calls ignore storageRootPath and return the first instance.
     */
    public static MediaAssetManager getInstance(String storageRootPath)
    {
        if(null == sInstance)
            sInstance = new MediaAssetManager(storageRootPath);
        return sInstance;
    }

    public static String getViztunesPath() {
        return getStorageRoot()+viztunesDir;
    }

    public static String getViztunesFilePath(String preset) {
        // The preset is lowercased to match the names written by extractVizTunes, so "TrueNorth"
        // gives root + "/Viztunes/truenorth.mp3"; a null preset throws NullPointerException.
        return getStorageRoot()+viztunesDir+preset.toLowerCase()+".mp3";
    }

    /**
     * synchronized so two callers on the same instance can't run the copy passes at the same time.
     */
    public synchronized void extractAssets()
    {
        extractAudioClips(storageRoot);
        extractVizTunes(storageRoot);
        extractThemes(storageRoot);
        extractImageFiles(storageRoot);
    }
}
