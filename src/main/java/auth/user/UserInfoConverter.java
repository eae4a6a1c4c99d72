/*
 * Turns raw zzafq enrollments into ProviderData entries: a phone entry when zze() is non-empty, a
 * TOTP entry when zzb() is set.
 */
package auth.user;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzafq;

import java.util.ArrayList;
import java.util.List;

import auth2.PhoneAuthCredential;
import auth2.ProviderData;
import auth2.TotpMultiFactorInfo;

/**
 * User Info converter.
 */
public final class UserInfoConverter {

  public static List<ProviderData> convertAll(final List<zzafq> enrollments) {
    // Null or empty input gives a new empty list, never null.
    if (enrollments == null || enrollments.isEmpty()){
      return new ArrayList<>();
    } else{
      List<ProviderData> infos = new ArrayList<>();
      for (zzafq enrollment : enrollments) {
        ProviderData info = convert(enrollment);
        // Enrollments that convert to null are left out, so the result can be shorter than the
        // input.
        if (info != null) {
          infos.add(info);
        }
      }
      return infos;
    }
  }

  public static @Nullable ProviderData convert(final zzafq enrollment) {
    if (enrollment == null) {
      return null;
    }
    // A non-empty zze() wins even when zzb() is also set; an enrollment with neither gives null.
    if (!TextUtils.isEmpty(enrollment.zze())) {
      return new PhoneAuthCredential(
          enrollment. zzd(),
          enrollment.zzc(),
          enrollment.zza(),
          Preconditions.checkNotEmpty(enrollment.zze()));
    } else if (enrollment.zzb() != null) {
      return new TotpMultiFactorInfo(
          enrollment.zzd(),
          enrollment.zzc(),
          enrollment.zza(),
          Preconditions.checkNotNull(enrollment.zzb(), "totpInfo cannot be null."));
    } else {
      return null;
    }
  }
}
