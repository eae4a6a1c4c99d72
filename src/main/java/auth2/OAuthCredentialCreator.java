/*
 * Rebuilds an OAuthCredential from a parcel by reading fields until the end offset given by the
 * object header, taking id 1 as the ID token and id 2 as the access token.
 */
package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Implementation of the parcelable {@code Creator} interface for {@link OAuthCredential} class. */
public final class OAuthCredentialCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel source) {
    int pos = SafeParcelReader.validateObjectHeader(source);
    java.lang.String idToken = null;
    java.lang.String accessToken = null;
    // Either token may be absent, in which case it stays null and is passed on as null.
    while (source.dataPosition() < pos) {
      int pos1 = SafeParcelReader.readHeader(source);
      switch (SafeParcelReader.getFieldId(pos1)) {
        case 1:
        idToken = SafeParcelReader.createString(source, pos1);
        break;
        case 2:
        accessToken = SafeParcelReader.createString(source, pos1);
        break;
        default:
        // Any id other than 1 or 2 is skipped so that extra fields do not stop parsing.
        SafeParcelReader.skipUnknownField(source, pos1);
        break;
      }
    }

    // Throws if parsing stopped short of or past the object's end offset.
    SafeParcelReader.ensureAtEnd(source, pos);
    return new OAuthCredential(idToken, accessToken);
  }

  @Override
  public final Object[] newArray(int size) {
    return new OAuthCredential[size];
    }
}
