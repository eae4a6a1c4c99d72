// Stand-in for firebase-auth: com.google.android.gms.internal.firebase_auth_api.zzafp, a raw
// multi-factor enrollment kept on the user; only its parcelable shape is used.
package com.google.android.gms.internal.firebase_auth_api;

import android.os.Parcel;
import android.os.Parcelable;

public class zzafp implements Parcelable {
    public static final Parcelable.Creator<zzafp> CREATOR = new Parcelable.Creator<zzafp>() {
        @Override
        public zzafp createFromParcel(Parcel in) {
            return new zzafp();
        }

        @Override
        public zzafp[] newArray(int size) {
            return new zzafp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
