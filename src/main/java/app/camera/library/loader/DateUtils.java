/*
 * Date helpers for grouping media by recency. Each call reads the current time through Calendar,
 * so results move with the clock, and list entries are day or month strings in the default locale.
 */
package app.camera.library.loader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {

    static Date now() {
        return Calendar.getInstance().getTime();
    }

    static Date startOfMonth() {
        return firstDayOf(Calendar.getInstance());
    }

    /**
     * Mutates the given calendar to day one of its month, keeping the time of day.
     */
    private static Date firstDayOf(Calendar calendar) {
        int firstDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, firstDay);
        return calendar.getTime();
    }

    static Date startOfPreviousMonth() {
        return firstDayOf(previousMonthCalendar());
    }

    private static String currentMonthName() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault());
        return formatter.format(calendar.getTime());
    }

    /**
     * Steps one day at a time from endDate while at or before currentDate, so the later date is
     * the first argument. If endDate is later, the list is empty. Example: the 1st and the 4th at
     * the same clock time give four entries.
     */
    static ArrayList<String> datesBetween(Date currentDate, Date endDate) {

        ArrayList<String> dates = new ArrayList<>();
        GregorianCalendar calendar = new GregorianCalendar();

        calendar.setTime(endDate);

        while (calendar.getTime().getTime() <= currentDate.getTime()) {
            String date = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault()).format(calendar.getTime());
            dates.add(date);
            calendar.add(Calendar.DATE, 1);
        }

        return dates;
    }

    /**
     * Returns the text after the last slash, or the whole string when there is none, because
     * lastIndexOf gives -1.
     */
    static String lastPathSegment(String filePath) {
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    /**
     * Lists months newest first, from this month back to January of last year. Parsing resets the
     * calendar to the first of the month. Example: in March, MONTH is 2, giving 15 names.
     */
    static ArrayList<String> monthNamesBack() {
        ArrayList<String> monthNames = new ArrayList<>();
        String currentMonthName = currentMonthName();
        SimpleDateFormat monthParse = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault());
        Calendar calendarNow = Calendar.getInstance();
        try {
            calendarNow.setTime(monthParse.parse(currentMonthName));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int currentDay = calendarNow.get(Calendar.MONTH);
        int maxMonth = 12 + currentDay + 1;
        for (int i = 1; i <= maxMonth; i++) {
            monthNames.add(monthParse.format(calendarNow.getTime()));
            calendarNow.add(Calendar.MONTH, -1);
        }

        return monthNames;
    }

    static Date endOfPreviousMonth() {
        Calendar calendar = previousMonthCalendar();
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, lastDay);
        return calendar.getTime();
    }

    /**
     * Calendar.add clamps the day, so March 31 becomes the last day of February.
     */
    private static Calendar previousMonthCalendar() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, -1);
        return calendar;
    }

}
