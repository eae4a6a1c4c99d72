package com.google.android.gms.auth.api.signin.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * The three callbacks zzc overrides. zzk, zzm and zzo each handle exactly one of them.
 */
public interface zzr extends IInterface {

    void i0(GoogleSignInAccount account, Status status) throws RemoteException;

    void t(Status status) throws RemoteException;

    void I(Status status) throws RemoteException;
}
