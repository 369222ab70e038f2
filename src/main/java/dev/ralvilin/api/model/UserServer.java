/*
 * Holds the user server address that Gson reads from the JSON key user_server.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

public class UserServer {
    @SerializedName("user_server")
    private String userServerUrl;

    public String getUserServerUrl() {
        return userServerUrl;
    }
}
