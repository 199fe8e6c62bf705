/*
 * Clip-editing operations: clips are added, deleted, selected and moved by list index, and cut
 * segments are managed by timestamp.
 */
package com.obnevex.vizmato_framework.movieplayer;

public interface IClipManager {
    void addClip(String path, int index);

    void addCutSegment(long startTime, long endTime);

    void removeCutSegment(long timestamp);

    void endOpenCutSegment(long timestamp);

    void deleteClip(int index);

    void selectClip(int index);

    void repositionClip(int fromPos, int to);
}
