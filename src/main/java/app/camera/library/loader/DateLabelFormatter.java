/*
 * Builds section header strings for a date-ordered list. labelFor names a date "today",
 * "yesterday" or by its own text from its place near the end of timeList, rangeLabel joins the
 * first and last entries through the "to" resource, and labelForPosition picks a header for the
 * first two filter positions. The two flags record whether labelFor and rangeLabel have run on
 * this instance, and formatLabel reads them to wrap later labels in the "rest of" resource, so
 * call order changes the output.
 */
package app.camera.library.loader;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.util.ArrayList;

public class DateLabelFormatter {
    private boolean dayLabelUsed = false;
    private boolean rangeLabelUsed = false;

    private static int indexOfItem(ArrayList<String> timeList, String item) {
        return timeList.indexOf(item);
    }

    private static int indexOfPosition(ArrayList<String> filterList, String dateString) {
        return filterList.indexOf(dateString);
    }

    /**
     * Type 0 returns the label bare only while neither labelFor nor rangeLabel has run, type 1
     * wraps it once rangeLabel has run, and any other type gives an empty string.
     */
    private String formatLabel(String currentLabel, int type) {
        String label = "";

        //date label
        if (type == 0) {
            if (!dayLabelUsed && !rangeLabelUsed)
                label = currentLabel;
            else
                label = String.format(DZDazzleApplication.getAppContext().getString(R.string.rest_of), currentLabel);
        }
        //range label
        if (type == 1) {
            if (rangeLabelUsed)
                label = String.format(DZDazzleApplication.getAppContext().getString(R.string.rest_of), currentLabel);
            else
                label = currentLabel;
        }
        return label;
    }

    public String labelFor(ArrayList<String> timeList, String date) {
        dayLabelUsed = true;
        String label = "";
        int index = indexOfItem(timeList, date);
        // Position is counted from the end of the list: with three entries, index 2 is today, 1 is
        // yesterday and 0 is the date itself, while earlier entries get an empty label.
        if (index == timeList.size() - 1) {
            label = DZDazzleApplication.getAppContext().getString(R.string.today);
        } else if (index == timeList.size() - 2) {
            label = DZDazzleApplication.getAppContext().getString(R.string.yesterday);
        } else if (index == timeList.size() - 3) {
            label = date;
        }
        return label;
    }

    public String labelForPosition(ArrayList<String> filterList, String rangeString, boolean dayLabelShown) {
        String label = "";
        int position = indexOfPosition(filterList, rangeString);
        if (position == 0)
            label = formatLabel(rangeString, 0);
        if (dayLabelShown)
            if (position == 1)
                label = formatLabel(rangeString, 1);
        return label;
    }

    public String rangeLabel(ArrayList<String> timeList) {
        rangeLabelUsed = true;
        return String.format(DZDazzleApplication.getAppContext().getString(R.string.to), timeList.get(0), timeList.get(timeList.size() - 1));
    }

}
