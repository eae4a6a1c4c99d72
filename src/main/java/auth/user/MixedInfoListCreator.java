/*
 * Reads a MixedInfoList back from its SafeParcel form: it collects the phone and TOTP factor lists
 * by field id until the object's end, then builds the list from both.
 */
package auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

import auth2.PhoneAuthCredential;
import auth2.TotpMultiFactorInfo;

/**
 * Rebuilds MixedInfoList from a parcel; id 1 is the phone list and id 2 the TOTP list.
 */
public final class MixedInfoListCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The header read gives the end position that bounds the loop.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        List<PhoneAuthCredential> phoneInfos = null;
        List<TotpMultiFactorInfo> totpInfos = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    phoneInfos = SafeParcelReader.createTypedList(parcel, header, PhoneAuthCredential.CREATOR);
                    break;
                case 2:
                    totpInfos = SafeParcelReader.createTypedList(parcel, header, TotpMultiFactorInfo.CREATOR);
                    break;
                // Other ids are skipped. A list that is absent stays null and is passed to the
                // constructor as null.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws when reading stopped anywhere but the recorded end of the object.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new MixedInfoList(phoneInfos, totpInfos);
    }

    @Override
    public final Object[] newArray(int size) {
        return new MixedInfoList[size];
    }
}
