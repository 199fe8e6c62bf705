/*
 * Splits one list of media into dated sections. load buckets items by exact dateAdded timestamp,
 * newest first. Three passes then label them in order: recent days, months of this and last year,
 * then years. Each pass removes the dates it claimed, so later passes see only the rest. Each new
 * label opens a new single-key map in sections, and sections for future dates are inserted at the
 * front. The getters read sections by index.
 */
package app.camera.library.loader;

import com.obnevex.vizmato.model.DZMedia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class MediaGrouper implements MediaSections {

    private ArrayList<DZMedia> media;
    private ArrayList<String> labels;
    private Map<String, ArrayList<DZMedia>> currentSection;
    private ArrayList<Map<String, ArrayList<DZMedia>>> sections;
    /**
     * Items share a bucket only when their dateAdded values are equal to the millisecond.
     */
    private Map<Date, ArrayList<DZMedia>> groups;
    private DateLabelFormatter labeler;
    private ArrayList<String> recentSection;
    private ArrayList<String> olderDates;
    private ArrayList<String> allDates;
    private DZMedia selectedMedia;
    /**
     * While inFuture is set, new sections go to index sectionCount, which then grows, keeping
     * future sections at the front in the order they are met.
     */
    private boolean inFuture = false;
    private int sectionCount = 0;
    private boolean isFallback = false;

    MediaGrouper(ArrayList<DZMedia> media) {
        this.media = media;
        this.sections = new ArrayList<>();
        this.currentSection = new TreeMap<>();
        this.labeler = new DateLabelFormatter();
        this.labels = new ArrayList<>();
        //Show most recent to beginning of the list
        this.groups = new TreeMap<>(new Comparator<Date>() {
            @Override
            public int compare(Date o1, Date o2) {
                return o2.compareTo(o1);
            }
        });
    }

    /**
     * An item whose label was already seen goes into currentSection, the most recently opened map,
     * under its label key. If another label has been opened since, that map gains a second key.
     */
    private void addToSection(String section, DZMedia m) {
        Map<String, ArrayList<DZMedia>> newSection = new TreeMap<>();

        if (!labels.contains(section)) {
            labels.add(section);
            currentSection = newSection;

            // Future-dated sections are inserted ahead of the others
            if (!inFuture)
                sections.add(currentSection);
            else {
                sections.add(sectionCount, currentSection);
                sectionCount += 1;
            }
        }

        if (sections.contains(currentSection)) {
            if (!currentSection.containsKey(section)) {
                currentSection.put(section, new ArrayList<>());
            }
            currentSection.get(section).add(m);
        }
    }

    /**
     * The recent window is the last ten days so far this month. With fewer than ten days,
     * fallbackRecent mixes in last month. olderDates, the first seven days of the window, share a
     * range label when labelFor returns an empty string. Example: with allDates holding the 1st to
     * 15th, recent is the 6th to 15th and olderDates the 6th to 12th.
     */
    private void groupRecent() {
        ArrayList<Date> toBeRemoved = new ArrayList<>();
        allDates = DateUtils.datesBetween(DateUtils.now(), DateUtils.startOfMonth());
        if (allDates.size() >= 10) {
            recentSection = new ArrayList<>(allDates.subList(allDates.size() - 10, allDates.size()));
            olderDates = new ArrayList<>(recentSection.subList(0, recentSection.size() - 3));
        } else
            fallbackRecent();
        for (Map.Entry<Date, ArrayList<DZMedia>> entry : groups.entrySet()) {
            String key = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault()).format(entry.getKey());
            if (recentSection.contains(key)) {
                toBeRemoved.add(entry.getKey());
                String section = labeler.labelFor(recentSection, key);
                if (section.equalsIgnoreCase(""))
                    section = labeler.rangeLabel(olderDates);

                for (DZMedia m : entry.getValue())
                    addToSection(section, m);
            }
        }
        for (Date d : toBeRemoved)
            groups.remove(d);
    }

    /**
     * Future dates are skipped and left for groupYears. A listed month with no position label is
     * labelled with its own month-and-year string.
     */
    private void groupMonths() {
        ArrayList<Date> toBeRemoved = new ArrayList<>();
        ArrayList<String> past12 = DateUtils.monthNamesBack();
        for (Map.Entry<Date, ArrayList<DZMedia>> entry : groups.entrySet()) {
            if (entry.getKey().after(DateUtils.now())) //Skip future dates
                continue;
            String key = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault()).format(entry.getKey());
            if (past12.contains(key)) {
                toBeRemoved.add(entry.getKey());
                String section = labeler.labelForPosition(past12, key, isFallback);
                if (section.equalsIgnoreCase("")) section = key;
                for (DZMedia m : entry.getValue())
                    addToSection(section, m);
            }
        }
        for (Date d : toBeRemoved)
            groups.remove(d);
    }

    /**
     * Labels every remaining bucket with its year and sets inFuture per bucket, so future-year
     * sections land at the front. Nothing is removed here.
     */
    private void groupYears() {
        Date now = DateUtils.now();

        for (Map.Entry<Date, ArrayList<DZMedia>> entry : groups.entrySet()) {
            inFuture = isAfter(entry.getKey(), now);
            String key = new SimpleDateFormat("yyyy", Locale.getDefault()).format(entry.getKey());

            for (DZMedia m : entry.getValue())
                addToSection(key, m);
        }
    }

    private void groupAll() {
        groupRecent();
        groupMonths();
        groupYears();
    }

    private boolean isAfter(Date date, Date now) {
        return date.compareTo(now) > 0;
    }

    private void groupByDate(ArrayList<DZMedia> media) {
        for (DZMedia m : media) {
            Date key = new Date(m.getDateAdded());
            ArrayList<DZMedia> group;

            if (!groups.containsKey(key)) {
                group = new ArrayList<>();
                group.add(m);
                groups.put(key, group);
            } else {
                group = groups.get(key);
                group.add(m);
            }
        }

        groupAll();
    }

    // Fewer than 10 days of this month so far: fill the recent days from the previous month
    private void fallbackRecent() {
        // Read by labelForPosition in groupMonths.
        isFallback = true;
        Date previous = DateUtils.startOfPreviousMonth();
        Date last = DateUtils.endOfPreviousMonth();
        ArrayList<String> lastMonth = DateUtils.datesBetween(last, previous);
        int totalCount = 10;

        // Example: with allDates holding the 1st to 4th, last month's final ten days plus four
        // make 14 entries. The trim keeps the last ten: six from last month and four from this
        // one.
        recentSection = new ArrayList<>(lastMonth.subList(lastMonth.size() - totalCount, lastMonth.size()));
        recentSection.addAll(allDates);
        int n = recentSection.size();

        if (n > 10)
            recentSection = new ArrayList<>(recentSection.subList(n - 10, n));

        olderDates = new ArrayList<>(recentSection.subList(0, recentSection.size() - 3));
    }

    /**
     * Gathers every key's list in that section's map. An out-of-range position gives an empty
     * list, not an exception.
     */
    public ArrayList<DZMedia> getMediaAt(int position) {
        ArrayList<DZMedia> mediaList = new ArrayList<>();

        for (int i = 0; i < getSectionCount(); i++)
            if (position == i)
                for (Map.Entry<String, ArrayList<DZMedia>> item : sections.get(i).entrySet())
                    mediaList.addAll(item.getValue());

        return mediaList;
    }

    public DZMedia getSelectedMedia() {
        return selectedMedia;
    }

    /**
     * Gives the last key in the section's sorted map, or an empty string for an out-of-range
     * position.
     */
    public String getSectionTitle(int position) {
        String title = "";

        for (int i = 0; i < getSectionCount(); i++)
            if (position == i)
                for (Map.Entry<String, ArrayList<DZMedia>> item : sections.get(i).entrySet())
                    title = item.getKey();

        return title;
    }

    public int getSectionCount() {
        return sections.size();
    }

    /**
     * The constructor only stores the list, so sections stay empty until this runs.
     */
    public void load() {
        this.groupByDate(this.media);
    }

    public int countImages(int section) {
        int imageCount = 0;

        for (DZMedia m : getMediaAt(section))
            if (m.getType() == DZMedia.MediaType.IMAGE)
                imageCount += 1;

        return imageCount;
    }

    void setSelectedMedia(DZMedia media) {
        selectedMedia = media;
    }

    public int countVideos(int section) {
        int videoCount = 0;

        for (DZMedia m : getMediaAt(section))
            if (m.getType() == DZMedia.MediaType.VIDEO)
                videoCount += 1;

        return videoCount;
    }

}
