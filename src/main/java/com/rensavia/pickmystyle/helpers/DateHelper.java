/*
 * Date utilities for three tasks: checking a typed four-digit birth year against the current year,
 * turning a past epoch-millisecond time into a relative phrase such as "3 hours ago", and parsing
 * ISO 8601 strings into epoch milliseconds. The methods are static and independent of each other.
 * The two time methods compare against System.currentTimeMillis at the moment they are called.
 */
package com.rensavia.pickmystyle.helpers;

import com.rensavia.pickmystyle.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This class assists to deal with Date Manipulation
 */
public class DateHelper {

    public static boolean isYearValid(String inYear) {
        boolean retVal = false;
        // inYear must not be null, because trim runs before the empty check.
        String year = inYear.trim();
        if (!Utils.isEmptyOrNull(year) && year.length() == 4) {
            try {
                int numYear = Integer.parseInt(year);
                Calendar c = Calendar.getInstance();
                int currentYear = c.get(Calendar.YEAR);
                // If the current year is Y, only Y-100 through Y-1 pass. The current year itself
                // and future years are rejected.
                if (currentYear > numYear && currentYear - 100 <= numYear) {
                    retVal = true;
                }
            } catch (NumberFormatException e) {
                retVal = false;
            }
        }

        return retVal;
    }

    public static String getDisplayableTime(long time) {
        long now = System.currentTimeMillis();
        String result;
        if (now > time) {
            // diff is in whole seconds, and each coarser unit truncates. For example, 9000 s gives
            // 150 minutes and 2 hours.
            long diff = (now - time) / 1000;
            long minutes = diff / 60;
            long hours = minutes / 60;
            long days = hours / 24;
            // Months use 31-day blocks and years use 365 days, so the two units are not consistent
            // with each other.
            long months = days / 31;
            long years = days / 365;

            if (diff < 60) {
                result = "just now";
            } else if (diff < 120) {
                result = "a minute ago";
            } else if (diff < 3600) {
                result = minutes + " minutes ago";
            } else if (diff < 5400) {
                result = "an hour ago";
            } else if (diff < 86400) {
                result = hours + " hours ago";
            } else if (diff < 172800) {
                result = "yesterday";
            } else if (diff < 2592000) {
                result = days + " days ago";
            } else if (diff < 31104000) {
                result = months <= 1 ? "1 month ago" : months + " months ago";
            } else {
                result = years <= 1 ? "1 year ago" : years + " years ago";
            }
        } else {
            // A time equal to now or in the future also reads "just now".
            result = "just now";
        }

        return result;
    }

    /**
     * To convert the date in string format into long format
     *
     * @param inputTime - date in ISO 8601 format
     * @return Time value in long format
     */
    public static long stringDateToMilli(String inputTime) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                Locale.US);
        Date pasTime;
        long dateInMillis;
        try {
            // The Z pattern letter accepts offsets like +0000 but not a literal trailing Z, so a
            // UTC "Z" suffix is rewritten first. For example, "…T10:15:30.000Z" becomes
            // "…T10:15:30.000+0000". Input without milliseconds does not parse.
            pasTime = inputFormat.parse(inputTime.replaceAll("Z$", "+0000"));
            dateInMillis = pasTime.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparsable input yields the current time, which getDisplayableTime shows as "just
            // now". Null input is not caught and throws.
            dateInMillis = System.currentTimeMillis();
        }
        return dateInMillis;
    }

}
