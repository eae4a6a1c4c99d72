/*
 * Process-wide cache of the signed-in account and its options, backed by Storage. The single
 * instance loads both values from storage when first created. b writes to storage and the fields
 * together, a clears both, and e and f read the in-memory copies. All instance methods are
 * synchronized on the instance.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.util.VisibleForTesting;

public final class zzq {
    @Nullable
    public static zzq d;

    @VisibleForTesting
    public Storage a;
    @Nullable
    @VisibleForTesting
    public GoogleSignInAccount b;
    @Nullable
    @VisibleForTesting
    public GoogleSignInOptions c;

    public zzq(Context context) {
        this.a = Storage.b(context);
        this.b = this.a.c();
        this.c = this.a.d();
    }

    /**
     * Passes the application context so the single instance does not hold a shorter-lived context
     * such as an activity.
     */
    public static synchronized zzq c(@NonNull Context context) {
        zzq orCreateInstance;
        synchronized (zzq.class) {
            orCreateInstance = d(context.getApplicationContext());
        }
        return orCreateInstance;
    }

    /**
     * Creates the instance only on the first call, so later context arguments are ignored.
     */
    public static synchronized zzq d(Context context) {
        zzq signInCache;
        synchronized (zzq.class) {
            if (d == null) {
                d = new zzq(context);
            }
            signInCache = d;
        }
        return signInCache;
    }

    /**
     * Afterwards e and f return null until b is called again.
     */
    public final synchronized void a() {
        this.a.a();
        this.b = null;
        this.c = null;
    }

    public final synchronized void b(GoogleSignInOptions googleSignInOptions, GoogleSignInAccount googleSignInAccount) {
        this.a.f(googleSignInAccount, googleSignInOptions);
        this.b = googleSignInAccount;
        this.c = googleSignInOptions;
    }

    @Nullable
    public final synchronized GoogleSignInAccount e() {
        return this.b;
    }

    @Nullable
    public final synchronized GoogleSignInOptions f() {
        return this.c;
    }
}
