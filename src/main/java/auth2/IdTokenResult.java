package auth2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.Map;

/** Result of getting an ID token. */
public class IdTokenResult {
    public Map<String, Object> claims;
    @Nullable public String token;

    @KeepForSdk
    public IdTokenResult(@Nullable String token, @NonNull Map<String, Object> claims) {
        this.token = token;
        this.claims = claims;
    }

    /**
     * Claims of the token.
     */
    @NonNull
    public Map<String, Object> getClaims() {
        return claims;
    }

    /**
     * The provider ID that specifies how this user authenticated.
     */
    @Nullable
    public String getSignInProvider() {
        // Claims must not be null here. A claim of another type throws ClassCastException.
        Map<String, Object> m = (Map<String, Object>) claims.get("firebase");
        if (m != null) {
            return (String) m.get("sign_in_provider");
        }
        // No "firebase" claim gives null.
        return null;
    }

    /**
     * The raw token.
     */
    @Nullable
    public String getToken() {
        return token;
    }
}
