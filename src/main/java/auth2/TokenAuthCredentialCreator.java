package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Implementation of the parcelable {@code Creator} interface for {@link PlayGamesAuthCredential} class. */
public final class TokenAuthCredentialCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel source) {
    int pos = SafeParcelReader.M(source);
    java.lang.String token = null;
    // Reads field headers until the data position reaches the end position returned above.
    while (source.dataPosition() < pos) {
      int pos1 = SafeParcelReader.C(source);
      switch (SafeParcelReader.u(pos1)) {
        case 1:
        {
          token = SafeParcelReader.o(source, pos1);
          break;
        }
        // Ids other than 1 take this branch.
        default:
        {
          SafeParcelReader.L(source, pos1);
          break;
        }
      }
    }

    SafeParcelReader.t(source, pos);
    // Builds PlayGamesAuthCredential; a missing id 1 leaves token null.
    return new PlayGamesAuthCredential(token);
    }

  @Override
  public final Object[] newArray(int size) {
      return new PlayGamesAuthCredential[size];
  }
}
