package http.auth;

/**
 * Holds both references unchanged, and neither is checked for null.
 */
@Deprecated
public class AuthStatePair {
    public final b4.v_2 authHandler;
    public final s3.b_2 authState;

    public AuthStatePair(b4.v_2 authHandler, s3.b_2 authState) {
        this.authHandler = authHandler;
        this.authState = authState;
    }

    public final b4.v_2 getAuthHandler() {
        return this.authHandler;
    }

    public final s3.b_2 getAuthState() {
        return this.authState;
    }
}
