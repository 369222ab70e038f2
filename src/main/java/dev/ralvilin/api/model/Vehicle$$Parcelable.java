/*
 * Copies a Vehicle into an Android Parcel and back by writing and reading its fields in a fixed
 * order. writeToParcel and the CREATOR each start a new IdentityCollection. They pass it to the
 * static write and read, which also hand it to the VehicleExpire and RealTimeData converters. An
 * object reached twice in one parcel is therefore written once and later referred to by its
 * integer key. read must take values in exactly the order write put them; changing a field on one
 * side alone shifts every later value.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Vehicle$$Parcelable
    implements Parcelable, ParcelWrapper<dev.ralvilin.api.model.Vehicle>
{

    private dev.ralvilin.api.model.Vehicle vehicle$$0;

    public Vehicle$$Parcelable(dev.ralvilin.api.model.Vehicle vehicle$$2) {
        vehicle$$0 = vehicle$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        // Each call gets a fresh collection, so duplicates are detected only within this one
        // parcel write.
        write(vehicle$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(dev.ralvilin.api.model.Vehicle vehicle$$1, Parcel parcel$$0, int flags, IdentityCollection identityCollection$$0) {
        // getKey gives -1 for an object not yet written in this pass. Any other value means the
        // object was already written, so only its key goes out and read maps it back to the same
        // instance.
        int identity$$0 = identityCollection$$0 .getKey(vehicle$$1);
        if (identity$$0 != -1) {
            parcel$$0 .writeInt(identity$$0);
            return;
        }
        // The key that put assigns is written before any field, because read takes the first int
        // as the identity of what follows.
        parcel$$0 .writeInt(identityCollection$$0 .put(vehicle$$1));
        // Date is Serializable, so it goes through writeSerializable, and read casts it back to
        // Date.
        parcel$$0 .writeSerializable(vehicle$$1.objectLastTime);
        parcel$$0 .writeString(vehicle$$1.objectDriver);
        parcel$$0 .writeString(vehicle$$1.objectNumberProvince);
        parcel$$0 .writeString(vehicle$$1.objectNumber);
        parcel$$0 .writeString(vehicle$$1.objectSimNumber);
        parcel$$0 .writeString(vehicle$$1.objectLastPosition);
        parcel$$0 .writeString(vehicle$$1.objectOverTemp);
        parcel$$0 .writeString(vehicle$$1.objectUserUsername);
        parcel$$0 .writeInt(vehicle$$1.objectOverSpeed);
        parcel$$0 .writeString(vehicle$$1.categoriesIcon);
        parcel$$0 .writeString(vehicle$$1.objectIMEI);
        // Nested objects share this identity collection. A VehicleExpire or RealTimeData already
        // written earlier in the same pass becomes just its key here.
        dev.ralvilin.api.model.VehicleExpire$$Parcelable.write(vehicle$$1.vehicleExpire, parcel$$0, flags, identityCollection$$0);
        parcel$$0 .writeInt(vehicle$$1.objectParkLimit);
        parcel$$0 .writeString(vehicle$$1.objectName);
        parcel$$0 .writeInt(vehicle$$1.categoriesId);
        parcel$$0 .writeString(vehicle$$1.objectCarChassis);
        dev.ralvilin.api.model.RealTimeData$$Parcelable.write(vehicle$$1.realTimeData, parcel$$0, flags, identityCollection$$0);
        parcel$$0 .writeString(vehicle$$1.objectCarModel);
        parcel$$0 .writeString(vehicle$$1.objectCarType);
        parcel$$0 .writeInt(vehicle$$1.objectId);
        parcel$$0 .writeInt(vehicle$$1.objectAssetId);
        parcel$$0 .writeString(vehicle$$1.objectLastState);
    }

    @Override
    public int describeContents() {
        // Zero declares that the written content holds no file descriptors.
        return  0;
    }

    @Override
    public dev.ralvilin.api.model.Vehicle getParcel() {
        return vehicle$$0;
    }

    public static dev.ralvilin.api.model.Vehicle read(Parcel parcel$$1, IdentityCollection identityCollection$$1) {
        int identity$$1 = parcel$$1 .readInt();
        // A known key means the instance was already read in this pass. If its slot is still
        // reserved, the instance is referenced while its own fields are still being read, which
        // cannot be resolved here, so reading stops.
        if (identityCollection$$1 .containsKey(identity$$1)) {
            if (identityCollection$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((dev.ralvilin.api.model.Vehicle) identityCollection$$1 .get(identity$$1));
        }
        // The new vehicle is registered before its fields are read. A nested reference back to it,
        // met during the nested reads, then returns this object instead of starting another read.
        int reservation$$0 = identityCollection$$1 .reserve();
        dev.ralvilin.api.model.Vehicle vehicle$$3 = new dev.ralvilin.api.model.Vehicle();
        identityCollection$$1 .put(reservation$$0, vehicle$$3);
        vehicle$$3.objectLastTime = ((java.util.Date) parcel$$1 .readSerializable());
        vehicle$$3.objectDriver = parcel$$1 .readString();
        vehicle$$3.objectNumberProvince = parcel$$1 .readString();
        vehicle$$3.objectNumber = parcel$$1 .readString();
        vehicle$$3.objectSimNumber = parcel$$1 .readString();
        vehicle$$3.objectLastPosition = parcel$$1 .readString();
        vehicle$$3.objectOverTemp = parcel$$1 .readString();
        vehicle$$3.objectUserUsername = parcel$$1 .readString();
        vehicle$$3.objectOverSpeed = parcel$$1 .readInt();
        vehicle$$3.categoriesIcon = parcel$$1 .readString();
        vehicle$$3.objectIMEI = parcel$$1 .readString();
        vehicle$$3.vehicleExpire = dev.ralvilin.api.model.VehicleExpire$$Parcelable.read(parcel$$1, identityCollection$$1);
        vehicle$$3.objectParkLimit = parcel$$1 .readInt();
        vehicle$$3.objectName = parcel$$1 .readString();
        vehicle$$3.categoriesId = parcel$$1 .readInt();
        vehicle$$3.objectCarChassis = parcel$$1 .readString();
        vehicle$$3.realTimeData = dev.ralvilin.api.model.RealTimeData$$Parcelable.read(parcel$$1, identityCollection$$1);
        vehicle$$3.objectCarModel = parcel$$1 .readString();
        vehicle$$3.objectCarType = parcel$$1 .readString();
        vehicle$$3.objectId = parcel$$1 .readInt();
        vehicle$$3.objectAssetId = parcel$$1 .readInt();
        vehicle$$3.objectLastState = parcel$$1 .readString();
        // Once every field is filled, the vehicle is stored under the identity read from the
        // parcel, so later references to that key return it.
        identityCollection$$1 .put(identity$$1, vehicle$$3);
        return vehicle$$3;
    }

    public static final Creator<dev.ralvilin.api.model.Vehicle$$Parcelable> CREATOR = new Creator<dev.ralvilin.api.model.Vehicle$$Parcelable>() {


        @Override
        public dev.ralvilin.api.model.Vehicle$$Parcelable createFromParcel(Parcel parcel$$2) {
            // Each rebuild reads with its own empty identity collection, which matches the fresh
            // collection that writeToParcel uses.
            return new dev.ralvilin.api.model.Vehicle$$Parcelable(dev.ralvilin.api.model.Vehicle$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public dev.ralvilin.api.model.Vehicle$$Parcelable[] newArray(int size) {
            return new dev.ralvilin.api.model.Vehicle$$Parcelable[size] ;
        }
    };
}
