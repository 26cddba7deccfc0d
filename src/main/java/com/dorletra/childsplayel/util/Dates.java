/*
 * Parses timestamp text into a Date by trying a fixed list of patterns in order, returning the
 * first that succeeds or null when every pattern fails. Each successful parse is also printed to
 * standard output.
 */
package com.dorletra.childsplayel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public enum Dates {
    INSTANCE;

    public Date parseDate(String date) {

        // The offset-bearing pattern must come first, because parse(String) need not consume the
        // whole input, so the second pattern would also accept a string ending in an offset and
        // silently drop that offset.
        String[] inputDateFormats = new String[]{
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                "yyyy-MM-dd'T'HH:mm:ss.SSS"};

        Date parsedDate = null;

        for (String inputDateFormat : inputDateFormats) {
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputDateFormat, Locale.US);

            try {
                parsedDate = inputFormat.parse(date);
                System.out.println(parsedDate);
                if (parsedDate != null) return parsedDate;
            } catch (ParseException pe) {
                // try the next format
            }
        }

        // This is reached only after every pattern threw, so the result is null.
        return parsedDate;
    }
}
