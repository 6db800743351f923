package com.example.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats stored times for display, in the device's locale and time zone.
 */
public class DateFormatUtil {

    private static DateFormatUtil INSTANCE;

    public static DateFormatUtil getInstance() {
        // Created on first use; the inner check stops two racing callers from making two.
        if (INSTANCE == null)
            synchronized (DateFormatUtil.class) {
                if (INSTANCE == null)
                    INSTANCE = new DateFormatUtil();
            }
        return INSTANCE;
    }

    /**
     * A time in milliseconds as date and time, e.g. "Mar 5, 2024 4:07 PM".
     */
    public String getBookmarkTime(long millis) {
        // A new formatter on each call picks up locale and time zone changes at once.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }
}
