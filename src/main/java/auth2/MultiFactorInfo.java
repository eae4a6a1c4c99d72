/*
 * Parcelable marker type, returned by FirebaseUser.getMetadata.
 */
package auth2;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public interface MultiFactorInfo extends SafeParcelable {
}
