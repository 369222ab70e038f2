/*
 * Carries the success flag, error message and data total that the response types extending it
 * share, mapped from JSON keys by Gson.
 */
package dev.ralvilin.api.model.response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    /**
     * Boxed, so a missing key stays null rather than false.
     */
    @SerializedName("success")
    public Boolean success;

    @SerializedName("error")
    public String error;

    @SerializedName("data_total")
    public long dataTotal;

    public Boolean getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public long getDataTotal() {
        return dataTotal;
    }
}
