package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.parceler.Parcel;

/**
 * One photo attached to a job or to one of its zones. The image URL is built from path and name:
 * the part of path after its first "../" is joined to the server address, then name is appended.
 * type is one of the PacJobAttachType codes (0 normal, 1 to 4 weight photos).
 */
@Parcel
public class PacJobAttach {

    /**
     * Field names and types are also the wire contract of PacJobAttach$$Parcelable; changing one
     * needs the same change in its write and read.
     */
    @SerializedName("att_id")
    int attachId;

    @SerializedName("pac_id")
    int pacId;

    @SerializedName("att_type")
    int type;

    /**
     * Example: path "../img/job/" and name "p.jpg" give the server address followed by
     * "img/job/p.jpg".
     */
    @SerializedName("att_path")
    String path;

    @SerializedName("att_name")
    String name;

    /**
     * Read with the date-time format of the JSON reader, "yyyy-MM-dd HH:mm:ss".
     */
    @SerializedName("att_created_date")
    Date createdDate;

    public int getAttachId() {
        return attachId;
    }

    public int getPacId() {
        return pacId;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public Date getCreatedDate() {
        return createdDate;
    }
}
