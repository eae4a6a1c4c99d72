/*
 * Callback that receives a raw auth API result with its user.
 */
package auth.user;

import com.google.android.gms.internal.firebase_auth_api.zzafm;

import auth2.FirebaseUser;

public interface CredentialResultListener {
    void onCredentialResult(zzafm apiResult, FirebaseUser user);
}
