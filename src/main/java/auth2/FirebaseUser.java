package auth2;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.internal.firebase_auth_api.zzafm;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

/**
 * A signed-in user, with operations on the account.
 *
 */
public abstract class FirebaseUser extends AbstractSafeParcelable implements UserInfo {

    /**
     * Returns the user's display name, or null if the user does not have an set
     * display name
     *
     * @return user's display name
     */
    @Nullable
    public abstract String getDisplayName();

    /**
     * Returns the user's email address, or null if the user does not have a set
     * email address.
     *
     * @return email address.
     */
    @Nullable
    public abstract String getEmail();

    /**
     * Returns a photo URL for the user, or null if none is set.
     *
     * @return a URI to the user's profile photo
     */
    @Nullable
    public abstract Uri getPhotoUrl();

    /** Returns a list of {@link UserInfo} instances for each identity provider associated with the user. */
    @NonNull
    public abstract List<? extends UserInfo> getProviders();

    /**
     * Returns whether the user is explicitly labeled anonymous
     *
     * @return Whether the user is anonymous
     */
    public abstract boolean isAnonymous();

    /**
     * Returns the user's unique ID.
     */
    @NonNull
    public abstract String getUid();

    /**
     * Returns the user's phone number, or null if the user does not have one set
     *
     * @hide
     */
    @Nullable
    public abstract String getPhoneNumber();

    /**
     * Returns the tenant ID of the current user, or null if the user does not have one set.
     */
    @Nullable
    public abstract String getTenantId();

    /**
     * Returns the scopes which have been granted for this user, or null.
     *
     * @hide
     */
    @Nullable
    public abstract List<String> getScopes();

    /** Returns metadata associated with this user. */
    @Nullable
    public abstract MultiFactorInfo getMetadata();

    /**
     * Returns the app which was used to create the {@link FirebaseUser}.
     *
     * @hide
     */
    @NonNull
    public abstract FirebaseApp getApp();

    /**
     * Sets the token data of the user.
     *
     * @hide
     */
    public abstract void setUserProto(@NonNull zzafm tokenData);

    /**
     * Creates a FirebaseUser copy.
     *
     */
    @NonNull
    public abstract FirebaseUser cloneUser();

    /**
     * Attaches the provider data to this user.
     *
     * @hide
     */
    public abstract void setProviderData(@NonNull List<ProviderData> data);

    /**
     * Returns the token data of the user.
     *
     * @hide
     */
    @NonNull
    public abstract zzafm getUserProto();

    /**
     * Sets the provider info.
     *
     * @hide
     */
    @NonNull
    public abstract FirebaseUser withProviderInfo(@NonNull List<? extends UserInfo> providerInfo);

    /**
     * Getter for the timestamp indicating when the user account was created.
     *
     * @hide
     */
    @NonNull
    public abstract String getCreationTimestamp();

    /**
     * Getter for the timestamp indicating when the user was last logged in from.
     *
     * @hide
     */
    @NonNull
    public abstract String getLastSignInTimestamp();

    /**
     * Deletes this FirebaseUser account.
     */
    @NonNull
    public Task<Void> delete() {
        // Every operation here resolves FirebaseAuth from this user's own app, not the default
        // app, so a user keeps working with the app that created it.
        return FirebaseAuth.getInstance(getApp()).H(this);
    }

    /**
     * Re-authenticates a user with a third-party authentication provider.
     *
     * @param credential The credential to use for re-authentication.
     */
    @NonNull
    public Task<CredentialResult> reauthenticate(@NonNull AuthCredential credential) {
        // Re-authenticates this user with the given credential through the user's own app.
        Preconditions.checkNotNull(credential);

        // Attempt reauthentication with the credential.
        return FirebaseAuth.getInstance(getApp()).I(this, credential);
    }

    /**
     * Links an authenticated {@link FirebaseUser} with a new Auth provider credential.
     *
     * @param credential a credential from an AuthProvider.
     */
    @NonNull
    public Task<CredentialResult> linkWithCredential(@NonNull AuthCredential credential) {
        Preconditions.checkNotNull(credential);

        // Links the new provider credential to this existing user through the user's own app.
        return FirebaseAuth.getInstance(getApp()).b0(this, credential);
    }

    /**
     * Sends an email to the user to verify the user's email address.
     */
    @NonNull
    public Task<Void> sendEmailVerification() {
        // TokenContinuation casts the result of K to IdTokenResult, so this task has to produce
        // one. A failed K task makes the continuation throw when it reads the result.
        return FirebaseAuth.getInstance(getApp())
                .K(this, false)
                .continueWithTask(new TokenContinuation(this));
    }

    /**
     * Links a {@link FirebaseUser} with a new Auth provider credential authenticated from an
     * {@link Activity}.
     *
     * @param activity The Activity.
     * @param callbacks The callbacks for the calling Activity.
     */
    @NonNull
    public Task<CredentialResult> linkWithActivity(
            @NonNull Activity activity, @NonNull ActivityCallbacks callbacks) {
        // Links a provider signed in through the given activity; callbacks receive that activity's
        // resume and pause events.
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(callbacks);

        return FirebaseAuth.getInstance(getApp())
                .C(activity, callbacks, this);
    }

    /**
     * Sends an email to the current user to verify that the user has a valid email address.
     */
    @NonNull
    public Task<Void> sendEmailVerification(@NonNull ActionCodeSettings2 actionCodeSettings) {
        Preconditions.checkNotNull(actionCodeSettings);
        // The settings go to auth as given; continue URL and package come from
        // ActionCodeSettings2.
        return FirebaseAuth.getInstance(getApp())
                .J(this, actionCodeSettings);
    }

    /** Returns the {@link ProviderDataContainer} of this user. */
    @NonNull
    public abstract ProviderDataContainer getProviderDataContainer();

}
