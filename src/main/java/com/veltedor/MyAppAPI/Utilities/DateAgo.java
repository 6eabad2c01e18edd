/*
 * Turns a past date into a short English "ago" phrase, based on whole elapsed minutes.
 */
package com.veltedor.MyAppAPI.Utilities;

import java.util.Date;

public class DateAgo {

    /**
     * How long ago the date was, e.g. "just now", "5 minutes ago", "3 days ago".
     */
    public static String timeAgo(Date date) {
        // Integer division truncates: 90 minutes gives "1 hour ago" and 400 days gives "1 year
        // ago"; a future date gives negative minutes and so "just now".
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) return "just now";
        if (minutes < 60) return plural(minutes, "minute");
        if (minutes < 60 * 24) return plural(minutes / 60, "hour");
        if (minutes < 60 * 24 * 365) return plural(minutes / (60 * 24), "day");
        return plural(minutes / (60 * 24 * 365), "year");
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }
}
