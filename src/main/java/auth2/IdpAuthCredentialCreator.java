/*
 * Rebuilds an IdpAuthCredential from a parcel: each field header is read until the object's end
 * offset, and ids 1, 2, 4, 5 and 6 fill local values that are then passed to the constructor.
 * Fields that never appear keep their defaults, null for strings and false for the flag.
 */
package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Implementation of the parcelable {@code Creator} interface for {@link IdpAuthCredential} class. */
public final class IdpAuthCredentialCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel source) {
    int pos = SafeParcelReader.validateObjectHeader(source);
    java.lang.String providerId = null;
    java.lang.String idToken = null;
    java.lang.String accessToken = null;
    java.lang.String pendingToken = null;
    // Stays false unless field 5 is present.
    boolean signInAttemptComplete = false;
    while (source.dataPosition() < pos) {
      int pos1 = SafeParcelReader.readHeader(source);
      switch (SafeParcelReader.getFieldId(pos1)) {
        case 1:
          providerId = SafeParcelReader.createString(source, pos1);
          break;
        case 2:
          idToken = SafeParcelReader.createString(source, pos1);
          break;
        case 4:
          accessToken = SafeParcelReader.createString(source, pos1);
          break;
        case 5:
          signInAttemptComplete = SafeParcelReader.readBoolean(source, pos1);
          break;
        case 6:
          pendingToken = SafeParcelReader.createString(source, pos1);
          break;
        // Id 3 has no case, so like any other unlisted id it is skipped.
        default:
          SafeParcelReader.skipUnknownField(source, pos1);
          break;
      }
    }

    SafeParcelReader.ensureAtEnd(source, pos);
    // Argument order differs from id order: the flag from id 5 comes fourth and the pending token
    // from id 6 comes last, so new ids must be placed by position, not by number.
    return new IdpAuthCredential(
        providerId, idToken, accessToken, signInAttemptComplete, pendingToken);
  }

  @Override
  public final Object[] newArray(int size) {
    return new IdpAuthCredential[size];
  }
}
