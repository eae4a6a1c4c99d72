/*
 * Rebuilds an ActionCodeSettings from a safe-parcel encoded Parcel. It walks field headers up to
 * the end offset that the object header gives. Ids 1 to 4, 6, 8 and 10 are read as strings, ids 5
 * and 7 as booleans and id 9 as an int. Any other id is skipped by its encoded length, so unknown
 * fields do not stop the read. ensureAtEnd then rejects a payload whose reads did not stop exactly
 * at the declared end.
 */
package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;


public final class RecordCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Any field absent from the parcel keeps its default here (null, false or 0), and a
        // duplicate id overwrites the value read earlier.
        String firstText = null;
        String secondText = null;
        String thirdText = null;
        String fourthText = null;
        String fifthText = null;
        String sixthText = null;
        String seventhText = null;
        int number = 0;
        boolean firstFlag = false;
        boolean secondFlag = false;
        // dataPosition moves forward with every read or skip, so the loop ends once all fields up
        // to the end offset are used.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    firstText = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    secondText = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    thirdText = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    fourthText = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    firstFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    fifthText = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    secondFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 8:
                    sixthText = SafeParcelReader.createString(parcel, header);
                    break;
                case 9:
                    number = SafeParcelReader.readInt(parcel, header);
                    break;
                case 10:
                    seventhText = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow ActionCodeSettings's constructor order, not field-id order: field 5's flag comes after
        // the fourth text and field 9's number after the sixth. Keep that order when adding
        // fields.
        return new ActionCodeSettings(firstText, secondText, thirdText, fourthText, firstFlag, fifthText, secondFlag, sixthText, number, seventhText);
    }

    /**
     * Array-creation hook used for Parcelable arrays; every slot starts as null.
     */
    @Override
    public final Object[] newArray(int size) {
        return new ActionCodeSettings[size];
    }
}
