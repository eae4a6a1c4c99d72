/*
 * Reads the SafeParcel form of an auth result: an object header, then tagged fields that it stores
 * in six locals by id before building one AuthResult. Any id may be absent, which leaves its value
 * null.
 */
package auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

import auth2.PhoneAuthCredential;
import auth2.ProviderCredentialData;
import auth2.TotpMultiFactorInfo;

/**
 * Rebuilds AuthResult from a parcel; ids 1 to 6 follow AuthResult.writeToParcel.
 */
public final class AuthResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads the object header and returns the parcel position where this object ends; the loop
        // stops there so that data following this object in the same parcel is not consumed.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        List<PhoneAuthCredential> phoneInfos = null;
        AppLog metadata = null;
        String localId = null;
        ProviderCredentialData tokenData = null;
        AuthUser user = null;
        List<TotpMultiFactorInfo> totpInfos = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Each case reads with the creator of that field's type, so ids and types must match
            // those the writer used for each field.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    phoneInfos = SafeParcelReader.createTypedList(parcel, header, PhoneAuthCredential.CREATOR);
                    break;
                case 2:
                    metadata = SafeParcelReader.createParcelable(parcel, header, AppLog.CREATOR);
                    break;
                case 3:
                    localId = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    tokenData = SafeParcelReader.createParcelable(parcel, header, ProviderCredentialData.CREATOR);
                    break;
                case 5:
                    user = SafeParcelReader.createParcelable(parcel, header, AuthUser.CREATOR);
                    break;
                case 6:
                    totpInfos = SafeParcelReader.createTypedList(parcel, header, TotpMultiFactorInfo.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped by their recorded length, so a parcel with extra
                    // fields still reads.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if reading stopped anywhere but the object's end, as happens when a field length
        // disagrees with its contents.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AuthResult(phoneInfos, metadata, localId, tokenData, user, totpInfos);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AuthResult[size];
    }
}
