/*
 * Holds the result of a sign-in as a parcelable: the enrolled phone and TOTP factors, an AppLog,
 * the app name, optional token data and an optional AuthUser. fromResponse builds one from a
 * backend response, sorting response.zzc() by type into the two factor lists, deriving the AppLog
 * from response.zzc() and response.zzb(), and taking the token data from response.zza().
 * writeToParcel emits the fields under ids 1 to 6 for AuthResultCreator to read back.
 */
package auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.internal.firebase_auth_api.zzyi;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

import auth2.AdditionalUserInfo;
import auth2.FirebaseUser;
import auth2.MultiFactorContainer;
import auth2.PhoneAuthCredential;
import auth2.ProviderCredentialData;
import auth2.ProviderData;
import auth2.TotpMultiFactorInfo;

/**
 * Parcelable holder for the enrolled factors, the AppLog, the app name, the token data and the user.
 */
@SafeParcelable.Class(creator = "AuthResultCreator")
public final class AuthResult extends MultiFactorContainer {

  /**
   * Used by the Parcelable machinery to rebuild an instance from what writeToParcel wrote.
   */
  public static final Parcelable.Creator<AuthResult> CREATOR = new AuthResultCreator();

  @SafeParcelable.Field(id = 1)
  public final List<PhoneAuthCredential> phoneInfos;

  @SafeParcelable.Field(id = 3)
  public final String localId;

  @SafeParcelable.Field(id = 4)
  public final ProviderCredentialData tokenData;

  @SafeParcelable.Field(id = 2)
  public final AppLog metadata;

  @SafeParcelable.Field(id = 5)
  public final AuthUser user;

  @SafeParcelable.Field(id = 6)
  public final List<TotpMultiFactorInfo> totpInfos;

  /**
   * Creates a new instance from the provided fields.
   */
  @SafeParcelable.Constructor
  public AuthResult(
      @SafeParcelable.Param(id = 1) List<PhoneAuthCredential> phoneInfos,
      @SafeParcelable.Param(id = 2) AppLog metadata,
      @SafeParcelable.Param(id = 3) String localId,
      @Nullable @SafeParcelable.Param(id = 4) ProviderCredentialData tokenData,
      @Nullable @SafeParcelable.Param(id = 5) AuthUser user,
      @SafeParcelable.Param(id = 6) List<TotpMultiFactorInfo> totpInfos) {
    // A null list, a null AppLog or a null or empty localId throws here, so these four fields are
    // never null afterwards; only tokenData and user may stay null.
    this.phoneInfos = Preconditions.checkNotNull(phoneInfos);
    this.metadata = Preconditions.checkNotNull(metadata);
    this.localId = Preconditions.checkNotEmpty(localId);
    this.tokenData = tokenData;
    this.user = user;
    this.totpInfos = Preconditions.checkNotNull(totpInfos);
  }

  /**
   * Builds the result from a backend response; user may be null, and otherwise must be an
   * AuthUser.
   */
  public static AuthResult fromResponse(
      zzyi response, FirebaseAuth firebaseAuth, @Nullable FirebaseUser user) {
    List<ProviderData> providerData = response.zzc();
    List<PhoneAuthCredential> phoneAuthCredentials = new ArrayList<>();
    // Each entry is tested on its own, so one of another ProviderData type is skipped; with one
    // phone entry and one TOTP entry, this loop keeps one and the next loop keeps the other.
    for (ProviderData data : providerData) {
      if (data instanceof PhoneAuthCredential) {
        phoneAuthCredentials.add((PhoneAuthCredential) data);
      }
    }

    List<ProviderData> providerData2 = response.zzc();
    List<TotpMultiFactorInfo> totpMultiFactorInfos = new ArrayList<>();
    for (ProviderData data : providerData2) {
      if (data instanceof TotpMultiFactorInfo) {
        totpMultiFactorInfos.add((TotpMultiFactorInfo) data);
      }
    }

    // The AppLog gets the same full response.zzc() list, not only the filtered factors.
    AppLog metadata = AppLog.create(response.zzc(), response.zzb());
    // localId holds the name returned by firebaseAuth.getApp().
    String localId = firebaseAuth.getApp().getName();

    // A null user casts to null and gives a result without a user; a non-null user of another
    // FirebaseUser subtype throws ClassCastException.
    AuthUser AuthUser = (AuthUser) user;
    return new AuthResult(
        phoneAuthCredentials,
        metadata,
        localId,
        response.zza(),
        AuthUser,
        totpMultiFactorInfos);
  }

  /**
   * Returns the stored AppLog.
   */
  @Override
  public final AdditionalUserInfo getAdditionalUserInfo() {
    return this.metadata;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    // Fields are written by id from 1 to 6 inside one object header, whatever order they are
    // declared in.
    int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeTypedList(parcel, 1, this.phoneInfos, false);
    // Field 2 goes through getAdditionalUserInfo(), which returns metadata, so it carries the
    // stored AppLog.
    SafeParcelWriter.writeParcelable(parcel, 2, getAdditionalUserInfo(), flags, false);
    SafeParcelWriter.writeString(parcel, 3, this.localId, false);
    SafeParcelWriter.writeParcelable(parcel, 4, this.tokenData, flags, false);
    SafeParcelWriter.writeParcelable(parcel, 5, this.user, flags, false);
    SafeParcelWriter.writeTypedList(parcel, 6, this.totpInfos, false);
    SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
  }
}
