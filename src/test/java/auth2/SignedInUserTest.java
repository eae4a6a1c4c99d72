/*
 * Runs on a plain Application and checks two parts of sign-in. A result callback sets the Firebase
 * current user and signs out only on listed error codes. Credential and action-code settings
 * classes must read back from a Parcel what they wrote.
 */
package auth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import auth.user.AuthUser;
import auth.user.ProviderUserInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignedInUserTest {

    /**
     * Initializes the default Firebase app only if no earlier test has, since the default app can
     * be set up only once per process. It then builds a user from a Google provider entry and an
     * account entry.
     */
    private static AuthUser newUser() {
        FirebaseApp app = FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()
                ? FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                        .setApplicationId("1:1:android:1").setApiKey("key").setProjectId("p").build())
                : FirebaseApp.getInstance();
        ProviderUserInfo google = new ProviderUserInfo("g-1", "google.com", "Google Name", null, "a@example.org", null, true);
        ProviderUserInfo account = new ProviderUserInfo("uid-1", "firebase", "Alice", "https://example.org/a.png",
                "a@example.org", "+810000", true);
        return new AuthUser(app, Arrays.asList(google, account));
    }

    @Test
    public void signInCallbackSignsInAndListedErrorCodesSignOut() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        AuthUser user = newUser();
        SignInResultCallback callback = new SignInResultCallback(auth);

        // A credential result carrying a user makes that user current.
        callback.onCredentialResult(null, user);
        assertSame(user, auth.getCurrentUser());
        // 17020 is not on the callback's list, so the user stays signed in; 17011 is, and signs
        // the user out.
        callback.handleSignInError(new Status(17020));
        assertSame(user, auth.getCurrentUser());
        callback.handleSignInError(new Status(17011));
        assertNull(auth.getCurrentUser());
    }

    /**
     * Writes the value, rewinds the parcel so the creator reads from the first byte, and recycles
     * the parcel even if reading throws.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void credentialsSurviveAParcelRoundTrip() {
        TwitterAuthCredential twitter = roundTrip(new TwitterAuthCredential("tok", "sec"), TwitterAuthCredential.CREATOR);
        assertEquals("tok", twitter.token);
        assertEquals("sec", twitter.secret);
        assertEquals("twitter.com", twitter.getProviderId());

        Parcelable facebook = roundTrip(new FacebookAuthCredential("fb"), FacebookAuthCredential.CREATOR);
        assertEquals("fb", ((FacebookAuthCredential) facebook).token);

        // Only the package name and continue URI are set.
        ActionCodeSettings2 request = new ActionCodeSettings2.Builder()
                .setPackageName("pkg").setContinueUri(Uri.parse("https://example.org/c")).build();
        ActionCodeSettings2 back = roundTrip(request, ActionCodeSettings2.CREATOR);
        assertEquals("pkg", back.getPackageName());
        assertEquals(Uri.parse("https://example.org/c"), back.getContinueUri());
        // The builder never set the in-app flag, so it reads back as false.
        assertFalse(back.canHandleCodeInApp());
    }
}
