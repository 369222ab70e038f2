package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.parceler.Parcel;

/**
 * Live state of one vehicle as the map endpoints send it. Numbers that are shown as given (mile,
 * sat, gsm, temperature, drive time) stay text; lat and lng are text parsed by the map screens.
 * Field changes must also go into RealTimeData$$Parcelable's write and read.
 */
@Parcel
public class RealTimeData {

    /**
     * The vehicle's object id.
     */
    @SerializedName("id")
    long id;

    @SerializedName("imei")
    String imei;

    @SerializedName("number")
    String number;

    @SerializedName("province")
    String province;

    @SerializedName("name")
    String name;

    @SerializedName("object_icon")
    String objectIcon;

    @SerializedName("object_icon_default")
    String objectIconDefault;

    /**
     * Asset id as text; it may come as "12" or "12.0".
     */
    @SerializedName("asset")
    String asset;

    /**
     * Name of the asset whose id is in asset.
     */
    @SerializedName("asset_name")
    String assetName;

    @SerializedName("asset_sub_name")
    String assetSubName;

    /**
     * "lat,lng", and the same two values apart in lat and lng.
     */
    @SerializedName("latlng")
    String latlng;

    /**
     * Latitude as text, the same value as the first part of latlng. It is null when absent, so
     * check for null before parsing.
     */
    @SerializedName("lat")
    String lat;

    /**
     * Longitude as text, the second part of latlng; parse it the same way as lat.
     */
    @SerializedName("lng")
    String lng;

    /**
     * Null when the answer has no last_update.
     */
    @SerializedName("last_update")
    Date lastUpdate;

    /**
     * Comma-separated status names.
     */
    @SerializedName("status")
    String status;

    @SerializedName("address")
    String address;

    /**
     * Null when the answer has no near object.
     */
    @SerializedName("near")
    CurrentAddress.Poi near;

    /**
     * A primitive, so a missing speed reads as 0, the same as a standing vehicle.
     */
    @SerializedName("speed")
    double speed;

    /**
     * Speed limit; 0 or less means none.
     */
    @SerializedName("over_speed")
    int overSpeed;

    /**
     * Fuel level in percent.
     */
    @SerializedName("oil")
    int oil;

    /**
     * Heading in degrees.
     */
    @SerializedName("car_direction")
    int carDirection;

    /**
     * Mileage by map, as text in km.
     */
    @SerializedName("mile")
    String mile;

    /**
     * Mileage by GPS in km.
     */
    @SerializedName("mileage")
    double mileage;

    @SerializedName("sat")
    String sat;

    @SerializedName("gsm")
    String gsm;

    @SerializedName("temperature")
    String temperature;

    /**
     * A missing batteries value reads as 0.
     */
    @SerializedName("batteries")
    int batteries;

    @SerializedName("driver")
    String driver;

    @SerializedName("license")
    String license;

    /**
     * Driving time in hours, as text.
     */
    @SerializedName("drive_time")
    String driveTime;

    /**
     * Km left before the next engine-oil service, with its label.
     */
    @SerializedName("oil_grade")
    double oilGrade;

    /**
     * Label shown with oilGrade.
     */
    @SerializedName("oil_grade_text")
    String oilGradeText;

    /**
     * Km left before the next tyre service, with its label.
     */
    @SerializedName("tyre_grade")
    double tyreGrade;

    /**
     * Label shown with tyreGrade.
     */
    @SerializedName("tyre_grade_text")
    String tyreGradeText;

    public long getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    public String getNumber() {
        return number;
    }

    public String getProvince() {
        return province;
    }

    public String getName() {
        return name;
    }

    public String getObjectIcon() {
        return objectIcon;
    }

    public String getObjectIconDefault() {
        return objectIconDefault;
    }

    public String getAsset() {
        return asset;
    }

    public String getAssetName() {
        return assetName;
    }

    public String getAssetSubName() {
        return assetSubName;
    }

    public String getLatlng() {
        return latlng;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public String getStatus() {
        return status;
    }

    public String getAddress() {
        return address;
    }

    public CurrentAddress.Poi getNear() {
        return near;
    }

    public double getSpeed() {
        return speed;
    }

    public int getOverSpeed() {
        return overSpeed;
    }

    public int getOil() {
        return oil;
    }

    public int getCarDirection() {
        return carDirection;
    }

    public String getMile() {
        return mile;
    }

    public double getMileage() {
        return mileage;
    }

    public String getSat() {
        return sat;
    }

    public String getGsm() {
        return gsm;
    }

    public String getTemperature() {
        return temperature;
    }

    public int getBatteries() {
        return batteries;
    }

    public String getDriver() {
        return driver;
    }

    public String getLicense() {
        return license;
    }

    public String getDriveTime() {
        return driveTime;
    }

    public double getOilGrade() {
        return oilGrade;
    }

    public String getOilGradeText() {
        return oilGradeText;
    }

    public double getTyreGrade() {
        return tyreGrade;
    }

    public String getTyreGradeText() {
        return tyreGradeText;
    }
}
