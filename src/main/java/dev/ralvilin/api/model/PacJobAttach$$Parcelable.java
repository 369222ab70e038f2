/*
 * Lets a PacJobAttach travel in a Parcel, for example inside an Intent extra, through the
 * org.parceler wrapper interface. The static write and read are public and take an
 * IdentityCollection, so a caller can pass one already in use for the rest of a parcel. An
 * attachment shared across lists is then written once and read back as one object.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wire order: createdDate, name, path, pacId, type, attachId. Any field added, removed or retyped
 * must change write and read together in the same position.
 */
public class PacJobAttach$$Parcelable implements Parcelable, ParcelWrapper<dev.ralvilin.api.model.PacJobAttach> {

    private dev.ralvilin.api.model.PacJobAttach pacJobAttach$$0;

    public PacJobAttach$$Parcelable(dev.ralvilin.api.model.PacJobAttach pacJobAttach$$0) {
        this.pacJobAttach$$0 = pacJobAttach$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(pacJobAttach$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * Writes either just a key (for null or an attachment already written) or a new key followed
     * by the six fields.
     */
    public static void write(dev.ralvilin.api.model.PacJobAttach pacJobAttach$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0.getKey(pacJobAttach$$1);
        if (identity$$0 != -1) {
            // An attachment already written (a job's list and a zone's list can hold the same
            // one), or null, is written as its identity only.
            parcel$$1.writeInt(identity$$0);
        } else {
            parcel$$1.writeInt(identityMap$$0.put(pacJobAttach$$1));
            // The Date goes through Java serialization, so a null date stays null and read casts
            // it back.
            parcel$$1.writeSerializable(pacJobAttach$$1.createdDate);
            parcel$$1.writeString(pacJobAttach$$1.name);
            parcel$$1.writeString(pacJobAttach$$1.path);
            // pacId, type and attachId are ints and must be read with readInt in exactly these
            // places; a mismatch shifts every later value.
            parcel$$1.writeInt(pacJobAttach$$1.pacId);
            parcel$$1.writeInt(pacJobAttach$$1.type);
            parcel$$1.writeInt(pacJobAttach$$1.attachId);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public dev.ralvilin.api.model.PacJobAttach getParcel() {
        return pacJobAttach$$0;
    }

    /**
     * Android uses this to rebuild the wrapper from a Parcel, starting a fresh IdentityCollection
     * just as writeToParcel does.
     */
    public static final Creator<PacJobAttach$$Parcelable> CREATOR = new Creator<PacJobAttach$$Parcelable>() {

        @Override
        public PacJobAttach$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new PacJobAttach$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public PacJobAttach$$Parcelable[] newArray(int size) {
            return new PacJobAttach$$Parcelable[size];
        }
    };

    /**
     * Reads back in the same order write produced.
     */
    public static dev.ralvilin.api.model.PacJobAttach read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$3.readInt();
        // Key 0 and any key already read are found here. The stored object (null for 0) comes back
        // without reading further from the parcel.
        if (identityMap$$1.containsKey(identity$$1)) {
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (dev.ralvilin.api.model.PacJobAttach) identityMap$$1.get(identity$$1);
        }
        // The empty attachment is registered before its fields are filled, so a nested read can
        // see the in-progress entry. Reaching a key that is still reserved is what triggers the
        // loop exception.
        int reservation$$0 = identityMap$$1.reserve();
        dev.ralvilin.api.model.PacJobAttach pacJobAttach$$2 = new dev.ralvilin.api.model.PacJobAttach();
        identityMap$$1.put(reservation$$0, pacJobAttach$$2);
        pacJobAttach$$2.createdDate = (java.util.Date) parcel$$3.readSerializable();
        pacJobAttach$$2.name = parcel$$3.readString();
        pacJobAttach$$2.path = parcel$$3.readString();
        pacJobAttach$$2.pacId = parcel$$3.readInt();
        pacJobAttach$$2.type = parcel$$3.readInt();
        pacJobAttach$$2.attachId = parcel$$3.readInt();
        // Only now is the attachment stored under the key from the parcel, so later references
        // with that key return this same object.
        identityMap$$1.put(identity$$1, pacJobAttach$$2);
        return pacJobAttach$$2;
    }
}
