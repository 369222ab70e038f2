/*
 * Holds four expiry entries and an imei for a vehicle; each Expire carries a date string, a day
 * difference and three flags that Gson maps from JSON.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

import org.parceler.Parcel;

@Getter @Setter
@Parcel
public class VehicleExpire {

    /**
     * The class is static, so the Parcel converter can build it with new VehicleExpire.Expire()
     * and no enclosing instance.
     */
    @Parcel @Getter @Setter
    public static class Expire {
        @SerializedName("day_diff")
        int dayDiff;

        @SerializedName("expire_date")
        String expireDate;

        @SerializedName("is_expired_today")
        boolean isExpiredToday;

        @SerializedName("is_over")
        boolean isOver;

        @SerializedName("is_show_alert")
        boolean isShowAlert;
    }

    @SerializedName("tax")
    Expire tax;

    @SerializedName("act")
    Expire act;

    @SerializedName("insurance")
    Expire insurance;

    @SerializedName("imei")
    String imei;

    @SerializedName("pay_expire")
    Expire payExpire;
}
