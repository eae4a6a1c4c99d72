/*
 * Keeps one phone second factor in final fields and reports them through the ProviderData getters,
 * with "phone" as provider id and no raw user info. writeToParcel writes the four fields into one
 * SafeParcel object, so the ids it uses must stay in step with the reader that CREATOR supplies.
 */
package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.json.JSONObject;

/**
 * A phone second factor: enrollment id, display name, enrollment time and phone number. Written
 * as ids 1 to 4 in constructor order, which PhoneAuthCredentialCreator reads back.
 */
public class PhoneAuthCredential extends ProviderData {

    /**
     * Android looks up this public static CREATOR on every Parcelable to rebuild instances from
     * the ids that writeToParcel writes.
     */
    @NonNull
    public static final Parcelable.Creator<PhoneAuthCredential> CREATOR = new PhoneAuthCredentialCreator();

    public final String uid;
    @Nullable public final String displayName;
    public final long enrollmentTimestamp;
    public final String phoneNumber;

    public PhoneAuthCredential(String uid, @Nullable String displayName, long enrollmentTimestamp, String phoneNumber) {
        this.uid = uid;
        this.displayName = displayName;
        this.enrollmentTimestamp = enrollmentTimestamp;
        this.phoneNumber = phoneNumber;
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
        return "phone";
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

    @NonNull
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // beginObjectHeader returns the position of a length slot and finishObjectHeader fills it
        // in, so a reader knows where this object ends.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, uid, false);
        // With the last argument false, a null displayName writes no entry for id 2, and the
        // reader keeps its own default for that field.
        SafeParcelWriter.writeString(dest, 2, displayName, false);
        SafeParcelWriter.writeLong(dest, 3, enrollmentTimestamp);
        SafeParcelWriter.writeString(dest, 4, phoneNumber, false);
        SafeParcelWriter.finishObjectHeader(dest, beginObjectHeader);
    }
}
