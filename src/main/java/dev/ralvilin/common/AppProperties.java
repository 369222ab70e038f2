/*
 * Loads the app's properties file once into a lazily created single instance and answers typed
 * lookups from it. The private constructor reads the file through PropertiesUtils with the
 * Controller application as the context, so getInstance only works after Controller.onCreate has
 * set that instance. Most getters first check for a missing or empty table and then fall back to
 * null, or to 1 for the database version. The numeric SERVER_ACTIVE entry is compared with
 * AppConstant.SERVER_TEST, SERVER_UAT and SERVER_PROD to choose which server name and which server
 * and web socket entries are returned.
 */
package dev.ralvilin.common;

import dev.ralvilin.common.util.PropertiesUtils;

import java.util.Properties;

public class AppProperties {
    private static AppProperties instance = null;

    private static final String PROPERTIES_FILE = AppConstant.PROPERTIES_FILE_NAME;
    private static Properties properties;

    /**
     * Creates the instance on the first call only; later calls return it without reading the file
     * again.
     */
    public static AppProperties getInstance() {
        if (instance == null) {
            instance = new AppProperties(PROPERTIES_FILE);
        }
        return instance;
    }

    private AppProperties(String propertiesFile) {
        properties = PropertiesUtils.readPropertiesFile(Controller.getInstance(), propertiesFile);
    }

    private boolean isEmptyProperties() {
        return (null == properties || properties.size() == 0) ? true : false;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getProperty(String key) {
        if (isEmptyProperties()) return null;
        return properties.getProperty(key, null);
    }

    public String getDatabaseName() {
        if (isEmptyProperties()) return null;
        return properties.getProperty("DATABASE_NAME", null);
    }

    /**
     * Falls back to 1 when the table is empty or the key is absent; a non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int getDatabaseVersion() {
        if (isEmptyProperties()) return 1;
        return Integer.parseInt(properties.getProperty("DATABASE_VERSION", "1"));
    }

    public String getSharedPreferenceName() {
        if (isEmptyProperties()) return null;
        return properties.getProperty("SHARED_PREFERENCE_NAME", null);
    }

    public String getActiveServer() {
        if (isEmptyProperties()) return null;
        // If the SERVER_ACTIVE key is absent, Integer.parseInt receives null and throws
        // NumberFormatException; a number outside 1 to 3, such as 7, gives "Test".
        int activeNumber = Integer.parseInt(properties.getProperty("SERVER_ACTIVE"));
        switch (activeNumber) {
            case AppConstant.SERVER_TEST:
                return "Test";
            case AppConstant.SERVER_UAT:
                return "Uat";
            case AppConstant.SERVER_PROD:
                return "Production";
            default:
                return "Test";
        }
    }

    public String getServerUrl() {
        if (isEmptyProperties()) return null;
        // Uses the same number-to-server mapping as getActiveServer, so a value of 3 returns the
        // SERVER_PROD entry.
        int activeNumber = Integer.parseInt(properties.getProperty("SERVER_ACTIVE"));
        switch (activeNumber) {
            case AppConstant.SERVER_TEST:
                return properties.getProperty("SERVER_TEST");
            case AppConstant.SERVER_UAT:
                return properties.getProperty("SERVER_UAT");
            case AppConstant.SERVER_PROD:
                return properties.getProperty("SERVER_PROD");
            default:
                return "Test";
        }
    }

    public String getWebSocketUrl() {
        int activeNumber = Integer.parseInt(properties.getProperty("SERVER_ACTIVE"));
        switch (activeNumber) {
            case AppConstant.SERVER_TEST:
                return properties.getProperty("SERVER_WEB_SOCKET_TEST");
            case AppConstant.SERVER_UAT:
                return properties.getProperty("SERVER_WEB_SOCKET_UAT");
            case AppConstant.SERVER_PROD:
                return properties.getProperty("SERVER_WEB_SOCKET_PROD");
            default:
                return "Test";
        }
    }



}
