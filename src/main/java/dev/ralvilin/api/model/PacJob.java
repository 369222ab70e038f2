/*
 * Holds one job record as Gson reads it from JSON, with each field bound to a fixed JSON key by
 * @SerializedName; the @Parcel annotation lets PacJob$$Parcelable copy it across an Android
 * Parcel. Fields are package-private, so that Parcelable class in the same package reads and
 * assigns them directly. Other code uses the getters and setters, which pass values through with
 * no checks and no copies. Status and job type are plain ints, and isMultiDest and isOneDest
 * compare the job type with the PACJOB_TYPE_ constants.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

/**
 * A public no-arg constructor is kept below because PacJob$$Parcelable.read builds each job with
 * new PacJob() and then sets its fields one by one.
 */
@Parcel
public class PacJob {
    /**
     * The JSON key comes from the annotation, not the field name. Renaming a field leaves JSON
     * binding as it was, but PacJob$$Parcelable reads and writes each field by name, so both must
     * change together.
     */
    @SerializedName("pac_id")
    int pacId;

    @SerializedName("object_id")
    int objectId;

    /**
     * isOneDest and isMultiDest test this against 0 and 1; JSON without this key leaves it at 0,
     * which counts as one destination.
     */
    @SerializedName("pac_job_type")
    int pacJobType;

    /**
     * String fields are null when their key is missing from the JSON; Parcel.writeString and
     * readString carry that null across unchanged.
     */
    @SerializedName("pac_job_workname")
    String workName;

    @SerializedName("pac_jobcol_carType")
    String carType;

    @SerializedName("pac_jobcol_ShipmentNo")
    String shipmentNo;

    @SerializedName("pac_jobcol_LicensePlateTrailer")
    String licensePlateTrailer;

    @SerializedName("pac_jobcol_DriverName")
    String driverName;

    /**
     * Held as an int, so a missing key reads as 0 rather than null, and that 0 cannot be told
     * apart from a real id of 0.
     */
    @SerializedName("pac_jobcol_CustomerId")
    int customerId;

    @SerializedName("pac_jobcol_CustomerName")
    String customerName;

    @SerializedName("pac_jobcol_CustomerEmail")
    String customerEmail;

    @SerializedName("pac_jobcol_ContactName")
    String contactName;

    @SerializedName("pac_jobcol_ContactTel")
    String contactTel;

    @SerializedName("pac_jobcol_CustomerFax")
    String customerFax;

    @SerializedName("pac_jobcol_TransportOrderNo")
    String transportOrderNo;

    @SerializedName("pac_jobcol_BatchNo")
    String batchNo;

    @SerializedName("pac_jobcol_Company")
    String company;

    /**
     * This and the other double fields down to dropPointPrice default to 0.0 when absent, so a
     * zero may mean either a sent zero or no value at all.
     */
    @SerializedName("pac_jobcol_Weight")
    double weight;

    @SerializedName("pac_jobcol_jobprice")
    double jobPrice;

    @SerializedName("pac_jobcol_wage")
    double wage;

    @SerializedName("pac_jobcol_Expressway")
    double expressWay;

    @SerializedName("pac_jobcol_PoliceCharge")
    double policeCharge;

    @SerializedName("pac_jobcol_dropPointPrice")
    double dropPointPrice;

    @SerializedName("pac_jobcol_Dimension")
    String dimension;

    @SerializedName("pac_jobcol_GoodDescription")
    String goodDescription;

    @SerializedName("pac_jobcol_LicensePlate")
    String licensePlate;

    /**
     * An int like customerId, defaulting to 0 when the key is missing.
     */
    @SerializedName("pac_jobcol_ReceivedId")
    int receivedId;

    @SerializedName("pac_jobcol_AddressReceived")
    String addressReceived;

    @SerializedName("pac_jobcol_AddressDelivery")
    String addressDelivery;

    @SerializedName("pac_jobcol_Remark")
    String remark;

    /**
     * Stored as an int rather than a boolean; nothing in this class limits which values it takes.
     */
    @SerializedName("pac_jobcol_Remark_confirm")
    int remarkConfirm;

    @SerializedName("pac_jobcol_productName")
    String productName;

    @SerializedName("pac_jobcol_Username")
    String username;

    @SerializedName("pac_jobcol_Assign")
    String assign;

    /**
     * Kept as a String, so a caller wanting a number has to parse it and handle text that is not
     * numeric.
     */
    @SerializedName("pac_jobcol_Pieces")
    String pieces;

    /**
     * How JSON text becomes a Date depends on the Gson instance that parses it; across a Parcel
     * these dates travel as Serializable values.
     */
    @SerializedName("pac_jobcol_OrderDate")
    Date orderDate;

    @SerializedName("pac_jobcol_SignatureDriverDate")
    Date signatureDriverDate;

    @SerializedName("pac_jobcol_SignatureSenderDate")
    Date signatureSenderDate;

    @SerializedName("pac_jobcol_SignatureReceiverDate")
    Date signatureReceiverDate;

    /**
     * The STATUS_ constants below give 0, 1 and 99; setStatus accepts any int, so other values can
     * still appear.
     */
    @SerializedName("pac_job_status")
    int status;

    @SerializedName("pac_job_vendor_type")
    int vendorType;

    /**
     * Lists stay null when their key is absent, which is distinct from an empty list;
     * PacJob$$Parcelable keeps that difference with a -1 count.
     */
    @SerializedName("pac_job_zone")
    List<PacJobZone> pacjobZone;

    @SerializedName("pac_job_direction")
    List<PacJobDirection> pacjobDirection;

    @SerializedName("pac_jobcol_AddDate")
    Date pacjobAddDate;

    @SerializedName("pac_jobcol_AddBy")
    String pacjobAddBy;


    /**
     * A nested object, null when the key is missing; read and written through
     * PacJobCustomer$$Parcelable as part of this job's record.
     */
    @SerializedName("pac_job_customer")
    PacJobCustomer pacjobCustomer;


    @SerializedName("pac_job_object_name")
    String objectName;

    @SerializedName("pac_job_object_driver_name")
    String objectDriverName;


    /**
     * Each attachment is parceled through PacJobAttach$$Parcelable, and the whole list follows
     * pacjobCustomer in the parcel record.
     */
    @SerializedName("pac_job_attachment")
    List<PacJobAttach> pacjobAttach;


    @SerializedName("pac_job_object_last_position")
    String objectLastPosition;


    /**
     * Field order in this class has no effect on the Parcel layout: PacJob$$Parcelable sets its
     * own order, in which this date is the first value after the identity key.
     */
    @SerializedName("pac_job_object_last_time")
    Date objectLastTime;

    @SerializedName("pac_jobcol_checkout_log")
    int checkoutLog;

    /**
     * The JSON key spells milage while the field spells mileage; only the annotation decides which
     * key fills this field.
     */
    @SerializedName("pac_jobcol_milage_checkout")
    String mileageCheckOut;


    /**
     * Values for status. Since they are not consecutive, a check like status > STATUS_NORMAL
     * matches both closed and cancelled.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_CLOSED  = 1;
    public static final int STATUS_CANCEL = 99;

    /**
     * Values for pacJobType, read by isOneDest and isMultiDest.
     */
    public static final int PACJOB_TYPE_ONE_DEST = 0;
    public static final int PACJOB_TYPE_MULTI_DEST = 1;

    public static final String PACJOB_VIEW_DOC_TYPE_BASE64 = "S";
    public static final String PACJOB_VIEW_DOC_TYPE_FILE = "F";

    /**
     * Leaves every field at its Java default (ints 0, doubles 0.0 and references null), so a fresh
     * job has status STATUS_NORMAL and isOneDest returns true.
     */
    public PacJob() {

    }


    /**
     * True only when the type is 1; a type such as 2 makes both this and isOneDest false, so the
     * two are not strict opposites.
     */
    public boolean isMultiDest() {
        return (this.getPacJobType() == PACJOB_TYPE_MULTI_DEST);
    }

    public boolean isOneDest() {
        return (this.getPacJobType() == PACJOB_TYPE_ONE_DEST);
    }

    public int getPacId() {
        return pacId;
    }

    public void setPacId(int pacId) {
        this.pacId = pacId;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getPacJobType() {
        return pacJobType;
    }

    /**
     * Any int is accepted; the value decides what isMultiDest and isOneDest report.
     */
    public void setPacJobType(int pacJobType) {
        this.pacJobType = pacJobType;
    }

    public String getWorkName() {
        return workName;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getShipmentNo() {
        return shipmentNo;
    }

    public void setShipmentNo(String shipmentNo) {
        this.shipmentNo = shipmentNo;
    }

    public String getLicensePlateTrailer() {
        return licensePlateTrailer;
    }

    public void setLicensePlateTrailer(String licensePlateTrailer) {
        this.licensePlateTrailer = licensePlateTrailer;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getCustomerFax() {
        return customerFax;
    }

    public void setCustomerFax(String customerFax) {
        this.customerFax = customerFax;
    }

    public String getTransportOrderNo() {
        return transportOrderNo;
    }

    public void setTransportOrderNo(String transportOrderNo) {
        this.transportOrderNo = transportOrderNo;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getJobPrice() {
        return jobPrice;
    }

    public void setJobPrice(double jobPrice) {
        this.jobPrice = jobPrice;
    }

    public double getWage() {
        return wage;
    }

    public void setWage(double wage) {
        this.wage = wage;
    }

    public double getExpressWay() {
        return expressWay;
    }

    public void setExpressWay(double expressWay) {
        this.expressWay = expressWay;
    }

    public double getPoliceCharge() {
        return policeCharge;
    }

    public void setPoliceCharge(double policeCharge) {
        this.policeCharge = policeCharge;
    }

    public double getDropPointPrice() {
        return dropPointPrice;
    }

    public void setDropPointPrice(double dropPointPrice) {
        this.dropPointPrice = dropPointPrice;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getGoodDescription() {
        return goodDescription;
    }

    public void setGoodDescription(String goodDescription) {
        this.goodDescription = goodDescription;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public int getReceivedId() {
        return receivedId;
    }

    public void setReceivedId(int receivedId) {
        this.receivedId = receivedId;
    }

    public String getAddressReceived() {
        return addressReceived;
    }

    public void setAddressReceived(String addressReceived) {
        this.addressReceived = addressReceived;
    }

    public String getAddressDelivery() {
        return addressDelivery;
    }

    public void setAddressDelivery(String addressDelivery) {
        this.addressDelivery = addressDelivery;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRemarkConfirm() {
        return remarkConfirm;
    }

    public void setRemarkConfirm(int remarkConfirm) {
        this.remarkConfirm = remarkConfirm;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAssign() {
        return assign;
    }

    public void setAssign(String assign) {
        this.assign = assign;
    }

    public String getPieces() {
        return pieces;
    }

    public void setPieces(String pieces) {
        this.pieces = pieces;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public int getStatus() {
        return status;
    }

    /**
     * No check against the STATUS_ constants is made here.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getVendorType() {
        return vendorType;
    }

    public void setVendorType(int vendorType) {
        this.vendorType = vendorType;
    }

    public Date getSignatureDriverDate() {
        return signatureDriverDate;
    }

    public void setSignatureDriverDate(Date signatureDriverDate) {
        this.signatureDriverDate = signatureDriverDate;
    }

    public Date getSignatureSenderDate() {
        return signatureSenderDate;
    }

    public void setSignatureSenderDate(Date signatureSenderDate) {
        this.signatureSenderDate = signatureSenderDate;
    }

    public Date getSignatureReceiverDate() {
        return signatureReceiverDate;
    }

    public void setSignatureReceiverDate(Date signatureReceiverDate) {
        this.signatureReceiverDate = signatureReceiverDate;
    }

    /**
     * Returns the stored list itself, possibly null, so changes made through it alter this job.
     */
    public List<PacJobZone> getPacjobZone() {
        return pacjobZone;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * show up here.
     */
    public void setPacjobZone(List<PacJobZone> pacjobZone) {
        this.pacjobZone = pacjobZone;
    }

    public List<PacJobDirection> getPacjobDirection() {
        return pacjobDirection;
    }

    public void setPacjobDirection(List<PacJobDirection> pacjobDirection) {
        this.pacjobDirection = pacjobDirection;
    }

    /**
     * May return null when the JSON carried no customer object.
     */
    public PacJobCustomer getPacjobCustomer() {
        return pacjobCustomer;
    }

    public void setPacjobCustomer(PacJobCustomer pacjobCustomer) {
        this.pacjobCustomer = pacjobCustomer;
    }

    public Date getPacjobAddDate() {
        return pacjobAddDate;
    }

    public void setPacjobAddDate(Date pacjobAddDate) {
        this.pacjobAddDate = pacjobAddDate;
    }

    public String getPacjobAddBy() {
        return pacjobAddBy;
    }

    public void setPacjobAddBy(String pacjobAddBy) {
        this.pacjobAddBy = pacjobAddBy;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectDriverName() {
        return objectDriverName;
    }

    public void setObjectDriverName(String objectDriverName) {
        this.objectDriverName = objectDriverName;
    }

    /**
     * Same sharing as getPacjobZone: the caller gets the live list, or null.
     */
    public List<PacJobAttach> getPacjobAttach() {
        return pacjobAttach;
    }

    public void setPacjobAttach(List<PacJobAttach> pacjobAttach) {
        this.pacjobAttach = pacjobAttach;
    }

    public String getObjectLastPosition() {
        return objectLastPosition;
    }

    public void setObjectLastPosition(String objectLastPosition) {
        this.objectLastPosition = objectLastPosition;
    }

    public Date getObjectLastTime() {
        return objectLastTime;
    }

    public void setObjectLastTime(Date objectLastTime) {
        this.objectLastTime = objectLastTime;
    }

    public int getCheckoutLog() {
        return checkoutLog;
    }

    public void setCheckoutLog(int checkoutLog) {
        this.checkoutLog = checkoutLog;
    }

    public String getMileageCheckOut() {
        return mileageCheckOut;
    }

    public void setMileageCheckOut(String mileageCheckOut) {
        this.mileageCheckOut = mileageCheckOut;
    }
}
