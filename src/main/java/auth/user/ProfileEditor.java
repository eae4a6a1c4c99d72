/*
 * Declares a chainable editor whose setters take a nullable display name, photo URL and tenant id,
 * and whose build yields an ApplicationIdentity.
 */
package auth.user;

import androidx.annotation.Nullable;

public abstract class ProfileEditor {

    public abstract ApplicationIdentity build();

    public abstract ProfileEditor setDisplayName(@Nullable String name);

    public abstract ProfileEditor setPhotoUrl(@Nullable String uri);

    public abstract ProfileEditor setTenantId(@Nullable String tenantId);

}
