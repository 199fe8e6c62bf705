/*
 * Keeps the last progress value reported for each integer menu id in a HashMap that lives as long
 * as the holder. setProgress stores or overwrites values, and getProgress reads them back.
 */
package com.obnevex.vizmato.customui.helper;

import java.util.HashMap;

public class IaDownloadProgressHolder {
    private HashMap<Integer, Integer> mProgressHashMap;

    public IaDownloadProgressHolder() {
        mProgressHashMap = new HashMap<>();
    }

    /**
     * Returns -1 for an id that was never set, so callers can tell that case apart from a real
     * progress of 0.
     */
    public int getProgress(int menuId) {
        if(!mProgressHashMap.containsKey(menuId)) {
            return -1;
        }
        return mProgressHashMap.get(menuId);
    }

    public void setProgress(int menuId, int progress) {
        // A later call for the same id replaces the earlier value.
        mProgressHashMap.put(menuId, progress);
    }
}
