package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Path of a stored signature image, relative to the server address (HttpManager.getServer()).
 */
public class SignaturePath {

    /**
     * Relative, so put the server address before it when loading.
     */
    @SerializedName("path")
    String path;

    public String getPath() {
        return path;
    }
}
