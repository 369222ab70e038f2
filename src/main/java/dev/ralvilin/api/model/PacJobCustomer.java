package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * The customer of a job. Screens join first and last name with one space.
 */
@Parcel
public class PacJobCustomer {

    /**
     * Package-private, since PacJobCustomer$$Parcelable reads and writes these fields directly.
     */
    @SerializedName("customer_first_name")
    String customerFirstName;

    @SerializedName("customer_last_name")
    String customerLastName;

    public String getCustomerFirstName() {
        return customerFirstName;
    }

    public String getCustomerLastName() {
        return customerLastName;
    }
}
