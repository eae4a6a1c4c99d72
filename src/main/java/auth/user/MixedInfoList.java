/*
 * Keeps multi-factor infos as two parcelable lists, one of PhoneAuthCredential and one of
 * TotpMultiFactorInfo. fromMixed sorts a mixed ProviderData list into the two, getAllInfos joins
 * them back with phone entries first, and writeToParcel writes them under ids 1 and 2.
 */
package auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.ArrayList;
import java.util.List;

import auth2.PhoneAuthCredential;
import auth2.ProviderData;
import auth2.TotpMultiFactorInfo;

/**
 * Multi-factor infos split into phone and TOTP lists.
 */
@SafeParcelable.Class(creator = "MixedInfoListCreator")
public final class MixedInfoList extends AbstractSafeParcelable {

  public static final Parcelable.Creator<MixedInfoList> CREATOR =
      new MixedInfoListCreator();

  @SafeParcelable.Constructor
  public MixedInfoList(
      @SafeParcelable.Param(id = 1) List<PhoneAuthCredential> phoneInfos,
      @SafeParcelable.Param(id = 2) List<TotpMultiFactorInfo> totpInfos) {
    // A null list, for example one absent from a parcel, becomes an empty list, so getAllInfos and
    // writeToParcel can iterate without null checks.
    this.phoneInfos = phoneInfos == null ? new ArrayList<PhoneAuthCredential>() : phoneInfos;
    this.totpInfos = totpInfos == null ? new ArrayList<TotpMultiFactorInfo>() : totpInfos;
  }

  /**
   * Splits the infos by type; returns null for a null or empty list.
   */
  public static MixedInfoList fromMixed(List<ProviderData> multiFactorInfos) {
    // Callers get null here rather than an empty instance, which is why
    // AuthUser.getMultiFactorInfos falls back to a new empty list.
    if (multiFactorInfos == null || multiFactorInfos.isEmpty()) {
      return null;
    } else {
      List<PhoneAuthCredential> phoneCredentials = new ArrayList<>();
      List<TotpMultiFactorInfo> totpMultiFactorInfos = new ArrayList<>();
      // Entries that are neither phone nor TOTP are dropped; for example [totp A, phone B, other
      // C] gives phone [B] and totp [A].
      for (ProviderData info : multiFactorInfos) {
        if (info instanceof PhoneAuthCredential) {
          phoneCredentials.add((PhoneAuthCredential) info);
        } else if (info instanceof TotpMultiFactorInfo) {
          totpMultiFactorInfos.add((TotpMultiFactorInfo) info);
        }
      }
      return new MixedInfoList(phoneCredentials, totpMultiFactorInfos);
    }
  }

  @SafeParcelable.Field(id = 1)
  public final List<PhoneAuthCredential> phoneInfos;

  @SafeParcelable.Field(id = 2)
  public final List<TotpMultiFactorInfo> totpInfos;

  /**
   * Get all infos, phone infos first.
   * IN: <void>
   * OUT: List<ProviderData>
   */
  public final List<ProviderData> getAllInfos() {
    // A new list is built on each call, so adding to or removing from it leaves the stored lists
    // as they are; with phone [B] and totp [A] the result is [B, A].
    List<ProviderData> infos = new ArrayList<>();
    for (PhoneAuthCredential phone : phoneInfos) {
      infos.add(phone);
    }
    for (TotpMultiFactorInfo totp : totpInfos) {
      infos.add(totp);
    }
    return infos;
  }

  /**
   * Writes both lists to the parcel.
   */
  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    int beginObjectHeader = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeTypedList(dest, 1, this.phoneInfos, false);
    SafeParcelWriter.writeTypedList(dest, 2, this.totpInfos, false);
    SafeParcelWriter.finishObjectHeader(dest, beginObjectHeader);
  }
}
