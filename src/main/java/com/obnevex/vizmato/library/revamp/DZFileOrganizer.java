/*
 * Splits one album's media into dated sections. organize buckets files by their added time in a
 * newest-first map. Three passes then claim buckets in turn: recent days, then months, then years
 * for whatever remains, with each earlier pass removing what it took. Every new label opens a
 * section, a label-to-files map kept in order in mAllGroupedMedia, and the query methods read
 * sections by index. Before organize runs, queries report no sections, empty headers and empty
 * lists.
 */
package com.obnevex.vizmato.library.revamp;

import com.obnevex.vizmato.model.DZMedia;

import app.camera.library.loader.DateLabelFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("unused")
public class DZFileOrganizer implements DZFileOrganizingStrategy {

    private static final String TAG = DZFileOrganizer.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * One entry per section, in display order; each is a label-to-files map that normally holds a
     * single label.
     */
    private ArrayList<Map<String, ArrayList<DZMedia>>> mAllGroupedMedia;
    private boolean mIsFuture = false;
    private ArrayList<String> mDaysInCurrentMonth;
    private ArrayList<DZMedia> mMediaList;
    /**
     * How many future-year sections have been inserted at the front, which is also the index for
     * the next one.
     */
    private int mFutureYearsCount = 0;
    private ArrayList<String> mSublistWithLastTenDays;
    private Map<String,ArrayList<DZMedia>> mGroupedMediaMap;
    /**
     * Every label that has opened a section; a repeated label opens no new section.
     */
    private ArrayList<String> mKeyList;
    private DateLabelFormatter mStringBuilder;
    private boolean isAcrossMonths = false;
    private DZMedia mFirstMedia;

    DZFileOrganizer(ArrayList<DZMedia> mediaList) {
        this.mMediaList = mediaList;
        mAllGroupedMedia = new ArrayList<>();
        mGroupedMediaMap = new TreeMap<>();
        mStringBuilder = new DateLabelFormatter();
        mKeyList = new ArrayList<>();
        // newest dates first
        mMediaMap = new TreeMap<>(new Comparator<Date>() {
            public int reverseCompare(Date o1, Date o2) {
                return o2.compareTo(o1);
            }
            @Override
            public int compare(Date o1, Date o2) {
                return reverseCompare(o1, o2);
            }
        });
    }

    /**
     * A new label opens a section, appended at the end or, for a future date, inserted just after
     * earlier future years. The file then goes under the label in the most recently opened
     * section, so a label that recurs after another label has opened a section lands in that later
     * section.
     */
    private void addToMap(String key, DZMedia file) {
        TreeMap<String, ArrayList<DZMedia>> newGroupedMap = new TreeMap<>();
        if (!mKeyList.contains(key)) {
            mKeyList.add(key);
            mGroupedMediaMap = newGroupedMap;
            if (!mIsFuture) {
                mAllGroupedMedia.add(mGroupedMediaMap);
            } else {
                mAllGroupedMedia.add(mFutureYearsCount, mGroupedMediaMap);
                mFutureYearsCount++;
            }
        }
        if (mAllGroupedMedia.contains(mGroupedMediaMap)) {
            if (!mGroupedMediaMap.containsKey(key)) {
                mGroupedMediaMap.put(key, new ArrayList<DZMedia>());
            }
            mGroupedMediaMap.get(key).add(file);
        }
    }


    /**
     * Claims buckets whose day, formatted as dd MMM, yyyy in the default locale, equals one of the
     * ten most recent day strings. Matching is plain string equality, so DZLibraryUtils must build
     * its strings the same way. Days for which labelFor gives no label share one range label built
     * from the first seven of the ten.
     */
    private void groupByDays() {
        ArrayList<Date> datesToBeRemoved = new ArrayList<>();
        mDaysInCurrentMonth = DZLibraryUtils.getDaysBetweenCurrentDateAndStartDate(DZLibraryUtils.currentDayOfCurrentMonth(), DZLibraryUtils.firstDayOfMonth());
        // With at least 10 entries this month, the ten are the last ten entries and the seven drop
        // the final three; for example, 15 entries give entries 6 to 15 and entries 6 to 12.
        if (mDaysInCurrentMonth.size() >= 10) {
            mSublistWithLastTenDays = new ArrayList<>(mDaysInCurrentMonth.subList(mDaysInCurrentMonth.size() - 10, mDaysInCurrentMonth.size()));
            mSublistWithLastSevenDays = new ArrayList<>(mSublistWithLastTenDays.subList(0, mSublistWithLastTenDays.size() - 3));
        } else {
            populateDataForGroupingAcrossMonths(); // when total days in the current month i.e. <10 , we need to sort acc to last 10 days
        }

        for (Map.Entry<Date, ArrayList<DZMedia>> entry : mMediaMap.entrySet()) {
            String dateString = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault()).format(entry.getKey());
            if (mSublistWithLastTenDays.contains(dateString)) {

                datesToBeRemoved.add(entry.getKey());
                String sectionLabel = mStringBuilder.labelFor(mSublistWithLastTenDays, dateString);

                if (sectionLabel.equalsIgnoreCase(""))
                    sectionLabel = mStringBuilder.rangeLabel(mSublistWithLastSevenDays);

                for(DZMedia file :entry.getValue())
                    addToMap(sectionLabel, file);
            }
        }

        // Removal waits until after the loop because removing from a TreeMap while iterating its
        // entry set throws ConcurrentModificationException.
        for (Date date : datesToBeRemoved) {//to remove all the values which are already grouped
            mMediaMap.remove(date);
        }
    }

    /**
     * Builds the ten-day window from the tail of the previous month plus this month's entries.
     * With 4 entries this month, the previous month's last 10 plus 4 make 14, trimmed to the last
     * 10: 6 previous-month days and 4 current ones, of which the first 7 form the seven-day list.
     * It also sets isAcrossMonths for groupByMonths, so days must be grouped before months.
     */
    private void populateDataForGroupingAcrossMonths() {
        isAcrossMonths = true;
        Date firstDayOfPreviousMonth = DZLibraryUtils.firstDayOfPreviousMonth();
        Date lastDayOfPreviousMonth = DZLibraryUtils.lastDayOfPreviousMonth();

        ArrayList<String> daysInPreviousMonth = DZLibraryUtils.getDaysBetweenCurrentDateAndStartDate(lastDayOfPreviousMonth, firstDayOfPreviousMonth);

        mSublistWithLastTenDays = new ArrayList<>(daysInPreviousMonth.subList(daysInPreviousMonth.size() - 10, daysInPreviousMonth.size())); // last 10 days of the previous month

        mSublistWithLastTenDays.addAll(mDaysInCurrentMonth);

        int size = mSublistWithLastTenDays.size();

        if (size > 10) {
            mSublistWithLastTenDays = new ArrayList<>(mSublistWithLastTenDays.subList(size - 10, size));
        }

        mSublistWithLastSevenDays = new ArrayList<>(mSublistWithLastTenDays.subList(0, mSublistWithLastTenDays.size() - 3));

    }

    private ArrayList<String> mSublistWithLastSevenDays;
    private Map<Date,ArrayList<DZMedia>> mMediaMap;



    /**
     * Claims remaining buckets whose MMMM, yyyy string is in getMonths. Each uses the labeler's
     * text when that text is non-empty and the month string otherwise; dates after today are
     * skipped and left for groupByYears.
     */
    private void groupByMonths() {
        ArrayList<Date> datesToBeRemoved = new ArrayList<>();
        ArrayList<String> monthsList = DZLibraryUtils.getMonths();

        for (Map.Entry<Date, ArrayList<DZMedia>> entry : mMediaMap.entrySet()) {

            if( entry.getKey().after(DZLibraryUtils.currentDayOfCurrentMonth())  ) continue;

            String dateString = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault()).format(entry.getKey());

            if (monthsList.contains(dateString)) {

                datesToBeRemoved.add(entry.getKey());

                String sectionLabel = mStringBuilder.labelForPosition(monthsList, dateString, isAcrossMonths);

                if (!sectionLabel.equalsIgnoreCase("")) dateString = sectionLabel;

                for(DZMedia file : entry.getValue())
                    addToMap(dateString, file);
            }
        }
        for (Date date : datesToBeRemoved) {
            mMediaMap.remove(date);
        }
    }

    /**
     * Takes every bucket still left, future dates included, and groups it by year string.
     * mIsFuture is recomputed per bucket before addToMap reads it; for example, two future years
     * met newest first open sections at indexes 0 and 1, ahead of the day sections, while past
     * years append at the end.
     */
    private void groupByYears() {
        Date todayDate = DZLibraryUtils.currentDayOfCurrentMonth();
        for (Map.Entry<Date, ArrayList<DZMedia>> entry : mMediaMap.entrySet()) {
            mIsFuture = isFuture(entry.getKey(), todayDate);
            String dateString = new SimpleDateFormat("yyyy", Locale.getDefault()).format(entry.getKey());
            for(DZMedia file : entry.getValue())
            addToMap(dateString, file);
        }
    }

    private void groupGallery() {
        groupByDays();
        groupByMonths();
        groupByYears();
    }

    private boolean isFuture(Date videoDate, Date todayDate) {
        return videoDate.compareTo(todayDate) > 0;
    }

    private void organizeInternal(ArrayList<DZMedia> mediaList) {

        for (DZMedia file : mediaList) {

            // Buckets use the exact getDateAdded value, so files share a bucket only when those
            // values are equal, which makes the comparator return zero.
            Date fileDate = new Date(file.getDateAdded());

            if (!mMediaMap.containsKey(fileDate)) {
                ArrayList<DZMedia> list = new ArrayList<>();
                list.add(file);
                mMediaMap.put(fileDate, list);
            } else {
                mMediaMap.get(fileDate).add(file);
            }
        }

        groupGallery();

    }

    @Override
    public void organize() {
        organizeInternal(mMediaList);
    }

    @Override
    public int numberOfSections() {
        return mAllGroupedMedia.size();
    }

    /**
     * Returns the last label in the section's map, which is its only label unless a label
     * recurred; an out-of-range section gives an empty string.
     */
    @Override
    public String headerForSection(int section) {
        String key = "";
        for (int i = 0; i < numberOfSections(); i++) {
            if (section == i)
                for (Map.Entry<String, ArrayList<DZMedia>> entry : mAllGroupedMedia.get(i).entrySet()) {
                    key = entry.getKey();

                }
        }
        return key;
    }

    /**
     * Counts only VIDEO files, across every label in the section.
     */
    @Override
    public int videosCount(int section) {
        int count = 0;
        ArrayList<DZMedia> list = filesInSection(section);
        for (DZMedia file : list) {
            if (file.getType() == DZMedia.MediaType.VIDEO) count++;
        }
        return count;
    }

    @Override
    public int photosCount(int section) {

        int count = 0;
        ArrayList<DZMedia> list = filesInSection(section);
        for (DZMedia file : list) {
            if (file.getType() == DZMedia.MediaType.IMAGE) count++;
        }

        return count;
    }

    /**
     * Merges the files of every label in the section, in label order; an out-of-range index yields
     * an empty list.
     */
    @Override
    public ArrayList<DZMedia> filesInSection(int section) {
        ArrayList<DZMedia> filesInSection = new ArrayList<>();
        for (int i = 0; i < numberOfSections(); i++) {
            if (section == i)
                for (Map.Entry<String, ArrayList<DZMedia>> entry : mAllGroupedMedia.get(i).entrySet()) {
                    filesInSection.addAll(entry.getValue());
                }
        }
        return filesInSection;
    }

    public DZMedia getFirstMedia() {
        return mFirstMedia;
    }

    void setFirstMedia(DZMedia firstMedia) {
        this.mFirstMedia = firstMedia;
    }
}
