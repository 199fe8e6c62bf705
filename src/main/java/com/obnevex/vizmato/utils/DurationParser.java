/*
 * Parses ISO-8601-style period strings such as P1W3D against one shared regular expression that
 * must match the whole string, ignoring case. isPositiveYears looks only at the year field.
 * parseDays turns weeks and days into a day count. Both return a neutral result instead of
 * throwing when the text does not match or cannot be parsed.
 */
package com.obnevex.vizmato.utils;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DurationParser {
	
	// ISO-8601 period: sign, years, months, weeks, days
	private static final Pattern durationPattern = Pattern.compile("([-+]?)P(?:([-+]?[0-9]+)Y)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)W)?(?:([-+]?[0-9]+)D)?", Pattern.CASE_INSENSITIVE);

	/**
	 * Returns 0 for an absent group. Otherwise the outer sign is applied, so in -P-2Y the year
	 * group -2 becomes 2. Digits too large for an int throw NumberFormatException, which the
	 * callers catch.
	 */
	private static int parseSignedInt(CharSequence text, String groupValue, int negative) {
        if (groupValue == null) {
			return 0;
		}

		int value = Integer.parseInt(groupValue);
		return value * negative;
    }
	
	/**
	 * Null throws NullPointerException. P2Y gives true. -P2Y, P0Y and P3M give false; P3M does so
	 * because its absent year group counts as 0.
	 */
	public static boolean isPositiveYears(final CharSequence text) {
        Objects.requireNonNull(text, "text");
		boolean isPositive = false;
		Matcher matcher = durationPattern.matcher(text);
		if (matcher.matches()) {
			int negative = "-".equals(matcher.group(1)) ? -1 : 1;
			String value = matcher.group(2);
			try {
				int years = parseSignedInt(text, value, negative);
				isPositive = years > 0;
			} catch (final NumberFormatException ex) {
			}
		}
		
		return isPositive;
	}

	/**
	 * Years and months are matched but never added, so P1Y returns 0. P1W3D gives 3 + 1 * 7 = 10,
	 * and -P2W gives -14. A bare P, null or non-matching text gives 0.
	 */
	public static int parseDays(final CharSequence text) {
		if (text == null) {
			return 0;
		}
		Matcher matcher = durationPattern.matcher(text);
		if (matcher.matches()) {

			int negative = "-".equals(matcher.group(1)) ? -1 : 1;
			String yearString = matcher.group(2);
			String monthString = matcher.group(3);
			String dayString = matcher.group(5);
			String weekString = matcher.group(4);

			if (yearString != null || monthString != null
                    || dayString != null || weekString != null) {
				try {
					int weeks = parseSignedInt(text, weekString, negative);
					int days = parseSignedInt(text, dayString, negative);

					return days + (weeks * 7);
				}
				catch (final NumberFormatException ex) {
				}
			}
		}
		return 0;
	}
}
