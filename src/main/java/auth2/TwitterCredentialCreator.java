package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Implementation of the parcelable {@code Creator} interface for {@link TwitterAuthCredential} class. */
public final class TwitterCredentialCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel source) {
    int pos = SafeParcelReader.validateObjectHeader(source);
    String token = null;
    String secret = null;
    while (source.dataPosition() < pos) {
      int pos1 = SafeParcelReader.readHeader(source);
      // Id 1 is the token and id 2 the secret, as TwitterAuthCredential.writeToParcel writes them.
      switch (SafeParcelReader.getFieldId(pos1)) {
        case 1:
          token = SafeParcelReader.createString(source, pos1);
          break;
        case 2:
          secret = SafeParcelReader.createString(source, pos1);
          break;
        default:
          SafeParcelReader.skipUnknownField(source, pos1);
          break;
      }
    }
    SafeParcelReader.ensureAtEnd(source, pos);
    return new TwitterAuthCredential(token, secret);
  }

  @Override
  public final Object[] newArray(int size) {
    return new TwitterAuthCredential[size];
  }
}
