/*
 * Holds one page of PacJob entries from the job-list response, with the success, error and total
 * fields from BaseResponse; @Parcel lets it be parceled through PacJobList$$Parcelable.
 */
package dev.ralvilin.api.model.customresponse;

import com.google.gson.annotations.SerializedName;

import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.response.BaseResponse;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class PacJobList extends BaseResponse {

    @SerializedName("data")
    List<PacJob> data;

    /**
     * Set to true by the no-argument constructor, so a response without "has_more_data" reads as
     * having more pages.
     */
    @SerializedName("has_more_data")
    boolean hasMoreData = true;

    public PacJobList() {
    }

    public List<PacJob> getData() {
        return data;
    }

    public void setData(List<PacJob> data) {
        this.data = data;
    }

    public boolean isHasMoreData() {
        return hasMoreData;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }
}
