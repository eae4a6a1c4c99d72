package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzl extends zzn {
    public zzl(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        zzf signInClient = (zzf) anyClient;
        ((zzt) signInClient.getService()).P0(new zzo(this), signInClient.e());
    }

    @Override
    public final Result createFailedResult(Status status) {
        // The status serves as the failure result because Status implements Result.
        return status;
    }
}
