package auth.user;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Simplest success listener that implements onSuccess.
 */
public final class ProviderSuccessListener implements OnSuccessListener {
  /** Task definition. */
  public final TaskCompletionSource taskSource;

  /**
   * ProviderSuccessListener Constructor that takes the AuthRepository (unused) and task definition.
   *
   * @param task Task definition.
   */
  public ProviderSuccessListener(final AuthRepository authRepository, final TaskCompletionSource task) {
    // The repository argument is ignored; only the task is kept.
    taskSource = task;
  }

  /**
   * Completes the task with a profile whose photo url is the result string.
   *
   * @param result Result variable.
   */
  @Override
  public final void onSuccess(final Object result) {
    // The result must be a String or null; any other type throws ClassCastException before the
    // task completes.
    taskSource.setResult(
        new ProfileBuilder().setPhotoUrl((String) result).build()
    );
  }
}
