/*
 * Holds one vehicle record. Gson fills its fields from the JSON keys named by @SerializedName,
 * Lombok adds getters and setters, and @Parcel lets Vehicle$$Parcelable copy the package-private
 * fields directly.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

import org.parceler.Parcel;

@Getter @Setter
@Parcel
public class Vehicle {

    @SerializedName("object_id")
    int objectId;

    @SerializedName("object_asset_id")
    int objectAssetId;

    @SerializedName("object_IMEI")
    String objectIMEI;

    @SerializedName("object_overspeed")
    int objectOverSpeed;


    @SerializedName("object_park_limit")
    int objectParkLimit;

    @SerializedName("object_number")
    String objectNumber;

    @SerializedName("object_name")
    String objectName;

    @SerializedName("object_car_model")
    String objectCarModel;

    @SerializedName("object_number_province")
    String objectNumberProvince;


    @SerializedName("categories_id")
    int categoriesId;

    @SerializedName("categories_icon")
    String categoriesIcon;

    @SerializedName("object_car_type")
    String objectCarType;

    @SerializedName("object_user_username")
    String objectUserUsername;

    @SerializedName("object_driver")
    String objectDriver;

    @SerializedName("object_simnumber")
    String objectSimNumber;

    @SerializedName("object_car_chassis")
    String objectCarChassis;

    @SerializedName("object_overtemp")
    String objectOverTemp;

    @SerializedName("object_last_state")
    String objectLastState;

    @SerializedName("object_last_position")
    String objectLastPosition;

    @SerializedName("object_last_time")
    Date objectLastTime;


    VehicleExpire vehicleExpire;
    RealTimeData realTimeData;
}
