/*
 * Receives the result of an application identity task and then continues with the given
 * PhoneAuthOptions on the given FirebaseAuth. On success it passes the task's client id and
 * identity token to auth.S. If the task failed and AuthRepository.isFatalError reports the
 * exception as fatal, it hands the exception, the options and the tenant hint to FirebaseAuth.O
 * and stops. Any other failure is logged, and the flow goes on to S with both values null.
 */
package auth2;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;

import auth.user.ApplicationIdentity;
import auth.user.AuthRepository;

public final class ApplicationIdentityListener implements OnCompleteListener<ApplicationIdentity> {
  public final com.google.firebase.auth.PhoneAuthOptions callback;
  public final String tenantHint;
  public final FirebaseAuth auth;

  public ApplicationIdentityListener(
          FirebaseAuth auth, com.google.firebase.auth.PhoneAuthOptions callback, String tenantHint) {
    this.callback = callback;
    this.tenantHint = tenantHint;
    this.auth = auth;
  }

  @Override
  public final void onComplete(Task<ApplicationIdentity> task) {
    String clientId;
    String identityToken;
    if (!task.isSuccessful()) {
      Exception exception = task.getException();
      StringBuilder message = new StringBuilder("Error while validating application identity: ");
      // If the failed task has no exception, the logged message ends with an empty detail.
      Object detail = exception != null ? exception.getMessage() : "";
      message.append(detail);
      Log.e("FirebaseAuth", message.toString());
      if (exception != null && AuthRepository.isFatalError(exception)) {
        FirebaseAuth.O((FirebaseException)exception, this.callback, this.tenantHint);
        return;
      }

      // A failure that is not fatal ends up here: both values become null, and the call to S at
      // the end still runs.
      Log.e("FirebaseAuth", "Proceeding without any application identifier.");
      clientId = null;
      identityToken = null;
    } else {
      clientId = task.getResult().getClientId();
      identityToken = task.getResult().getIdentityToken();
    }
    this.auth.S(this.callback, clientId, identityToken);
  }
}
