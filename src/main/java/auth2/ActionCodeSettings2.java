package auth2;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * Email action settings sent across processes as field ids 2 to 5. continueUri is never written;
 * the constructor rebuilds it from continueUrl.
 */
@SafeParcelable.Class(creator = "FlagPairCreator")
@SafeParcelable.Reserved({1})
public class ActionCodeSettings2 extends AbstractSafeParcelable {

    /**
     * The continue URL as text.
     */
    @Nullable
    @SafeParcelable.Field(id = 3)
    public String continueUrl;

    /**
     * Derived from continueUrl in the constructor and not a parcel field. A value set only here
     * does not survive a parcel round trip.
     */
    @Nullable
    public Uri continueUri;

    /**
     * The package name.
     */
    @Nullable
    @SafeParcelable.Field(id = 2)
    public String packageName;

    /**
     * Whether the action code is handled in the app.
     */
    @SafeParcelable.Field(id = 4)
    public boolean handleCodeInApp;

    /**
     * Whether the app should be installed.
     */
    @SafeParcelable.Field(id = 5)
    public boolean installApp;

    /**
     * Returns the package name, or {@code null} if not set.
     */
    @Nullable
    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns the continue URL, or {@code null} if not set.
     */
    @Nullable
    public Uri getContinueUri() {
        return continueUri;
    }

    /**
     * Returns whether or not the use can handle the code in app.
     */
    public final boolean canHandleCodeInApp() {
        return handleCodeInApp;
    }

    public static class Builder {
        public boolean handleCodeInApp;
        public boolean installApp;
        @Nullable
        public String packageName;
        @Nullable
        public Uri continueUri;

        /**
         * Constructs a {@link ActionCodeSettings2} object.
         */
        @NonNull
        public ActionCodeSettings2 build() {
            // Passes the Uri as text; the constructor parses it back into continueUri. A null Uri
            // becomes null text.
            return new ActionCodeSettings2(
                    packageName, continueUri == null ? null : continueUri.toString(),
                    handleCodeInApp, installApp);
        }

        /**
         * Sets the package name.
         *
         * @param packageName {@code null} to unset package name.
         */
        @NonNull
        public Builder setPackageName(@Nullable String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Sets the continue URL.
         *
         * @param continueUri {@code null} to unset url. */
        @NonNull
        public Builder setContinueUri(@Nullable Uri continueUri) {
            this.continueUri = continueUri;

            return this;
        }
    }

    @Nullable
    public final String getContinueUrlText() {
        return continueUrl;
    }

    /**
     * Returns whether or not the app should be installed.
     */
    public final boolean shouldInstallApp() {
        return installApp;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        final int b = SafeParcelWriter.beginObjectHeader(dest);

        // Ids 2 to 5 must match the reader used by CREATOR; id 1 is not written. Package name goes
        // through its getter, the rest through the fields.
        SafeParcelWriter.writeString(dest, 2, getPackageName(), false);
        SafeParcelWriter.writeString(dest, 3, continueUrl, false);
        SafeParcelWriter.writeBoolean(dest, 4, handleCodeInApp);
        SafeParcelWriter.writeBoolean(dest, 5, installApp);

        SafeParcelWriter.finishObjectHeader(dest, b);
    }

    @SafeParcelable.Constructor
    public ActionCodeSettings2(
            @SafeParcelable.Param(id = 2) @Nullable String packageName,
            @SafeParcelable.Param(id = 3) @Nullable String continueUrl,
            @SafeParcelable.Param(id = 4) boolean handleCodeInApp,
            @SafeParcelable.Param(id = 5) boolean installApp) {
        this.packageName = packageName;
        this.continueUrl = continueUrl;
        this.handleCodeInApp = handleCodeInApp;
        this.installApp = installApp;
        // Null or empty text gives a null Uri, so "" never becomes an empty Uri.
        continueUri = TextUtils.isEmpty(continueUrl) ? null : Uri.parse(continueUrl);
    }

    @NonNull
    public static final Parcelable.Creator<ActionCodeSettings2> CREATOR =
            new FlagPairCreator();
}
