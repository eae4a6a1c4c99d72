/*
 * Turns the SafeParcel form of a signed-in user back into an AuthUser. It reads the object header,
 * walks the tagged fields up to the header's end and stores each in a local by id. It then passes
 * all thirteen values to the constructor in one call. Only the ids matter; the order of fields in
 * the stream does not.
 */
package auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zzafm;
import com.google.android.gms.internal.firebase_auth_api.zzafp;

import java.util.List;

import auth2.ProviderCredentialData;

/**
 * Rebuilds AuthUser from a parcel. Ids 1 to 13 follow AuthUser.writeToParcel and the parcel
 * constructor's argument order.
 */
public final class AuthUserCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Gives the end position of this object within the parcel, which bounds the loop below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        zzafm userResponse = null;
        ProviderUserInfo primaryProvider = null;
        String uid = null;
        String userType = null;
        List<ProviderUserInfo> providers = null;
        List<String> providerIds = null;
        String version = null;
        // Kept as a boxed Boolean so that an absent field 8 stays null, unlike field 10 below.
        Boolean cachedAnonymous = null;
        UserMetadata metadata = null;
        // A primitive, so it defaults to false when field 10 is absent.
        boolean newUserFlag = false;
        ProviderCredentialData tokenData = null;
        MixedInfoList multiFactor = null;
        List<zzafp> rawEnrollments = null;
        // Loops while the position is before the object's end. Each readHeader moves past one
        // field header, and each read or skip moves past that field's body.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    userResponse = SafeParcelReader.createParcelable(parcel, header, zzafm.CREATOR);
                    break;
                case 2:
                    primaryProvider = SafeParcelReader.createParcelable(parcel, header, ProviderUserInfo.CREATOR);
                    break;
                case 3:
                    uid = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    userType = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    providers = SafeParcelReader.createTypedList(parcel, header, ProviderUserInfo.CREATOR);
                    break;
                case 6:
                    providerIds = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 7:
                    version = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    cachedAnonymous = SafeParcelReader.readBooleanObject(parcel, header);
                    break;
                case 9:
                    metadata = SafeParcelReader.createParcelable(parcel, header, UserMetadata.CREATOR);
                    break;
                case 10:
                    newUserFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 11:
                    tokenData = SafeParcelReader.createParcelable(parcel, header, ProviderCredentialData.CREATOR);
                    break;
                case 12:
                    multiFactor = SafeParcelReader.createParcelable(parcel, header, MixedInfoList.CREATOR);
                    break;
                case 13:
                    rawEnrollments = SafeParcelReader.createTypedList(parcel, header, zzafp.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped by their recorded length, so a parcel carrying extra
                    // fields still reads.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if the position ended anywhere but the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Argument order must match the constructor. Swapping two values of the same type, such as
        // uid and userType, would compile but mix them up.
        return new AuthUser(userResponse, primaryProvider, uid, userType, providers, providerIds, version,
                cachedAnonymous, metadata, newUserFlag, tokenData, multiFactor, rawEnrollments);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AuthUser[size];
    }
}
