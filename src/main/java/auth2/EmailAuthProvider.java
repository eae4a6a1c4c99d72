package auth2;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;

public class EmailAuthProvider {

    /**
     * Create an {@link AuthCredential} for an email and password.
     *
     * @param email the email of the account.
     * @param password the password for the account.
     * @return the corresponding {@link AuthCredential}.
     */
    @NonNull
    public static AuthCredential createEmailCredential(@NonNull String email, @NonNull String password) {
        // Password-based credential; the email-link form below passes null for the password.
        Preconditions.checkNotEmpty(email);
        Preconditions.checkNotEmpty(password);
        return new EmailAuthCredential(email, password);
    }

    /**
     * Create an {@link AuthCredential} with email and emailLink.
     * Use FirebaseAuth#isSignInWithEmailLink(String) to check validity of the link.
     *
     * @param email the email of the account.
     * @param emailLink sign-in email link.
     * @return the corresponding AuthCredential.
     */
    @NonNull
    public static AuthCredential createEmailLinkCredential(
            @NonNull String email,
            @NonNull String emailLink
    ) {
        // Only the link is checked here, and an invalid one throws before any credential is built.
        if (!EmailAuthCredential.isValidEmailLink(emailLink)) {
            throw new IllegalArgumentException(
                    "Given link is not a valid email link. Please use"
                            + " FirebaseAuth#isSignInWithEmailLink(String) to determine this before"
                            + " calling this function");
        }
        // Link credential: no password, link in the third position, final flag false.
        return new EmailAuthCredential(email, null, emailLink, null,
                false);
    }

}
