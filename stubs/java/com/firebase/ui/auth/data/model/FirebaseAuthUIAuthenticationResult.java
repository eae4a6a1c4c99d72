// Stand-in for FirebaseUI Auth (firebase-ui-auth) FirebaseAuthUIAuthenticationResult: the sign-in
// screen's result code and IdpResponse (null when the user cancelled).
package com.firebase.ui.auth.data.model;

import com.firebase.ui.auth.IdpResponse;

public class FirebaseAuthUIAuthenticationResult {
    private final IdpResponse idpResponse;
    private final Integer resultCode;

    public FirebaseAuthUIAuthenticationResult(Integer resultCode, IdpResponse idpResponse) {
        this.idpResponse = idpResponse;
        this.resultCode = resultCode;
    }

    public IdpResponse getIdpResponse() {
        return idpResponse;
    }

    public Integer getResultCode() {
        return resultCode;
    }
}
