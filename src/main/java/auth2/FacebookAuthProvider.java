package auth2;

import androidx.annotation.NonNull;

/**
 * Contains static methods for creating Facebook auth credentials.
 *
 */
public class FacebookAuthProvider {

    /**
     * Creates a Facebook auth credential.
     *
     * @param token the Facebook token
     */
    @NonNull
    public static AuthCredential createFacebookCredential(@NonNull String token) {
        // Token rules are those of the FacebookAuthCredential constructor.
        return new FacebookAuthCredential(token);
    }

}
