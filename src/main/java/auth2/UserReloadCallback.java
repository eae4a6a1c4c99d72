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
        // Signs out only when getCurrentUser returns non-null and its uid matches this user's uid, ignoring
        // case.
        if (auth.getCurrentUser() != null
                && auth.getCurrentUser().getUid().equalsIgnoreCase(user.getUid())) {
            auth.signOut();
        }
    }

    /**
     * Any status code outside the three below leaves the session as it is.
     */
    @Override
    public final void handleReloadError(Status status) {
        // Sign out on these backend error codes.
        if (status.getStatusCode() == 17011
                || status.getStatusCode() == 17021
                || status.getStatusCode() == 17005) {
            auth.signOut();
        }
    }

}
