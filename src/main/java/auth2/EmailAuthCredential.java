/*
 * Represents an email credential that can be copied and written to a Parcel. The sign-in method it
 * reports depends on whether a password is present, and isValidEmailLink checks a link's query
 * parameters before the link is used.
 */
package auth2;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Email credential: with a password, or with a sign-in link. Written as ids 1 to 5 in constructor
 * order, which EmailAuthCredentialCreator reads back.
 */
public class EmailAuthCredential extends AuthCredential {

    @NonNull
    public static final Parcelable.Creator<EmailAuthCredential> CREATOR = new EmailAuthCredentialCreator();

    public final String email;
    @Nullable public final String password;
    @Nullable public final String signInLink;
    @Nullable public final String cachedState;
    public final boolean forLinking;

    /**
     * Password form: no link, no cached state, and not for linking.
     */
    public EmailAuthCredential(@NonNull String email, @NonNull String password) {
        this(email, password, null, null, false);
    }

    public EmailAuthCredential(String email, @Nullable String password, @Nullable String signInLink,
            @Nullable String cachedState, boolean forLinking) {
        this.email = email;
        this.password = password;
        this.signInLink = signInLink;
        this.cachedState = cachedState;
        this.forLinking = forLinking;
    }

    /** A sign-in link carries mode=signIn and an oobCode. */
    public static boolean isValidEmailLink(@Nullable String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        Uri uri = Uri.parse(link);
        // Non-hierarchical links have no query, so they are rejected before the parameters are
        // read. For example, a link ending ?mode=signIn&oobCode=x passes, while mode=resetPassword
        // fails.
        return uri.isHierarchical() && "signIn".equals(uri.getQueryParameter("mode"))
                && !TextUtils.isEmpty(uri.getQueryParameter("oobCode"));
    }

    @NonNull
    @Override
    public String getProviderId() {
        return "password";
    }

    @NonNull
    @Override
    public String getSignInMethod() {
        // A null or empty password reports emailLink; any other password reports password.
        return !TextUtils.isEmpty(password) ? "password" : "emailLink";
    }

    @NonNull
    @Override
    public AuthCredential copy() {
        // Builds a new instance from the same five field values.
        return new EmailAuthCredential(email, password, signInLink, cachedState, forLinking);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, email, false);
        SafeParcelWriter.writeString(dest, 2, password, false);
        SafeParcelWriter.writeString(dest, 3, signInLink, false);
        SafeParcelWriter.writeString(dest, 4, cachedState, false);
        // The flag is always written, while null strings among ids 1 to 4 are left out and read
        // back as null.
        SafeParcelWriter.writeBoolean(dest, 5, forLinking);
        SafeParcelWriter.finishObjectHeader(dest, beginObjectHeader);
    }
}
