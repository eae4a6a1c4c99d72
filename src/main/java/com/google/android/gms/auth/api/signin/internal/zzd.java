/*
 * Loader that starts a sign-in connection on each client in b and blocks in the background until
 * the connected ones report back or five seconds pass. Each client whose m(this) returns true
 * counts as one expected a() call. Each a() releases one semaphore permit.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.SignInConnectionListener;

import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Connection counting class to wait for non-blocking connection attempts
 */
public final class zzd extends AsyncTaskLoader implements SignInConnectionListener {

    public Semaphore a = new Semaphore(0);

    public Set<GoogleApiClient> b;

    public zzd(Context context, Set<GoogleApiClient> clients) {
        super(context);
        this.b = clients;
    }

    @Override
    public final void a() {
        this.a.release();
    }

    /**
     * For example, with three clients of which two return true, it waits for two permits; with
     * none it returns at once. A timeout or interrupt still returns null, and an interrupt
     * restores the thread's interrupted flag.
     */
    public final Void b() {
        int i = 0;
        for (GoogleApiClient client : b) {
            if (client.m(this)) {
                i++;
            }
        }
        try {
            this.a.tryAcquire(i, 5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.i("GACSignInLoader", "Unexpected InterruptedException", e);
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @Override
    public final void onStartLoading() {
        // Discards permits left from an earlier load so late replies cannot satisfy this one.
        this.a.drainPermits();
        forceLoad();
    }

    @Override
    public final Object loadInBackground() {
        return b();
    }
}
