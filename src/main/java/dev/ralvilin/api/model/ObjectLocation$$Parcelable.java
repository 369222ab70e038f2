/*
 * Makes ObjectLocation Parcelable for Parceler. writeToParcel starts a fresh IdentityCollection
 * and hands off to write, which stores an identity number and, the first time an object is seen,
 * its two strings. read reverses this, and CREATOR uses read to rebuild the wrapper.
 */
package dev.ralvilin.api.model;

public class ObjectLocation$$Parcelable
    implements android.os.Parcelable, org.parceler.ParcelWrapper<dev.ralvilin.api.model.ObjectLocation>
{

  private dev.ralvilin.api.model.ObjectLocation objectLocation$$0;

  public ObjectLocation$$Parcelable(dev.ralvilin.api.model.ObjectLocation objectLocation) {
    objectLocation$$0 = objectLocation;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel$$3, int flags) {
    dev.ralvilin.api.model.ObjectLocation$$Parcelable.write(objectLocation$$0, parcel$$3, flags, new org.parceler.IdentityCollection());
  }

  public static void write(dev.ralvilin.api.model.ObjectLocation objectLocation$$2, android.os.Parcel parcel$$4, int flags, org.parceler.IdentityCollection identityMap$$1) {
    int identity$$2 = identityMap$$1 .getKey(objectLocation$$2);
    // An object already written in this pass is stored only as its identity number, so shared
    // references stay shared after reading.
    if (identity$$2 != (-1)) {
      parcel$$4 .writeInt(identity$$2);
    } else {
      // put returns the new key, which is written before the fields so that read meets it first.
      parcel$$4 .writeInt(identityMap$$1 .put(objectLocation$$2));
      // The strings must stay in this order, objectNumber then location, to match read.
      parcel$$4 .writeString(objectLocation$$2 .objectNumber);
      parcel$$4 .writeString(objectLocation$$2 .location);
    }
  }

  @Override
  public int describeContents() {
    // Zero means the parcel carries no special objects such as file descriptors.
    return 0;
  }

  @Override
  public dev.ralvilin.api.model.ObjectLocation getParcel() {
    return objectLocation$$0;
  }

  public static dev.ralvilin.api.model.ObjectLocation read(android.os.Parcel parcel$$5, org.parceler.IdentityCollection identityMap$$3) {
    int identity$$3 = parcel$$5 .readInt();
    if (identityMap$$3 .containsKey(identity$$3)) {
      // A reserved key belongs to an object whose fields are still being read, so meeting it again
      // means the object refers back to itself.
      if ((identityMap$$3 .isReserved(identity$$3)) == true) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((dev.ralvilin.api.model.ObjectLocation)identityMap$$3 .get(identity$$3));
    } else {
      // The slot is reserved before the fields are read, and the finished object is then stored
      // under the identity read from the parcel.
      int reserve$$1 = identityMap$$3 .reserve();
      dev.ralvilin.api.model.ObjectLocation objectLocation$$1 = new dev.ralvilin.api.model.ObjectLocation();
      identityMap$$3 .put(reserve$$1, objectLocation$$1);
      objectLocation$$1 .objectNumber = parcel$$5 .readString();
      objectLocation$$1 .location = parcel$$5 .readString();
      identityMap$$3 .put(identity$$3, objectLocation$$1);
      return objectLocation$$1;
    }
  }

  public static final android.os.Parcelable.Creator<ObjectLocation$$Parcelable> CREATOR = new android.os.Parcelable.Creator<ObjectLocation$$Parcelable>() {


    @Override
    public dev.ralvilin.api.model.ObjectLocation$$Parcelable createFromParcel(android.os.Parcel parcel$$6) {
      return new dev.ralvilin.api.model.ObjectLocation$$Parcelable(dev.ralvilin.api.model.ObjectLocation$$Parcelable.read(parcel$$6, new org.parceler.IdentityCollection()));
    }

    @Override
    public dev.ralvilin.api.model.ObjectLocation$$Parcelable[] newArray(int size) {
      return new dev.ralvilin.api.model.ObjectLocation$$Parcelable[size];
    }
  };
}
