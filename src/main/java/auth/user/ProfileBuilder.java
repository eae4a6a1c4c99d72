package auth.user;

import androidx.annotation.Nullable;

/**
 * Concrete ProfileEditor. build() gives the tenant id slot as the client id and the photo url slot
 * as the identity token; the display name is not carried over.
 */
public final class ProfileBuilder extends ProfileEditor {
    public String displayName;
    public String photoUrl;
    public String tenantId;

    @Override
    public ApplicationIdentity build() {
        return new ApplicationIdentity(tenantId, photoUrl);
    }

    @Override
    public ProfileBuilder setDisplayName(@Nullable String name) {
        this.displayName = name;
        return this;
    }

    @Override
    public ProfileBuilder setPhotoUrl(@Nullable String uri) {
        this.photoUrl = uri;
        return this;
    }

    @Override
    public ProfileBuilder setTenantId(@Nullable String tenantId) {
        this.tenantId = tenantId;
        return this;
    }
}
