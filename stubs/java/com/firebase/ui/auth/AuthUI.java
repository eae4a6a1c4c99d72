// Stand-in for FirebaseUI Auth (firebase-ui-auth) AuthUI: no sign-in screen is built. The sign-in
// intent only carries the chosen providers and the terms/privacy URLs; the sign-in happens in
// FirebaseAuthUIActivityResultContract from the result it is given. signOut signs the stand-in
// FirebaseAuth out.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AuthUI {
    /** Action of the sign-in intent (the stand-in has no sign-in activity). */
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";
    /** Stand-in only: extra holding the provider ids offered (ArrayList of String). */
    public static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.EXTRA_PROVIDERS";
    /** Stand-in only: extra holding the terms-of-service URL. */
    public static final String EXTRA_TOS_URL = "com.firebase.ui.auth.EXTRA_TOS_URL";
    /** Stand-in only: extra holding the privacy-policy URL. */
    public static final String EXTRA_PRIVACY_POLICY_URL = "com.firebase.ui.auth.EXTRA_PRIVACY_POLICY_URL";

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static final class IdpConfig {
        private final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        public static final class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }

        public static final class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }

        public static final class AppleBuilder {
            public IdpConfig build() {
                return new IdpConfig("apple.com");
            }
        }
    }

    public final class SignInIntentBuilder {
        private final List<IdpConfig> providers = new ArrayList<>();
        private String tosUrl;
        private String privacyPolicyUrl;

        SignInIntentBuilder() {
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            providers.addAll(idpConfigs);
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            this.tosUrl = tosUrl;
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        public Intent build() {
            List<IdpConfig> offered = providers.isEmpty()
                    ? Collections.singletonList(new IdpConfig.EmailBuilder().build()) : providers;
            ArrayList<String> ids = new ArrayList<>();
            for (IdpConfig config : offered) {
                ids.add(config.getProviderId());
            }
            return new Intent(ACTION_SIGN_IN)
                    .putStringArrayListExtra(EXTRA_PROVIDERS, ids)
                    .putExtra(EXTRA_TOS_URL, tosUrl)
                    .putExtra(EXTRA_PRIVACY_POLICY_URL, privacyPolicyUrl);
        }
    }
}
