package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import auth2.d_2;

public final class RecordCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.M(parcel);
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
        // Fields may arrive in any order. Ones that never appear keep null, false or 0.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.C(parcel);
            switch (SafeParcelReader.u(header)) {
                case 1:
                    firstText = SafeParcelReader.o(parcel, header);
                    break;
                case 2:
                    secondText = SafeParcelReader.o(parcel, header);
                    break;
                case 3:
                    thirdText = SafeParcelReader.o(parcel, header);
                    break;
                case 4:
                    fourthText = SafeParcelReader.o(parcel, header);
                    break;
                case 5:
                    firstFlag = SafeParcelReader.v(parcel, header);
                    break;
                case 6:
                    fifthText = SafeParcelReader.o(parcel, header);
                    break;
                case 7:
                    secondFlag = SafeParcelReader.v(parcel, header);
                    break;
                case 8:
                    sixthText = SafeParcelReader.o(parcel, header);
                    break;
                case 9:
                    number = SafeParcelReader.E(parcel, header);
                    break;
                case 10:
                    seventhText = SafeParcelReader.o(parcel, header);
                    break;
                default:
                    SafeParcelReader.L(parcel, header);
                    break;
            }
        }
        SafeParcelReader.t(parcel, end);
        // Arguments follow d_2's constructor order, not field-id order: field 5's flag comes after
        // the fourth text and field 9's number after the sixth. Keep that order when adding
        // fields.
        return new d_2(firstText, secondText, thirdText, fourthText, firstFlag, fifthText, secondFlag, sixthText, number, seventhText);
    }

    @Override
    public final Object[] newArray(int size) {
        return new d_2[size];
    }
}
