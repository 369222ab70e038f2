/*
 * Response whose "data" key may hold any JSON value, kept as a plain Object.
 */
package dev.ralvilin.api.model.response;

import com.google.gson.annotations.SerializedName;

public class ObjectResponse extends BaseResponse {

    @SerializedName("data")
    public Object data;

    public Object getData() {
        return data;
    }
}
