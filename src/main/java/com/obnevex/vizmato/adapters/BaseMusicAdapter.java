/*
 * Keeps one selected music track for a RecyclerView list of MediaInfo rows, in which null entries
 * are placeholder rows rather than tracks. The selection lives in selectedItem, in activePath and
 * in each track's own selected flag; selectNext, selectPrevious and clearSelection change all
 * three, report to the MusicSelectionCallback and redraw. The Filter builds items from allItems by
 * name or URL. syncActiveTrack and restoreSelection rebuild the selection from the callback's
 * active path, and syncActiveTrack leaves the visible selection to the next bind through
 * pendingSync.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.MediaInfo;

import java.util.ArrayList;

public abstract class BaseMusicAdapter extends RecyclerView.Adapter<BaseMusicAdapter.BaseMusicViewHolder> implements Filterable {

    /**
     * The rows shown, counted by index. Subclasses start it as the same list object as allItems,
     * and the filter replaces it with its result list.
     */
    ArrayList<MediaInfo> items;
    Context context;
    private MusicFilter filter;
    MusicSelectionCallback callback;
    float elevation;
    MediaInfo selectedItem;
    /**
     * Path of the chosen track: null until first set, and "" after a deselection here. Subclass
     * binds call activePath.equals, so it must be set before track rows bind.
     */
    String activePath;
    /**
     * Stays -1 until syncActiveTrack or restoreSelection finds the active path; selectNext,
     * selectPrevious and clearSelection leave it unchanged.
     */
    int selectedIndex;
    // the track at selectedIndex when it was set, which a filter does not change
    MediaInfo activeItem;
    /**
     * Every entry, placeholders included; filtering always reads from this list.
     */
    ArrayList<MediaInfo> allItems;
    boolean pendingSync;
    
    public abstract boolean hasRealItems();
    public abstract boolean hasNext();
    public abstract boolean hasPrevious();

    public abstract void addNoMusicPlaceholder();
    public abstract  void removeNoMusicPlaceholder();

    public BaseMusicAdapter() {
        String tag = getClass().getSimpleName();
        selectedIndex = -1;
        selectedItem = null;
        activePath = null;
        pendingSync = false;
    }

    /**
     * Takes the first non-null row whose path equals activePath, records its index and the track,
     * and stores the active flavour's "track_start_position" value on the track through setType.
     * Nothing changes when no row matches, and no redraw is requested here.
     */
    void syncActiveTrack() {
        for (MediaInfo item : items) {
            if (item == null) continue;

            if (item.getPath().equals(activePath)) {
                selectedIndex = items.indexOf(item);
                activeItem = item;
                Object startPos = DZDazzleApplication.getmActiveFlavourInfo().get("track_start_position");
                item.setType((Integer) startPos);
                // the matching row is selected on its next bind
                pendingSync = true;
                break;
            }
        }
    }

    public interface MusicSelectionCallback{
        boolean onAudioSelected(MediaInfo item);
        void onAudioDeselected();
        boolean isPlaying();
        void pausePlayer();
        void updateMusicControls();
        void onNoMusicAvailable();
        String getActivePath();
    }

    class BaseMusicViewHolder extends RecyclerView.ViewHolder{
        BaseMusicViewHolder(View itemView){
            super(itemView);
        }

    }

    /**
     * With no selection, lastIndexOf(null) returns the last leading null placeholder row, or -1 if
     * there is none. The step then lands on the row after it: 0 + 1 = 1 with one leading
     * placeholder, 1 + 1 = 2 after the "no music" and header rows, -1 + 1 = 0 without. On the last
     * row only the refresh happens.
     */
    public void selectNext() {
        int currentIndex = items.lastIndexOf(selectedItem);

        // The old selection is cleared only when a next row exists, so on the last row it stays
        // selected.
        if (selectedItem != null && currentIndex < items.size() - 1) {
            selectedItem.setSelected(false);
            selectedItem = null;
        }

        if (currentIndex < items.size() - 1) {
            MediaInfo next = items.get(currentIndex + 1);
            next.setSelected(true);
            activePath = next.getPath();
            selectedItem = next;
            callback.onAudioSelected(next);
        }

        notifyDataSetChanged();
    }

    /**
     * Clears the current flag first, then selects the row above only if that row is a track. With
     * [null, t1, t2] and t2 selected, row 1 (t1) is selected; with t1 selected, row 0 is null and
     * the else branch deselects.
     */
    public void selectPrevious() {
        if (selectedItem != null) {
            selectedItem.setSelected(false);
        }

        int currentIndex = items.indexOf(selectedItem);

        if (currentIndex > 0 && items.get(currentIndex - 1) != null) {
            MediaInfo prev = items.get(currentIndex - 1);
            prev.setSelected(true);
            activePath = prev.getPath();
            selectedItem = prev;
            callback.onAudioSelected(prev);
        } else {
            // This runs at the first track (row 0, or the row after a placeholder) or with no
            // selection. It clears the path to an empty string, not null.
            callback.onAudioDeselected();
            activePath = "";
            selectedItem = null;
        }

        notifyDataSetChanged();
    }

    /**
     * With nothing selected, indexOf(null) gives the first placeholder's row, or -1 without one.
     */
    public void refreshSelection() {
        int refreshIndex = items.indexOf(selectedItem);
        notifyItemChanged(refreshIndex);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new MusicFilter();
        }
        return filter;
    }

    /**
     * Matching is a case-insensitive substring test on name or URL, and null rows are skipped:
     * "rock" matches a name "Rock Anthem" or a URL containing "ROCK". A null or empty query
     * returns allItems itself, placeholders included.
     */
    private class MusicFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() > 0) {
                ArrayList<MediaInfo> filteredList = new ArrayList<>();

                for (final MediaInfo i : allItems) {
                    if (i == null) continue;

                    if (i.getName().toLowerCase().contains(constraint.toString().toLowerCase()) || i.getUrl().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredList.add(i);
                    }
                }

                results.count = filteredList.size();
                results.values = filteredList;
            } else {
                results.count = allItems.size();
                results.values = allItems;
            }

            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // selectedItem is kept, so a selected track missing from the result makes
            // getSelectedPosition return -1.
            items = (ArrayList<MediaInfo>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * When items is a separate filter result, the track goes only into that list and not into
     * allItems.
     */
    public void addItem(MediaInfo item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Does nothing when nothing is selected, and never calls the callback.
     */
    public void clearSelection() {
        if (selectedItem != null) {
            selectedItem.setSelected(false);
            selectedItem = null;
            activePath = "";
            notifyDataSetChanged();
        }
    }

    public MediaInfo getSelectedItem() {
        return selectedItem;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The track stored with selectedIndex. selectedIndex is an index into items as it was when
     * computed, so a later filter can shift what it points at; the stored track stays the same.
     */
    public MediaInfo getActiveItem() {
        if (selectedIndex != -1) {
            return activeItem;
        }
        return null;
    }

    public String getSelectedPath() {
        if (selectedItem != null) {
            return selectedItem.getPath();
        } else return null;
    }

    public int getSelectedPosition() {
        return items.indexOf(selectedItem);
    }

    /**
     * Adds a null only to an empty allItems; both subclasses override this.
     */
    public void ensureEmptyPlaceholder() {
        if(allItems.size() == 0){
            this.allItems.add(0, null);
        }
        notifyDataSetChanged();
    }


    /**
     * Rows with another path lose their flag, while a matching row becomes the selection only if
     * the flavour map has "track_start_position". A later match overwrites an earlier one, and the
     * matching track's own flag is left as it was. There is no redraw here.
     */
    public void restoreSelection(){
        activePath = callback.getActivePath();
        selectedIndex = -1;
        selectedItem = null;

        for(MediaInfo item : items) {
            if (item == null) continue;

            if (item.getPath().equals(activePath)) {
                if (DZDazzleApplication.getmActiveFlavourInfo().containsKey("track_start_position")) {
                    selectedItem = item;
                    selectedIndex = items.indexOf(item);
                    activeItem = item;
                }
            } else {
                item.setSelected(false);
            }
        }
    }
}
