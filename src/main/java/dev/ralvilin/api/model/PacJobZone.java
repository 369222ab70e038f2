/*
 * Holds one zone of a job as Gson maps it from JSON: ids, names, point strings, type codes, an oil
 * rate, two dates and a list of attachments. PacJobZone$$Parcelable moves the same fields to and
 * from an Android Parcel by direct field access. The getters and setters only read and replace
 * fields, with no checks.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class PacJobZone {
    /**
     * Plain int codes. zoneCheckType, zonePointType and zoneType are ordinary ints, and nothing in
     * this class limits them to these values.
     */
    public static final int ZONE_CHECK_TYPE_START_POINT = 1;
    public static final int ZONE_POINT_TYPE_POI = 1;
    /**
     * Because 0 is also an int field's default, a zone whose zoneType was never set compares equal
     * to ZONE_TYPE_RECEIVE.
     */
    public static final int ZONE_TYPE_RECEIVE = 0;
    public static final int ZONE_TYPE_SHIPPING = 1;

    @SerializedName("zone_id")
    int zoneId;

    /**
     * How the JSON value becomes a Date depends on the Gson instance that parses it. In a Parcel
     * it travels through Java serialization and may be null.
     */
    @SerializedName("zone_date")
    Date zoneDate;

    @SerializedName("zone_user_id")
    int zoneUserId;

    @SerializedName("zone_point_type")
    int zonePointType;

    @SerializedName("zone_detail")
    String zoneDetail;

    @SerializedName("zone_point")
    String zonePoint;

    @SerializedName("zone_check_type")
    int zoneCheckType;

    @SerializedName("zone_type")
    int zoneType;

    @SerializedName("zone_oil_rate")
    double zoneOilRate;

    @SerializedName("zone_check_point")
    String zoneCheckPoint;

    @SerializedName("active_status")
    int activeStatus;

    @SerializedName("parent_id")
    int parentId;

    @SerializedName("pac_id")
    int pacId;

    @SerializedName("zone_name")
    String zoneName;

    @SerializedName("zone_list_order")
    int zoneListOrder;

    @SerializedName("zone_signature_date")
    Date zoneSignatureDate;

    /**
     * The JSON key is zone_attachment, not the field name. The list may be null, and after a
     * Parcel round trip it is an ArrayList.
     */
    @SerializedName("zone_attachment")
    List<PacJobAttach> zoneAttach;

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public Date getZoneDate() {
        return zoneDate;
    }

    public void setZoneDate(Date zoneDate) {
        this.zoneDate = zoneDate;
    }

    public int getZoneUserId() {
        return zoneUserId;
    }

    public void setZoneUserId(int zoneUserId) {
        this.zoneUserId = zoneUserId;
    }

    public int getZonePointType() {
        return zonePointType;
    }

    public void setZonePointType(int zonePointType) {
        this.zonePointType = zonePointType;
    }

    public String getZoneDetail() {
        return zoneDetail;
    }

    public void setZoneDetail(String zoneDetail) {
        this.zoneDetail = zoneDetail;
    }

    public String getZonePoint() {
        return zonePoint;
    }

    public void setZonePoint(String zonePoint) {
        this.zonePoint = zonePoint;
    }

    public int getZoneCheckType() {
        return zoneCheckType;
    }

    public void setZoneCheckType(int zoneCheckType) {
        this.zoneCheckType = zoneCheckType;
    }

    public int getZoneType() {
        return zoneType;
    }

    public void setZoneType(int zoneType) {
        this.zoneType = zoneType;
    }

    public double getZoneOilRate() {
        return zoneOilRate;
    }

    public void setZoneOilRate(double zoneOilRate) {
        this.zoneOilRate = zoneOilRate;
    }

    public String getZoneCheckPoint() {
        return zoneCheckPoint;
    }

    public void setZoneCheckPoint(String zoneCheckPoint) {
        this.zoneCheckPoint = zoneCheckPoint;
    }

    public int getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(int activeStatus) {
        this.activeStatus = activeStatus;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getPacId() {
        return pacId;
    }

    public void setPacId(int pacId) {
        this.pacId = pacId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public int getZoneListOrder() {
        return zoneListOrder;
    }

    public void setZoneListOrder(int zoneListOrder) {
        this.zoneListOrder = zoneListOrder;
    }

    public Date getZoneSignatureDate() {
        return zoneSignatureDate;
    }

    public void setZoneSignatureDate(Date zoneSignatureDate) {
        this.zoneSignatureDate = zoneSignatureDate;
    }

    /**
     * Returns the stored list itself, so edits by the caller change this zone.
     */
    public List<PacJobAttach> getZoneAttach() {
        return zoneAttach;
    }

    public void setZoneAttach(List<PacJobAttach> zoneAttach) {
        this.zoneAttach = zoneAttach;
    }
}
