/*
 * Holds what one identity provider returned for a sign-in as immutable public fields and writes
 * them to a Parcel in SafeParcel form. It has no getters, so readers use the fields directly.
 */
package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * An identity provider's answer: provider id, id token, access token, whether the sign-in
 * attempt is complete, and the pending token. Written as ids 1, 2, 4, 5 and 6, which
 * IdpAuthCredentialCreator reads back.
 */
public class IdpAuthCredential extends AbstractSafeParcelable {

    @NonNull
    public static final Parcelable.Creator<IdpAuthCredential> CREATOR = new IdpAuthCredentialCreator();

    public final String providerId;
    public final String idToken;
    public final String accessToken;
    public final boolean signInAttemptComplete;
    public final String pendingToken;

    /**
     * Arguments follow the order of the field ids, even though the ids jump from 2 to 4.
     */
    public IdpAuthCredential(String providerId, String idToken, String accessToken,
            boolean signInAttemptComplete, String pendingToken) {
        this.providerId = providerId;
        this.idToken = idToken;
        this.accessToken = accessToken;
        this.signInAttemptComplete = signInAttemptComplete;
        this.pendingToken = pendingToken;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, providerId, false);
        SafeParcelWriter.writeString(dest, 2, idToken, false);
        // Id 3 is skipped here, so the access token is field 4, and the creator must read it under
        // that id.
        SafeParcelWriter.writeString(dest, 4, accessToken, false);
        // The boolean is always written, while null strings are omitted and come back as null.
        SafeParcelWriter.writeBoolean(dest, 5, signInAttemptComplete);
        SafeParcelWriter.writeString(dest, 6, pendingToken, false);
        SafeParcelWriter.finishObjectHeader(dest, beginObjectHeader);
    }
}
