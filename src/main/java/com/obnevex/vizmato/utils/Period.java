/*
 * Parses ISO-8601-style period strings such as P1Y2M3W4D into whole numbers. All three public
 * methods run the same case-insensitive whole-string PATTERN match, read the leading sign and up
 * to four numeric groups, and turn each group into a signed int through parseNumber.
 * isAnualSubscription looks only at the year count, parse adds up weeks and days, and parse2 folds
 * every unit into an approximate day count.
 */
package com.obnevex.vizmato.utils;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Period {

    /**
     * Group 1 is a sign for the whole period, and groups 2 to 5 hold years, months, weeks and
     * days, each with an optional sign of its own; a bare P matches with all four groups null.
     */
    private static final Pattern PATTERN = Pattern.compile("([-+]?)P(?:([-+]?[0-9]+)Y)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)W)?(?:([-+]?[0-9]+)D)?",
            Pattern.CASE_INSENSITIVE);

    /**
     * Returns true only when a year part is present and its signed value is positive: P1Y gives 1
     * and true, while -P1Y and P-1Y give -1 and false. P12M has no year group and gives false. A
     * null text throws from requireNonNull into the outer catch, which returns true.
     */
    public static boolean isAnualSubscription(CharSequence text) {
        boolean isAnual = true;
        try {
            Objects.requireNonNull(text, "text");
            Matcher matcher = PATTERN.matcher(text);
            if (matcher.matches()) {
                int negate = "-".equals(matcher.group(1)) ? -1 : 1;
                String years = matcher.group(2);
                if (years != null) {
                    try {
                        int totalDays = parseNumber(text, years, negate);
                        if(totalDays > 0 )
                            isAnual = true;
                        else
                            isAnual = false;
                        return isAnual;
                    } catch (NumberFormatException ex) {
                        // Year digits beyond the int range make parseInt throw, and the text is
                        // then counted as not annual.
                        return false;
                    }
                }
            }
            return false;
        } catch(Exception e) {
            return true;
        }
    }

    /**
     * Counts only weeks and days, so P1Y2W3D gives 3 + 2*7 = 17 and -P1W gives -7. No match, a
     * bare P, an out-of-range number and null text all give 0.
     */
    public static int parse(CharSequence text) {
        try {
            Objects.requireNonNull(text, "text");
            Matcher matcher = PATTERN.matcher(text);
            if (matcher.matches()) {
                int negate = "-".equals(matcher.group(1)) ? -1 : 1;
                String years = matcher.group(2);
                String months = matcher.group(3);
                String weeks = matcher.group(4);
                String days = matcher.group(5);
                if (years != null || months != null || days != null || weeks != null) {
                    try {
                        // years and months are ignored here
                        int weekCount = parseNumber(text, weeks, negate);
                        int dayCount = parseNumber(text, days, negate);
                        int totalDays = dayCount + (weekCount * 7);
                        return totalDays;
                    } catch (NumberFormatException ex) {
                        return 0;
                    }
                }
            }
        } catch(Exception e) {

        }
        return 0;
    }

    /**
     * Uses 365-day years and 30-day months, so P1Y2M gives 365 + 60 = 425. Unlike parse, it has no
     * outer catch, so a null text throws NullPointerException to the caller.
     */
    public static int parse2(CharSequence text) {
        Objects.requireNonNull(text, "text");
        Matcher matcher = PATTERN.matcher(text);
        if (matcher.matches()) {
            int negate = "-".equals(matcher.group(1)) ? -1 : 1;
            String years = matcher.group(2);
            String months = matcher.group(3);
            String weeks = matcher.group(4);
            String days = matcher.group(5);
            if (years != null || months != null || days != null || weeks != null) {
                try {
                    int years2 = parseNumber(text, years, negate);
                    int months2 = parseNumber(text, months, negate);
                    int weeks2 = parseNumber(text, weeks, negate);
                    int days2 = parseNumber(text, days, negate);
                    int totalDays = days2 + (weeks2 * 7) + (months2 * 30) + (years2 * 365);
                    return totalDays;
                } catch (NumberFormatException ex) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Returns 0 for an absent group and otherwise the group value times the whole-period sign, so
     * -P-2D yields -2 * -1 = 2.
     */
    private static int parseNumber(CharSequence text, String str, int negate) {
        // regex limits to [-+]?[0-9]+
        if (str == null) {
            return 0;
        }
        int val = Integer.parseInt(str);
        return val * negate;
    }
}
