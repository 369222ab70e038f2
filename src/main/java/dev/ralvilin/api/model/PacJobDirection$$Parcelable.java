/*
 * Flattens a PacJobDirection into an Android Parcel and rebuilds it, using Parceler identity
 * numbers so one instance met twice in a write is stored only once. writeToParcel and CREATOR wrap
 * the static write and read pair, and each starts a fresh IdentityCollection. The nested
 * PacJobDirectionList entries go through that class's own write and read with the same collection.
 * Read must take values in exactly the order write emits them: id, pac id, list, distance,
 * condition type, condition value.
 */
package dev.ralvilin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PacJobDirection$$Parcelable implements Parcelable, ParcelWrapper<dev.ralvilin.api.model.PacJobDirection> {

    /**
     * The wrapped model, set by the constructor and handed back by getParcel.
     */
    private dev.ralvilin.api.model.PacJobDirection pacJobDirection$$0;

    public PacJobDirection$$Parcelable(dev.ralvilin.api.model.PacJobDirection pacJobDirection$$0) {
        this.pacJobDirection$$0 = pacJobDirection$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(pacJobDirection$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * Both branches write a leading int: an instance already seen costs only its identity number,
     * while a new one gets a fresh number followed by all of its fields.
     */
    public static void write(dev.ralvilin.api.model.PacJobDirection pacJobDirection$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0.getKey(pacJobDirection$$1);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
        } else {
            parcel$$1.writeInt(identityMap$$0.put(pacJobDirection$$1));
            parcel$$1.writeInt(pacJobDirection$$1.directionId);
            parcel$$1.writeInt(pacJobDirection$$1.directionPacId);
            // A null list is written as -1 so read can tell it from an empty list, which is
            // written as 0 with no entries after it.
            if (pacJobDirection$$1.directionList == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(pacJobDirection$$1.directionList.size());
                // Each entry shares identityMap$$0, so an entry object that appears twice in the
                // same write is written in full once and by number after that.
                for (dev.ralvilin.api.model.PacJobDirectionList pacJobDirectionList$$0 : pacJobDirection$$1.directionList) {
                    PacJobDirectionList$$Parcelable.write(pacJobDirectionList$$0, parcel$$1, flags$$0, identityMap$$0);
                }
            }
            parcel$$1.writeDouble(pacJobDirection$$1.directionDistance);
            parcel$$1.writeString(pacJobDirection$$1.directionConditionType);
            parcel$$1.writeDouble(pacJobDirection$$1.directionConditionVal);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public dev.ralvilin.api.model.PacJobDirection getParcel() {
        return pacJobDirection$$0;
    }

    public static final Creator<PacJobDirection$$Parcelable> CREATOR = new Creator<PacJobDirection$$Parcelable>() {

        @Override
        public PacJobDirection$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new PacJobDirection$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public PacJobDirection$$Parcelable[] newArray(int size) {
            return new PacJobDirection$$Parcelable[size];
        }
    };

    /**
     * The leading int is checked against identities already read, and a hit returns the earlier
     * instance, so references that were shared when written come back shared.
     */
    public static dev.ralvilin.api.model.PacJobDirection read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$3.readInt();
        if (identityMap$$1.containsKey(identity$$1)) {
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (dev.ralvilin.api.model.PacJobDirection) identityMap$$1.get(identity$$1);
        }
        // The object is placed in identityMap$$1 before any field is read, so it is already
        // registered while the nested entries below are read.
        int reservation$$0 = identityMap$$1.reserve();
        dev.ralvilin.api.model.PacJobDirection pacJobDirection$$2 = new dev.ralvilin.api.model.PacJobDirection();
        identityMap$$1.put(reservation$$0, pacJobDirection$$2);
        pacJobDirection$$2.directionId = parcel$$3.readInt();
        pacJobDirection$$2.directionPacId = parcel$$3.readInt();
        int int$$0 = parcel$$3.readInt();
        java.util.ArrayList<dev.ralvilin.api.model.PacJobDirectionList> arrayList$$0;
        // Any negative count, as written for a null list, restores null. For example, a count of 2
        // reads two entries into a new ArrayList, and a count of 0 gives an empty one.
        if (int$$0 < 0) {
            arrayList$$0 = null;
        } else {
            arrayList$$0 = new java.util.ArrayList<dev.ralvilin.api.model.PacJobDirectionList>();
            for (int i$$0 = 0; i$$0 < int$$0; i$$0++) {
                arrayList$$0.add((dev.ralvilin.api.model.PacJobDirectionList) PacJobDirectionList$$Parcelable.read(parcel$$3, identityMap$$1));
            }
        }
        pacJobDirection$$2.directionList = arrayList$$0;
        pacJobDirection$$2.directionDistance = parcel$$3.readDouble();
        pacJobDirection$$2.directionConditionType = parcel$$3.readString();
        pacJobDirection$$2.directionConditionVal = parcel$$3.readDouble();
        // Files the finished object under the number found in the parcel, which is the number
        // later back-references carry.
        identityMap$$1.put(identity$$1, pacJobDirection$$2);
        return pacJobDirection$$2;
    }
}
