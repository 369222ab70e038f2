package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One asset (vehicle group) of the filter. Id -1 is the "all" entry built by the filter dialog.
 */
public class Asset {

    /**
     * Primitive, so a missing asset_id reads as 0, not null.
     */
    @SerializedName("asset_id")
    int assetId;

    @SerializedName("asset_name")
    String assetName;

    public int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }
}
