/*
 * Holds the start and end positions of one drag-and-drop move.
 */
package com.obnevex.vizmato.model;

public class DragDropObject {
    public int mFromPos;
    public int mToPos;

    public DragDropObject(int fromPosition, int toPosition) {
        mFromPos = fromPosition;
        mToPos = toPosition;
    }
}
