/*
 * Callback for zzh that answers i0 with a GoogleSignInResult; its other callbacks still throw
 * through zzc.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

final class zzk extends zzc {
    public final zzh a;

    public zzk(zzh signInOperation) {
        this.a = signInOperation;
    }

    @Override
    public final void i0(GoogleSignInAccount googleSignInAccount, Status status) throws RemoteException {
        // Only a non-null account is cached in zzq with the request's options. The result is set
        // either way.
        if (googleSignInAccount != null) {
            zzq.c(this.a.a).b(this.a.b, googleSignInAccount);
        }
        this.a.setResult(new GoogleSignInResult(googleSignInAccount, status));
    }
}
