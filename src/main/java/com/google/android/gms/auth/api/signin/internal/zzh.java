/*
 * Sign-in request: doExecute sends the options to the remote service's m0 call with a zzk callback
 * bound to this operation. zzk later stores the account through zzq, using the context held here.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzh extends zzn {
    public final Context a;
    public final GoogleSignInOptions b;

    public zzh(GoogleApiClient googleApiClient, Context context, GoogleSignInOptions googleSignInOptions) {
        super(googleApiClient);
        this.a = context;
        this.b = googleSignInOptions;
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        ((zzt) ((zzf) anyClient).getService()).m0(new zzk(this), this.b);
    }

    @Override
    public final Result createFailedResult(Status status) {
        // On failure the result carries no account, only the status.
        return new GoogleSignInResult(null, status);
    }
}
