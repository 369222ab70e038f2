package dev.ralvilin.common.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing. A new SimpleDateFormat is made on each call, so the methods are
 * safe to call from any thread; text that cannot be parsed gives null.
 */
public class DateUtils {

    private static final String SHORT_DATE_FORMAT = "yyyy-MM-dd";
    private static final String SHORT_TIME_FORMAT = "HH:mm";
    private static final String SHORT_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Locale for formatDate and parseDate; the server formats always use Locale.ENGLISH.
     */
    private static Locale locale = Locale.getDefault();

    /**
     * Takes the app's locale from the context's configuration.
     */
    public static void initial(Context context) {
        // Call again when the app's language changes; until then the device default is used.
        locale = context.getResources().getConfiguration().locale;
    }

    public static Date getNow() {
        return new Date();
    }

    public static long getCurrentTimeInMillis() {
        return System.currentTimeMillis();
    }

    public static String formatDate(Date date, String pattern) {
        // Uses the app locale, so month and day names follow its language.
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    public static Date parseDate(String text, String pattern) {
        return parse(text, pattern, locale);
    }

    /**
     * Parses a server date, for example "2020-02-03".
     */
    public static Date parseShortDate(String text) {
        // Locale.ENGLISH, so server text parses the same whatever the app language.
        return parse(text, SHORT_DATE_FORMAT, Locale.ENGLISH);
    }

    /**
     * Parses a server time, for example "14:05".
     */
    public static Date parseShortTime(String text) {
        // Only hour and minute are set; the date part is 1 January 1970 in the default time zone.
        return parse(text, SHORT_TIME_FORMAT, Locale.ENGLISH);
    }

    /**
     * Parses a server date and time, for example "2020-02-03 14:05:09".
     */
    public static Date parseShortDateTime(String text) {
        return parse(text, SHORT_DATE_TIME_FORMAT, Locale.ENGLISH);
    }

    private static Date parse(String text, String pattern, Locale locale) {
        try {
            // Pass text that is not null: only ParseException is caught. Text after a match is
            // ignored, so "2020-02-03 9" parses as a short date.
            return new SimpleDateFormat(pattern, locale).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
