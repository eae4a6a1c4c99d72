/*
 * Rebuilds an ActionCodeSettings2 from a safe-parcel encoded Parcel. It reads field headers up to
 * the end offset given by the object header, keeps strings from ids 2 and 3 and booleans from ids
 * 4 and 5, and skips any other id by its encoded length. ensureAtEnd then checks that the reads
 * stopped exactly at that end before the object is built.
 */
package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;


public final class FlagPairCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String firstText = null;
        String secondText = null;
        boolean firstFlag = false;
        boolean secondFlag = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            // Fields that never appear keep null or false, so an empty object yields
            // ActionCodeSettings2(null, null, false, false); a repeated id keeps its last value.
            if (fieldId != 2) {
                if (fieldId != 3) {
                    if (fieldId != 4) {
                        if (fieldId != 5) {
                            SafeParcelReader.skipUnknownField(parcel, header);
                        } else {
                            secondFlag = SafeParcelReader.readBoolean(parcel, header);
                        }
                    } else {
                        firstFlag = SafeParcelReader.readBoolean(parcel, header);
                    }
                } else {
                    secondText = SafeParcelReader.createString(parcel, header);
                }
            } else {
                firstText = SafeParcelReader.createString(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ActionCodeSettings2(firstText, secondText, firstFlag, secondFlag);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ActionCodeSettings2[i];
    }
}
