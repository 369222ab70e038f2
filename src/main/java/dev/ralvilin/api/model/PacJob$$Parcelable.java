/*
 * Copies a PacJob to and from an Android Parcel one field at a time, so the job can be passed
 * wherever Android accepts a Parcelable. writeToParcel and the CREATOR each start a fresh
 * IdentityCollection and pass it to the static write and read methods. Those methods hand it on to
 * the zone, direction, customer and attachment helpers, so an object met twice is written once and
 * rebuilt as one instance. The parcel stores no field names, so write and read must visit the
 * fields in the same order with the same Parcel types. A field added to PacJob needs a matching
 * step in both.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps one PacJob for Android's Parcelable contract and Parceler's ParcelWrapper, whose getParcel
 * unwraps it.
 */
public class PacJob$$Parcelable
    implements Parcelable, ParcelWrapper<dev.ralvilin.api.model.PacJob>
{

    /**
     * The wrapped job, set once by the constructor from either the caller or read, and handed back
     * by getParcel.
     */
    private dev.ralvilin.api.model.PacJob pacJob$$0;

    public PacJob$$Parcelable(dev.ralvilin.api.model.PacJob job) {
        pacJob$$0 = job;
    }

    @Override
    public int describeContents() {
        // Zero declares no special contents such as file descriptors; every value written below is
        // plain data.
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The IdentityCollection is new for each top-level write, so identity keys only mean
        // something inside this one parcel record.
        write(pacJob$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * Each job begins with an int. If this collection has already seen the object, that int is its
     * existing key and nothing else follows; otherwise it is a new key followed by all fields. A
     * job reached twice, say once directly and once through a nested object, therefore costs one
     * int the second time, and read maps that int back to the instance it already built.
     */
    public static void write(dev.ralvilin.api.model.PacJob job, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an object not yet written in this collection.
        int identity = identityMap .getKey(job);
        if (identity != (-1)) {
            parcel .writeInt(identity);
        } else {
            // The job is registered before its fields, so a nested object that leads back to this
            // same job writes only the key instead of recursing without end.
            parcel .writeInt(identityMap .put(job));
            // Date fields go through Java serialization; read casts each one back to Date.
            parcel .writeSerializable(job .objectLastTime);
            parcel .writeInt(job .pacJobType);
            parcel .writeInt(job .remarkConfirm);
            parcel .writeString(job .objectLastPosition);
            parcel .writeString(job .contactTel);
            parcel .writeString(job .productName);
            parcel .writeString(job .licensePlate);
            parcel .writeSerializable(job .pacjobAddDate);
            parcel .writeString(job .customerEmail);
            parcel .writeInt(job .pacId);
            parcel .writeDouble(job .wage);
            parcel .writeString(job .objectDriverName);
            parcel .writeString(job .batchNo);
            parcel .writeDouble(job .expressWay);
            parcel .writeInt(job .receivedId);
            parcel .writeString(job .contactName);
            parcel .writeDouble(job .weight);
            parcel .writeString(job .workName);
            parcel .writeString(job .customerName);
            parcel .writeSerializable(job .signatureDriverDate);
            parcel .writeInt(job .checkoutLog);
            parcel .writeString(job .driverName);
            parcel .writeString(job .goodDescription);
            parcel .writeSerializable(job .orderDate);
            parcel .writeString(job .customerFax);
            parcel .writeInt(job .status);
            parcel .writeInt(job .vendorType);
            // A null list writes -1 so read can restore null; an empty list writes 0 and reads
            // back as an empty ArrayList. With two zones the parcel gets 2 and then two zone
            // records, each written through PacJobZone$$Parcelable.write with the same
            // identityMap.
            if (job .pacjobZone == null) {
                parcel .writeInt((-1));
            } else {
                parcel .writeInt(job .pacjobZone.size());
                for (dev.ralvilin.api.model.PacJobZone zone : job .pacjobZone) {
                    dev.ralvilin.api.model.PacJobZone$$Parcelable.write(zone, parcel, flags, identityMap);
                }
            }
            parcel .writeString(job .licensePlateTrailer);
            parcel .writeString(job .remark);
            parcel .writeString(job .pacjobAddBy);
            if (job .pacjobDirection == null) {
                parcel .writeInt((-1));
            } else {
                parcel .writeInt(job .pacjobDirection.size());
                for (dev.ralvilin.api.model.PacJobDirection direction : job .pacjobDirection) {
                    dev.ralvilin.api.model.PacJobDirection$$Parcelable.write(direction, parcel, flags, identityMap);
                }
            }
            parcel .writeString(job .pieces);
            parcel .writeString(job .carType);
            parcel .writeString(job .shipmentNo);
            parcel .writeInt(job .customerId);
            parcel .writeString(job .transportOrderNo);
            parcel .writeString(job .addressReceived);
            parcel .writeString(job .company);
            parcel .writeSerializable(job .signatureSenderDate);
            parcel .writeSerializable(job .signatureReceiverDate);
            parcel .writeString(job .dimension);
            parcel .writeInt(job .objectId);
            parcel .writeDouble(job .policeCharge);
            parcel .writeDouble(job .jobPrice);
            parcel .writeDouble(job .dropPointPrice);
            // No count or null marker is written for the customer here; it goes straight to its
            // own writer, and read mirrors that with a direct call.
            dev.ralvilin.api.model.PacJobCustomer$$Parcelable.write(job .pacjobCustomer, parcel, flags, identityMap);
            if (job .pacjobAttach == null) {
                parcel .writeInt((-1));
            } else {
                parcel .writeInt(job .pacjobAttach.size());
                for (dev.ralvilin.api.model.PacJobAttach attach : job .pacjobAttach) {
                    dev.ralvilin.api.model.PacJobAttach$$Parcelable.write(attach, parcel, flags, identityMap);
                }
            }
            parcel .writeString(job .objectName);
            parcel .writeString(job .mileageCheckOut);
            parcel .writeString(job .addressDelivery);
            parcel .writeString(job .username);
            parcel .writeString(job .assign);
        }
    }

    /**
     * Returns the stored job itself, not a copy.
     */
    @Override
    public dev.ralvilin.api.model.PacJob getParcel() {
        return pacJob$$0;
    }

    /**
     * Reads the values write produced, in the same order; if the two orders drifted apart, every
     * later value would land on the wrong field or be read as the wrong type.
     */
    public static dev.ralvilin.api.model.PacJob read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        // A known identity means this job was already met in this read, so that instance is
        // returned. If its key is still only reserved, no usable object exists yet and reading
        // stops with an exception.
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((dev.ralvilin.api.model.PacJob) identityMap .get(identity));
        }
        // The empty job is stored before any field is read, so the collection already holds it
        // while nested zones, directions, the customer and attachments are read.
        int key = identityMap .reserve();
        dev.ralvilin.api.model.PacJob job = new dev.ralvilin.api.model.PacJob();
        identityMap .put(key, job);
        job .objectLastTime = ((Date) parcel .readSerializable());
        job .pacJobType = parcel .readInt();
        job .remarkConfirm = parcel .readInt();
        job .objectLastPosition = parcel .readString();
        job .contactTel = parcel .readString();
        job .productName = parcel .readString();
        job .licensePlate = parcel .readString();
        job .pacjobAddDate = ((Date) parcel .readSerializable());
        job .customerEmail = parcel .readString();
        job .pacId = parcel .readInt();
        job .wage = parcel .readDouble();
        job .objectDriverName = parcel .readString();
        job .batchNo = parcel .readString();
        job .expressWay = parcel .readDouble();
        job .receivedId = parcel .readInt();
        job .contactName = parcel .readString();
        job .weight = parcel .readDouble();
        job .workName = parcel .readString();
        job .customerName = parcel .readString();
        job .signatureDriverDate = ((Date) parcel .readSerializable());
        job .checkoutLog = parcel .readInt();
        job .driverName = parcel .readString();
        job .goodDescription = parcel .readString();
        job .orderDate = ((Date) parcel .readSerializable());
        job .customerFax = parcel .readString();
        job .status = parcel .readInt();
        job .vendorType = parcel .readInt();
        // A negative count is the null marker from write; otherwise the list is sized up front and
        // filled by that many nested reads, so a count of 3 consumes three zone records.
        int zoneCount = parcel .readInt();
        java.util.ArrayList<dev.ralvilin.api.model.PacJobZone> zones;
        if (zoneCount < 0) {
            zones = null;
        } else {
            zones = new java.util.ArrayList<dev.ralvilin.api.model.PacJobZone>(zoneCount);
            int i = 0;
            while (i < zoneCount) {
                zones .add(dev.ralvilin.api.model.PacJobZone$$Parcelable.read(parcel, identityMap));
                i++;
            }
        }
        // Whatever List type the job held when written, it comes back as an ArrayList.
        job .pacjobZone = zones;
        job .licensePlateTrailer = parcel .readString();
        job .remark = parcel .readString();
        job .pacjobAddBy = parcel .readString();
        int directionCount = parcel .readInt();
        java.util.ArrayList<dev.ralvilin.api.model.PacJobDirection> directions;
        if (directionCount < 0) {
            directions = null;
        } else {
            directions = new java.util.ArrayList<dev.ralvilin.api.model.PacJobDirection>(directionCount);
            int i = 0;
            while (i < directionCount) {
                directions .add(dev.ralvilin.api.model.PacJobDirection$$Parcelable.read(parcel, identityMap));
                i++;
            }
        }
        job .pacjobDirection = directions;
        job .pieces = parcel .readString();
        job .carType = parcel .readString();
        job .shipmentNo = parcel .readString();
        job .customerId = parcel .readInt();
        job .transportOrderNo = parcel .readString();
        job .addressReceived = parcel .readString();
        job .company = parcel .readString();
        job .signatureSenderDate = ((Date) parcel .readSerializable());
        job .signatureReceiverDate = ((Date) parcel .readSerializable());
        job .dimension = parcel .readString();
        job .objectId = parcel .readInt();
        job .policeCharge = parcel .readDouble();
        job .jobPrice = parcel .readDouble();
        job .dropPointPrice = parcel .readDouble();
        // Read directly with no count first, matching write.
        job .pacjobCustomer = dev.ralvilin.api.model.PacJobCustomer$$Parcelable.read(parcel, identityMap);
        int attachCount = parcel .readInt();
        java.util.ArrayList<dev.ralvilin.api.model.PacJobAttach> attachments;
        if (attachCount < 0) {
            attachments = null;
        } else {
            attachments = new java.util.ArrayList<dev.ralvilin.api.model.PacJobAttach>(attachCount);
            int i = 0;
            while (i < attachCount) {
                attachments .add(dev.ralvilin.api.model.PacJobAttach$$Parcelable.read(parcel, identityMap));
                i++;
            }
        }
        job .pacjobAttach = attachments;
        job .objectName = parcel .readString();
        job .mileageCheckOut = parcel .readString();
        job .addressDelivery = parcel .readString();
        job .username = parcel .readString();
        job .assign = parcel .readString();
        // The finished job is stored again under the identity number taken from the start of this
        // record, so later references to that number in the same read resolve to it.
        identityMap .put(identity, job);
        return job;
    }

    /**
     * Android uses CREATOR to rebuild the wrapper; each createFromParcel builds its own
     * IdentityCollection, matching the fresh one writeToParcel uses.
     */
    public static final Parcelable.Creator<dev.ralvilin.api.model.PacJob$$Parcelable > CREATOR = new Parcelable.Creator<dev.ralvilin.api.model.PacJob$$Parcelable>() {


        @Override
        public dev.ralvilin.api.model.PacJob$$Parcelable createFromParcel(Parcel parcel) {
            return new dev.ralvilin.api.model.PacJob$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public dev.ralvilin.api.model.PacJob$$Parcelable[] newArray(int size) {
            // The returned array has every slot null.
            return new dev.ralvilin.api.model.PacJob$$Parcelable[size] ;
        }

    }
    ;

}
