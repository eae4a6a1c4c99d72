/*
 * Defines a parcelable result that gives three values, each of which may be null: a Flaggable
 * provider credential, an AuthCredential and a FirebaseUser.
 */
package auth2;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/** Parcelable result that exposes its credential. */
public interface CredentialResult extends SafeParcelable {

  @Nullable
  Flaggable getProviderCredential();

  @Nullable
  AuthCredential getCredential();

  @Nullable
  FirebaseUser getMultiFactorInfo();
}
