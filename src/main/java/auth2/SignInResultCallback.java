/*
 * Receives sign-in outcomes from two listener interfaces for one FirebaseAuth instance. A
 * credential result and its user are forwarded to auth.U; an error signs the user out only for
 * three specific status codes.
 */
package auth2;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.zzafm;
import com.google.firebase.auth.FirebaseAuth;

import auth.user.CredentialResultListener;
import auth.user.SignInErrorListener;

public final class SignInResultCallback
        implements CredentialResultListener, SignInErrorListener {
    public final FirebaseAuth auth;

    public SignInResultCallback(FirebaseAuth auth) {
        this.auth = auth;
    }

    @Override
    public final void onCredentialResult(
            zzafm apiResult,
            FirebaseUser user) {
        // Both trailing flags are fixed to true for every sign-in result.
        auth.U(user, apiResult, true, true);
    }

    @Override
    public final void handleSignInError(Status status) {
        // Sign out on these backend error codes.
        int code = status.getStatusCode();
        // Only these three codes trigger signOut; any other failure status leaves the current
        // session as it is.
        if (code == 17011
                || code == 17021
                || code == 17005) {
            auth.signOut();
        }
    }

}
