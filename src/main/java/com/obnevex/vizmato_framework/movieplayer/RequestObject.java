/*
 * A mutable holder for one player request. Its kind is one of four int constants, passed to the
 * constructor. The setters then fill the timestamp, the move positions or the delete index.
 */
package com.obnevex.vizmato_framework.movieplayer;

public class RequestObject {

    public static final int SEEK_REQUEST = 0;
    public static final int REPOSTION_REQUEST = 1;
    public static final int PREVIEW_REQUEST = 2;
    public static final int DELETE_CLIP = 3;
    public int mCurrentState;
    /**
     * Timestamp and delete index start at 0, as do the two positions, which are int fields without
     * initializers.
     */
    public long mTimestamp = 0;
    public int mToPos;
    public int mFromPos;
    public int mDeleteClipIndex = 0;

    public RequestObject(int state) {
        mCurrentState = state;
    }


    public void repositionRequest(int fromPos, int to) {
        mFromPos = fromPos;
        mToPos = to;

    }

    public void setDeleteClipIndex(int deleteClipIndex) {
        mDeleteClipIndex = deleteClipIndex;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }
}
