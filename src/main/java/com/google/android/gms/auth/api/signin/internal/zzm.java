package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

final class zzm extends zzc {
    public final zzj a;

    public zzm(zzj operation) {
        this.a = operation;
    }

    @Override
    public final void t(Status status) throws RemoteException {
        this.a.setResult(status);
    }
}
