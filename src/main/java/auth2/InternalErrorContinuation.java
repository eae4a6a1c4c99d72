/*
 * Maps a task's outcome to a new task: success becomes a task with a null result, failure becomes
 * a FirebaseAuthException with code INTERNAL_ERROR whose message comes from the original exception
 * after passing through zzah.zzb.
 */
package auth2;

import com.google.android.gms.internal.firebase_auth_api.zzah;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;

public final class InternalErrorContinuation implements Continuation {

    public InternalErrorContinuation(FirebaseAuth auth) {}

    @Override
    public final Object then(Task task) throws Exception {
        // The successful result is dropped; callers get only completion.
        if (task.isSuccessful()) {
            return Tasks.forResult(null);
        }

        // If the task is not successful, explicitly pass the exception message through to the user.
        Throwable exception = task.getException();
        // A failed task with no exception still yields an error, using an empty message.
        String message = exception != null ? exception.getMessage() : "";
        return Tasks.forException(
                new FirebaseAuthException("INTERNAL_ERROR", zzah.zzb(message)));
    }

}
