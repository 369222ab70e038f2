/*
 * Copies a VehicleExpire into an Android Parcel and back, sending its four Expire entries through
 * the Expire converter and its imei as a string. The static write and read use the caller's
 * IdentityCollection. When Vehicle$$Parcelable writes a vehicle, that one collection covers this
 * object and its Expire children. writeToParcel and the CREATOR start a new collection when this
 * object is parceled alone. Values go out in the order insurance, act, payExpire, imei, tax, and
 * read must follow that order exactly.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class VehicleExpire$$Parcelable
    implements Parcelable, ParcelWrapper<dev.ralvilin.api.model.VehicleExpire>
{

    private dev.ralvilin.api.model.VehicleExpire vehicleExpire$$0;

    public VehicleExpire$$Parcelable(dev.ralvilin.api.model.VehicleExpire vehicleExpire$$2) {
        vehicleExpire$$0 = vehicleExpire$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(vehicleExpire$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(dev.ralvilin.api.model.VehicleExpire vehicleExpire$$1, Parcel parcel$$0, int flags, IdentityCollection identityCollection$$0) {
        // -1 means the object has not yet been written in this pass; otherwise only its existing
        // key is written. If the same Expire object is held in two fields, say tax and act, it is
        // written in full once and as a key the second time, and read returns one shared instance
        // for both.
        int identity$$0 = identityCollection$$0 .getKey(vehicleExpire$$1);
        if (identity$$0 != -1) {
            parcel$$0 .writeInt(identity$$0);
            return;
        }
        parcel$$0 .writeInt(identityCollection$$0 .put(vehicleExpire$$1));
        dev.ralvilin.api.model.VehicleExpire$Expire$$Parcelable.write(vehicleExpire$$1.insurance, parcel$$0, flags, identityCollection$$0);
        dev.ralvilin.api.model.VehicleExpire$Expire$$Parcelable.write(vehicleExpire$$1.act, parcel$$0, flags, identityCollection$$0);
        dev.ralvilin.api.model.VehicleExpire$Expire$$Parcelable.write(vehicleExpire$$1.payExpire, parcel$$0, flags, identityCollection$$0);
        parcel$$0 .writeString(vehicleExpire$$1.imei);
        dev.ralvilin.api.model.VehicleExpire$Expire$$Parcelable.write(vehicleExpire$$1.tax, parcel$$0, flags, identityCollection$$0);
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public dev.ralvilin.api.model.VehicleExpire getParcel() {
        return vehicleExpire$$0;
    }

    public static dev.ralvilin.api.model.VehicleExpire read(Parcel parcel$$1, IdentityCollection identityCollection$$1) {
        int identity$$1 = parcel$$1 .readInt();
        if (identityCollection$$1 .containsKey(identity$$1)) {
            // A reserved key means this object is still being built further up the read, so the
            // loop cannot be resolved and reading stops with an exception.
            if (identityCollection$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((dev.ralvilin.api.model.VehicleExpire) identityCollection$$1 .get(identity$$1));
        }
        int reservation$$0 = identityCollection$$1 .reserve();
        dev.ralvilin.api.model.VehicleExpire vehicleExpire$$3 = new dev.ralvilin.api.model.VehicleExpire();
        // The object is registered before its Expire children are read, so a reference back to it
        // resolves to this instance.
        identityCollection$$1 .put(reservation$$0, vehicleExpire$$3);
        vehicleExpire$$3.insurance = dev.ralvilin.api.model.VehicleExpire$Expire$$Parcelable.read(parcel$$1, identityCollection$$1);
        vehicleExpire$$3.act = dev.ralvilin.api.model.VehicleExpire$Expire$$Parcelable.read(parcel$$1, identityCollection$$1);
        vehicleExpire$$3.payExpire = dev.ralvilin.api.model.VehicleExpire$Expire$$Parcelable.read(parcel$$1, identityCollection$$1);
        vehicleExpire$$3.imei = parcel$$1 .readString();
        vehicleExpire$$3.tax = dev.ralvilin.api.model.VehicleExpire$Expire$$Parcelable.read(parcel$$1, identityCollection$$1);
        // Once all five fields are set, the object is stored under the identity taken from the
        // parcel.
        identityCollection$$1 .put(identity$$1, vehicleExpire$$3);
        return vehicleExpire$$3;
    }

    public static final Creator<dev.ralvilin.api.model.VehicleExpire$$Parcelable> CREATOR = new Creator<dev.ralvilin.api.model.VehicleExpire$$Parcelable>() {


        @Override
        public dev.ralvilin.api.model.VehicleExpire$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new dev.ralvilin.api.model.VehicleExpire$$Parcelable(dev.ralvilin.api.model.VehicleExpire$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public dev.ralvilin.api.model.VehicleExpire$$Parcelable[] newArray(int size) {
            return new dev.ralvilin.api.model.VehicleExpire$$Parcelable[size] ;
        }
    };
}
