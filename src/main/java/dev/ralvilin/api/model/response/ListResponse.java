/*
 * Response whose "data" key holds a JSON array, left untyped for callers to convert.
 */
package dev.ralvilin.api.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListResponse extends BaseResponse {
    @SerializedName("data")
    public List<?> data;

    public List<?> getData() {
        return data;
    }
}
