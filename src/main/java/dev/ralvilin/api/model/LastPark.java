package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Latest park event of one type (ENGINE_ON or ENGINE_OFF) for a vehicle.
 */
public class LastPark {

    /**
     * Seconds since the event; boxed, so a missing key stays null.
     */
    @SerializedName("time_diff")
    Long timeDiff;

    /**
     * Time of the event as "yyyy-MM-dd HH:mm:ss".
     */
    @SerializedName("last_time")
    String last_time;

    /**
     * Time of the event as text for display.
     */
    @SerializedName("time")
    String time;

    @SerializedName("park_type")
    String parkType;

    /**
     * Boxed, so callers must check for null before unboxing.
     */
    public Long getTimeDiff() {
        return timeDiff;
    }

    /**
     * Left as text here and not parsed into a Date.
     */
    public String getLast_time() {
        return last_time;
    }

    public String getTime() {
        return time;
    }

    public String getParkType() {
        return parkType;
    }
}
