/*
 * Supplies the single yyyy/MM/dd HH:mm pattern used to parse banner start and end dates.
 */
package com.seldelia.confluence.banner.utils;

import java.time.format.DateTimeFormatter;

public class DateUtils {


    private DateUtils() {
        throw new UnsupportedOperationException();
    }

    public static DateTimeFormatter getFormatter() {
        return DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
    }
}
