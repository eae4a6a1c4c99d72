package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds EmailAuthCredential. Ids 1 to 4 are strings and id 5 is a boolean, passed to the
 * constructor in id order.
 */
public final class EmailAuthCredentialCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int header;
        // Stays false when id 5 is missing, while the missing strings stay null.
        boolean flag = false;
        int end = SafeParcelReader.M(parcel);
        String first = null;
        String second = null;
        String third = null;
        String fourth = null;
        // Read each field by its id; unknown ids are skipped.
        while(parcel.dataPosition() < end) {
            header = SafeParcelReader.C(parcel);
            switch(SafeParcelReader.u(header)) {
                case 1: {
                    first = SafeParcelReader.o(parcel, header);
                    // Nothing follows the switch, so continue behaves here exactly as break would.
                    continue;
                }
                case 2: {
                    second = SafeParcelReader.o(parcel, header);
                    continue;
                }
                case 3: {
                    third = SafeParcelReader.o(parcel, header);
                    continue;
                }
                case 4: {
                    fourth = SafeParcelReader.o(parcel, header);
                    continue;
                }
                case 5: {
                    flag = SafeParcelReader.v(parcel, header);
                    continue;
                }
                default: {
                    SafeParcelReader.L(parcel, header);
                    continue;
                }
            }
        }

        SafeParcelReader.t(parcel, end);
        return new EmailAuthCredential(first, second, third, fourth, flag);
    }

    public final Object[] newArray(int size) {
        return new EmailAuthCredential[size];
    }
}
