/*
 * Credential that holds a single non-empty player id and gives the same fixed string as both its
 * provider id and its sign-in method. The id is written as field 1 and is read back by the
 * TokenAuthCredentialCreator named in the annotation. toProtoRequest puts the provider id, the
 * player id and the tenant id into a zzags request and leaves the other slots null.
 */
package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.internal.firebase_auth_api.zzags;

@SafeParcelable.Class(creator = "TokenAuthCredentialCreator")
public class PlayGamesAuthCredential extends AuthCredential {
  @Field(id = 1) public final String playerId;

  @NonNull
  public static final Parcelable.Creator<PlayGamesAuthCredential> CREATOR =
      new TokenAuthCredentialCreator();

  @SafeParcelable.Constructor
  public PlayGamesAuthCredential(@NonNull @Param(id = 1) String playerId) {
    // checkNotEmpty throws on a null or empty id. Because copy and parcel reading also go through
    // this constructor, every instance holds a non-empty id.
    this.playerId = Preconditions.checkNotEmpty(playerId);
  }

  @NonNull
  @Override
  public String getProviderId() {
    return "playgames.google.com";
  }

  @NonNull
  @Override
  public String getSignInMethod() {
    return "playgames.google.com";
  }

  @NonNull
  @Override
  public final AuthCredential copy() {
    // Goes through the constructor, so the copy is checked again and shares only the immutable id
    // string.
    return new PlayGamesAuthCredential(playerId);
  }

  @Override
  public void writeToParcel(@NonNull Parcel out, int flags) {
    int beginObjectHeader = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeString(out, 1, this.playerId, false);
    SafeParcelWriter.finishObjectHeader(out, beginObjectHeader);
  }

  /**
   * The player id takes the sixth slot, the provider id the third and the tenant id the seventh.
   * TwitterAuthCredential instead fills the second and fifth slots with its token and secret.
   */
  public static zzags toProtoRequest(
          @NonNull PlayGamesAuthCredential credential, @Nullable String tenantId) {
    Preconditions.checkNotNull(credential);
    return new zzags(
        null,
        null,
        credential.getProviderId(),
        null,
        null,
        credential.playerId,
        tenantId,
        null,
        null);
  }
}
