// Stand-in for FirebaseUI Auth (firebase-ui-auth) FirebaseAuthUIActivityResultContract: the sign-in
// screen's result contract. A RESULT_OK result carrying a successful IdpResponse signs a local user
// in through the stand-in FirebaseAuth (built from the response's provider, email and name).
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.firebase.ui.auth.data.model.User;
import com.google.firebase.auth.FirebaseAuth;

public class FirebaseAuthUIActivityResultContract extends ActivityResultContract<Intent, FirebaseAuthUIAuthenticationResult> {
    public FirebaseAuthUIActivityResultContract() {
    }

    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public FirebaseAuthUIAuthenticationResult parseResult(int resultCode, Intent intent) {
        IdpResponse response = IdpResponse.fromResultIntent(intent);
        if (resultCode == Activity.RESULT_OK && response != null && response.isSuccessful()) {
            User user = response.getUser();
            FirebaseAuth.signInLocalUser(user.getProviderId(), user.getEmail(), user.getName());
        }
        return new FirebaseAuthUIAuthenticationResult(resultCode, response);
    }
}
