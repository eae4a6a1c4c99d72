/*
 * Holds a single non-empty GitHub token as a parcelable credential. GithubCredentialCreator reads
 * field id 1 back and calls the constructor, which rejects a missing or empty token.
 * toVerifyAssertionRequest places the token, the fixed provider id and a caller-given sign-up id
 * into a zzags.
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

/** GitHub auth credential. */
@SafeParcelable.Class(creator = "GithubCredentialCreator")
public class GithubAuthCredential extends AuthCredential {

  /**
   * Field id 1 is shared with writeToParcel and GithubCredentialCreator; all three must change
   * together.
   */
  @SafeParcelable.Field(id = 1) public String token;

  public static zzags toVerifyAssertionRequest(
      @NonNull GithubAuthCredential credential, @Nullable final String signUpGuid) {
    // A null credential fails here with a NullPointerException before its token is read.
    Preconditions.checkNotNull(credential);
    return new zzags(
        null,
        credential.token,
        credential.getProviderId(),
        null,
        null,
        null,
        signUpGuid,
        null,
        null);
  }

    @SafeParcelable.Constructor
    public GithubAuthCredential(@SafeParcelable.Param(id = 1) String token) {
        // checkNotEmpty throws on null or empty input, so a parcel lacking field 1 fails to
        // rebuild instead of producing a tokenless credential.
        this.token = Preconditions.checkNotEmpty(token);
    }

  /** Returns the provider identifier for this credential. */
  @Override
  @NonNull
  public String getProviderId() {
    return "github.com";
  }

    /**
     * Returns the sign-in method for this credential.
     */
    @Override
    @NonNull
    public String getSignInMethod() {
        return "github.com";
    }

  @Override
  @NonNull
  public final AuthCredential copy() {
    // Goes through the constructor, so the copy is checked the same way as the original.
    return new GithubAuthCredential(this.token);
    }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    // The size header returned here is completed by finishObjectHeader after the token is written.
    final int b = SafeParcelWriter.beginObjectHeader(dest);

    SafeParcelWriter.writeString(dest, 1, token, false);

    SafeParcelWriter.finishObjectHeader(dest, b);
    }

    @NonNull
    public static final Parcelable.Creator<GithubAuthCredential> CREATOR =
            new GithubCredentialCreator();
}
