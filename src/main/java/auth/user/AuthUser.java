package auth.user;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.internal.firebase_auth_api.zzafm;
import com.google.android.gms.internal.firebase_auth_api.zzafp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import auth2.FirebaseUser;
import auth2.IdTokenResult;
import auth2.MultiFactorInfo;
import auth2.ProviderCredentialData;
import auth2.ProviderData;
import auth2.ProviderDataContainer;
import auth2.UserInfo;
import com.google.firebase.FirebaseApp;

/**
 * AuthUser is a user backed by a user proto and a list of provider infos.
 */
@SafeParcelable.Class(creator = "AuthUserCreator")
public class AuthUser extends FirebaseUser {

    public static final Parcelable.Creator<AuthUser> CREATOR = new AuthUserCreator();

    // Name used to look up the FirebaseApp instance in getApp()
    @SafeParcelable.Field(id = 3) public String uid;

    @SafeParcelable.Field(id = 4) public String userType;

    /**
     * Constructor for the AuthUser object.
     * IN: FirebaseApp whose name is stored, list of provider infos.
     * OUT: <void>
     */
    public AuthUser(@NonNull FirebaseApp tokenRequest, @NonNull List<? extends UserInfo> providers) {
        // Throws before any field is set when the FirebaseApp is null, so a user is never built
        // without an app name.
        Preconditions.checkNotNull(tokenRequest);
        // Only the name is kept, so getApp() looks the instance up again on every call.
        uid = tokenRequest.getName();
        userType = "com.google.firebase.auth.internal.DefaultFirebaseUser";
        version = "2";
        // Runs last so that primaryProvider and providerIds are filled from the given list. With
        // no "firebase" entry, the first entry becomes primary, so the list must not be empty.
        withProviderInfo(providers);
    }

    @Nullable
    @SafeParcelable.Field(id = 11) public ProviderCredentialData tokenData;

    /**
     * Returns the stored token data.
     */
    public final @Nullable ProviderCredentialData getTokenData() {
        return tokenData;
    }

    @SafeParcelable.Field(id = 5) public List<ProviderUserInfo> providers;
    /**
     * Getter function for the user providers.
     * IN: <void>
     * OUT: List<ProviderUserInfo> The list of provider infos.
     */
    public final List<ProviderUserInfo> getProviders2() {
        return providers;
    }

    @SafeParcelable.Field(id = 10) public boolean newUserFlag;
    /**
     * Getter function for the new-user flag.
     * IN: <void>
     * OUT: Boolean
     */
    public final boolean isNewUser() {
        return newUserFlag;
    }

    @SafeParcelable.Field(id = 9) public UserMetadata metadata;

    @SafeParcelable.Field(id = 12) public MixedInfoList multiFactor;

    /**
     * Getter function for the user display name.
     * IN: <void>
     * OUT: String
     */
    @Override
    @Nullable
    public String getDisplayName() {
        return primaryProvider.getDisplayName();
    }

    /**
     * Getter function for the user email.
     * IN: <void>
     * OUT: String
     */
    @Override
    @Nullable
    public String getEmail() {
        return primaryProvider.getEmail();
    }

    /**
     * Returns the stored user metadata.
     */
    @Nullable
    @Override
    public MultiFactorInfo getMetadata() {
        return metadata;
    }

    /**
     * Returns a container over this user's multi-factor infos.
     */
    @Override
    public ProviderDataContainer getProviderDataContainer() {
        return new UserMultiFactor(this);
    }

    /**
     * Getter function for the user phone.
     * IN: <void>
     * OUT: String
     */
    @Override
    @Nullable
    public String getPhoneNumber() {
        return primaryProvider.getPhoneNumber();
    }

    /**
     * Getter function for the user photo url.
     * IN: <void>
     * OUT: Uri
     */
    @Override
    @Nullable
    public Uri getPhotoUrl() {
        return primaryProvider.getPhotoUrl();
    }

    /**
     * Getter function for the user list of providers.
     * IN: <void>
     * OUT: List<? extends UserInfo>
     */
    @NonNull @Override
    public List<? extends UserInfo> getProviders() {
        return providers;
    }

    /**
     * Reads the tenant from the "firebase" claim of the proto's token.
     * IN: <void>
     * OUT: String, or null when absent
     */
    @Nullable
    @Override
    public String getTenantId() {
        // A missing proto or token gives null without parsing. A token whose claims fail to parse
        // gives empty claims, which also ends in null.
        if (userResponse == null || userResponse.zzc() == null) {
            return null;
        }
        // The tenant is nested: the "firebase" claim is itself a map, and "tenant" is read from
        // inside it.
        Map claims = (Map) TokenResultFactory.fromToken(userResponse.zzc()).getClaims().get("firebase");
        return claims != null ? (String) claims.get("tenant") : null;
    }

    /**
     * Getter function for the user uid.
     * IN: <void>
     * OUT: String
     */
    @NonNull @Override
    public String getUid() {
        return primaryProvider.getUid();
    }

    /**
     * Delegates to the primary provider.
     */
    @Override
    public boolean isProviderVerified() {
        return primaryProvider.isProviderVerified();
    }

    @SafeParcelable.Field(id = 8) public Boolean cachedAnonymous;
    /**
     * Getter function to verify if the user is anonymous: at most one provider and
     * a sign-in provider other than "custom". The result is cached unless false.
     * IN: <void>
     * OUT: Boolean
     */
    @Override
    public boolean isAnonymous() {
        // Recomputed while the cache is unset or true. Once false it stays false, so cloneUser()
        // is a one-way switch.
        if (cachedAnonymous == null || cachedAnonymous.booleanValue()) {
            String providerId;
            if (userResponse == null) {
                // With no proto the provider id is empty, which is not "custom", so the provider
                // count alone decides.
                providerId = "";
            } else {
                IdTokenResult result = TokenResultFactory.fromToken(userResponse.zzc());
                providerId = null != result ? result.getSignInProvider() : "";
            }
            // Example: one provider with sign-in provider "password" gives true. Two providers, or
            // a "custom" sign-in, gives false.
            cachedAnonymous = Boolean.valueOf(getProviders().size() <= 1 && (providerId == null || !providerId.equals("custom")));
        }
        return cachedAnonymous.booleanValue();
    }

    /**
     * Looks up the FirebaseApp instance by the stored name.
     * IN: <void>
     * OUT: FirebaseApp
     */
    @NonNull @Override
    public final FirebaseApp getApp() {
        return FirebaseApp.getInstance(uid);
    }

    /**
     * Replaces the providers; the "firebase" entry becomes the primary provider,
     * the ids of the others are kept, and without a primary the first entry is used.
     * IN: List<? extends UserInfo> providers
     * OUT: FirebaseUser
     */
    @NonNull @Override
    public final synchronized FirebaseUser withProviderInfo(List<? extends UserInfo> providers) {
        // Every entry must be a ProviderUserInfo; any other UserInfo throws ClassCastException at
        // the cast.
        Preconditions.checkNotNull(providers);
        // Builds fresh lists on each call, so entries from an earlier call never carry over.
        this.providers = new ArrayList<>(providers.size());
        providerIds = new ArrayList<>(providers.size());
        for (int i = 0; i < providers.size(); i++) {
            UserInfo userInfo = providers.get(i);
            // A null provider id throws NullPointerException here.
            if (userInfo.getProviderId().equals("firebase")) {
                primaryProvider = (ProviderUserInfo) userInfo;
            } else {
                providerIds.add(userInfo.getProviderId());
            }
            this.providers.add((ProviderUserInfo) userInfo);
        }
        // An empty list reaching this point with no primary set throws IndexOutOfBoundsException
        // from get(0).
        if (primaryProvider == null) {
            primaryProvider = this.providers.get(0);
        }
        return this;
    }

    @SafeParcelable.Field(id = 1) public zzafm userResponse;
    /**
     * Stores the user proto.
     * IN: zzafm userResponse - user information.
     * OUT: final void
     */
    @Override
    public final void setUserProto(zzafm userResponse) {
        // Null is rejected here, but the parcel constructor may leave userResponse null, which
        // getTenantId and isAnonymous check for.
        this.userResponse = Preconditions.checkNotNull(userResponse);
    }

    /**
     * Marks the user as not anonymous.
     * IN: <void>
     * OUT: FirebaseUser
     */
    @Override
    public final FirebaseUser cloneUser() {
        // Pins the cached flag to false; isAnonymous() never recomputes it afterwards.
        cachedAnonymous = Boolean.FALSE;
        return this;
    }

    /**
     * Stores the multi-factor infos.
     * IN: List<ProviderData> providerData
     * OUT: final void
     */
    @Override
    public final void setProviderData(List<ProviderData> providerData) {
        // A null or empty list stores null, which getMultiFactorInfos() turns back into an empty
        // list.
        this.multiFactor = MixedInfoList.fromMixed(providerData);
    }

    /**
     * Getter function for the current proto information about the user.
     * IN: <void>
     * OUT: zzafm
     */
    @NonNull @Override
    public final zzafm getUserProto() {
        return userResponse;
    }

    @SafeParcelable.Field(id = 2) public ProviderUserInfo primaryProvider;
    /**
     * Function to get UserInfo - provider identifier
     * IN: <void>
     * OUT: String
     */
    @NonNull @Override
    public String getProviderId() {
        return primaryProvider.getProviderId();
    }

    @SafeParcelable.Field(id = 6) public List<String> providerIds;
    /**
     * Returns the ids of the providers other than "firebase".
     * IN: <void>
     * OUT: List<String>
     */
    @Nullable @Override
    public final List<String> getScopes() {
        return providerIds;
    }

    @SafeParcelable.Field(id = 7) public String version;
    /**
     * Method to set version in the payload.
     * IN: String - version
     * OUT: AuthUser
     */
    public final AuthUser setVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * Method to set our private tokenData.
     * IN: ProviderCredentialData - tokenData
     * OUT: void
     */
    public final void setTokenData(@Nullable ProviderCredentialData providerCredentialData) {
        this.tokenData = providerCredentialData;
    }

    /**
     * Writes all fields to the parcel.
     * IN: Parcel dest, int flags
     * OUT: void
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in id order 1 to 13. The ids must match the @Field annotations and
        // the parcel constructor.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeParcelable(dest, 1, getUserProto(), flags, false);
        SafeParcelWriter.writeParcelable(dest, 2, primaryProvider, flags, false);
        SafeParcelWriter.writeString(dest, 3, uid, false);
        SafeParcelWriter.writeString(dest, 4, userType, false);
        SafeParcelWriter.writeTypedList(dest, 5, providers, false);
        SafeParcelWriter.writeStringList(dest, 6, getScopes(), false);
        SafeParcelWriter.writeString(dest, 7, version, false);
        // Writes the computed flag rather than the raw cache, so the parcel always holds a
        // non-null value. The call may also set the cache.
        SafeParcelWriter.writeBooleanObject(dest, 8, isAnonymous(), false);
        SafeParcelWriter.writeParcelable(dest, 9, getMetadata(), flags, false);
        SafeParcelWriter.writeBoolean(dest, 10, this.newUserFlag);
        SafeParcelWriter.writeParcelable(dest, 11, this.tokenData, flags, false);
        SafeParcelWriter.writeParcelable(dest, 12, this.multiFactor, flags, false);
        SafeParcelWriter.writeTypedList(dest, 13, this.rawEnrollments, false);
        SafeParcelWriter.finishObjectHeader(dest, beginObjectHeader);
    }

    /**
     * Stores the user metadata.
     */
    public final void setMetadata(UserMetadata userMetadata) {
        this.metadata = userMetadata;
    }

    /**
     * Sets the new-user flag.
     */
    public final void setNewUser(boolean newUser) {
        this.newUserFlag = newUser;
    }

    @SafeParcelable.Field(id = 13) public List<zzafp> rawEnrollments;
    /**
     * Stores the raw enrollments.
     */
    public final void setRawEnrollments(@NonNull List<zzafp> list) {
        // Stores the given list itself, so later changes by the caller show through.
        Preconditions.checkNotNull(list);
        this.rawEnrollments = list;
    }

    /**
     * Returns the token string held by the user proto.
     * IN: <void>
     * OUT: String
     */
    @Override
    public final @NonNull String getCreationTimestamp() {
        return getUserProto().zzc();
    }

    /**
     * Returns the zzf() string of the user proto.
     * IN: <void>
     * OUT: String
     */
    @Override
    public final @NonNull String getLastSignInTimestamp() {
        return userResponse.zzf();
    }

    /**
     * Returns the stored multi-factor infos, or an empty list.
     * IN: <void>
     * OUT: List<ProviderData>
     */
    public final @Nullable List<ProviderData> getMultiFactorInfos() {
        // Returns a new list on each call; editing it does not change the stored infos.
        return multiFactor != null ? multiFactor.getAllInfos() : new ArrayList<>();
    }

    /**
     * Constructor used when reading the user from a parcel.
     */
    @SafeParcelable.Constructor
    public AuthUser(@SafeParcelable.Param(id = 1) zzafm userResponse, @SafeParcelable.Param(id = 2) ProviderUserInfo primaryProvider,
            @SafeParcelable.Param(id = 3) String uid, @SafeParcelable.Param(id = 4) String userType,
            @SafeParcelable.Param(id = 5) List<ProviderUserInfo> providers, @SafeParcelable.Param(id = 6) List<String> providerIds,
            @SafeParcelable.Param(id = 7) String version, @SafeParcelable.Param(id = 8) Boolean cachedAnonymous,
            @SafeParcelable.Param(id = 9) UserMetadata metadata, @SafeParcelable.Param(id = 10) boolean newUserFlag,
            @SafeParcelable.Param(id = 11) ProviderCredentialData tokenData, @SafeParcelable.Param(id = 12) MixedInfoList multiFactor,
            @SafeParcelable.Param(id = 13) List<zzafp> rawEnrollments) {
        // Values are stored as read, without checks, so primaryProvider, providers or userResponse
        // may be null here, unlike after the other constructor.
        this.userResponse = userResponse;
        this.primaryProvider = primaryProvider;
        this.uid = uid;
        this.userType = userType;
        this.providers = providers;
        this.providerIds = providerIds;
        this.version = version;
        this.cachedAnonymous = cachedAnonymous;
        this.metadata = metadata;
        this.newUserFlag = newUserFlag;
        this.tokenData = tokenData;
        this.multiFactor = multiFactor;
        this.rawEnrollments = rawEnrollments;
    }

}
