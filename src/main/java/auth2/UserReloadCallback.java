package auth2;

import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;

import auth.user.ReloadListener;

public final class UserReloadCallback implements ReloadListener {
    public final FirebaseUser user;
    public final FirebaseAuth auth;

    public UserReloadCallback(FirebaseAuth auth, FirebaseUser user) {
        this.user = user;
        this.auth = auth;
    }

    @Override
    public final void signOutIfSameUser() {
        // Signs out only when W returns non-null and its uid matches this user's uid, ignoring
        // case.
        if (FirebaseAuth.W(auth) != null
                && FirebaseAuth.W(auth).getUid().equalsIgnoreCase(user.getUid())) {
            auth.m0();
        }
    }

    /**
     * Any status code outside the three below leaves the session as it is.
     */
    @Override
    public final void handleReloadError(Status status) {
        // Sign out on these backend error codes.
        if (status.Z() == 17011
                || status.Z() == 17021
                || status.Z() == 17005) {
            auth.w();
        }
    }

}
