package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

// Callbacks a subclass does not override are unsupported
public class zzc extends zzu {
    /**
     * zzk overrides only i0, zzm only t and zzo only I. Any other callback reaching them throws.
     */
    @Override
    public void i0(GoogleSignInAccount account, Status status) throws RemoteException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void t(Status status) throws RemoteException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void I(Status status) throws RemoteException {
        throw new UnsupportedOperationException();
    }
}
