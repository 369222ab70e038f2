/*
 * Holds the app-wide constants shared by the rest of the code: preference keys, properties-file
 * keys, date patterns, storage paths, bundle keys, request codes and numeric limits. Most values
 * are compile-time literals, but the storage paths are built from
 * Environment.getExternalStorageDirectory() when the class is first loaded, so they stay fixed for
 * the life of the process. Controller uses PREF_KEY_NAME to name the shared preferences,
 * PROPERTIES_FILE_NAME to load the properties file, and the directory and .nomedia constants to
 * prepare the app's folders.
 */
package dev.ralvilin.common;

import android.os.Environment;

import java.io.File;

public class AppConstant {

    /**
     * Passed by Controller.onCreate to SharedPreferenceUtils.init as the preferences name; every
     * other PREF_KEY_* value starts with this same string followed by a dot.
     */
    public static final String PREF_KEY_NAME = "dev.ralvilin";
    public static final String PREF_KEY_API_SERVER = "dev.ralvilin.API_SERVER";
    public static final String PREF_KEY_USER_IS_PAC_JOB = "dev.ralvilin.USER_IS_PAC_JOB";
    public static final String PREF_KEY_USER_IS_VENDOR = "dev.ralvilin.USER_IS_VENDOR";
    public static final String PREF_KEY_CURRENT_MODE = "dev.ralvilin.CURRENT_MODE";
    public static final String PREF_KEY_IS_FIREBASE_TOKEN_SAVED = "dev.ralvilin.IS_FIREBASE_TOKEN_SAVED";
    public static final String PREF_KEY_AUTHEN_TOKEN = "dev.ralvilin.AUTHEN_TOKEN";
    public static final String PREF_KEY_FIREBASE_TOKEN = "dev.ralvilin.FIREBASE_TOKEN";

    public static final String PREF_KEY_LOCALE = "dev.ralvilin.LOCALE";
    /**
     * Saved filter state for the PAC job list: one text, one status, and two from/to pairs, one
     * for the receive date and one for the shipping date.
     */
    public static final String PREF_KEY_FILTER_PACJOB_TEXT = "dev.ralvilin.FILTER_PACJOB_TEXT";
    public static final String PREF_KEY_FILTER_PACJOB_STATUS = "dev.ralvilin.FILTER_PACJOB_STATUS";
    public static final String PREF_KEY_FILTER_PACJOB_RECEIVE_DATE_FROM = "dev.ralvilin.FILTER_PACJOB_RECEIVE_DATE_FROM";
    public static final String PREF_KEY_FILTER_PACJOB_RECEIVE_DATE_TO = "dev.ralvilin.FILTER_PACJOB_RECEIVE_DATE_TO";
    public static final String PREF_KEY_FILTER_PACJOB_SHIPPING_DATE_FROM = "dev.ralvilin.FILTER_PACJOB_SHIPPING_DATE_FROM";
    public static final String PREF_KEY_FILTER_PACJOB_SHIPPING_DATE_TO = "dev.ralvilin.FILTER_PACJOB_SHIPPING_DATE_TO";

    public static final String PREF_KEY_FILTER_VEHICLE_ASSET = "dev.ralvilin.FILTER_VEHICLE_ASSET";
    public static final String PREF_KEY_FILTER_VEHICLE_TEXT = "dev.ralvilin.FILTER_VEHICLE_TEXT";
    public static final String PREF_KEY_FILTER_VEHICLE_STATUS = "dev.ralvilin.FILTER_VEHICLE_STATUS";

    public static final String PREF_KEY_LAST_LOCATION = "dev.ralvilin.LAST_LOCATION";

    public static final String PREF_KEY_USER_NAME = "dev.ralvilin.USER_NAME";
    public static final String PREF_KEY_USER_USERNAME = "dev.ralvilin.USER_USERNAME";
    public static final String PREF_KEY_USER_PASSWORD = "dev.ralvilin.USER_PASSWORD";
    public static final String PREF_KEY_USER_ZONE = "dev.ralvilin.USER_ZONE";
    public static final String PREF_KEY_USER_GROUP = "dev.ralvilin.USER_GROUP";
    public static final String PREF_KEY_USER_OBJECT_ID = "dev.ralvilin.USER_OBJECT_ID";
    public static final String PREF_KEY_USER_OBJECT_LICENSE = "dev.ralvilin.USER_OBJECT_LICENSE";


    /**
     * Ends in a url= query parameter with no value, so the document address is appended directly
     * after it to open that document in the Google Drive embedded viewer.
     */
    public static final String GOOGLE_DOC_VIEW_URL = "http://drive.google.com/viewerng/viewer?embedded=true&url=";

    /**
     * Read through PropertiesUtils.readPropertiesFile by both Controller.onCreate and the
     * AppProperties constructor, and each stores the result in its own field.
     */
    public static final String PROPERTIES_FILE_NAME = "app.properties";
    public static final String PROPERTIES_KEY_API_SERVER = "API_SERVER";
    public static final String PROPERTIES_KEY_USER_SERVER = "USER_SERVER";
    public static final String PROPERTIES_KEY_API_DEV_DOMAIN = "API_DEV_DOMAIN";
    /**
     * Controller.checkFirebaseCrash reads this key and turns crash collection off when the value
     * equals "true" ignoring case, so "TRUE" also works; any other value turns collection on.
     */
    public static final String PROPERTIES_KEY_API_IS_DEV = "IS_DEV";
    public static final String PROPERTIES_KEY_FIREBASE_SENDER_ID = "FIREBASE_SENDER_ID";
    public static final String PROPERTIES_KEY_URL_DATA_PREFIX = "URL_DATA_PREFIX";
    public static final String PROPERTIES_KEY_URL_FILE_PREFIX = "URL_FILE_PREFIX";
    public static final String PROPERTIES_KEY_URL_IMAGE_PREFIX = "URL_IMAGE_PREFIX";

    public static final String DOWNLOAD_FILENAME_PREFIX = "THGPS";

    /**
     * Controller.initialAppDirectory creates a file with this name inside DIR_APP_TMP; Android's
     * media scanner skips folders that hold such a file, so files there stay out of media
     * listings.
     */
    public static final String FILE_NO_MEDIA = ".nomedia";


    public static final String BLANK_SPACE = "";
    /**
     * Must stay different from REQUEST_CODE_DETAIL (98) so a result handler can tell a capture
     * result from a detail result.
     */
    public static final int REQUEST_CODE_CAPTURE_IMAGE = 1;


    /**
     * Despite its name this pattern includes hours and minutes; APP_DATE_FORMAT_2 is the date-only
     * pattern, and APP_DATETIME_FORMAT adds seconds.
     */
    public static final String APP_DATE_FORMAT = "dd/MM/yyyy HH:mm";
    public static final String APP_DATETIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
    public static final String APP_DATE_FORMAT_2 = "dd/MM/yyyy";
    public static final String APP_TIME_FORMAT = "HH:mm";
    public static final String JSON_DATE_TIME_FORMAT = "yyyy-MM-dd ";
    public static final String JSON_DATE_TIME_FORMAT_2 = "yyyy-MM-dd HH:mm:ss";
    public static final String APP_DATE_FORMAT_FOR_FILE = "yyyy_MM_dd";
    public static final String VEHICLE_UPDATE_TIME_FORMAT = "HH:mm:ss (dd/MM/yyyy)";

    /**
     * Evaluated once in the static initializer. DIR_APP_DB and DIR_APP_TMP read it through the
     * class name, so it must stay declared above them; otherwise they would see null and become
     * "null/db" and "null/temp".
     */
    public static final String DIR_APP_ROOT = Environment.getExternalStorageDirectory() + File.separator + "thgps";
    public static final String DIR_APP_DB = AppConstant.DIR_APP_ROOT + File.separator + "db";
    public static final String DIR_APP_TMP = AppConstant.DIR_APP_ROOT + File.separator + "temp";
    public static final String DIR_DCIM = Environment.getExternalStorageDirectory() + File.separator + "DCIM";
    public static final String DIR_DCIM_THGPS = AppConstant.DIR_DCIM + File.separator + "thgps";
    public static final String DIR_EXTERNAL = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String FILE_PATH_PREFIX = "file:///";
    public static final String FILE_PATH_PREFIX_2 = "file://";

    public static final long BACK_PRESSED_DURATION = 2000;

    public static final String SIGN_PERCENT = "%";
    public static final String SIGN_SLASH = "/";
    public static final String SIGN_VOLT = "V.";
    public static final String SIGN_RADIUS = "°";
    public static final String SIGN_CELCIUS = "°C";
    public static final String SIGN_DASH = "-";

    public static final int APP_MODE_VEHICLE = 1;
    public static final int APP_MODE_PACJOB = 2;
    public static final int APP_MODE_VEHICLE_HISTORY = 3;

    public static final String ADAPTER_SELECT_ALL = "ADAPTER_SELECT_ALL";

    /**
     * Integer twin of ADAPTER_SELECT_ALL; -1 lies outside the range of any zero-based list
     * position.
     */
    public static final int ADAPTER_SELECT_ALL_INT = -1;

    public static final String FLAG_YES = "Y";
    public static final String FLAG_NO = "N";

    public static final String USERGROUP_SHIPPING = "shipping";
    public static final String USERGROUP_DRIVER = "driver";
    public static final String LOCALE_TH = "th";
    /**
     * Language plus country, unlike the bare language codes in LOCALE_TH and LOCALE_EN.
     */
    public static final String LOCALE_TH_FULL = "th_TH";
    public static final String LOCALE_EN = "en";

    /**
     * AppProperties compares these with the numeric SERVER_ACTIVE property to pick the server name
     * and the server and web socket entries; for example, a SERVER_ACTIVE of 2 selects SERVER_UAT.
     */
    public static final int SERVER_TEST = 1;
    public static final int SERVER_UAT = 2;
    public static final int SERVER_PROD = 3;

    public static final float MAP_VEHICLE_ZOOM = 16;
    public static final float MAP_DEFAULT_ZOOM = 5.55f;
    /**
     * Two comma-separated decimal numbers held in one string; a reader must split it on the comma
     * and parse each part itself.
     */
    public static final String MAP_DEFAULT_INIT_MAP_CENTER = "14.9082492,101.1026373";
    /**
     * Not final, unlike its neighbours, so any code may reassign it and every later reader sees
     * the new size.
     */
    public static int MAP_DEFAULT_MARKER_SIZE = 52;
    public static final float DISTANCE_NEARBY_AT = 200; // unit meter

    public static final int DEFAULT_DATE_RANGE_DIFF = 7; // unit day

    public static final String TAG_JOB_SERVICE_PACJOB_SEND_LOCATION = "JOB_SERVICE_PACJOB_SEND_LOCATION";

    public static final String EXTENSION_JSON = ".json";
    /**
     * Gives file names ending in .jpeg, the same extension used by TEMP_JPEG_NAME.
     */
    public static final String EXTENSION_JPG = ".jpeg";
    public static final String EXTENSION_PNG = ".png";
    public static final String EXTENSION_ZIP = ".zip";
    public static final String EXTENSION_HTML = ".html";

    public static final String SIGNATURE_IMAGE_TEMP_FILE_NAME = "signature_temp_";
    public static final int REQUEST_CODE_DETAIL = 98;
    /**
     * Three independent radii in the same unit. A distance of 3000 is past both the signature
     * limit (300) and the check-in limit (1000), but within the alert limit (5000).
     */
    public static final float DEFAULT_DISTANCE_FOR_CHECK_IN = 1000; // unit : meter
    public static final float DEFAULT_DISTANCE_FOR_ALERT_CHECK_IN = 5000; // unit : meter
    public static final float DEFAULT_DISTANCE_FOR_SIGNATURE = 300; // unit : meter

    public static final String BUNDLE_KEY_FROM_NOTIFICATION = "FROM_NOTIFICATION";
    /**
     * Unlike the other bundle keys, this one is not chosen by the app: it is the extra key under
     * which Firebase Cloud Messaging passes the message id, so its spelling must stay exact.
     */
    public static final String BUNDLE_KEY_NOTIFICATION_MESSAGE_ID = "google.message_id";
    public static final String BUNDLE_KEY_MENU_MODE = "MENU_MODE";
    public static final String BUNDLE_KEY_PACJOB = "PACJOB";
    public static final String BUNDLE_KEY_PACJOB_ID = "PACJOB_ID";
    public static final String BUNDLE_KEY_PACJOB_STATUS_CODE = "PACJOB_STATUS_CODE";
    public static final String BUNDLE_KEY_PHOTO_TYPE = "PHOTO_TYPE";
    public static final String BUNDLE_KEY_PACJOB_ATTACH_TYPE_FILTER = "PACJOB_ATTACH_TYPE_FILTER";
    public static final String BUNDLE_KEY_PACJOB_ATTACH_POSITION = "PACJOB_ATTACH_POSITION";
    public static final String BUNDLE_KEY_PACJOB_ATTACH_LIST = "PACJOB_ATTACH_LIST";
    public static final String BUNDLE_KEY_OBJECT_ID = "OBJECT_ID";
    public static final String BUNDLE_KEY_PACJOB_ZONE = "PACJOB_ZONE";
    public static final String BUNDLE_KEY_ZONE_ID = "ZONE_ID";

    public static final String TEMP_JPEG_NAME = "temp.jpeg";
    public static final String TEMP_FILE_NAME = "temp";

    public static final String VEHICLE_STATUS_ENGINE_ON_EN = "Engine On";
    public static final String VEHICLE_STATUS_ENGINE_OFF_EN = "Engine Off";
    public static final String VEHICLE_STATUS_PARKING_EN = "Parking";
    /**
     * Thai-script labels paired by name with the three English statuses above; they are literal
     * source text, so the file must be compiled as UTF-8 for them to come out right.
     */
    public static final String VEHICLE_STATUS_ENGINE_ON_TH = "เครื่องยนต์ทำงาน";
    public static final String VEHICLE_STATUS_ENGINE_OFF_TH = "ดับเครื่องยนต์";
    public static final String VEHICLE_STATUS_PARKING_TH = "จอดรถ";




}
