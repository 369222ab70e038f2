/*
 * Writes a CurrentAddress.Poi into an Android Parcel and rebuilds it, through the org.parceler
 * runtime. write puts an identity key before the fields, and read uses that key to return a place
 * only once even when it is referenced twice. Both take the IdentityCollection of the enclosing
 * write or read, as RealTimeData$$Parcelable does for its near field.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for CurrentAddress.Poi. The field order is latlng, distance, name, and read
 * must follow it exactly.
 */
public class CurrentAddress$Poi$$Parcelable
    implements Parcelable, ParcelWrapper<dev.ralvilin.api.model.CurrentAddress.Poi>
{

    private dev.ralvilin.api.model.CurrentAddress.Poi poi$$0;

    /**
     * Holds the instance as given; writeToParcel serialises it and getParcel hands it back.
     */
    public CurrentAddress$Poi$$Parcelable(dev.ralvilin.api.model.CurrentAddress.Poi poi$$2) {
        poi$$0 = poi$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        // A fresh IdentityCollection is used for each parcel, because keys only mean something
        // within one parcel.
        write(poi$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(dev.ralvilin.api.model.CurrentAddress.Poi poi$$1, Parcel parcel$$0, int flags, IdentityCollection identityCollection$$0) {
        // A place already written to this parcel, or null (key 0), is written as its key only.
        int identity$$0 = identityCollection$$0 .getKey(poi$$1);
        if (identity$$0 != -1) {
            parcel$$0 .writeInt(identity$$0);
            return;
        }
        // put registers the place and returns its new key, which read uses to recognise later
        // references to it.
        parcel$$0 .writeInt(identityCollection$$0 .put(poi$$1));
        parcel$$0 .writeString(poi$$1.latlng);
        parcel$$0 .writeDouble(poi$$1.distance);
        parcel$$0 .writeString(poi$$1.name);
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public dev.ralvilin.api.model.CurrentAddress.Poi getParcel() {
        return poi$$0;
    }

    /**
     * Reads the key, then the fields in the order write emitted them.
     */
    public static dev.ralvilin.api.model.CurrentAddress.Poi read(Parcel parcel$$1, IdentityCollection identityCollection$$1) {
        // A key already in the collection is either null or a place read earlier, and it is
        // returned as it is without reading any fields.
        int identity$$1 = parcel$$1 .readInt();
        if (identityCollection$$1 .containsKey(identity$$1)) {
            if (identityCollection$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((dev.ralvilin.api.model.CurrentAddress.Poi) identityCollection$$1 .get(identity$$1));
        }
        // The empty place is registered under a reserved key before its fields are read, then
        // under the parcel's key once complete. A key that is still reserved when met again means
        // an object is referenced while it is being built, hence the exception above.
        int reservation$$0 = identityCollection$$1 .reserve();
        dev.ralvilin.api.model.CurrentAddress.Poi poi$$3 = new dev.ralvilin.api.model.CurrentAddress.Poi();
        identityCollection$$1 .put(reservation$$0, poi$$3);
        poi$$3.latlng = parcel$$1 .readString();
        poi$$3.distance = parcel$$1 .readDouble();
        poi$$3.name = parcel$$1 .readString();
        identityCollection$$1 .put(identity$$1, poi$$3);
        return poi$$3;
    }

    public static final Creator<dev.ralvilin.api.model.CurrentAddress$Poi$$Parcelable> CREATOR = new Creator<dev.ralvilin.api.model.CurrentAddress$Poi$$Parcelable>() {


        @Override
        public dev.ralvilin.api.model.CurrentAddress$Poi$$Parcelable createFromParcel(Parcel parcel$$2) {
            // Each unmarshal starts its own IdentityCollection, matching the fresh one
            // writeToParcel used.
            return new dev.ralvilin.api.model.CurrentAddress$Poi$$Parcelable(dev.ralvilin.api.model.CurrentAddress$Poi$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public dev.ralvilin.api.model.CurrentAddress$Poi$$Parcelable[] newArray(int size) {
            return new dev.ralvilin.api.model.CurrentAddress$Poi$$Parcelable[size] ;
        }
    };
}
