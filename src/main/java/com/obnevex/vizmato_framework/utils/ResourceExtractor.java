/*
 * Lazily created singleton that, on extractResources, makes sure the audio-clip and viztune
 * subfolders exist under one shared static base path. It then hands each folder, with an empty
 * name list, to a music-extraction step. The base path starts at a fixed app files directory and
 * can be replaced through setBasePath, which changes it for every caller since the field is
 * static.
 */
package com.obnevex.vizmato_framework.utils;

import android.util.Pair;

import java.io.File;
import java.util.ArrayList;

public class ResourceExtractor {

    private static String BASE_PATH = "/data/data/com.obnevex.vizmato/files";
    private static ResourceExtractor sResourceExtractor;
    private static final boolean VERBOSE = false;
    private static final String TAG = "ResourceExtractor";
    public static final String VIZTUNE_DIR_SUFFIX = "/viztunes";
    public static final String AUDIO_CLIP_DIR_SUFFIX = "/audioClips";

    private ResourceExtractor() {

    }

    /**
     * Uses mkdir, not mkdirs, so the folder is created only when basePath itself already exists; a
     * false return is ignored.
     */
    private void extractAudioClips(String basePath) {
        File audioClipsDir = new File(basePath + AUDIO_CLIP_DIR_SUFFIX);
        if (!audioClipsDir.exists()) {
            audioClipsDir.mkdir();
        }

        ArrayList<Pair<String, Integer>> fileNames = new ArrayList<Pair<String, Integer>>();
        extractMusicResources(audioClipsDir, fileNames);

    }

    /**
     * Intentionally does nothing; bundled music is no longer copied out.
     */
    private void extractMusicResources(File musicFolder, ArrayList<Pair<String, Integer>> fileNames) {
    }

    private void extractVizTunes(String basePath) {
        File viztuneDir = new File(basePath + VIZTUNE_DIR_SUFFIX);
        if (!viztuneDir.exists()) {
            viztuneDir.mkdir();
        }

        ArrayList<Pair<String, Integer>> fileNames = new ArrayList<Pair<String, Integer>>();
        extractMusicResources(viztuneDir, fileNames);
    }

    public static String getBasePath() {
        return BASE_PATH;
    }

    public static ResourceExtractor getInstance() {
        if (sResourceExtractor == null) {
            sResourceExtractor = new ResourceExtractor();
        }
        return sResourceExtractor;
    }

    /**
     * Audio clips are prepared before viztunes, and synchronized lets only one caller run this on
     * the single instance at a time.
     */
    public synchronized void extractResources() {
        extractAudioClips(BASE_PATH);
        extractVizTunes(BASE_PATH);
    }

    public void setBasePath(String basePath) {
        BASE_PATH = basePath;
    }
}
