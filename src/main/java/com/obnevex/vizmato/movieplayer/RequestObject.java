/*
 * Holds one deferred player request: mCurrentState picks its kind from the four constants, and
 * only the fields for that kind are set. GDStatePausing fills it and GDStatePause reads it back.
 */
package com.obnevex.vizmato.movieplayer;

public class RequestObject {
    public long mTimestamp=0;
    public int mFromPos;
    public int mToPos;
    public int mDeleteClipIndex = 0;
    public int mCurrentState;


    public static final int SEEK_REQUEST = 0x00000000;
    public static final int REPOSTION_REQUEST = 0x00000001;
    public static final int PREVIEW_REQUEST = 0x00000002;
    public static final int DELETE_CLIP = 0x00000003;


    public RequestObject(int state){
        mCurrentState=state;
    }

    public void repositionRequest(int from ,int to){
        mFromPos=from;
        mToPos=to;
    }

    public void setDeleteClipIndex(int index){
        mDeleteClipIndex=index;
    }

    public void setTimestamp(long ts){
        mTimestamp=ts;
    }
}
