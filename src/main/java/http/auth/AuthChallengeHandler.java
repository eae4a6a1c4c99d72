/*
 * Subclass of the cz.msebera HttpAuthenticator that exposes the inherited challenge handling
 * through a public method. The logger is passed straight to the superclass. The parameter named
 * authCache receives the AuthenticationStrategy that handleAuthChallenge expects.
 */
package http.auth;

import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.auth.AuthState;
import cz.msebera.android.httpclient.client.AuthenticationStrategy;
import cz.msebera.android.httpclient.extras.HttpClientAndroidLog;
import cz.msebera.android.httpclient.impl.auth.HttpAuthenticator;
import cz.msebera.android.httpclient.protocol.HttpContext;

@Deprecated
public class AuthChallengeHandler extends HttpAuthenticator {
    public AuthChallengeHandler(HttpClientAndroidLog logger) {
        super(logger);
    }

    /**
     * Public entry point that passes every argument unchanged to the inherited handleAuthChallenge().
     */
    public boolean handleChallenge(HttpHost host, HttpResponse response, AuthenticationStrategy authCache, AuthState authState, HttpContext context) {
        return handleAuthChallenge(host, response, authCache, authState, context);
    }
}
