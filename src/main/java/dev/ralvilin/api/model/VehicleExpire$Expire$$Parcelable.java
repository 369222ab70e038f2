/*
 * Copies one VehicleExpire.Expire into an Android Parcel and back as an identity key followed by
 * three flags, the expiry date string and the day difference. The caller's IdentityCollection
 * decides whether the object goes out in full or only as a key pointing to an earlier copy.
 * writeToParcel and the CREATOR each start a new collection.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class VehicleExpire$Expire$$Parcelable
    implements Parcelable, ParcelWrapper<dev.ralvilin.api.model.VehicleExpire.Expire>
{

    private dev.ralvilin.api.model.VehicleExpire.Expire expire$$0;

    public VehicleExpire$Expire$$Parcelable(dev.ralvilin.api.model.VehicleExpire.Expire expire$$2) {
        expire$$0 = expire$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(expire$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(dev.ralvilin.api.model.VehicleExpire.Expire expire$$1, Parcel parcel$$0, int flags, IdentityCollection identityCollection$$0) {
        int identity$$0 = identityCollection$$0 .getKey(expire$$1);
        if (identity$$0 != -1) {
            parcel$$0 .writeInt(identity$$0);
            return;
        }
        parcel$$0 .writeInt(identityCollection$$0 .put(expire$$1));
        // Each flag goes out as an int, 1 for true and 0 for false, in the order isShowAlert,
        // isOver, isExpiredToday.
        parcel$$0 .writeInt(expire$$1.isShowAlert ?1 : 0);
        parcel$$0 .writeInt(expire$$1.isOver ?1 : 0);
        parcel$$0 .writeInt(expire$$1.isExpiredToday ?1 : 0);
        parcel$$0 .writeString(expire$$1.expireDate);
        parcel$$0 .writeInt(expire$$1.dayDiff);
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public dev.ralvilin.api.model.VehicleExpire.Expire getParcel() {
        return expire$$0;
    }

    public static dev.ralvilin.api.model.VehicleExpire.Expire read(Parcel parcel$$1, IdentityCollection identityCollection$$1) {
        int identity$$1 = parcel$$1 .readInt();
        // A key seen before returns the instance already read for it, so two fields that shared
        // one Expire when written share it again after reading. A key that is still reserved
        // throws instead.
        if (identityCollection$$1 .containsKey(identity$$1)) {
            if (identityCollection$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((dev.ralvilin.api.model.VehicleExpire.Expire) identityCollection$$1 .get(identity$$1));
        }
        int reservation$$0 = identityCollection$$1 .reserve();
        // Expire is a static nested class, so it is created here without any VehicleExpire
        // instance.
        dev.ralvilin.api.model.VehicleExpire.Expire expire$$3 = new dev.ralvilin.api.model.VehicleExpire.Expire();
        identityCollection$$1 .put(reservation$$0, expire$$3);
        // Only a 1 reads back as true; any other int gives false, so a misaligned read yields
        // false rather than an error.
        expire$$3.isShowAlert = parcel$$1 .readInt()==1;
        expire$$3.isOver = parcel$$1 .readInt()==1;
        expire$$3.isExpiredToday = parcel$$1 .readInt()==1;
        expire$$3.expireDate = parcel$$1 .readString();
        expire$$3.dayDiff = parcel$$1 .readInt();
        // The filled object is recorded under the parcel's identity so that later key-only
        // references resolve to it.
        identityCollection$$1 .put(identity$$1, expire$$3);
        return expire$$3;
    }

    public static final Creator<dev.ralvilin.api.model.VehicleExpire$Expire$$Parcelable> CREATOR = new Creator<dev.ralvilin.api.model.VehicleExpire$Expire$$Parcelable>() {


        @Override
        public dev.ralvilin.api.model.VehicleExpire$Expire$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new dev.ralvilin.api.model.VehicleExpire$Expire$$Parcelable(dev.ralvilin.api.model.VehicleExpire$Expire$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public dev.ralvilin.api.model.VehicleExpire$Expire$$Parcelable[] newArray(int size) {
            return new dev.ralvilin.api.model.VehicleExpire$Expire$$Parcelable[size] ;
        }
    };
}
