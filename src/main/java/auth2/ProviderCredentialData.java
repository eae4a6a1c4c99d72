/*
 * A holder that extends AbstractSafeParcelable and takes no other action. The constructor fills
 * each final field once, and writeToParcel writes every field under a fixed id inside one object
 * header.
 */
package auth2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.firebase_auth_api.zzags;

/**
 * A pending provider credential: provider id, id token, access token, the verify-assertion
 * request, pending token, secret and nonce. Written as ids 1 to 7 in constructor order, which
 * ProviderCredentialDataCreator reads back.
 */
public class ProviderCredentialData extends AbstractSafeParcelable {

    /**
     * Android needs this public static CREATOR to rebuild instances; it must read the same ids
     * that writeToParcel writes.
     */
    @NonNull
    public static final Parcelable.Creator<ProviderCredentialData> CREATOR = new ProviderCredentialDataCreator();

    public final String providerId;
    public final String idToken;
    public final String accessToken;
    /**
     * Written as a nested parcelable, so its own writeToParcel runs inside this object's header.
     */
    public final zzags request;
    public final String pendingToken;
    public final String secret;
    public final String nonce;

    public ProviderCredentialData(String providerId, String idToken, String accessToken, zzags request,
            String pendingToken, String secret, String nonce) {
        this.providerId = providerId;
        this.idToken = idToken;
        this.accessToken = accessToken;
        this.request = request;
        this.pendingToken = pendingToken;
        this.secret = secret;
        this.nonce = nonce;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The header's length slot is filled in by finishObjectHeader, so a reader can stop at the
        // end of this object.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, providerId, false);
        SafeParcelWriter.writeString(dest, 2, idToken, false);
        SafeParcelWriter.writeString(dest, 3, accessToken, false);
        // flags are passed on to the nested object's writeToParcel; with the last argument false,
        // a null request writes nothing for id 4.
        SafeParcelWriter.writeParcelable(dest, 4, request, flags, false);
        SafeParcelWriter.writeString(dest, 5, pendingToken, false);
        // A null string, like any other field here, is left out of the parcel rather than written
        // as a null entry.
        SafeParcelWriter.writeString(dest, 6, secret, false);
        SafeParcelWriter.writeString(dest, 7, nonce, false);
        SafeParcelWriter.finishObjectHeader(dest, beginObjectHeader);
    }
}
