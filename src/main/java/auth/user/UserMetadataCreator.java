package auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Parcelable creator for {@link UserMetadata}.
 */
public final class UserMetadataCreator implements Parcelable.Creator {
  /**
   * Reads the two timestamps from the parcel, skipping unknown fields.
   *
   * @param in The {@link Parcel} to read from.
   * @return A new {@link UserMetadata} object.
   */
  @Override
  public final Object createFromParcel(Parcel in) {
    // A field absent from the parcel stays 0.
    long creationTimestamp = 0L;
    long lastSignInTimestamp = 0L;

    int length = SafeParcelReader.validateObjectHeader(in);
    while (in.dataPosition() < length) {
      int type = SafeParcelReader.readHeader(in);
      // Field 1 is the last sign-in and field 2 the creation time, matching
      // UserMetadata.writeToParcel.
      switch (SafeParcelReader.getFieldId(type)) {
        case 1:
          lastSignInTimestamp = SafeParcelReader.readLong(in, type);
          break;
        case 2:
          creationTimestamp = SafeParcelReader.readLong(in, type);
          break;
        default:
          // Unknown field ids are skipped, so parcels carrying extra fields still read.
          SafeParcelReader.skipUnknownField(in, type);
          break;
      }
    }
    SafeParcelReader.ensureAtEnd(in, length);
    // The constructor takes last sign-in first, then creation.
    return new UserMetadata(lastSignInTimestamp, creationTimestamp);
  }

  @Override
  public final Object[] newArray(int size) {
    return new UserMetadata[size];
  }
}
