// Stand-in for FirebaseUI Auth (firebase-ui-auth) ErrorCodes: the sign-in error codes.
package com.firebase.ui.auth;

public final class ErrorCodes {
    public static final int UNKNOWN_ERROR = 0;

    private ErrorCodes() {
    }
}
