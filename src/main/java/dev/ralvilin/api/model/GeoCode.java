package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Address found for a "lat,lng" point; the English text is used only with the English locale.
 */
public class GeoCode {

    /**
     * A key missing from the answer leaves its field null.
     */
    @SerializedName("short_address")
    String shortAddress;

    @SerializedName("short_address_en")
    String shortAddressEn;

    public String getShortAddress() {
        return shortAddress;
    }

    public String getShortAddressEn() {
        return shortAddressEn;
    }
}
