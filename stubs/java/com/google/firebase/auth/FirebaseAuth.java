// Stand-in for firebase-auth: com.google.firebase.auth.FirebaseAuth, the sign-in service. No
// backend: it keeps the signed-in user locally (signed out at first). The account operations the
// tree's FirebaseUser calls keep the names the tree calls them by (the library's own are
// obfuscated); those needing a remote identity provider fail with a FirebaseAuthException.
// signInLocalUser is how the FirebaseUI stand-in signs in the user a sign-in screen answered with
// (with a locally issued, unsigned id token as its token response).
package com.google.firebase.auth;

import android.app.Activity;
import android.util.Base64;

import com.google.android.gms.internal.firebase_auth_api.zzafm;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import auth.user.AuthUser;
import auth.user.ProviderUserInfo;
import auth.user.TokenResultFactory;
import auth2.ActionCodeSettings;
import auth2.ActionCodeSettings2;
import auth2.ActivityCallbacks;
import auth2.AuthCredential;
import auth2.CredentialResult;
import auth2.FirebaseUser;
import auth2.IdTokenResult;

public class FirebaseAuth {
    private static final Map<String, FirebaseAuth> INSTANCES = new HashMap<>();

    private final String appName;
    private FirebaseUser currentUser;

    private FirebaseAuth(String appName) {
        this.appName = appName;
    }

    public static synchronized FirebaseAuth getInstance() {
        return instanceFor(FirebaseApp.DEFAULT_APP_NAME);
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        return instanceFor(app.getName());
    }

    private static FirebaseAuth instanceFor(String name) {
        FirebaseAuth auth = INSTANCES.get(name);
        if (auth == null) {
            auth = new FirebaseAuth(name);
            INSTANCES.put(name, auth);
        }
        return auth;
    }

    public FirebaseApp getApp() {
        return FirebaseApp.getInstance(appName);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Signs in, on the default instance, a local user for the email a sign-in screen answered
     * with: the account entry ("firebase") first, then the provider's entry. The uid is the same
     * for the same email; only provider-verified addresses (not "password") count as verified.
     */
    public static synchronized void signInLocalUser(String providerId, String email, String name) {
        String uid = UUID.nameUUIDFromBytes(String.valueOf(email).getBytes(StandardCharsets.UTF_8)).toString();
        boolean verified = !"password".equals(providerId);
        List<ProviderUserInfo> providers = Arrays.asList(
                new ProviderUserInfo(uid, "firebase", name, null, email, null, verified),
                new ProviderUserInfo(email, providerId, name, null, email, null, verified));
        AuthUser user = new AuthUser(null, providers.get(0), FirebaseApp.DEFAULT_APP_NAME,
                "com.google.firebase.auth.internal.DefaultFirebaseUser", new ArrayList<>(providers),
                new ArrayList<>(Arrays.asList(providerId)), "2", null, null, false, null, null, null);
        // The service's token response: an unsigned id token carrying the user's claims.
        try {
            JSONObject claims = new JSONObject().put("sub", uid).put("email", email).put("email_verified", verified)
                    .put("firebase", new JSONObject().put("sign_in_provider", providerId));
            user.setUserProto(new zzafm("e30." + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".", null));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        getInstance().currentUser = user;
    }

    /** Signs the user in with its token response. */
    public void U(FirebaseUser user, zzafm token, boolean saveUser, boolean notify) {
        if (token != null) {
            user.setUserProto(token);
        }
        currentUser = user;
    }

    /** Deletes the account; the current user is signed out when it is that user. */
    public Task<Void> H(FirebaseUser user) {
        if (currentUser != null && currentUser.getUid().equals(user.getUid())) {
            signOut();
        }
        return Tasks.forResult(null);
    }

    /** The user's id token, from its token response. */
    public Task<IdTokenResult> K(FirebaseUser user, boolean forceRefresh) {
        zzafm token = user.getUserProto();
        return Tasks.forResult(TokenResultFactory.fromToken(token != null ? token.zzc() : null));
    }

    /** Accepts the verification-mail request for the given id token; no mail is sent (no backend here). */
    public Task<Void> F(ActionCodeSettings settings, String idToken) {
        return Tasks.forResult(null);
    }

    /** Accepts the request for the user; nothing is changed (no backend here). */
    public Task<Void> J(FirebaseUser user, ActionCodeSettings2 request) {
        return Tasks.forResult(null);
    }

    public Task<CredentialResult> I(FirebaseUser user, AuthCredential credential) {
        return noProvider();
    }

    public Task<CredentialResult> b0(FirebaseUser user, AuthCredential credential) {
        return noProvider();
    }

    public Task<CredentialResult> C(Activity activity, ActivityCallbacks callbacks, FirebaseUser user) {
        return noProvider();
    }

    /** Phone verification: a fatal app-verification failure ends the verification. */
    public static void O(FirebaseException e, PhoneAuthOptions options, String tenantHint) {
    }

    /** Phone verification: goes on with the application identifiers it got. */
    public void S(PhoneAuthOptions options, String clientId, String identityToken) {
    }

    private static Task<CredentialResult> noProvider() {
        return Tasks.forException(new FirebaseAuthException("ERROR_OPERATION_NOT_ALLOWED",
                "No identity provider is reachable from this sign-in service."));
    }
}
