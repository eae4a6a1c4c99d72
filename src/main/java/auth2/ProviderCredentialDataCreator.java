/*
 * Rebuilds a ProviderCredentialData from a SafeParcel. Ids 1 to 3 and 5 to 7 hold strings, and id
 * 4 holds a nested zzags object that is read through its own creator. The loop fills a local
 * variable for each id that appears and skips unknown ids. The values are then passed to the
 * constructor in id order, and any missing field stays null.
 */
package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zzags;

public final class ProviderCredentialDataCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String first = null;
        String second = null;
        String third = null;
        zzags request = null;
        String fifth = null;
        String sixth = null;
        String seventh = null;
        // Read each field by its id; unknown ids are skipped.
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1: {
                    first = SafeParcelReader.createString(parcel, header);
                    // break only leaves the switch, so it works the same as the continue used in
                    // the email creator: the loop then reads the next header.
                    break;
                }
                case 2: {
                    second = SafeParcelReader.createString(parcel, header);
                    break;
                }
                case 3: {
                    third = SafeParcelReader.createString(parcel, header);
                    break;
                }
                case 4: {
                    // The nested object is rebuilt by zzags.CREATOR from the bytes this field's
                    // header covers. It stays null if id 4 is absent.
                    request = SafeParcelReader.createParcelable(parcel, header, zzags.CREATOR);
                    break;
                }
                case 5: {
                    fifth = SafeParcelReader.createString(parcel, header);
                    break;
                }
                case 6: {
                    sixth = SafeParcelReader.createString(parcel, header);
                    break;
                }
                case 7: {
                    seventh = SafeParcelReader.createString(parcel, header);
                    break;
                }
                default: {
                    // Unknown ids are skipped by their length, so a parcel with extra fields still
                    // reads cleanly.
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
        }

        // Throws if the loop stopped anywhere other than the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ProviderCredentialData(first, second, third, request, fifth, sixth, seventh);
    }

    public final Object[] newArray(int size) {
        return new ProviderCredentialData[size];
    }
}
