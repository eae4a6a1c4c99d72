package auth2;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Base class for parcelable sign-in credentials.
 */
public abstract class AuthCredential extends AbstractSafeParcelable {

  /** @return the provider id */
  @NonNull
  public abstract String getProviderId();

  /**
   * Returns a new instance of the same concrete type with the same values. The credentials shown
   * build a fresh object.
   */
  @NonNull
  public abstract AuthCredential copy();

  /** @return the sign-in method id */
  @NonNull
  public abstract String getSignInMethod();
}
