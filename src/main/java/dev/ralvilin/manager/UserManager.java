/*
 * Reads the signed-in user's session values from SharedPreferenceUtils under fixed dev.ralvilin.*
 * keys. Nothing is cached: every getter reads the preference again, so values written elsewhere
 * show up on the next call. The group checks compare the stored USER_GROUP text with the three
 * group constants.
 */
package dev.ralvilin.manager;

import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;

public class UserManager {

    /**
     * Created lazily with no locking. It holds no state, so any instance reads the same
     * preferences.
     */
    private static UserManager instance;
    public static final String USER_GROUP_DRIVER = "driver";
    public static final String USER_GROUP_VENDOR = "vendor";
    public static final String USER_GROUP_SHIPPING = "shipping";

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        // Logged in means only that a token is stored and that BeanUtils.isNotEmpty accepts it.
        return BeanUtils.isNotEmpty(SharedPreferenceUtils.getInstance()
                .getStringPreferences("dev.ralvilin.AUTHEN_TOKEN"));
    }

    public String getToken() {
        return SharedPreferenceUtils.getInstance()
                .getStringPreferences("dev.ralvilin.AUTHEN_TOKEN");
    }

    /**
     * Reads USER_USERNAME, a different key from getUserName's USER_NAME. DbQueriesManager uses
     * this value to select notification rows.
     */
    public String getUser() {
        return SharedPreferenceUtils.getInstance()
                .getStringPreferences("dev.ralvilin.USER_USERNAME");
    }

    public String getUserName() {
        return SharedPreferenceUtils.getInstance()
                .getStringPreferences("dev.ralvilin.USER_NAME");
    }

    public String getUserGroup() {
        return SharedPreferenceUtils.getInstance()
                .getStringPreferences("dev.ralvilin.USER_GROUP");
    }

    public String getLocale() {
        return SharedPreferenceUtils.getInstance()
                .getStringPreferences("dev.ralvilin.LOCALE");
    }

    public String getLastLocation() {
        return SharedPreferenceUtils.getInstance()
                .getStringPreferences("dev.ralvilin.LAST_LOCATION");
    }

    public String getObjectLicense() {
        return SharedPreferenceUtils.getInstance()
                .getStringPreferences("dev.ralvilin.USER_OBJECT_LICENSE");
    }

    public int getObjectId() {
        return SharedPreferenceUtils.getInstance()
                .getIntPreferences("dev.ralvilin.USER_OBJECT_ID");
    }

    public String getZoneName() {
        return SharedPreferenceUtils.getInstance()
                .getStringPreferences("dev.ralvilin.USER_ZONE");
    }

    public boolean isPacJobUser() {
        return SharedPreferenceUtils.getInstance()
                .getBooleanPreferences("dev.ralvilin.USER_IS_PAC_JOB");
    }

    public boolean isDriver() {
        // The comparison ignores case, so a stored "Driver" or "DRIVER" both match
        // USER_GROUP_DRIVER, and the same holds for the shipping and vendor checks.
        return SharedPreferenceUtils.getInstance()
                .getStringPreferences("dev.ralvilin.USER_GROUP")
                .equalsIgnoreCase(USER_GROUP_DRIVER);
    }

    public boolean isShipping() {
        return SharedPreferenceUtils.getInstance()
                .getStringPreferences("dev.ralvilin.USER_GROUP")
                .equalsIgnoreCase(USER_GROUP_SHIPPING);
    }

    public boolean isVendor() {
        return SharedPreferenceUtils.getInstance()
                .getStringPreferences("dev.ralvilin.USER_GROUP")
                .equalsIgnoreCase(USER_GROUP_VENDOR);
    }
}
