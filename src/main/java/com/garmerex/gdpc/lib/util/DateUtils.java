package com.garmerex.gdpc.lib.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A utility class for common date tasks.
 */
public class DateUtils {

    /**
     * A single 'Z' expects a numeric offset; getDate normalises other endings first.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Gets the short formatted date time. NOTE: users may not understand Gregorian calendar display and locale display
     *
     * @param context    for which the date is to be formatted
     * @param dateString in the format of  "yyyy-MM-dd'T'HH:mm:ssZ"
     * @return String date
     */
    @Nullable
    public static String getShortFormattedDateTime(@NonNull Context context, @NonNull String dateString) {

        Date date = getDate(dateString);

        return (date == null) ? "??" :
                android.text.format.DateUtils.formatDateTime(context, date.getTime(),
                        android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_ABBREV_MONTH);
    }

    @Nullable
    public static Date getDate(@NonNull String dateString) {

        Date date;

        try {
            // 19 characters is a date-time with no zone, e.g. "2015-03-01T10:00:00", which is read
            // as UTC. 20 characters is the same with a trailing 'Z'.
            switch (dateString.trim().length()) {

                case 19:
                    dateString = dateString.concat("+00:00");
                    break;
                case 20:

                    // replace the 'Z' from date string with an explicit UTC offset
                    dateString = dateString.replace("Z", "+00:00");
                    break;
            }

            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();

            // A parse failure yields null, which getShortFormattedDateTime shows as "??".
            date = null;
        }

        return date;
    }

}
