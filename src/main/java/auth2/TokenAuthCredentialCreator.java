/*
 * Rebuilds a PlayGamesAuthCredential from a parcel, keeping field 1 as the token and skipping
 * every other field id up to the object's end offset.
 */
package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Implementation of the parcelable {@code Creator} interface for {@link PlayGamesAuthCredential} class. */
public final class TokenAuthCredentialCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel source) {
    int pos = SafeParcelReader.validateObjectHeader(source);
    java.lang.String token = null;
    while (source.dataPosition() < pos) {
      int pos1 = SafeParcelReader.readHeader(source);
      switch (SafeParcelReader.getFieldId(pos1)) {
        case 1:
        {
          // A repeated field 1 overwrites the earlier value.
          token = SafeParcelReader.createString(source, pos1);
          break;
        }
        default:
        {
          SafeParcelReader.skipUnknownField(source, pos1);
          break;
        }
      }
    }

    SafeParcelReader.ensureAtEnd(source, pos);
    // If field 1 never appeared, token is null when passed to the constructor.
    return new PlayGamesAuthCredential(token);
    }

  @Override
  public final Object[] newArray(int size) {
      return new PlayGamesAuthCredential[size];
  }
}
