/*
 * Static helpers for a job-delivery and vehicle-tracking Android app: they work out a job's status
 * from its signature dates, turn vehicle data into display text, colours and alert rows, and
 * format numbers, distances and durations. getPacJobStatusCode is the core decision;
 * getPacJobStatusName and setPacJobStatusTextViewStyle map its result to strings and styles, and
 * its result is also what getSignatureType expects as input. Most methods read the shared
 * application context through the Contextor singleton, location comes from BaseActivity's tracker,
 * and attachment URLs use HttpManager's server. downloadPhoto calls checkDCIMDirectory before
 * saving so the target folders exist.
 */
package dev.ralvilin.api;

import static dev.ralvilin.common.util.BeanUtils.isNotEmpty;
import static dev.ralvilin.common.util.BeanUtils.isNotNull;
import static dev.ralvilin.common.util.BeanUtils.isNull;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import dev.ralvilin.R;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobAttach;
import dev.ralvilin.api.model.PacJobDirectionList;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.api.model.RealTimeData;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.api.model.VehicleExpire;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.ImageUtils;
import dev.ralvilin.data.PacJobAttachType;
import dev.ralvilin.data.PacJobStatusCode;
import dev.ralvilin.data.SignatureType;
import dev.ralvilin.manager.DbQueriesManager;
import dev.ralvilin.plugin.gpstracker.LocationTracker;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.time4j.ClockUnit;
import net.time4j.Duration;
import net.time4j.Moment;
import net.time4j.PlainTimestamp;
import net.time4j.PrettyTime;
import net.time4j.format.TextWidth;

/**
 * Holds no fields, so every method is static and depends only on its arguments and the shared
 * singletons it reads.
 */
public class DataUtils {

    /* Get PacJob Status Code */

    public static PacJobStatusCode getPacJobStatusCode(PacJob pacJob) {

        // Cancelled and closed are checked first, so they win over any combination of signature
        // dates.
        if (pacJob.getStatus() == PacJob.STATUS_CANCEL) {

            return PacJobStatusCode.CANCELLED;

        } else if (pacJob.getStatus() == PacJob.STATUS_CLOSED) {

            return PacJobStatusCode.CLOSED;
        }

        // The driver date is read here because both the single-destination and multi-destination
        // branches need it.
        Date driverDate = pacJob.getSignatureDriverDate();
        if (pacJob.isOneDest()) {

            Date senderDate = pacJob.getSignatureSenderDate();
            Date receiverDate = pacJob.getSignatureReceiverDate();

            // Single destination moves driver, then sender, then receiver. With no signatures at
            // all the job still awaits confirmation. A job with sender and receiver dates but no
            // driver date fails the checks below and falls through to UNKNOWN.
            if ((isNull(driverDate) && isNull(senderDate)) && isNull(receiverDate)) {

                return PacJobStatusCode.WAIT_CONFIRM;
            }
            // Reached only when at least one date is set. A missing sender date means pickup is
            // still pending, even when the driver has signed.
            if (isNull(senderDate)) {

                return PacJobStatusCode.WAIT_RECEIVE;
            }
            // Sender has signed, so a missing receiver date means delivery is still pending.
            if (isNull(receiverDate)) {

                return PacJobStatusCode.WAIT_SHIPPING;
            }
            // The guards above already rule out null sender and receiver dates, so this test in
            // practice depends only on the driver date.
            if (isNotNull(driverDate) && isNotNull(senderDate) && isNotNull(receiverDate)) {

                return PacJobStatusCode.FINISHED;
            }

        } else if (pacJob.isMultiDest()) {

            // A multi-destination job with no zones skips this block and returns UNKNOWN.
            if (isNotEmpty(pacJob.getPacjobZone()) && pacJob.getPacjobZone().size() > 0) {

                // With zones present, the driver signature is still the first step, as in the
                // single-destination flow.
                if (isNull(driverDate)) {

                    return PacJobStatusCode.WAIT_CONFIRM;
                }

                // Zones are scanned in list order, and the first zone whose signature date is not
                // set decides the status by its type. Zones of any other type with no date are
                // passed over.
                for (PacJobZone pacJobZone : pacJob.getPacjobZone()) {

                    if (!isNotEmpty(pacJobZone.getZoneSignatureDate())) {

                        if (pacJobZone.getZoneType() == PacJobZone.ZONE_TYPE_RECEIVE) {
                            return PacJobStatusCode.WAIT_RECEIVE;
                        } else if (pacJobZone.getZoneType() == PacJobZone.ZONE_TYPE_SHIPPING) {
                            return PacJobStatusCode.WAIT_SHIPPING;
                        }
                    }
                }

                // Reached when no receive or shipping zone is left unsigned.
                return PacJobStatusCode.FINISHED;
            }
        }


        // Covers jobs that are neither single- nor multi-destination, and the fall-through cases
        // above.
        return PacJobStatusCode.UNKNOWN;
    }

    /**
     * Builds the localized label from the derived status code. UNKNOWN has no case and yields "-".
     */
    public static String getPacJobStatusName(PacJob pacJob) {

        PacJobStatusCode pacJobStatusCode = getPacJobStatusCode(pacJob);
        switch (pacJobStatusCode) {
            case CANCELLED:
                return Contextor.getInstance().getContext().getString(R.string.pacjob_status_cancel);
            case WAIT_CONFIRM:
                return Contextor.getInstance().getContext().getString(R.string.pacjob_status_wait_confirm);
            case WAIT_RECEIVE:
                return Contextor.getInstance().getContext().getString(R.string.pacjob_status_wait_receive);
            case WAIT_SHIPPING:
                return Contextor.getInstance().getContext().getString(R.string.pacjob_status_wait_shipping);
            case FINISHED:
                return Contextor.getInstance().getContext().getString(R.string.pacjob_status_finished);
            case CLOSED:
                return Contextor.getInstance().getContext().getString(R.string.pacjob_status_closed);
        }

        return "-";
    }

    /**
     * Sets background, text colour and label together. Waiting-for-shipping and finished use black
     * text and the other states use white, each chosen to match its background drawable. The
     * default case only sets "-" and leaves any earlier background and colour in place, which
     * matters when the view is reused.
     */
    public static void setPacJobStatusTextViewStyle(TextView textView, PacJob pacJob) {

        Context context = Contextor.getInstance().getContext();

        PacJobStatusCode pacJobStatusCode = getPacJobStatusCode(pacJob);
        switch (pacJobStatusCode) {
            case CANCELLED:

                textView.setBackground(context.getResources().getDrawable(R.drawable.background_pacjob_status_cancel));
                textView.setTextColor(context.getResources().getColor(android.R.color.white));
                textView.setText(context.getString(R.string.pacjob_status_cancel));

                break;
            case WAIT_CONFIRM:

                textView.setBackground(context.getResources().getDrawable(R.drawable.background_pacjob_status_wait_confirm));
                textView.setTextColor(context.getResources().getColor(android.R.color.white));
                textView.setText(context.getString(R.string.pacjob_status_wait_confirm));

                break;
            case WAIT_RECEIVE:

                textView.setBackground(context.getResources().getDrawable(R.drawable.background_pacjob_status_wait_receive));
                textView.setTextColor(context.getResources().getColor(android.R.color.white));
                textView.setText(context.getString(R.string.pacjob_status_wait_receive));

                break;
            case WAIT_SHIPPING:

                textView.setBackground(context.getResources().getDrawable(R.drawable.background_pacjob_status_wait_shipping));
                textView.setTextColor(context.getResources().getColor(android.R.color.black));
                textView.setText(context.getString(R.string.pacjob_status_wait_shipping));

                break;
            case FINISHED:

                textView.setBackground(context.getResources().getDrawable(R.drawable.background_pacjob_status_finish));
                textView.setTextColor(context.getResources().getColor(android.R.color.black));
                textView.setText(context.getString(R.string.pacjob_status_finished));

                break;
            case CLOSED:

                textView.setBackground(context.getResources().getDrawable(R.drawable.background_pacjob_status_closed));
                textView.setTextColor(context.getResources().getColor(android.R.color.white));
                textView.setText(context.getString(R.string.pacjob_status_closed));

                break;
            default:
                textView.setText("-");
                break;
        }
    }

    /* Get Signature Type */

    public static String getSignatureType(PacJob pacJob, PacJobStatusCode pacJobStatusCode) {

        // Every step of a multi-destination job after driver confirmation is signed per zone. This
        // includes FINISHED or CANCELLED codes, which also get ZONE here.
        if (pacJob.isMultiDest() && pacJobStatusCode != PacJobStatusCode.WAIT_CONFIRM) {

            return SignatureType.ZONE.getType();
        }

        // For single-destination jobs the pending step names who signs next: driver, then sender,
        // then receiver. Any other status returns null.
        switch (pacJobStatusCode) {

            case WAIT_CONFIRM:
                return SignatureType.DRIVER.getType();
            case WAIT_RECEIVE:
                return SignatureType.SENDER.getType();
            case WAIT_SHIPPING:
                return SignatureType.RECEIVER.getType();
        }

        return null;
    }

    /**
     * Returns the closest break point that is not yet checked in. It returns null if the list is
     * null or empty, if the device has no location, or if no distance can be computed.
     */
    public static PacJobDirectionList findNearestUnCheckInBreakPoint(List<PacJobDirectionList> pacJobDirectionLists) {

        PacJobDirectionList pacJobDirectionList = null;
        float nearestDistance = Float.MAX_VALUE;
        if (isNotNull(pacJobDirectionLists) && pacJobDirectionLists.size() > 0) {

            // The location is a lat/lng string from the shared tracker. An empty string means no
            // fix, and then no distance is computed.
            String mylatlng = BaseActivity.getLocationTracker().getLocation();
            if (!TextUtils.isEmpty(mylatlng)) {

                for (PacJobDirectionList breakPoint : pacJobDirectionLists) {

                    if (isNotNull(breakPoint) && breakPoint.getDirectionCheckIn() == PacJobDirectionList.FLAG_NOT_CHECK_IN) {

                        float distance = LocationTracker.calculateDistance(mylatlng, breakPoint.getDirectionLatLng());
                        // A distance of -1 is skipped. Because the comparison is strict, the
                        // earlier item in the list wins a tie.
                        if (distance != -1 && distance < nearestDistance) {

                            pacJobDirectionList = breakPoint;
                            nearestDistance = distance;
                        }
                    }
                }
            }
        }

        return pacJobDirectionList;
    }

    public static boolean isUserGroupDriver(String userGroup) {

        // Case-sensitive exact match, so "Driver" returns false.
        return !TextUtils.isEmpty(userGroup) && userGroup.equals("driver");
    }

    public static boolean isUserGroupShipping(String userGroup) {

        // Same exact, case-sensitive match as isUserGroupDriver.
        return !TextUtils.isEmpty(userGroup) && userGroup.equals("shipping");
    }

    /**
     * The float is widened to double, and BigDecimal keeps its exact binary value before rounding
     * half-up. For example, 2.675f is stored as 2.67499995..., so scale 2 gives 2.67, not 2.68.
     */
    public static BigDecimal convertToDecimalNumber(float f, int scale) {

        BigDecimal decimal = new BigDecimal(f);
        return decimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Takes a double, with the same exact-binary rounding as above: 2.675 is 2.67499999... as a
     * double, so scale 2 gives 2.67.
     */
    public static BigDecimal convertTo2DecimalNumber(double f, int scale) {

        BigDecimal decimal = new BigDecimal(f);
        return decimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Always uses the US locale, so output has comma grouping and a dot decimal with exactly
     * `digit` fraction digits. For example, 1234567.891 with digit 2 gives "1,234,567.89". A
     * non-Number argument makes format throw, which is caught, and null is returned.
     */
    public static String convertNumberToCommaFormat(Object number, int digit) {

        try {
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
            nf.setMaximumFractionDigits(digit);
            nf.setMinimumFractionDigits(digit);

            return nf.format(number);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * An int goes through NumberFormat.format(long). With digit 2, 1500 gives "1,500.00".
     */
    public static String convertNumberToCommaFormat(int number, int digit) {

        try {
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
            nf.setMaximumFractionDigits(digit);
            nf.setMinimumFractionDigits(digit);

            return nf.format(number);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A float is widened to double before formatting. 1.1f becomes 1.10000002..., which still
     * prints "1.10" at two digits because the rounding digit is dropped.
     */
    public static String convertNumberToCommaFormat(float number, int digit) {

        try {
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
            nf.setMaximumFractionDigits(digit);
            nf.setMinimumFractionDigits(digit);

            return nf.format(number);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Long overload with the same US grouping and fixed fraction digits. With digit 0, 1234567L
     * gives "1,234,567".
     */
    public static String convertNumberToCommaFormat(long number, int digit) {

        try {
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
            nf.setMaximumFractionDigits(digit);
            nf.setMinimumFractionDigits(digit);

            return nf.format(number);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The double overload. NumberFormat rounds half-even by default, so this does not match the
     * half-up rounding of convertTo2DecimalNumber.
     */
    public static String convertNumberToCommaFormat(double number, int digit) {

        try {
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
            nf.setMaximumFractionDigits(digit);
            nf.setMinimumFractionDigits(digit);

            return nf.format(number);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Translates a comma-separated list of Thai vehicle status labels to English, item by item,
     * and keeps the order.
     */
    public static String convertVehicleStatusThaiToEnglish(String status) {

        if (!TextUtils.isEmpty(status)) {

            // Items are not trimmed, so a label with a space after the comma matches no case and
            // is passed through unchanged. A string made only of commas, such as ",", splits into
            // an empty array, and the original string is returned.
            String[] arrStatus = status.split(",");
            List<String> statusEnglishList = new ArrayList<>();
            if (arrStatus.length > 0) {

                for (String str : arrStatus) {

                    switch (str) {
                        case "เครื่องยนต์ทำงาน":
                            statusEnglishList.add("Engine On");
                            break;
                        case "ดับเครื่องยนต์":
                            statusEnglishList.add("Engine Off");
                            break;
                        case "จอดรถ":
                            statusEnglishList.add("Parking");
                            break;
                        case "เบรค":
                            statusEnglishList.add("Brake");
                            break;
                        // Two spellings of the battery label map to the same English text. The two
                        // unplugged labels below are also merged into one.
                        case "ใช้ไฟจากแบตเตอร์รี่สำรอง":
                        case "ใช้ไฟจากแบตเตอรี่สำรอง":
                            statusEnglishList.add("Use internal battery");
                            break;
                        case "ถูกถอดสายไฟ":
                        case "ไม่ได้ต่อสายไฟ":
                            statusEnglishList.add("Not Plugged-in");
                            break;
                        case "เบรคกระทันหัน":
                            statusEnglishList.add("Harsh Brake");
                            break;
                        // Unknown labels, including ones already in English, are kept as they are.
                        default:
                            statusEnglishList.add(str);
                            break;
                    }
                }
            }

            if (statusEnglishList.size() > 0) {
                return TextUtils.join(",", statusEnglishList);
            }
        }

        return status;
    }

    /**
     * Keys are the enum constant names and values are the localized labels. A HashMap does not
     * keep insertion order, so callers that need a fixed order must sort.
     */
    public static Map<String, String> getPacJobStatusListFroSpinner(Context context) {

        Map<String, String> data = new HashMap<>();
        data.put(PacJobStatusCode.WAIT_CONFIRM.name(), context.getString(R.string.pacjob_status_wait_confirm));
        data.put(PacJobStatusCode.WAIT_RECEIVE.name(), context.getString(R.string.pacjob_status_wait_receive));
        data.put(PacJobStatusCode.WAIT_SHIPPING.name(), context.getString(R.string.pacjob_status_wait_shipping));
        data.put(PacJobStatusCode.FINISHED.name(), context.getString(R.string.pacjob_status_finished));
        data.put(PacJobStatusCode.CANCELLED.name(), context.getString(R.string.pacjob_status_cancel));
        data.put(PacJobStatusCode.CLOSED.name(), context.getString(R.string.pacjob_status_closed));

        return data;
    }

    /**
     * Sets the text colour from the raw status before any translation, so the Thai and English
     * substrings are both checked.
     */
    public static void setVehicleStatusTextViewStyle(TextView textView, String status) {

        if (isNotEmpty(textView) && isNotEmpty(status)) {

            Context context = Contextor.getInstance().getContext();
            // Engine-on is tested first, so a combined status containing both labels is shown
            // green.
            if (status.contains("เครื่องยนต์ทำงาน") ||status.contains("Engine On")) {

                textView.setTextColor(context.getResources().getColor(R.color.green));

            } else if (status.contains("ดับเครื่องยนต์") ||status.contains("Engine Off")) {

                textView.setTextColor(context.getResources().getColor(R.color.red));

            } else {

                textView.setTextColor(context.getResources().getColor(android.R.color.black));
            }

            // Replace text status with English for the English locale
            if (AppUtils.getLocaleCode(Contextor.getInstance().getContext()).equals("en")) {
                // Only the display text is translated. Colour was already chosen from the original
                // string.
                status = convertVehicleStatusThaiToEnglish(status);
            }
        }
        // Runs even when status is empty, so the view is cleared or set to the empty value.
        textView.setText(status);
    }

    /**
     * Returns a localized relative phrase such as "5 minutes ago". A null date or any formatting
     * error gives null.
     */
    public static String getTimeAgo(Date date) {

        if (isNotEmpty(date)) {
            try {

                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // The Calendar fields are read in the default time zone and copied into a
                // zone-less timestamp. Calendar months start at 0, hence the +1. Milliseconds are
                // dropped.
                PlainTimestamp timestamp = PlainTimestamp.of(
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH) + 1,
                        c.get(Calendar.DAY_OF_MONTH),
                        c.get(Calendar.HOUR_OF_DAY),
                        c.get(Calendar.MINUTE),
                        c.get(Calendar.SECOND));
                // Re-attaches the system time zone, so the moment matches the original Date to the
                // second before it is printed relative to now.
                Moment momentFrom = timestamp.inStdTimezone();
                PrettyTime pt = PrettyTime.of(Locale.getDefault());
                return pt.printRelativeInStdTimezone(momentFrom);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Takes a number of seconds and normalizes it into hours, minutes and seconds. For example,
     * 3725 becomes 1 hour, 2 minutes, 5 seconds, printed in narrow style for the default locale.
     * Errors return null.
     */
    public static String getDuration(long duration) {

        try {
            Duration<?> d = Duration.of(duration, ClockUnit.SECONDS).with(Duration.STD_CLOCK_PERIOD);
            return PrettyTime.of(Locale.getDefault()).print(d, TextWidth.NARROW);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Both points are lat/lng strings. The tracker's distance is in metres and is divided by 1000
     * to show kilometres. For example, 1500 m gives "<about> 1.50 <km>". An empty point gives the
     * cannot-find-address message.
     */
    public static String calculateDistanceBetweenPoint(Context context, String from_latLng, String to_latLng) {

        if (!TextUtils.isEmpty(from_latLng) && !TextUtils.isEmpty(to_latLng)) {

            float distance = LocationTracker.calculateDistance(from_latLng, to_latLng);
            return context.getString(R.string.title_about)
                    + " "
                    + convertNumberToCommaFormat(distance / 1000f, 2)
                    + " "
                    + context.getString(R.string.km);
        }

        return context.getString(R.string.error_cannot_find_address);
    }

    /**
     * Sets the launcher icon badge to the number of unread notifications stored in the local
     * database. It does nothing on launchers without badge support.
     */
    public static void updateBadgeCount() {

        if (ShortcutBadger.isBadgeCounterSupported(Contextor.getInstance().getContext())) {

            int badgeCount = DbQueriesManager.getInstance().countUnReadNotification();
            ShortcutBadger.applyCount(Contextor.getInstance().getContext(), badgeCount);
        }
    }

    /**
     * mkdir creates a single level only, so the root DCIM directory must be made before the app
     * subdirectory. mkdir results are not checked, and exceptions are only printed.
     */
    public static void checkDCIMDirectory() {

        try {

            // check root directory
            File dirDCIM = new File(AppConstant.DIR_DCIM);
            if (!dirDCIM.exists()) {

                dirDCIM.mkdir();
            }

            // check App directory
            File dirDCIMThgps = new File(AppConstant.DIR_DCIM_THGPS);
            if (!dirDCIMThgps.exists()) {

                dirDCIMThgps.mkdir();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first zone in list order with no signature date and the requested zone type, or
     * null when none match or the list is null or empty.
     */
    public static PacJobZone findNextUnSignaturedZone(List<PacJobZone> pacJobZoneList, int zoneTripType) {

        if (isNotEmpty(pacJobZoneList) && pacJobZoneList.size() > 0) {

            for (PacJobZone pacJobZone : pacJobZoneList) {

                if (isNull(pacJobZone.getZoneSignatureDate()) && pacJobZone.getZoneType() == zoneTripType) {

                    return pacJobZone;
                }
            }
        }

        return null;
    }

    /**
     * Copies the real-time record into a new Vehicle and also keeps the record itself on it.
     */
    public static Vehicle createVehicleFromRealTimeData(RealTimeData realTimeData) {

        Vehicle vehicle = new Vehicle();
        vehicle.setRealTimeData(realTimeData);
        // The id is narrowed to int by the cast.
        vehicle.setObjectId((int) realTimeData.getId());
        vehicle.setObjectNumber(realTimeData.getNumber());
        vehicle.setObjectNumberProvince(realTimeData.getProvince());
        vehicle.setObjectName(realTimeData.getName());
        vehicle.setObjectIMEI(realTimeData.getImei());
        vehicle.setCategoriesIcon(realTimeData.getObjectIconDefault());
        // The asset id may arrive as a decimal string such as "12.0", which is parsed as a float
        // and truncated to 12. Otherwise it is parsed as an int. A non-numeric string throws
        // NumberFormatException, which is not caught here.
        vehicle.setObjectAssetId(realTimeData.getAsset().contains(".")
                ? (int) Float.parseFloat(realTimeData.getAsset())
                : Integer.parseInt(realTimeData.getAsset()));
        vehicle.setObjectLastPosition(realTimeData.getLatlng());
        vehicle.setObjectLastTime(realTimeData.getLastUpdate());

        return vehicle;
    }

    /**
     * Builds one alert row per expiry type that asks to be shown, always in the order payment,
     * act, insurance, tax. A null activity or null expiry object returns an empty list.
     */
    public static ArrayList<LinearLayout> generateExpiredLayoutListFromVehicleExpire(Activity activity, VehicleExpire vehicleExpire) {

        ArrayList<LinearLayout> layoutList = new ArrayList<>();

        if (isNotEmpty(activity)
                && isNotEmpty(vehicleExpire)) {

            if (vehicleExpire.getPayExpire().isShowAlert()) {

                StringBuilder message = new StringBuilder();
                // A missing expiry date is shown as "-". Otherwise every "-" in the date becomes
                // "/" for display.
                String dateFormat = !isNotEmpty(vehicleExpire.getPayExpire().getExpireDate()) ? "-" : vehicleExpire.getPayExpire().getExpireDate().replaceAll("-", "/");
                // Picks one of three message templates. Overdue and upcoming take the day
                // difference and the date, while expiring today takes only the date.
                if (vehicleExpire.getPayExpire().isOver()) {
                    message.append(String.format(activity.getString(R.string.notify_vehicle_pay_expired_over), Integer.toString(vehicleExpire.getPayExpire().getDayDiff()), dateFormat));
                } else if (vehicleExpire.getPayExpire().isExpiredToday()) {
                    message.append(String.format(activity.getString(R.string.notify_vehicle_pay_expired_today), dateFormat));
                } else {
                    message.append(String.format(activity.getString(R.string.notify_vehicle_pay_expired), Integer.toString(vehicleExpire.getPayExpire().getDayDiff()), dateFormat));
                }

                layoutList.add(createAlertExpiredLayout(activity, vehicleExpire.getPayExpire(), message.toString()));
            }

            // Unlike the payment section, this section and the two below check for a null
            // sub-object before reading it.
            if (isNotEmpty(vehicleExpire.getAct()) && vehicleExpire.getAct().isShowAlert()) {

                StringBuilder message = new StringBuilder();
                String dateFormat = !isNotEmpty(vehicleExpire.getAct().getExpireDate()) ? "-" : vehicleExpire.getAct().getExpireDate().replaceAll("-", "/");
                if (vehicleExpire.getAct().isOver()) {
                    message.append(String.format(activity.getString(R.string.notify_vehicle_act_expired_over), Integer.toString(vehicleExpire.getAct().getDayDiff()), dateFormat));
                } else if (vehicleExpire.getAct().isExpiredToday()) {
                    message.append(String.format(activity.getString(R.string.notify_vehicle_act_expired_today), dateFormat));
                } else {
                    message.append(String.format(activity.getString(R.string.notify_vehicle_act_expired), Integer.toString(vehicleExpire.getAct().getDayDiff()), dateFormat));
                }

                layoutList.add(createAlertExpiredLayout(activity, vehicleExpire.getAct(), message.toString()));
            }

            if (isNotEmpty(vehicleExpire.getInsurance()) && vehicleExpire.getInsurance().isShowAlert()) {

                StringBuilder message = new StringBuilder();
                String dateFormat = !isNotEmpty(vehicleExpire.getInsurance().getExpireDate()) ? "-" : vehicleExpire.getInsurance().getExpireDate().replaceAll("-", "/");
                if (vehicleExpire.getInsurance().isOver()) {
                    message.append(String.format(activity.getString(R.string.notify_vehicle_insurance_expired_over), Integer.toString(vehicleExpire.getInsurance().getDayDiff()), dateFormat));
                } else if (vehicleExpire.getInsurance().isExpiredToday()) {
                    message.append(String.format(activity.getString(R.string.notify_vehicle_insurance_expired_today), dateFormat));
                } else {
                    message.append(String.format(activity.getString(R.string.notify_vehicle_insurance_expired), Integer.toString(vehicleExpire.getInsurance().getDayDiff()), dateFormat));
                }

                layoutList.add(createAlertExpiredLayout(activity, vehicleExpire.getInsurance(), message.toString()));
            }

            if (isNotEmpty(vehicleExpire.getTax()) && vehicleExpire.getTax().isShowAlert()) {

                StringBuilder message = new StringBuilder();
                String dateFormat = !isNotEmpty(vehicleExpire.getTax().getExpireDate()) ? "-" : vehicleExpire.getTax().getExpireDate().replaceAll("-", "/");
                if (vehicleExpire.getTax().isOver()) {
                    message.append(String.format(activity.getString(R.string.notify_vehicle_tax_expired_over), Integer.toString(vehicleExpire.getTax().getDayDiff()), dateFormat));
                } else if (vehicleExpire.getTax().isExpiredToday()) {
                    message.append(String.format(activity.getString(R.string.notify_vehicle_tax_expired_today), dateFormat));
                } else {
                    message.append(String.format(activity.getString(R.string.notify_vehicle_tax_expired), Integer.toString(vehicleExpire.getTax().getDayDiff()), dateFormat));
                }

                layoutList.add(createAlertExpiredLayout(activity, vehicleExpire.getTax(), message.toString()));
            }
        }


        return layoutList;
    }

    /**
     * Builds one horizontal row with an optional icon and a white bold 12sp label. It returns null
     * if the inputs are null or building fails.
     */
    public static LinearLayout createAlertExpiredLayout(Activity activity, VehicleExpire.Expire expire, String message) {

        if (isNotEmpty(activity) && isNotEmpty(expire)) {

            LinearLayout layoutHorizontal = new LinearLayout(activity);
            try {

                layoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The margins and padding are raw pixels, not dp, while the icon height below is
                // converted from 16dp.
                layoutParams.setMargins(0, 0, 0, 3);
                layoutHorizontal.setLayoutParams(layoutParams);
                layoutHorizontal.setPadding(10, 2, 2, 4);

                ImageView imageView = new ImageView(activity);
                imageView.setPadding(0, 0, 10, 0);
                int imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());

                TextView textView = new TextView(activity);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                textView.setTextColor(activity.getResources().getColor(android.R.color.white));


                // Overdue or due-today rows get a red background and the exclamation icon.
                if (expire.isOver() || expire.isExpiredToday()) {

                    layoutHorizontal.setBackground(activity.getResources().getDrawable(R.drawable.background_red_round_radius_7));
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_explanation_white));

                } else {

                    // Upcoming expiries are graded by days left. Up to 7 days gets red, and 8 to
                    // 30 days gets dark yellow, both with the info icon.
                    if (expire.getDayDiff() <= 7) {

                        layoutHorizontal.setBackground(activity.getResources().getDrawable(R.drawable.background_red_round_radius_7));
                        imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_info_white));

                    } else if (expire.getDayDiff() <= 30) {

                        layoutHorizontal.setBackground(activity.getResources().getDrawable(R.drawable.background_yellow_dark_round_radius_7));
                        imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_info_white));
                    } else {

                        // More than 30 days left gets no background and no icon, so the text is
                        // switched to black.
                        textView.setTextColor(activity.getResources().getColor(android.R.color.black));
                    }
                }

                // The icon is added only when one of the branches above set a drawable.
                if (imageView.getDrawable() != null) {

                    layoutHorizontal.addView(imageView);
                    // The height is set after addView because a new view has no layout params
                    // until its parent assigns default ones when it is added.
                    imageView.getLayoutParams().height = imageHeight;
                    imageView.requestLayout();
                }

                // An empty message leaves the row with only the icon, or with no children at all.
                if (!TextUtils.isEmpty(message)) {

                    textView.setText(message);
                    layoutHorizontal.addView(textView);
                }

                return layoutHorizontal;

            } catch (Exception e) {
                e.printStackTrace();
                // The error is also sent to crash reporting before the method falls through to
                // return null.
                FirebaseCrash.report(e);
            }
        }

        return null;
    }

    /**
     * Shortcut that saves as JPEG.
     */
    public static void downloadPhoto(Activity activity, Bitmap image, ImageUtils.OnImageGeneratedListeners listener) {

        downloadPhoto(activity, image, Bitmap.CompressFormat.JPEG, listener);
    }

    /**
     * With a null activity nothing is saved and the listener is never called.
     */
    public static void downloadPhoto(Activity activity, Bitmap image, Bitmap.CompressFormat format, ImageUtils.OnImageGeneratedListeners listener) {

        if (activity != null) {

            checkDCIMDirectory();
            // The file name is "THGPS_" plus the date as yyyy_MM_dd, an underscore and the current
            // time in milliseconds. The milliseconds keep names distinct for several saves on the
            // same day.
            String imageFileName = "THGPS_" + DateUtils.formatDate(DateUtils.getNow(), "yyyy_MM_dd") + "_" + DateUtils.getCurrentTimeInMillis();
            try {

                ImageUtils.saveImageFile(activity, AppConstant.DIR_DCIM_THGPS + File.separator + imageFileName, image, format, listener);

            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrash.report(e);
                // On failure the user gets a toast, and the listener receives null so the caller
                // can stop waiting.
                AppUtils.showToast(activity, activity.getString(R.string.error_cannot_save_picture_please_try_again));

                if (listener != null) {
                    listener.onImageGenerated(null);
                }
            }
        }
    }

    /**
     * The attachment path is expected to contain "../". Everything up to and including it is
     * dropped before the server prefix and file name are joined. For example, "../uploads/job/"
     * with server "S/" and name "a.jpg" gives "S/uploads/job/a.jpg".
     */
    public static String generatePacJobAttachURL(PacJobAttach pacJobAttach) {

        String server = HttpManager.getInstance().getServer();
        String path = pacJobAttach.getPath();
        return server + path.substring(path.indexOf("../") + 3) + pacJobAttach.getName();
    }

    /**
     * Returns a new list that keeps the input order. A null or empty input gives an empty list.
     */
    public static List<PacJobAttach> filterPacJobAttachByType(List<PacJobAttach> list, PacJobAttachType pacJobAttachType) {

        List<PacJobAttach> byType = new ArrayList<>();

        if (isNotEmpty(list)) {

            for (PacJobAttach pacJobAttach : list) {

                // The attachment type is compared as a primitive value with the enum's numeric
                // value.
                if (pacJobAttach.getType() == pacJobAttachType.getValue()) {

                    byType.add(pacJobAttach);
                }
            }
        }

        return byType;
    }

    public static void applyDrawableToThemeColorPrimary(Context context, Drawable drawable) {

        if (drawable != null) {

            try {

                // mutate gives this drawable its own state, so the tint does not spread to other
                // drawables loaded from the same resource. SRC_IN keeps the image's shape and
                // alpha but paints it in the primary colour.
                drawable.mutate().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats with the default locale and exactly two fraction digits, truncating toward zero. For
     * example, 1234.567 gives "1,234.56" in a US locale, -1.239 gives "-1.23", and 5 gives "5.00".
     */
    public static String parseNumberTo2DecimalFormat(Number number) {

        NumberFormat formatter = DecimalFormat.getInstance();
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
        formatter.setRoundingMode(RoundingMode.DOWN);

        return formatter.format(number);
    }
}
