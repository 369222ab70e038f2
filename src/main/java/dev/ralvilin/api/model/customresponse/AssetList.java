package dev.ralvilin.api.model.customresponse;

import com.google.gson.annotations.SerializedName;

import dev.ralvilin.api.model.Asset;
import dev.ralvilin.api.model.response.BaseResponse;

import java.util.List;

/**
 * Answer of the asset list: the assets the user may filter by, and whether an "all" entry may be
 * offered before them.
 */
public class AssetList extends BaseResponse {

    /**
     * Null when the answer has no data key.
     */
    @SerializedName("data")
    List<Asset> data;

    /**
     * False when the key is missing, so "all" is not offered by default.
     */
    @SerializedName("can_show_all")
    boolean canShowAll;

    public List<Asset> getData() {
        return data;
    }

    public boolean isCanShowAll() {
        return canShowAll;
    }
}
