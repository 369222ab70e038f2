package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Address answers: Address is the address found for a point (as answered by a break-point
 * check-in), Poi is the named place nearest to a vehicle (RealTimeData's near).
 */
public class CurrentAddress {

    public static class Address {

        @SerializedName("short_address")
        String shortAddress;

        public String getShortAddress() {
            return shortAddress;
        }
    }

    /**
     * Poi has its own Parcelable wrapper, CurrentAddress$Poi$$Parcelable, written inside
     * RealTimeData's; field changes here must go into its write and read.
     */
    @Parcel
    public static class Poi {

        /**
         * Package-private fields, since the Parcelable wrapper in this package reads and writes
         * them directly. read also needs the no-argument constructor.
         */
        @SerializedName("name")
        String name;

        /**
         * Metres from the vehicle to the place.
         */
        @SerializedName("distance")
        double distance;

        @SerializedName("latlng")
        String latlng;

        public String getName() {
            return name;
        }

        public double getDistance() {
            return distance;
        }

        public String getLatlng() {
            return latlng;
        }
    }
}
