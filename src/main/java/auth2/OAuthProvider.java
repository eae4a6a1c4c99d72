package auth2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Contains static methods for creating OAuth auth credentials.
 */
public class OAuthProvider {

    /**
     * Creates a OAuth auth credential.
     *
     * @param idToken       the OAuth id token.
     * @param accessToken   the OAuth access token.
     * @return the auth credential.
     */
    @NonNull
    public static AuthCredential createOAuthCredential(
            @Nullable String idToken, @Nullable String accessToken) {
        // Either token may be null; both go to OAuthCredential as given.
        return new OAuthCredential(idToken, accessToken);
    }
}
