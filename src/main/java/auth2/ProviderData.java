package auth2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import org.json.JSONObject;

/**
 * One entry passed to FirebaseUser.setProviderData. Raw user info may be null; provider id and uid
 * are declared non-null.
 */
public abstract class ProviderData extends AbstractSafeParcelable {
    /** Returns the user's display name, if available. */
    @Nullable
    public abstract String getDisplayName();

    /** Returns the expiration timestamp. */
    public abstract long getExpirationTimestamp();

    /** Returns the provider ID. */
    @NonNull
    public abstract String getProviderId();

    /** Returns raw user information. */
    @Nullable
    public abstract JSONObject getRawUserInfo();

    /** Returns provider's unique identifier. */
    @NonNull
    public abstract String getUid();
}
