package auth2;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * The session part of a multi-factor sign-in, as MultiFactorContainer.getAdditionalUserInfo
 * returns it.
 */
public abstract class AdditionalUserInfo extends AbstractSafeParcelable {
}
