/*
 * Holds one point of a direction as Gson maps it from JSON: its order, address, latlng text,
 * stopover flag and check-in value. PacJobDirectionList$$Parcelable parcels it field by field.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class PacJobDirectionList {
    /**
     * These are int constants 0 and 1. directionCheckIn is a plain int, and nothing in this class
     * limits it to these two values.
     */
    public static final int FLAG_NOT_CHECK_IN = 0;
    public static final int FLAG_CHECKED_IN = 1;

    @SerializedName("direction_id")
    int directionId;
    @SerializedName("direction_list_order")
    int directionListOrder;
    /**
     * Package-private so the wrapper in this package can set it directly; in the Parcel it travels
     * as 1 or 0.
     */
    @SerializedName("direction_stopover")
    boolean directionStopover;
    @SerializedName("direction_address")
    String directionAddress;
    @SerializedName("direction_latlng")
    String directionLatLng;
    @SerializedName("direction_check_in")
    int directionCheckIn;

    public int getDirectionId() {
        return directionId;
    }

    public void setDirectionId(int directionId) {
        this.directionId = directionId;
    }

    public int getDirectionListOrder() {
        return directionListOrder;
    }

    public void setDirectionListOrder(int directionListOrder) {
        this.directionListOrder = directionListOrder;
    }

    public boolean isDirectionStopover() {
        return directionStopover;
    }

    public void setDirectionStopover(boolean directionStopover) {
        this.directionStopover = directionStopover;
    }

    public String getDirectionAddress() {
        return directionAddress;
    }

    public void setDirectionAddress(String directionAddress) {
        this.directionAddress = directionAddress;
    }

    public String getDirectionLatLng() {
        return directionLatLng;
    }

    public void setDirectionLatLng(String directionLatLng) {
        this.directionLatLng = directionLatLng;
    }

    public int getDirectionCheckIn() {
        return directionCheckIn;
    }

    public void setDirectionCheckIn(int directionCheckIn) {
        this.directionCheckIn = directionCheckIn;
    }
}
