/*
 * Wraps one non-empty Facebook token as a parcelable credential. The constructor validates the
 * token, copy() builds a new instance through that same check, and writeToParcel stores the token
 * under field id 1 for SingleTokenDataCreator to read back. toVerifyAssertionRequest places the
 * token and the fixed provider id into a zzags together with a caller-given sign-up id.
 */
package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.internal.firebase_auth_api.zzags;

/**
 * Facebook auth credential.
 */
@SafeParcelable.Class(creator = "SingleTokenDataCreator")
public class FacebookAuthCredential extends AuthCredential {

    /**
     * Field id 1 must match the id written in writeToParcel and the id the creator reads, or a
     * parceled credential cannot be rebuilt.
     */
    @SafeParcelable.Field(id = 1)
    public final String token;

    @NonNull
    public static zzags toVerifyAssertionRequest(@NonNull FacebookAuthCredential credential,
                                                 @Nullable final String signUpGuid) {
        // Throws before credential.token is dereferenced, so a null argument surfaces here rather
        // than deeper in the call.
        Preconditions.checkNotNull(credential);
        return new zzags(null, credential.token, credential.getProviderId(), null,
                null, null, signUpGuid, null, null);
    }

    @SafeParcelable.Constructor
    public FacebookAuthCredential(@SafeParcelable.Param(id = 1) String token) {
        // checkNotEmpty throws on a null or empty token, so every instance, including ones rebuilt
        // from a parcel, holds a usable token.
        this.token = Preconditions.checkNotEmpty(token);
    }

    /**
     * Returns the provider identifier for this credential.
     */
    @Override
    @NonNull
    public String getProviderId()  {
        return "facebook.com";
    }

    /**
     * Returns the sign-in method for this credential.
     */
    @Override
    @NonNull
    public String getSignInMethod() {
        return "facebook.com";
    }

    @Override
    @NonNull
    public final AuthCredential copy() {
        return new FacebookAuthCredential(this.token);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // beginObjectHeader reserves a size slot and returns its position, and finishObjectHeader
        // fills it in, so the field write must stay between the two.
        final int b = SafeParcelWriter.beginObjectHeader(dest);

        // Passing false omits a null value instead of writing one, but the constructor never lets
        // token be null.
        SafeParcelWriter.writeString(dest, 1, token, false);

        SafeParcelWriter.finishObjectHeader(dest, b);
    }

    @NonNull
    public static final Parcelable.Creator<FacebookAuthCredential> CREATOR =
            new SingleTokenDataCreator();
}
