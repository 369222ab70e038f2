/*
 * Flattens a PacJobDirectionList into an Android Parcel and rebuilds it, with Parceler identity
 * numbers so the same instance is stored once per write. PacJobDirection$$Parcelable calls the
 * static write and read for each entry of its list and passes its own IdentityCollection.
 * writeToParcel and CREATOR start a fresh collection when this object is parcelled alone. Fields
 * go out and come back in one fixed order: list order, id, latlng, check-in, address, stopover.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PacJobDirectionList$$Parcelable implements Parcelable, ParcelWrapper<dev.ralvilin.api.model.PacJobDirectionList> {

    private dev.ralvilin.api.model.PacJobDirectionList pacJobDirectionList$$0;

    public PacJobDirectionList$$Parcelable(dev.ralvilin.api.model.PacJobDirectionList pacJobDirectionList$$0) {
        this.pacJobDirectionList$$0 = pacJobDirectionList$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(pacJobDirectionList$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * An instance already seen writes only its number. Otherwise a new number comes first,
     * followed by the six fields, and read must mirror that order exactly.
     */
    public static void write(dev.ralvilin.api.model.PacJobDirectionList pacJobDirectionList$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0.getKey(pacJobDirectionList$$1);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
        } else {
            parcel$$1.writeInt(identityMap$$0.put(pacJobDirectionList$$1));
            parcel$$1.writeInt(pacJobDirectionList$$1.directionListOrder);
            parcel$$1.writeInt(pacJobDirectionList$$1.directionId);
            parcel$$1.writeString(pacJobDirectionList$$1.directionLatLng);
            parcel$$1.writeInt(pacJobDirectionList$$1.directionCheckIn);
            parcel$$1.writeString(pacJobDirectionList$$1.directionAddress);
            // The boolean is stored as an int: true becomes 1 and false becomes 0.
            parcel$$1.writeInt(pacJobDirectionList$$1.directionStopover ? 1 : 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public dev.ralvilin.api.model.PacJobDirectionList getParcel() {
        return pacJobDirectionList$$0;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild the wrapper; newArray only
     * allocates a typed array of nulls.
     */
    public static final Creator<PacJobDirectionList$$Parcelable> CREATOR = new Creator<PacJobDirectionList$$Parcelable>() {

        @Override
        public PacJobDirectionList$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new PacJobDirectionList$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public PacJobDirectionList$$Parcelable[] newArray(int size) {
            return new PacJobDirectionList$$Parcelable[size];
        }
    };

    /**
     * An identity that is already present returns the earlier instance, and one that is still only
     * reserved stops deserialization with ParcelerRuntimeException.
     */
    public static dev.ralvilin.api.model.PacJobDirectionList read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$3.readInt();
        if (identityMap$$1.containsKey(identity$$1)) {
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (dev.ralvilin.api.model.PacJobDirectionList) identityMap$$1.get(identity$$1);
        }
        int reservation$$0 = identityMap$$1.reserve();
        dev.ralvilin.api.model.PacJobDirectionList pacJobDirectionList$$2 = new dev.ralvilin.api.model.PacJobDirectionList();
        identityMap$$1.put(reservation$$0, pacJobDirectionList$$2);
        pacJobDirectionList$$2.directionListOrder = parcel$$3.readInt();
        pacJobDirectionList$$2.directionId = parcel$$3.readInt();
        pacJobDirectionList$$2.directionLatLng = parcel$$3.readString();
        pacJobDirectionList$$2.directionCheckIn = parcel$$3.readInt();
        pacJobDirectionList$$2.directionAddress = parcel$$3.readString();
        // Only the value 1 reads back as true; 0, or any other int, gives false.
        pacJobDirectionList$$2.directionStopover = parcel$$3.readInt() == 1;
        identityMap$$1.put(identity$$1, pacJobDirectionList$$2);
        return pacJobDirectionList$$2;
    }
}
