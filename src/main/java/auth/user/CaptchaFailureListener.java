package auth.user;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuthException;

/**
 * Simplest failure listener that implements onFailure.
 */
public final class CaptchaFailureListener implements OnFailureListener {
  /** Task definition. */
  public final TaskCompletionSource taskSource;

  /**
   * CaptchaFailureListener Constructor that takes the AuthRepository (unused) and task definition.
   *
   * @param task Task definition.
   */
  public CaptchaFailureListener(final AuthRepository authRepository, final TaskCompletionSource task) {
    // The repository argument is ignored; only the task is kept.
    taskSource = task;
  }

  /**
   * Logs the failure; an unauthorized domain fails the task, anything else
   * completes it with an empty profile.
   *
   * @param e Exception variable.
   */
  @Override
  public final void onFailure(@NonNull final Exception e) {
    String errorMsg = String.format("Failed to get reCAPTCHA token with error [%s]"
        + "- calling backend without app verification",
        e.getMessage());
    Log.e(AuthRepository.getLogTag(), errorMsg);

    // Only a FirebaseAuthException whose getErrorCode() value ends in "UNAUTHORIZED_DOMAIN" fails the task.
    // Any other error, including exceptions of other types, lets the flow continue with an empty
    // profile.
    if (!(e instanceof FirebaseAuthException) || !((FirebaseAuthException) e).getErrorCode().endsWith(
        "UNAUTHORIZED_DOMAIN")) {
      taskSource.setResult(new ProfileBuilder().build());
    } else {
      taskSource.setException(e);
    }
  }
}
