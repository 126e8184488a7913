/*
 * Parses timestamp strings in one fixed pattern and returns them either as a Date or as date-only
 * or time-only text formatted for the device, taken from the given Context. Each method builds its
 * own SimpleDateFormat per call. When parsing fails, each method prints the stack trace and
 * returns null.
 */
package com.garmerex.util.lib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Provides utilities for operations on date strings.
 */
public class DateUtils {

    /**
     * The Z letter matches a numeric zone offset, so a valid input looks like
     * 2020-01-02T03:04:05+0100.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    @Nullable
    public static String getShortFormattedDate(@NonNull Context context, @NonNull String dateString) {

        String formattedDate = null;
        SimpleDateFormat simpleDateFormat;
        java.text.DateFormat dateFormat;

        try {
            simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
            Date date = simpleDateFormat.parse(dateString);
            long milliseconds = date.getTime();
            // The layout comes from the device's date settings, so the same instant can print
            // differently on different devices.
            dateFormat = android.text.format.DateFormat.getDateFormat(context);
            formattedDate = dateFormat.format(new Date(milliseconds));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;

    }

    @Nullable
    public static Date getDate(@NonNull String dateString) {

        Date parsedDate = null;
        SimpleDateFormat simpleDateFormat;

        try {
            simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
            Date date = simpleDateFormat.parse(dateString);
            long milliseconds = date.getTime();
            // Builds a new Date holding the same instant as the parsed one.
            parsedDate = new Date(milliseconds);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return parsedDate;

    }

    @Nullable
    public static String getFormattedTime(@NonNull Context context, @NonNull String dateString) {

        String formattedDate = null;
        SimpleDateFormat simpleDateFormat;
        java.text.DateFormat dateFormat;

        try {
            simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
            Date date = simpleDateFormat.parse(dateString);
            long milliseconds = date.getTime();
            // Follows the device's 12-hour or 24-hour clock setting.
            dateFormat = android.text.format.DateFormat.getTimeFormat(context);
            formattedDate = dateFormat.format(new Date(milliseconds));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;

    }
}
