// Stand-in for FirebaseUI Auth (firebase-ui-auth) ErrorCodes: the sign-in error codes.
package com.firebase.ui.auth;

public final class ErrorCodes {
    public static final int UNKNOWN_ERROR = 0;
    public static final int NO_NETWORK = 1;

    private ErrorCodes() {
    }

    public static String toFriendlyMessage(int code) {
        switch (code) {
            case UNKNOWN_ERROR:
                return "Unknown error";
            case NO_NETWORK:
                return "No internet connection";
            default:
                return "Unknown code: " + code;
        }
    }
}
