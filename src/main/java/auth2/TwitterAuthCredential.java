/*
 * Credential made from a token and a secret, both of which must be non-empty, with "twitter.com"
 * as both its provider id and its sign-in method. The two strings are parceled as fields 1 and 2
 * and read back through the TwitterCredentialCreator named in the annotation. toProtoRequest
 * places the token, the secret, the provider id and the tenant id into a zzags request.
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
 * Twitter credential made of a token and a secret.
 */
@SafeParcelable.Class(creator = "TwitterCredentialCreator")
public class TwitterAuthCredential extends AuthCredential {

  @Field(id = 1) public String token;
  @Field(id = 2) public String secret;

  @NonNull
  public static final Parcelable.Creator<TwitterAuthCredential> CREATOR =
      new TwitterCredentialCreator();

  @NonNull
  @Override
  public String getProviderId() {
    return "twitter.com";
  }

  @NonNull
  @Override
  public String getSignInMethod() {
    return "twitter.com";
  }

  @NonNull
  @Override
  public final AuthCredential copy() {
    // Goes through the checking constructor, so the copy must also have a non-empty token and
    // secret.
    return new TwitterAuthCredential(token, secret);
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    int beginHeader = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeString(dest, 1, this.token, false);
    SafeParcelWriter.writeString(dest, 2, this.secret, false);
    SafeParcelWriter.finishObjectHeader(dest, beginHeader);
  }

  @SafeParcelable.Constructor
  public TwitterAuthCredential(@NonNull @Param(id = 1) String token, @NonNull @Param(id = 2) String secret) {
    // The token is checked first, so if both values are empty, the exception comes from the token
    // check.
    this.token = Preconditions.checkNotEmpty(token);
    this.secret = Preconditions.checkNotEmpty(secret);
  }

  public static zzags toProtoRequest(
          @NonNull TwitterAuthCredential credential, @Nullable String tenantId) {
    Preconditions.checkNotNull(credential);
    // The token goes in the second slot, the provider id in the third, the secret in the fifth and
    // the tenant id in the seventh. Every other slot is null.
    return new zzags(
        null,
        credential.token,
        credential.getProviderId(),
        null,
        credential.secret,
        null,
        tenantId,
        null,
        null);
  }
}
