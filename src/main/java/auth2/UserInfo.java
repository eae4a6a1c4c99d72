package auth2;

import androidx.annotation.NonNull;

/**
 * Information about a user at an identity provider.
 */
public interface UserInfo {

    /**
     * The provider ID for this entry.
     *
     * @return not null
     */
    @NonNull
    String getProviderId();

    /**
     * Returns whether this provider entry is verified.
     */
    boolean isProviderVerified();
}
