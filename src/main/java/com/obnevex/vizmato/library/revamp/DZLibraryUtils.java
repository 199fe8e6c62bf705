/*
 * Date helpers for the library's time grouping: month boundaries for the current and previous
 * month, formatted days between two dates, month labels, and a file name cut from a path. Each
 * call builds a fresh Calendar in the default time zone, and where only the day is changed the
 * current time of day is kept.
 */
package com.obnevex.vizmato.library.revamp;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DZLibraryUtils {
	private static final boolean VERBOSE = false;
	private static final String TAG = "DZLibraryUtils";

	static Date firstDayOfMonth() {
		return firstDayOfMonthInternal(Calendar.getInstance());
	}

	static Date lastDayOfPreviousMonth() {
		// Subtracting one month clamps the day, so from 31 March this gives 28 or 29 February
		// before the day is moved to that month's last day.
		Calendar previousMonth = previousMonth();

		previousMonth.set(Calendar.DAY_OF_MONTH, previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
		return previousMonth.getTime();
	}

	static Date firstDayOfPreviousMonth() {
		return firstDayOfMonthInternal(previousMonth());
	}

	private static Calendar previousMonth() {
		Calendar previousMonth = Calendar.getInstance();

		Date date = new Date();
		previousMonth.setTime(date);

		previousMonth.add(Calendar.MONTH, -1);
		return previousMonth;
	}

	private static Date firstDayOfMonthInternal(Calendar cal) {
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
		return cal.getTime();
	}

	static Date currentDayOfCurrentMonth() {
		Calendar cal = Calendar.getInstance();

		return cal.getTime();
	}

	static ArrayList<String> getDaysBetweenCurrentDateAndStartDate(Date endDate, Date startDate) {
		ArrayList<String> days = new ArrayList<>();
		Calendar start_date_cal = new GregorianCalendar();
		start_date_cal.setTime(startDate);

		// Inclusive at both ends, compared by exact milliseconds; if startDate is after endDate
		// the list is empty.
		while (start_date_cal.getTime().getTime() <= endDate.getTime()) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault());
			days.add(dateFormat.format(start_date_cal.getTime()));
			start_date_cal.add(Calendar.DATE, 1);
		}

		return days;
	}

	static ArrayList<String> getMonths() {
		ArrayList<String> months = new ArrayList<>();
		String currentMonth = getCurrentMonthString();
		DateFormat format = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault());
		Calendar beginCalendar = Calendar.getInstance();

		try {
			beginCalendar.setTime(format.parse(currentMonth));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		int currentMonthNum = beginCalendar.get(Calendar.MONTH);

		// Runs currentMonthNum + 13 times: in March (index 2) that gives 15 labels, from March
		// back to January of the previous year.
		for (int i = 1; i <= currentMonthNum + 13; i++) {
			months.add(format.format(beginCalendar.getTime()));
			beginCalendar.add(Calendar.MONTH, -1);
		}

		return months;
	}

	private static String getCurrentMonthString() {
		Calendar localCalendar = Calendar.getInstance();

		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault());
		return dateFormat.format(localCalendar.getTime());
	}

	static String getFilenameFromPath(String path) {
		// With no slash lastIndexOf gives -1, so the whole path is returned; "a/b.mp4" gives
		// "b.mp4".
		return path.substring(path.lastIndexOf("/") + 1);
	}
}
