/*
 * Implements GroupItem with a display title and a MediaGrouper supplied through setSections;
 * getGrouper returns null until that call.
 */
package com.obnevex.vizmato.model;

import app.camera.library.loader.GroupItem;
import app.camera.library.loader.MediaGrouper;
import app.camera.library.loader.MediaSections;

import java.util.ArrayList;

public class MediaSection implements GroupItem {
    private String title;
    private MediaGrouper grouper;

    public MediaSection(String gid, String condition, String title, int maxItems) {
        this.title = title;
        ArrayList<DZMedia> items = new ArrayList<>();
    }

    public MediaGrouper getGrouper() {
        return grouper;
    }

    public String getTitle() {
        return title;
    }

    public void setItems(ArrayList<DZMedia> items) {
    }

    public void setSections(MediaSections sections) {
        // The cast throws ClassCastException when the given MediaSections object is not a
        // MediaGrouper.
        this.grouper = (MediaGrouper) sections;
    }
}
