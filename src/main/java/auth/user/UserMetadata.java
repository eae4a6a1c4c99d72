package auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import auth2.MultiFactorInfo;

/**
 * Creation and last sign-in timestamps of a user.
 */
@SafeParcelable.Class(creator = "UserMetadataCreator")
public final class UserMetadata implements MultiFactorInfo {

  public static final Parcelable.Creator<UserMetadata> CREATOR =
      new UserMetadataCreator();

  @SafeParcelable.Field(id = 1)
  public long lastSignInTimestamp;
  @SafeParcelable.Field(id = 2)
  public long creationTimestamp;

  /**
   * Bundles together user's creation and last sign in timestamps.
   *
   * @param lastSignInTimestamp the timestamp of the last sign in for this user.
   * @param creationTimestamp   the timestamp the user was created.
   */
  @SafeParcelable.Constructor
  public UserMetadata(
      @SafeParcelable.Param(id = 1) long lastSignInTimestamp,
      @SafeParcelable.Param(id = 2) long creationTimestamp) {
    // The parameter order is last sign-in first, then creation, the same order UserMetadataCreator
    // passes.
    this.lastSignInTimestamp = lastSignInTimestamp;
    this.creationTimestamp = creationTimestamp;
  }

  /** Reads the metadata from its JSON form; null for null or invalid input. */
  public static UserMetadata fromJson(JSONObject json) {
    if (json == null) {
      return null;
    }

    try {
      // Both keys are required. A missing or non-numeric value returns null instead of a partial
      // object.
      long lastSignInTimestamp = json.getLong("lastSignInTimestamp");
      long creationTimestamp = json.getLong("creationTimestamp");
      return new UserMetadata(lastSignInTimestamp, creationTimestamp);
    } catch (JSONException e) {
      return null;
    }
  }

  /** Get creation timestamp. */
  public final long getCreationTimestamp() {
    return creationTimestamp;
  }

  /** Get last sign-in timestamp. */
  public final long getLastSignInTimestamp() {
    return lastSignInTimestamp;
  }

  /** Get a JSON object. */
  public final JSONObject toJson() {
    // Uses the same keys that fromJson reads, so the output reads back into equal timestamps.
    JSONObject json = new JSONObject();
    try {
      json.put("lastSignInTimestamp", lastSignInTimestamp);
      json.put("creationTimestamp", creationTimestamp);
    } catch (JSONException ignore) {
    }
    return json;
  }

  /**
   * Function that simply returns 0.
   *
   * @return Zero, no special contents.
   */
  @Override
  public final int describeContents() {
    return 0;
  }

  /**
   * Writes both timestamps to the parcel.
   * @param parcel The {@link Parcel} in which the object will be written.
   * @param flags Flags that control some aspects of how this object is written.
   *    May be 0 or {PARCELABLE_WRITE_RETURN_VALUE}.
   */
  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int beginningOfWriteOperationHeader = SafeParcelWriter.beginObjectHeader(parcel);
    // Field 1 is last sign-in and field 2 is creation. UserMetadataCreator reads them by these
    // ids, so keep the two in step.
    SafeParcelWriter.writeLong(parcel, 1, getLastSignInTimestamp());
    SafeParcelWriter.writeLong(parcel, 2, getCreationTimestamp());
    SafeParcelWriter.finishObjectHeader(parcel, beginningOfWriteOperationHeader);
  }
}
