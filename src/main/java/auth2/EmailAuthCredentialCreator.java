/*
 * Rebuilds an EmailAuthCredential from a SafeParcel. It reads four strings under ids 1 to 4 and a
 * boolean under id 5, in whatever order they appear, and then passes them to the constructor by
 * position. Any field missing from the parcel stays null, or false for the boolean.
 */
package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class EmailAuthCredentialCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int header;
        boolean flag = false;
        // Returns the offset where this object's data ends. The loop below reads headers until it
        // reaches that offset.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String first = null;
        String second = null;
        String third = null;
        String fourth = null;
        // Read each field by its id; unknown ids are skipped.
        while(parcel.dataPosition() < end) {
            header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1: {
                    first = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 2: {
                    second = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 3: {
                    third = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 4: {
                    fourth = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 5: {
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
            }
        }

        // Throws if reading stopped anywhere other than the end offset, so a bad field length
        // fails here instead of being misread.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The arguments go in by position, so their order must match the constructor's parameters
        // in field-id order.
        return new EmailAuthCredential(first, second, third, fourth, flag);
    }

    public final Object[] newArray(int size) {
        return new EmailAuthCredential[size];
    }
}
