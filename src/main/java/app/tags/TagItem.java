/*
 * Holds one tag's id, label, grid index, grid TextView and selection flag for the tag classes.
 */
package app.tags;

import android.widget.TextView;

class TagItem {
    String label;
    int id;
    int position;
    TextView view;
    boolean selected;
    TagItem(int id, int position, String label, TextView view){
        this.id = id;
        this.position = position;
        this.label = label;
        this.view = view;
    }
}
