// Stand-in for firebase-auth: com.google.android.gms.internal.firebase_auth_api.zzafq, a
// multi-factor enrollment as the backend reports it.
package com.google.android.gms.internal.firebase_auth_api;

public class zzafq {
    private final String enrollmentId;
    private final String displayName;
    private final long enrolledAt;
    private final String phoneInfo;
    private final String totpInfo;

    public zzafq(String enrollmentId, String displayName, long enrolledAt, String phoneInfo, String totpInfo) {
        this.enrollmentId = enrollmentId;
        this.displayName = displayName;
        this.enrolledAt = enrolledAt;
        this.phoneInfo = phoneInfo;
        this.totpInfo = totpInfo;
    }

    /** Enrollment time. */
    public long zza() {
        return enrolledAt;
    }

    /** TOTP info, or null. */
    public String zzb() {
        return totpInfo;
    }

    /** Display name. */
    public String zzc() {
        return displayName;
    }

    /** Enrollment id. */
    public String zzd() {
        return enrollmentId;
    }

    /** Phone number, or null. */
    public String zze() {
        return phoneInfo;
    }
}
