/*
 * Carries an id token and an access token as an AuthCredential that reports "oauth" as both its
 * provider and its sign-in method. It can be copied or written to a Parcel.
 */
package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * OAuth credential made of an id token and an access token, either of which may be null. Written
 * as ids 1 and 2, which OAuthCredentialCreator reads back.
 */
public class OAuthCredential extends AuthCredential {

    @NonNull
    public static final Parcelable.Creator<OAuthCredential> CREATOR = new OAuthCredentialCreator();

    @Nullable public final String idToken;
    @Nullable public final String accessToken;

    public OAuthCredential(@Nullable String idToken, @Nullable String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    @NonNull
    @Override
    public String getProviderId() {
        // A fixed value that does not depend on which token is set.
        return "oauth";
    }

    @NonNull
    @Override
    public String getSignInMethod() {
        return "oauth";
    }

    @NonNull
    @Override
    public AuthCredential copy() {
        // The copy holds the same two strings; there is no other state to carry over.
        return new OAuthCredential(idToken, accessToken);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, idToken, false);
        // A null token is left out of the parcel and reads back as null, so a credential with only
        // an access token round-trips.
        SafeParcelWriter.writeString(dest, 2, accessToken, false);
        SafeParcelWriter.finishObjectHeader(dest, beginObjectHeader);
    }
}
