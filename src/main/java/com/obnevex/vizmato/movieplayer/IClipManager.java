package com.obnevex.vizmato.movieplayer;

/**
 * Edit operations on the player's clip list, addressed by list index.
 */
public interface IClipManager {

    /**
     * To add movie clip
     *
     * @param filePath the file path
     * @param pos      the position of the list on which the clip have to be added
     */
    void addClip(String filePath, int pos);

    /**
     * Adds a cut segment spanning from start to end.
     */
    void addCutSegment(long start, long end);

    /**
     * To reposition the clip in the list
     *
     * @param from from index
     * @param to   to index
     */
    void repositionClip(int from, int to);

    /**
     * To delete the selected clip from player
     *
     * @param pos index
     */
    void deleteClip(int pos);

    void selectClip(int clipPos);

    /**
     * Cut segments are addressed by movie time, not by position.
     */
    void removeCutSegment(long time);
    void endOpenCutSegment(long endTime);
}
