// Stand-in for firebase-auth: com.google.android.gms.internal.firebase_auth_api.zzags, the
// verify-assertion request built from a provider credential (nine string slots), parcelable.
package com.google.android.gms.internal.firebase_auth_api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the nine strings in one array, written to a parcel as a string array and read back by
 * position.
 */
public class zzags implements Parcelable {
    public static final Parcelable.Creator<zzags> CREATOR = new Parcelable.Creator<zzags>() {
        @Override
        public zzags createFromParcel(Parcel in) {
            String[] v = in.createStringArray();
            return new zzags(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8]);
        }

        @Override
        public zzags[] newArray(int size) {
            return new zzags[size];
        }
    };

    private final String[] slots;

    public zzags(String s1, String s2, String s3, String s4, String s5, String s6, String s7, String s8, String s9) {
        this.slots = new String[]{s1, s2, s3, s4, s5, s6, s7, s8, s9};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(slots);
    }
}
