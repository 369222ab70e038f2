/*
 * Parcel wrapper for PacJobCustomer: writeToParcel and CREATOR move the customer's two name
 * strings through an Android Parcel. Objects are keyed by the org.parceler IdentityCollection, so
 * a null or repeated customer needs only a key.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wire order: customerLastName, customerFirstName. write and read must change together.
 */
public class PacJobCustomer$$Parcelable implements Parcelable, ParcelWrapper<dev.ralvilin.api.model.PacJobCustomer> {

    private dev.ralvilin.api.model.PacJobCustomer pacJobCustomer$$0;

    public PacJobCustomer$$Parcelable(dev.ralvilin.api.model.PacJobCustomer pacJobCustomer$$0) {
        this.pacJobCustomer$$0 = pacJobCustomer$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        // Top-level writes start with an empty collection. The static write is public, so it can
        // also be called with a collection already in use.
        write(pacJobCustomer$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(dev.ralvilin.api.model.PacJobCustomer pacJobCustomer$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0.getKey(pacJobCustomer$$1);
        if (identity$$0 != -1) {
            // A job without a customer writes the null key here, and read gives null back.
            parcel$$1.writeInt(identity$$0);
        } else {
            // put gives the customer a new key and records it, and then the names follow, last
            // name first.
            parcel$$1.writeInt(identityMap$$0.put(pacJobCustomer$$1));
            parcel$$1.writeString(pacJobCustomer$$1.customerLastName);
            parcel$$1.writeString(pacJobCustomer$$1.customerFirstName);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public dev.ralvilin.api.model.PacJobCustomer getParcel() {
        return pacJobCustomer$$0;
    }

    public static final Creator<PacJobCustomer$$Parcelable> CREATOR = new Creator<PacJobCustomer$$Parcelable>() {

        @Override
        public PacJobCustomer$$Parcelable createFromParcel(Parcel parcel$$2) {
            // Rebuilds from the start of the parcel with a fresh collection, mirroring
            // writeToParcel.
            return new PacJobCustomer$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public PacJobCustomer$$Parcelable[] newArray(int size) {
            return new PacJobCustomer$$Parcelable[size];
        }
    };

    public static dev.ralvilin.api.model.PacJobCustomer read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
        // The key read here decides the path: a known key returns its stored object, while an
        // unknown one means the names follow in the parcel.
        int identity$$1 = parcel$$3.readInt();
        if (identityMap$$1.containsKey(identity$$1)) {
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (dev.ralvilin.api.model.PacJobCustomer) identityMap$$1.get(identity$$1);
        }
        // The customer is reserved before the names are read and stored again under the parcel's
        // key afterwards, so the collection ends up mapping that key to this customer.
        int reservation$$0 = identityMap$$1.reserve();
        dev.ralvilin.api.model.PacJobCustomer pacJobCustomer$$2 = new dev.ralvilin.api.model.PacJobCustomer();
        identityMap$$1.put(reservation$$0, pacJobCustomer$$2);
        pacJobCustomer$$2.customerLastName = parcel$$3.readString();
        pacJobCustomer$$2.customerFirstName = parcel$$3.readString();
        identityMap$$1.put(identity$$1, pacJobCustomer$$2);
        return pacJobCustomer$$2;
    }
}
