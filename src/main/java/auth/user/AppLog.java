/*
 * Holds the session id of a multi-factor sign-in and moves it through a Parcel in SafeParcel form.
 * writeToParcel writes the session as field 1 inside an object header, and CREATOR reads it back
 * by scanning fields up to the header's end. Both sides must agree on that id.
 */
package auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

import auth2.AdditionalUserInfo;
import auth2.ProviderData;

/**
 * The multi-factor session of a sign-in that needs a second factor: its session id. The enrolled
 * factors it is created with are not kept.
 */
public final class AppLog extends AdditionalUserInfo {

    public static final Parcelable.Creator<AppLog> CREATOR = new Parcelable.Creator<AppLog>() {
        @Override
        public AppLog createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            String session = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                if (SafeParcelReader.getFieldId(header) == 1) {
                    session = SafeParcelReader.createString(parcel, header);
                } else {
                    // Fields with any other id are skipped, so a parcel with extra fields still
                    // reads; if field 1 is absent, the session stays null.
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new AppLog(session);
        }

        @Override
        public AppLog[] newArray(int size) {
            return new AppLog[size];
        }
    };

    public final String session;

    public AppLog(String session) {
        this.session = session;
    }

    public static AppLog create(List<ProviderData> factors, String session) {
        return new AppLog(session);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(dest);
        // With writeNull false, a null session writes nothing for id 1, and the reader then leaves
        // the session null.
        SafeParcelWriter.writeString(dest, 1, session, false);
        SafeParcelWriter.finishObjectHeader(dest, beginObjectHeader);
    }
}
