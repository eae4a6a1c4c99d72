// Stand-in for firebase-auth: com.google.android.gms.internal.firebase_auth_api.zzxv, the
// exception thrown when a token's claims cannot be parsed.
package com.google.android.gms.internal.firebase_auth_api;

public class zzxv extends Exception {
    public zzxv(String message) {
        super(message);
    }

    public zzxv(String message, Throwable cause) {
        super(message, cause);
    }
}
