package dev.ralvilin.common.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Utility to perform some operations of the properties file.
 */

public class PropertiesUtils {

    /**
     * Read a properties file
     *
     * @param strFileName Properties file name
     * @return Property attributes
     */
    public static Properties readPropertiesFile(Context context, String strFileName) {
        // A missing or unreadable asset gives back an empty Properties object instead of an error,
        // so lookups then return null.
        Properties properties = new Properties();
        try {
            AssetManager assetManager = context.getAssets();
            try (InputStream inputStream = assetManager.open(strFileName)) {
                properties.load(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * Get a value from properties file
     *
     * @param strFileName Properties file name
     * @param strKey      Key to search property
     * @return String
     */
    public static String getProperty(Context context, String strFileName, String strKey) {
        // The whole asset file is read and parsed again on every call. Use the Properties overload
        // when looking up several keys.
        return PropertiesUtils.readPropertiesFile(context, strFileName).getProperty(strKey, null);
    }

    /**
     * Get a value from properties object
     *
     * @param properties Properties object
     * @return String
     */
    public static String getProperty(Properties properties, String strKey) {
        return properties.getProperty(strKey, null);
    }
}
