/*
 * Continuation used by FirebaseUser.sendEmailVerification: it takes the IdTokenResult from the
 * prior task and passes its raw token to FirebaseAuth.F for the user's app.
 */
package auth2;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

public final class TokenContinuation implements Continuation {

    public final FirebaseUser user;

    /** @param user the user whose verification email is sent. */
    public TokenContinuation(FirebaseUser user) {
        this.user = user;
    }

    @Override
    public final Object then(Task task) throws Exception {
        // getResult throws if the prior task failed, and the cast needs that task to yield an
        // IdTokenResult.
        final IdTokenResult result = (IdTokenResult) task.getResult();
        // A null token fails here with a NullPointerException before reaching F.
        return FirebaseAuth.getInstance(user.getApp())
                .F(null, Preconditions.checkNotNull(result.getToken()));
    }

}
