// Stand-in for firebase-auth: com.google.android.gms.internal.firebase_auth_api.zzafm, the user's
// token response (id token and its companion string), parcelable as the library's is.
package com.google.android.gms.internal.firebase_auth_api;

import android.os.Parcel;
import android.os.Parcelable;

public class zzafm implements Parcelable {
    public static final Parcelable.Creator<zzafm> CREATOR = new Parcelable.Creator<zzafm>() {
        @Override
        public zzafm createFromParcel(Parcel in) {
            return new zzafm(in.readString(), in.readString());
        }

        @Override
        public zzafm[] newArray(int size) {
            return new zzafm[size];
        }
    };

    private final String idToken;
    private final String other;

    public zzafm(String idToken, String other) {
        this.idToken = idToken;
        this.other = other;
    }

    /** The id token. */
    public String zzc() {
        return idToken;
    }

    public String zzf() {
        return other;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idToken);
        dest.writeString(other);
    }
}
