/*
 * Plain model of an object number and its location. Gson fills it from snake_case keys, and the
 * Parcel annotation lets Parceler pass it inside an Android Parcel.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ObjectLocation {

    /**
     * Package-private, not private, because ObjectLocation$$Parcelable reads and writes these
     * fields directly.
     */
    @SerializedName("object_number")
    String objectNumber;

    @SerializedName("location")
    String location;

    public String getObjectNumber() {
        return objectNumber;
    }

    public void setObjectNumber(String objectNumber) {
        this.objectNumber = objectNumber;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
