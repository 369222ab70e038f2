/*
 * Gson model of a login reply. It holds the token and a nested user record whose fields map
 * snake_case JSON keys through SerializedName. With no setters, the values come only from
 * deserialization.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

public class Login {
    @SerializedName("token")
    private String token;
    @SerializedName("user_data")
    private UserData userData;

    public String getToken() {
        return token;
    }

    public UserData getUserData() {
        return userData;
    }

    /**
     * A non-static inner class, so each instance belongs to a Login and is reached through
     * getUserData.
     */
    public class UserData {

        @SerializedName("user_username")
        private String username;
        @SerializedName("user_group_id")
        private String userGroupId;
        @SerializedName("user_name")
        private String name;
        @SerializedName("zone_name")
        private String zoneName;
        /**
         * If the JSON lacks this key, the field keeps the Java default of 0; the two flags below
         * default to false the same way.
         */
        @SerializedName("object_id")
        private int objectId;
        @SerializedName("object_license_plate")
        private String objectLicensePlate;
        @SerializedName("is_pacjob_user")
        private boolean isPacjobUser;
        @SerializedName("is_vendor_user")
        private boolean isVendorUser;

        public String getUsername() {
            return username;
        }

        public String getUserGroupId() {
            return userGroupId;
        }

        public String getName() {
            return name;
        }

        public String getZoneName() {
            return zoneName;
        }

        public int getObjectId() {
            return objectId;
        }

        public String getObjectLicensePlate() {
            return objectLicensePlate;
        }

        public boolean isPacjobUser() {
            return isPacjobUser;
        }

        public boolean isVendorUser() {
            return isVendorUser;
        }
    }
}
