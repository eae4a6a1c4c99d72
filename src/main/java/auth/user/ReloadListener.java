/*
 * Callback pair for a reload: one to sign out, one for a failure status.
 */
package auth.user;

import com.google.android.gms.common.api.Status;

public interface ReloadListener {
    void signOutIfSameUser();

    void handleReloadError(Status status);
}
