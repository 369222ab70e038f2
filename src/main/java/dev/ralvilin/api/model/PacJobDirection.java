/*
 * Holds one direction as Gson maps it from JSON keys such as direction_id and direction_list, and
 * as PacJobDirection$$Parcelable copies it into and out of a Parcel.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class PacJobDirection {

    @SerializedName("direction_id")
    int directionId;
    @SerializedName("direction_pac_id")
    int directionPacId;
    @SerializedName("direction_list")
    List<PacJobDirectionList> directionList;
    @SerializedName("direction_distance")
    double directionDistance;
    @SerializedName("direction_condition_type")
    String directionConditionType;
    @SerializedName("direction_condition_val")
    double directionConditionVal;

    public int getDirectionId() {
        return directionId;
    }

    public void setDirectionId(int directionId) {
        this.directionId = directionId;
    }

    public int getDirectionPacId() {
        return directionPacId;
    }

    public void setDirectionPacId(int directionPacId) {
        this.directionPacId = directionPacId;
    }

    public double getDirectionDistance() {
        return directionDistance;
    }

    public void setDirectionDistance(double directionDistance) {
        this.directionDistance = directionDistance;
    }

    public double getDirectionConditionVal() {
        return directionConditionVal;
    }

    public void setDirectionConditionVal(double directionConditionVal) {
        this.directionConditionVal = directionConditionVal;
    }

    public String getDirectionConditionType() {
        return directionConditionType;
    }

    public void setDirectionConditionType(String directionConditionType) {
        this.directionConditionType = directionConditionType;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show in this object.
     */
    public List<PacJobDirectionList> getDirectionList() {
        return directionList;
    }

    public void setDirectionList(List<PacJobDirectionList> directionList) {
        this.directionList = directionList;
    }
}
