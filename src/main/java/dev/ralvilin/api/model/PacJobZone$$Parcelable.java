/*
 * Flattens a PacJobZone into an Android Parcel and rebuilds it, with Parceler identity numbers so
 * an instance met twice in one write is stored once. The static write and read do the work, while
 * writeToParcel and CREATOR wrap them with a fresh IdentityCollection. Each attachment goes
 * through PacJobAttach$$Parcelable with the same collection. The field order here does not follow
 * the declaration order in PacJobZone, so a new field must be added at the same place in both
 * write and read.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PacJobZone$$Parcelable implements Parcelable, ParcelWrapper<dev.ralvilin.api.model.PacJobZone> {

    private dev.ralvilin.api.model.PacJobZone pacJobZone$$0;

    public PacJobZone$$Parcelable(dev.ralvilin.api.model.PacJobZone pacJobZone$$0) {
        this.pacJobZone$$0 = pacJobZone$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(pacJobZone$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * Starts with an int in both cases: either the number of an instance already written, or a new
     * number followed by the full field list.
     */
    public static void write(dev.ralvilin.api.model.PacJobZone pacJobZone$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0.getKey(pacJobZone$$1);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
        } else {
            parcel$$1.writeInt(identityMap$$0.put(pacJobZone$$1));
            parcel$$1.writeInt(pacJobZone$$1.zoneUserId);
            parcel$$1.writeDouble(pacJobZone$$1.zoneOilRate);
            parcel$$1.writeString(pacJobZone$$1.zonePoint);
            parcel$$1.writeInt(pacJobZone$$1.zoneType);
            parcel$$1.writeInt(pacJobZone$$1.zoneListOrder);
            parcel$$1.writeString(pacJobZone$$1.zoneDetail);
            parcel$$1.writeInt(pacJobZone$$1.parentId);
            parcel$$1.writeInt(pacJobZone$$1.activeStatus);
            parcel$$1.writeInt(pacJobZone$$1.zonePointType);
            // Dates go through Java serialization; a null date is written as null and
            // readSerializable returns null for it.
            parcel$$1.writeSerializable(pacJobZone$$1.zoneSignatureDate);
            // Written as -1 when null and as the size otherwise, so null and empty lists come back
            // as different values.
            if (pacJobZone$$1.zoneAttach == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(pacJobZone$$1.zoneAttach.size());
                // Because identityMap$$0 is shared, an attachment object listed twice is written
                // in full only the first time.
                for (dev.ralvilin.api.model.PacJobAttach pacJobAttach$$0 : pacJobZone$$1.zoneAttach) {
                    PacJobAttach$$Parcelable.write(pacJobAttach$$0, parcel$$1, flags$$0, identityMap$$0);
                }
            }
            parcel$$1.writeInt(pacJobZone$$1.zoneId);
            parcel$$1.writeInt(pacJobZone$$1.pacId);
            parcel$$1.writeString(pacJobZone$$1.zoneName);
            parcel$$1.writeInt(pacJobZone$$1.zoneCheckType);
            parcel$$1.writeString(pacJobZone$$1.zoneCheckPoint);
            parcel$$1.writeSerializable(pacJobZone$$1.zoneDate);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public dev.ralvilin.api.model.PacJobZone getParcel() {
        return pacJobZone$$0;
    }

    public static final Creator<PacJobZone$$Parcelable> CREATOR = new Creator<PacJobZone$$Parcelable>() {

        @Override
        public PacJobZone$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new PacJobZone$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public PacJobZone$$Parcelable[] newArray(int size) {
            return new PacJobZone$$Parcelable[size];
        }
    };

    /**
     * Reads the same sequence that write emits. A known identity returns the instance already
     * built, and one that is only reserved so far throws ParcelerRuntimeException.
     */
    public static dev.ralvilin.api.model.PacJobZone read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$3.readInt();
        if (identityMap$$1.containsKey(identity$$1)) {
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (dev.ralvilin.api.model.PacJobZone) identityMap$$1.get(identity$$1);
        }
        // The zone is placed under a reserved key before its fields are filled in, including the
        // nested attachment reads.
        int reservation$$0 = identityMap$$1.reserve();
        dev.ralvilin.api.model.PacJobZone pacJobZone$$2 = new dev.ralvilin.api.model.PacJobZone();
        identityMap$$1.put(reservation$$0, pacJobZone$$2);
        pacJobZone$$2.zoneUserId = parcel$$3.readInt();
        pacJobZone$$2.zoneOilRate = parcel$$3.readDouble();
        pacJobZone$$2.zonePoint = parcel$$3.readString();
        pacJobZone$$2.zoneType = parcel$$3.readInt();
        pacJobZone$$2.zoneListOrder = parcel$$3.readInt();
        pacJobZone$$2.zoneDetail = parcel$$3.readString();
        pacJobZone$$2.parentId = parcel$$3.readInt();
        pacJobZone$$2.activeStatus = parcel$$3.readInt();
        pacJobZone$$2.zonePointType = parcel$$3.readInt();
        pacJobZone$$2.zoneSignatureDate = (java.util.Date) parcel$$3.readSerializable();
        int int$$0 = parcel$$3.readInt();
        java.util.ArrayList<dev.ralvilin.api.model.PacJobAttach> arrayList$$0;
        // A negative count restores null. A count of 3 reads three attachments into a new
        // ArrayList, and 0 gives an empty one.
        if (int$$0 < 0) {
            arrayList$$0 = null;
        } else {
            arrayList$$0 = new java.util.ArrayList<dev.ralvilin.api.model.PacJobAttach>();
            for (int i$$0 = 0; i$$0 < int$$0; i$$0++) {
                arrayList$$0.add((dev.ralvilin.api.model.PacJobAttach) PacJobAttach$$Parcelable.read(parcel$$3, identityMap$$1));
            }
        }
        pacJobZone$$2.zoneAttach = arrayList$$0;
        pacJobZone$$2.zoneId = parcel$$3.readInt();
        pacJobZone$$2.pacId = parcel$$3.readInt();
        pacJobZone$$2.zoneName = parcel$$3.readString();
        pacJobZone$$2.zoneCheckType = parcel$$3.readInt();
        pacJobZone$$2.zoneCheckPoint = parcel$$3.readString();
        pacJobZone$$2.zoneDate = (java.util.Date) parcel$$3.readSerializable();
        // Files the finished zone under the number read at the start, which is the number later
        // back-references in this parcel carry.
        identityMap$$1.put(identity$$1, pacJobZone$$2);
        return pacJobZone$$2;
    }
}
