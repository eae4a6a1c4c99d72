/*
 * Keeps one TOTP second factor and carries its own reader. CREATOR walks the SafeParcel fields
 * that writeToParcel writes as ids 1 to 4 and builds a new instance from whatever it finds. The
 * getters fill the ProviderData contract, reporting "totp" as provider id and no raw user info.
 */
package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.json.JSONObject;

/**
 * A TOTP second factor: enrollment id, display name, enrollment time and the TOTP info.
 */
public class TotpMultiFactorInfo extends ProviderData {

    @NonNull
    public static final Parcelable.Creator<TotpMultiFactorInfo> CREATOR = new Parcelable.Creator<TotpMultiFactorInfo>() {
        @Override
        public TotpMultiFactorInfo createFromParcel(Parcel parcel) {
            // validateObjectHeader checks the object header and returns the parcel position where
            // this object ends; the loop below reads fields until it reaches it.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            // An id that is absent leaves its default here, so a displayName written as null comes
            // back null and a missing timestamp comes back as 0.
            String uid = null;
            String displayName = null;
            long enrollmentTimestamp = 0L;
            String totpInfo = null;
            while (parcel.dataPosition() < end) {
                // Each field begins with a header that holds its id and size; getFieldId takes out
                // the id that picks the branch.
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        uid = SafeParcelReader.createString(parcel, header);
                        break;
                    case 2:
                        displayName = SafeParcelReader.createString(parcel, header);
                        break;
                    case 3:
                        enrollmentTimestamp = SafeParcelReader.readLong(parcel, header);
                        break;
                    case 4:
                        totpInfo = SafeParcelReader.createString(parcel, header);
                        break;
                    default:
                        // An unknown id is skipped by its recorded size, so a parcel written with
                        // extra fields can still be read.
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // ensureAtEnd throws if reading stopped anywhere but the recorded end, which catches a
            // header that does not match its data.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new TotpMultiFactorInfo(uid, displayName, enrollmentTimestamp, totpInfo);
        }

        @Override
        public TotpMultiFactorInfo[] newArray(int size) {
            return new TotpMultiFactorInfo[size];
        }
    };

    public final String uid;
    @Nullable public final String displayName;
    public final long enrollmentTimestamp;
    public final String totpInfo;

    public TotpMultiFactorInfo(String uid, @Nullable String displayName, long enrollmentTimestamp, String totpInfo) {
        this.uid = uid;
        this.displayName = displayName;
        this.enrollmentTimestamp = enrollmentTimestamp;
        this.totpInfo = totpInfo;
    }

    @Nullable
    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public long getExpirationTimestamp() {
        return enrollmentTimestamp;
    }

    @NonNull
    @Override
    public String getProviderId() {
        return "totp";
    }

    @Nullable
    @Override
    public JSONObject getRawUserInfo() {
        return null;
    }

    @NonNull
    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(dest);
        // The ids 1 to 4 must match the cases in CREATOR. An id changed on only one side leaves
        // that field at its default on read.
        SafeParcelWriter.writeString(dest, 1, uid, false);
        SafeParcelWriter.writeString(dest, 2, displayName, false);
        SafeParcelWriter.writeLong(dest, 3, enrollmentTimestamp);
        SafeParcelWriter.writeString(dest, 4, totpInfo, false);
        SafeParcelWriter.finishObjectHeader(dest, beginObjectHeader);
    }
}
