package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import auth2.l0_2;

public final class FlagPairCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.M(parcel);
        String firstText = null;
        String secondText = null;
        boolean firstFlag = false;
        boolean secondFlag = false;
        // Reads fields until the parcel position reaches end. Field order in the parcel does not
        // matter, and a repeated id overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.C(parcel);
            int fieldId = SafeParcelReader.u(header);
            // Ids 2 and 3 fill the texts and 4 and 5 the flags. Fields missing from the parcel
            // keep null or false.
            if (fieldId != 2) {
                if (fieldId != 3) {
                    if (fieldId != 4) {
                        if (fieldId != 5) {
                            SafeParcelReader.L(parcel, header);
                        } else {
                            secondFlag = SafeParcelReader.v(parcel, header);
                        }
                    } else {
                        firstFlag = SafeParcelReader.v(parcel, header);
                    }
                } else {
                    secondText = SafeParcelReader.o(parcel, header);
                }
            } else {
                firstText = SafeParcelReader.o(parcel, header);
            }
        }
        SafeParcelReader.t(parcel, end);
        return new l0_2(firstText, secondText, firstFlag, secondFlag);
    }

    @Override
    public final Object[] newArray(int i) {
        return new l0_2[i];
    }
}
