// Stand-in for firebase-auth: com.google.android.gms.internal.firebase_auth_api.zzah, its string
// helper; zzb turns null into "".
package com.google.android.gms.internal.firebase_auth_api;

public class zzah {
    public static String zzb(String s) {
        return s == null ? "" : s;
    }
}
