/*
 * Carries a vehicle's RealTimeData, 34 fields, across an Android Parcel with the org.parceler
 * runtime. Each object in the stream starts with an int key from the IdentityCollection. read
 * looks that key up first and reads fields only for a key it has not seen, so a null or repeated
 * object costs one int. writeToParcel and CREATOR each begin with an empty collection, while the
 * static write and read pass theirs down to the nested place.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for RealTimeData. write and read must handle the same fields in the same order
 * and with the same types; the nearby place goes through CurrentAddress$Poi$$Parcelable with the
 * shared IdentityCollection.
 */
public class RealTimeData$$Parcelable
    implements Parcelable, ParcelWrapper<dev.ralvilin.api.model.RealTimeData>
{

    /**
     * The wrapped object, either given to the constructor or rebuilt by CREATOR, and returned by
     * getParcel.
     */
    private dev.ralvilin.api.model.RealTimeData realTimeData$$0;

    public RealTimeData$$Parcelable(dev.ralvilin.api.model.RealTimeData realTimeData$$2) {
        realTimeData$$0 = realTimeData$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(realTimeData$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * Must be called with the collection used for the rest of the same parcel, because keys from
     * another collection would not match on read.
     */
    public static void write(dev.ralvilin.api.model.RealTimeData realTimeData$$1, Parcel parcel$$0, int flags, IdentityCollection identityCollection$$0) {
        // A vehicle without real-time data (null, key 0) or data already written to this parcel
        // is written as its key only.
        int identity$$0 = identityCollection$$0 .getKey(realTimeData$$1);
        if (identity$$0 != -1) {
            parcel$$0 .writeInt(identity$$0);
            return;
        }
        // put records the data and returns its new key. Writing the key first lets read recognise
        // the object before any field.
        parcel$$0 .writeInt(identityCollection$$0 .put(realTimeData$$1));
        // Serialized as a Java object, so a missing lastUpdate stays null.
        parcel$$0 .writeSerializable(realTimeData$$1.lastUpdate);
        parcel$$0 .writeString(realTimeData$$1.driver);
        parcel$$0 .writeString(realTimeData$$1.tyreGradeText);
        parcel$$0 .writeString(realTimeData$$1.gsm);
        parcel$$0 .writeString(realTimeData$$1.latlng);
        parcel$$0 .writeString(realTimeData$$1.assetSubName);
        // Numbers use fixed-width writes (int, double, long) that read must mirror with the same
        // type. Reading an int where a double was written shifts every later field.
        parcel$$0 .writeInt(realTimeData$$1.oil);
        parcel$$0 .writeString(realTimeData$$1.number);
        parcel$$0 .writeString(realTimeData$$1.sat);
        parcel$$0 .writeString(realTimeData$$1.imei);
        // The place writes its own key and fields inline here, so its position between imei and
        // overSpeed is part of the format. A null near takes just one int.
        dev.ralvilin.api.model.CurrentAddress$Poi$$Parcelable.write(realTimeData$$1.near, parcel$$0, flags, identityCollection$$0);
        parcel$$0 .writeInt(realTimeData$$1.overSpeed);
        parcel$$0 .writeDouble(realTimeData$$1.speed);
        parcel$$0 .writeString(realTimeData$$1.objectIconDefault);
        parcel$$0 .writeString(realTimeData$$1.lng);
        parcel$$0 .writeString(realTimeData$$1.province);
        parcel$$0 .writeDouble(realTimeData$$1.oilGrade);
        parcel$$0 .writeDouble(realTimeData$$1.mileage);
        parcel$$0 .writeInt(realTimeData$$1.carDirection);
        parcel$$0 .writeString(realTimeData$$1.license);
        // id is a long, so it must stay writeLong and readLong on both sides.
        parcel$$0 .writeLong(realTimeData$$1.id);
        parcel$$0 .writeString(realTimeData$$1.temperature);
        parcel$$0 .writeString(realTimeData$$1.asset);
        parcel$$0 .writeString(realTimeData$$1.name);
        parcel$$0 .writeString(realTimeData$$1.mile);
        parcel$$0 .writeString(realTimeData$$1.status);
        parcel$$0 .writeInt(realTimeData$$1.batteries);
        parcel$$0 .writeString(realTimeData$$1.lat);
        parcel$$0 .writeString(realTimeData$$1.objectIcon);
        parcel$$0 .writeString(realTimeData$$1.address);
        parcel$$0 .writeString(realTimeData$$1.driveTime);
        parcel$$0 .writeDouble(realTimeData$$1.tyreGrade);
        parcel$$0 .writeString(realTimeData$$1.oilGradeText);
        parcel$$0 .writeString(realTimeData$$1.assetName);
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public dev.ralvilin.api.model.RealTimeData getParcel() {
        return realTimeData$$0;
    }

    /**
     * Mirror of write: the identity key first, then the fields in exactly the order write emitted
     * them.
     */
    public static dev.ralvilin.api.model.RealTimeData read(Parcel parcel$$1, IdentityCollection identityCollection$$1) {
        // The first int is the key. Null, and any object seen earlier in this parcel, is returned
        // at once from the collection.
        int identity$$1 = parcel$$1 .readInt();
        if (identityCollection$$1 .containsKey(identity$$1)) {
            if (identityCollection$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((dev.ralvilin.api.model.RealTimeData) identityCollection$$1 .get(identity$$1));
        }
        // The new object is stored under a reserved key while its fields, including the nested
        // place, are read. Meeting that key while it is still reserved would mean a reference
        // loop.
        int reservation$$0 = identityCollection$$1 .reserve();
        dev.ralvilin.api.model.RealTimeData realTimeData$$3 = new dev.ralvilin.api.model.RealTimeData();
        identityCollection$$1 .put(reservation$$0, realTimeData$$3);
        realTimeData$$3.lastUpdate = ((java.util.Date) parcel$$1 .readSerializable());
        realTimeData$$3.driver = parcel$$1 .readString();
        realTimeData$$3.tyreGradeText = parcel$$1 .readString();
        realTimeData$$3.gsm = parcel$$1 .readString();
        realTimeData$$3.latlng = parcel$$1 .readString();
        realTimeData$$3.assetSubName = parcel$$1 .readString();
        realTimeData$$3.oil = parcel$$1 .readInt();
        realTimeData$$3.number = parcel$$1 .readString();
        realTimeData$$3.sat = parcel$$1 .readString();
        realTimeData$$3.imei = parcel$$1 .readString();
        // Uses the same collection as the outer read, so a place written by key only resolves to
        // the instance read earlier.
        realTimeData$$3.near = dev.ralvilin.api.model.CurrentAddress$Poi$$Parcelable.read(parcel$$1, identityCollection$$1);
        realTimeData$$3.overSpeed = parcel$$1 .readInt();
        realTimeData$$3.speed = parcel$$1 .readDouble();
        realTimeData$$3.objectIconDefault = parcel$$1 .readString();
        realTimeData$$3.lng = parcel$$1 .readString();
        realTimeData$$3.province = parcel$$1 .readString();
        realTimeData$$3.oilGrade = parcel$$1 .readDouble();
        realTimeData$$3.mileage = parcel$$1 .readDouble();
        realTimeData$$3.carDirection = parcel$$1 .readInt();
        realTimeData$$3.license = parcel$$1 .readString();
        realTimeData$$3.id = parcel$$1 .readLong();
        realTimeData$$3.temperature = parcel$$1 .readString();
        realTimeData$$3.asset = parcel$$1 .readString();
        realTimeData$$3.name = parcel$$1 .readString();
        realTimeData$$3.mile = parcel$$1 .readString();
        realTimeData$$3.status = parcel$$1 .readString();
        realTimeData$$3.batteries = parcel$$1 .readInt();
        realTimeData$$3.lat = parcel$$1 .readString();
        realTimeData$$3.objectIcon = parcel$$1 .readString();
        realTimeData$$3.address = parcel$$1 .readString();
        realTimeData$$3.driveTime = parcel$$1 .readString();
        realTimeData$$3.tyreGrade = parcel$$1 .readDouble();
        realTimeData$$3.oilGradeText = parcel$$1 .readString();
        realTimeData$$3.assetName = parcel$$1 .readString();
        // Storing under the parcel's key comes last, after every field is filled.
        identityCollection$$1 .put(identity$$1, realTimeData$$3);
        return realTimeData$$3;
    }

    public static final Creator<dev.ralvilin.api.model.RealTimeData$$Parcelable> CREATOR = new Creator<dev.ralvilin.api.model.RealTimeData$$Parcelable>() {


        @Override
        public dev.ralvilin.api.model.RealTimeData$$Parcelable createFromParcel(Parcel parcel$$2) {
            // Rebuilds from the start of the parcel with a new collection, the counterpart of
            // writeToParcel.
            return new dev.ralvilin.api.model.RealTimeData$$Parcelable(dev.ralvilin.api.model.RealTimeData$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public dev.ralvilin.api.model.RealTimeData$$Parcelable[] newArray(int size) {
            return new dev.ralvilin.api.model.RealTimeData$$Parcelable[size] ;
        }
    };
}
