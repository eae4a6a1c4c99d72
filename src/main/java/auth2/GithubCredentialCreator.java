/*
 * Rebuilds a GithubAuthCredential from a parcel by scanning fields up to the end position from the
 * object header, keeping the value of field 1 as the token and skipping all others.
 */
package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Implementation of the parcelable {@code Creator} interface for {@link GithubAuthCredential} class. */
public final class GithubCredentialCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel source) {
    // Returns the end offset of this object; the loop below reads fields until that offset.
    int pos = SafeParcelReader.validateObjectHeader(source);
    java.lang.String token = null;
    while (source.dataPosition() < pos) {
      int pos1 = SafeParcelReader.readHeader(source);
      switch (SafeParcelReader.getFieldId(pos1)) {
        case 1:
          {
            // If field 1 appears twice, the later value wins.
            token = SafeParcelReader.createString(source, pos1);
            break;
         }
         default:
            {
              // Skipping unknown ids lets parcels that carry extra fields still be read.
              SafeParcelReader.skipUnknownField(source, pos1);
              break;
            }
      }
    }

    // Throws if reading did not end exactly at the object's end offset.
    SafeParcelReader.ensureAtEnd(source, pos);
    // A missing token leaves null here, which the constructor rejects.
    return new GithubAuthCredential(token);
  }

  @Override
  public final Object[] newArray(int size) {
    return new GithubAuthCredential[size];
    }
}
