// Stand-in for firebase-auth: com.google.android.gms.internal.firebase_auth_api.zzyi, the
// "multi-factor sign-in required" response: enrolled factors, session and pending credential.
package com.google.android.gms.internal.firebase_auth_api;

import java.util.List;

import auth2.ProviderCredentialData;
import auth2.ProviderData;

/**
 * Holds the enrolled factors, session and pending credential as given and returns each unchanged
 * from its own getter.
 */
public class zzyi {
    private final List<ProviderData> factors;
    private final String session;
    private final ProviderCredentialData pendingCredential;

    public zzyi(List<ProviderData> factors, String session, ProviderCredentialData pendingCredential) {
        this.factors = factors;
        this.session = session;
        this.pendingCredential = pendingCredential;
    }

    public ProviderCredentialData zza() {
        return pendingCredential;
    }

    public String zzb() {
        return session;
    }

    public List<ProviderData> zzc() {
        return factors;
    }
}
