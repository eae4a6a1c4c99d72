/*
 * Rebuilds a FacebookAuthCredential from a SafeParcel that carries one string under id 1. Any
 * other ids are skipped. If id 1 is missing, the constructor receives null.
 */
package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SingleTokenDataCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String value = null;
        // Only field 1 is read; other ids are skipped.
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if(SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
            else {
                // If id 1 appears more than once, the later value replaces the earlier one.
                value = SafeParcelReader.createString(parcel, header);
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        // The one string is handed to the constructor unchanged, whatever checks that constructor
        // makes.
        return new FacebookAuthCredential(value);
    }

    public final Object[] newArray(int size) {
        return new FacebookAuthCredential[size];
    }
}
