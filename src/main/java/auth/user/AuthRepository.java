package auth.user;

import com.google.firebase.FirebaseException;

/**
 * Shared helpers of the app-verification listeners.
 */
public class AuthRepository {
    public static String getLogTag() {
        return "FirebaseAuth";
    }

    /**
     * A failure reported by Firebase ends the verification; any other failure lets it go on
     * without application identifiers.
     */
    public static boolean isFatalError(Exception e) {
        return e instanceof FirebaseException;
    }
}
