/*
 * Abstract parcelable base whose subclasses must supply AdditionalUserInfo.
 */
package auth2;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public abstract class MultiFactorContainer extends AbstractSafeParcelable {
    public abstract @NonNull AdditionalUserInfo getAdditionalUserInfo();
}
