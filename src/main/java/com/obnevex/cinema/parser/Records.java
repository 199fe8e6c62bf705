/*
 * Shared splitter behind the parsers in this package: read turns text into arrays of trimmed,
 * possibly null fields, and field, number and flag read one field by index with defaults for short
 * records.
 */
package com.obnevex.cinema.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * The list format the engine hands back: one record a line, fields separated by '|'. Blank
 * lines and lines starting with '#' are skipped, fields are trimmed, and an empty field reads as
 * null. A record may leave out trailing fields; they read as null too.
 */
final class Records {

    /**
     * A regular expression, because String.split takes one and a bare '|' would match the empty
     * string.
     */
    static final String FIELD_SEPARATOR = "\\|";

    private Records() {
    }

    static List<String[]> read(String text) {
        List<String[]> records = new ArrayList<>();
        if (text == null) {
            return records;
        }
        // Accepts both \n and \r\n line ends.
        for (String line : text.split("\r?\n")) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            // The limit -1 keeps trailing empty fields, so " a | | b " becomes a, null, b and
            // "a||" gives a, null, null.
            String[] fields = trimmed.split(FIELD_SEPARATOR, -1);
            for (int i = 0; i < fields.length; i++) {
                String field = fields[i].trim();
                fields[i] = field.isEmpty() ? null : field;
            }
            records.add(fields);
        }
        return records;
    }

    static String field(String[] record, int index) {
        // An index past the record's end reads as null, which is how left-out trailing fields
        // become null.
        return index < record.length ? record[index] : null;
    }

    /**
     * A missing or unreadable number reads as 0.
     */
    static double number(String[] record, int index) {
        String value = field(record, index);
        if (value == null) {
            return 0;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * "true", "yes" and "1" (any case) read as true; anything else as false.
     */
    static boolean flag(String[] record, int index) {
        String value = field(record, index);
        return value != null
                && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1"));
    }
}
