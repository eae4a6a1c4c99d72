/*
 * Callback that receives the Status of a failed sign-in.
 */
package auth.user;

import com.google.android.gms.common.api.Status;

public interface SignInErrorListener {
    void handleSignInError(Status status);
}
