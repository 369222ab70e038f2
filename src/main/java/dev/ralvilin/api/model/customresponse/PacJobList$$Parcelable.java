/*
 * Converts a PacJobList to and from an Android Parcel, tracking instances in a Parceler
 * IdentityCollection so that an object already written is stored as its integer key alone and read
 * back as the same instance. write emits these values in order: the identity key, the list size or
 * -1, each PacJob through PacJob$$Parcelable, hasMoreData, dataTotal, a presence flag and value
 * for success, and then error. read must consume them in exactly that order. CREATOR rebuilds the
 * wrapper through read with a fresh collection.
 */
package dev.ralvilin.api.model.customresponse;

import android.os.Parcel;
import android.os.Parcelable;

import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJob$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PacJobList$$Parcelable
    implements Parcelable, ParcelWrapper<dev.ralvilin.api.model.customresponse.PacJobList>
{

  private dev.ralvilin.api.model.customresponse.PacJobList pacJobList$$0;

  public PacJobList$$Parcelable(dev.ralvilin.api.model.customresponse.PacJobList pacJobList$$2) {
    pacJobList$$0 = pacJobList$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // A new collection per call means identity keys only match within this one parcel.
    write(pacJobList$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(dev.ralvilin.api.model.customresponse.PacJobList pacJobList$$1, Parcel parcel$$2, int flags$$0, IdentityCollection identityMap$$0) {
    int identity$$1 = identityMap$$0 .getKey(pacJobList$$1);
    if (identity$$1 != -1) {
      // For a repeated reference only the key goes out, and read resolves it to the instance it
      // built earlier.
      parcel$$2 .writeInt(identity$$1);
    } else {
      // Registering the list before its fields lets PacJob writes that reach this same list emit
      // just its key.
      identity$$1 = identityMap$$0 .put(pacJobList$$1);
      parcel$$2 .writeInt(identity$$1);
      if (pacJobList$$1.data == null) {
        // -1 marks a null list, unlike an empty list, which writes 0; two jobs write 2 and then
        // two PacJob records.
        parcel$$2 .writeInt(-1);
      }  else {
        parcel$$2 .writeInt(pacJobList$$1.data.size());
        for (dev.ralvilin.api.model.PacJob pacJob : pacJobList$$1.data) {
          PacJob$$Parcelable.write(pacJob, parcel$$2 , flags$$0, identityMap$$0);
        }
      }
      parcel$$2 .writeInt(pacJobList$$1.hasMoreData ? 1 : 0);
      parcel$$2 .writeLong(pacJobList$$1.dataTotal);
      // The nullable Boolean takes one or two ints: null writes -1, true writes 1 then 1, and
      // false writes 1 then 0.
      if (pacJobList$$1.success == null) {
        parcel$$2 .writeInt(-1);
      }  else {
        parcel$$2 .writeInt(1);
        parcel$$2 .writeInt(pacJobList$$1.success ? 1 : 0);
      }
      parcel$$2 .writeString(pacJobList$$1.error);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public dev.ralvilin.api.model.customresponse.PacJobList getParcel() {
    return pacJobList$$0;
  }

  public static final Parcelable.Creator<PacJobList$$Parcelable> CREATOR = new Parcelable.Creator<PacJobList$$Parcelable>() {


    @Override
    public PacJobList$$Parcelable[] newArray(int size) {
      return new PacJobList$$Parcelable[size];
    }

    @Override
    public PacJobList$$Parcelable createFromParcel(Parcel parcel$$3) {
      return new PacJobList$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

  }
  ;

  public static dev.ralvilin.api.model.customresponse.PacJobList read(Parcel parcel$$5, IdentityCollection identityMap$$1) {
    int identity$$3 = parcel$$5 .readInt();
    if (identityMap$$1 .containsKey(identity$$3)) {
      // A key that is only reserved belongs to an object still being built, so reading stops with
      // an exception.
      if (identityMap$$1 .isReserved(identity$$3)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((dev.ralvilin.api.model.customresponse.PacJobList) identityMap$$1 .get(identity$$3));
    }
    int reservation$$0 = identityMap$$1 .reserve();
    dev.ralvilin.api.model.customresponse.PacJobList pacJobList$$4 = new dev.ralvilin.api.model.customresponse.PacJobList();
    // The empty instance is stored before its fields are read, so nested PacJob reads that point
    // back to it get this object.
    identityMap$$1 .put(reservation$$0, pacJobList$$4);
    int int$$0 = parcel$$5 .readInt();
    java.util.ArrayList<dev.ralvilin.api.model.PacJob> list$$0;
    if (int$$0 < 0) {
      list$$0 = null;
    } else {
      list$$0 = new java.util.ArrayList<PacJob>(int$$0);
      for (int int$$1 = 0; int$$1 < int$$0; int$$1++) {
        dev.ralvilin.api.model.PacJob pacJob$$0 = PacJob$$Parcelable.read(parcel$$5, identityMap$$1);
        list$$0 .add(pacJob$$0);
      }
    }
    pacJobList$$4.data = list$$0;
    pacJobList$$4.hasMoreData = parcel$$5 .readInt() == 1;
    pacJobList$$4.dataTotal = parcel$$5 .readLong();
    int int$$2 = parcel$$5 .readInt();
    java.lang.Boolean boolean$$0;
    // For null only the -1 marker was written, so no value int is read.
    if (int$$2 < 0) {
      boolean$$0 = null;
    } else {
      boolean$$0 = parcel$$5 .readInt() == 1;
    }
    pacJobList$$4.success = boolean$$0;
    pacJobList$$4.error = parcel$$5 .readString();
    // Also stored under the key taken from the parcel, so later back-references with that key
    // return this instance.
    identityMap$$1 .put(identity$$3, pacJobList$$4);
    return pacJobList$$4;
  }

}
