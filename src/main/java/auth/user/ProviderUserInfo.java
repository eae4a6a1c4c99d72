/*
 * Holds one identity provider's profile of a user as immutable fields and moves it through a
 * Parcel in SafeParcel form. writeToParcel writes the six strings as ids 1 to 6 in constructor
 * order and the verified flag as id 7. CREATOR reads them back into a six-slot array indexed by
 * id. Getters return the fields as stored, except the photo url, which is turned into a Uri.
 */
package auth.user;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import auth2.UserInfo;

/**
 * A user's profile at one identity provider ("firebase" for the account itself).
 */
public class ProviderUserInfo extends AbstractSafeParcelable implements UserInfo {

    public static final Parcelable.Creator<ProviderUserInfo> CREATOR = new Parcelable.Creator<ProviderUserInfo>() {
        @Override
        public ProviderUserInfo createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            // Slot id minus 1 holds string field id, so the slots follow the constructor's string
            // argument order: uid, provider id, display name, photo url, email, phone number.
            String[] texts = new String[6];
            boolean verified = false;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                int id = SafeParcelReader.getFieldId(header);
                // For example, a header with id 5 stores the email in texts[4]; any string that is
                // not present stays null.
                if (id >= 1 && id <= 6) {
                    texts[id - 1] = SafeParcelReader.createString(parcel, header);
                } else if (id == 7) {
                    // Stays false when field 7 is absent.
                    verified = SafeParcelReader.readBoolean(parcel, header);
                } else {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ProviderUserInfo(texts[0], texts[1], texts[2], texts[3], texts[4], texts[5], verified);
        }

        @Override
        public ProviderUserInfo[] newArray(int size) {
            return new ProviderUserInfo[size];
        }
    };

    public final String uid;
    public final String providerId;
    public final String displayName;
    public final String photoUrl;
    public final String email;
    public final String phoneNumber;
    public final boolean emailVerified;

    public ProviderUserInfo(String uid, String providerId, String displayName, String photoUrl,
            String email, String phoneNumber, boolean emailVerified) {
        this.uid = uid;
        this.providerId = providerId;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.emailVerified = emailVerified;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @NonNull
    @Override
    public String getProviderId() {
        return providerId;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public Uri getPhotoUrl() {
        // A null or empty stored url gives null rather than an empty Uri.
        return TextUtils.isEmpty(photoUrl) ? null : Uri.parse(photoUrl);
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Reports the email-verified flag as the provider's verified state.
     */
    @Override
    public boolean isProviderVerified() {
        return emailVerified;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(dest);
        // With writeNull false, null strings are left out of the parcel and read back as null.
        SafeParcelWriter.writeString(dest, 1, uid, false);
        SafeParcelWriter.writeString(dest, 2, providerId, false);
        SafeParcelWriter.writeString(dest, 3, displayName, false);
        SafeParcelWriter.writeString(dest, 4, photoUrl, false);
        SafeParcelWriter.writeString(dest, 5, email, false);
        SafeParcelWriter.writeString(dest, 6, phoneNumber, false);
        // Always written, since a boolean has no null form.
        SafeParcelWriter.writeBoolean(dest, 7, emailVerified);
        SafeParcelWriter.finishObjectHeader(dest, beginObjectHeader);
    }
}
