package dev.ralvilin.common.util;

import android.content.Context;

import java.util.Locale;

/**
 * Number settings, set up once by Controller at start.
 */
public class NumberUtils {

    /**
     * Used until initial runs; from then on, the locale of the context's configuration.
     */
    private static Locale locale = Locale.getDefault();

    /**
     * Takes the app's locale from the context's configuration.
     */
    public static void initial(Context context) {
        locale = context.getResources().getConfiguration().locale;
    }
}
