/*
 * Rebuilds a PhoneAuthCredential from a parcel. Ids 1 to 4 fill the verification id, SMS code,
 * timeout timestamp and verification proof. Other ids are skipped, and ensureAtEnd checks the read
 * finished exactly at the object's end.
 */
package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Implementation of the parcelable {@code Creator} interface for {@link PhoneAuthCredential} class. */
public final class PhoneAuthCredentialCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel source) {
    int pos = SafeParcelReader.validateObjectHeader(source);
    java.lang.String verificationId = null;
    java.lang.String smsCode = null;
    java.lang.String verificationProof = null;
    // Stays 0 when field 3 is absent.
    long timeoutAtTimestampInMS = 0L;
    while (source.dataPosition() < pos) {
      int pos1 = SafeParcelReader.readHeader(source);
      switch (SafeParcelReader.getFieldId(pos1)) {
        case 1:
        verificationId = SafeParcelReader.createString(source, pos1);
        break;
        case 2:
        smsCode = SafeParcelReader.createString(source, pos1);
        break;
        case 3:
        // Field 3 is the one numeric field and must be read with readLong to match a long write.
        timeoutAtTimestampInMS = SafeParcelReader.readLong(source, pos1);
        break;
        case 4:
        verificationProof = SafeParcelReader.createString(source, pos1);
        break;
        default:
        SafeParcelReader.skipUnknownField(source, pos1);
        break;
      }
    }

    SafeParcelReader.ensureAtEnd(source, pos);
    // Arguments follow id order 1, 2, 3, 4; a missing string field is passed as null.
    return new PhoneAuthCredential(
        verificationId, smsCode, timeoutAtTimestampInMS, verificationProof);
  }

  @Override
  public final Object[] newArray(int size) {
    return new PhoneAuthCredential[size];
    }
}
