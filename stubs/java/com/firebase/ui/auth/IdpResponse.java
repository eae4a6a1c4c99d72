// Stand-in for FirebaseUI Auth (firebase-ui-auth) IdpResponse: the sign-in screen's answer (the
// signed-in user, or an error), carried in a result Intent's extras.
package com.firebase.ui.auth;

import android.content.Intent;

import com.firebase.ui.auth.data.model.User;

public class IdpResponse {
    private static final String EXTRA_PREFIX = "com.firebase.ui.auth.IdpResponse.";

    private final User user;
    private final FirebaseUiException exception;

    private IdpResponse(User user, FirebaseUiException exception) {
        this.user = user;
        this.exception = exception;
    }

    /**
     * The library keeps the whole response as one Parcelable extra; this stub instead rebuilds it
     * from the separate string and int extras that toIntent writes, and gives null when the kind
     * extra is missing.
     */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.hasExtra(EXTRA_PREFIX + "kind")) {
            return null;
        }
        if ("error".equals(resultIntent.getStringExtra(EXTRA_PREFIX + "kind"))) {
            return new IdpResponse(null, new FirebaseUiException(
                    resultIntent.getIntExtra(EXTRA_PREFIX + "errorCode", ErrorCodes.UNKNOWN_ERROR),
                    resultIntent.getStringExtra(EXTRA_PREFIX + "errorMessage")));
        }
        User user = new User.Builder(resultIntent.getStringExtra(EXTRA_PREFIX + "providerId"),
                resultIntent.getStringExtra(EXTRA_PREFIX + "email"))
                .setName(resultIntent.getStringExtra(EXTRA_PREFIX + "name"))
                .build();
        return new IdpResponse(user, null);
    }

    public Intent toIntent() {
        Intent intent = new Intent();
        if (exception != null) {
            intent.putExtra(EXTRA_PREFIX + "kind", "error");
            intent.putExtra(EXTRA_PREFIX + "errorCode", exception.getErrorCode());
            intent.putExtra(EXTRA_PREFIX + "errorMessage", exception.getMessage());
        } else {
            intent.putExtra(EXTRA_PREFIX + "kind", "user");
            intent.putExtra(EXTRA_PREFIX + "providerId", user.getProviderId());
            intent.putExtra(EXTRA_PREFIX + "email", user.getEmail());
            intent.putExtra(EXTRA_PREFIX + "name", user.getName());
        }
        return intent;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public User getUser() {
        return user;
    }

    public FirebaseUiException getError() {
        return exception;
    }

    public static final class Builder {
        private final User user;

        public Builder(User user) {
            this.user = user;
        }

        /**
         * The stub's response carries only the user, with no token or secret as the library's
         * builder can hold.
         */
        public IdpResponse build() {
            return new IdpResponse(user, null);
        }
    }
}
