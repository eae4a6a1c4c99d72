package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

final class zzo extends zzc {
    public final zzl a;

    public zzo(zzl operation) {
        this.a = operation;
    }

    @Override
    public final void I(Status status) throws RemoteException {
        this.a.setResult(status);
    }
}
