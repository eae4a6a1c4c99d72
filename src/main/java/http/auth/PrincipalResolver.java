package http.auth;

import cz.msebera.android.httpclient.HttpConnection;
import cz.msebera.android.httpclient.auth.AuthScheme;
import cz.msebera.android.httpclient.auth.AuthState;
import cz.msebera.android.httpclient.auth.Credentials;
import cz.msebera.android.httpclient.client.UserTokenHandler;
import cz.msebera.android.httpclient.client.protocol.HttpClientContext;
import cz.msebera.android.httpclient.conn.ManagedHttpClientConnection;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.security.Principal;

import javax.net.ssl.SSLSession;

/**
 * Holds no state, so the shared INSTANCE can be reused for every call.
 */
public class PrincipalResolver implements UserTokenHandler {
    public static final PrincipalResolver INSTANCE = new PrincipalResolver();

    // Principal of a complete, connection-based auth scheme, if any
    public static Principal extractPrincipal(AuthState authState) {
        Credentials credentials;
        Principal p = null;
        AuthScheme authScheme = authState.getAuthScheme();
        if (authScheme != null && authScheme.isComplete() && authScheme.isConnectionBased() && (credentials = authState.getCredentials()) != null) {
            p = credentials.getUserPrincipal();
        }
        return p;
    }

    @Override
    public Object getUserToken(HttpContext context) {
        SSLSession sSLSession;
        Principal principal = null;
        HttpClientContext clientContext = HttpClientContext.adapt(context);
        AuthState targetAuthState = clientContext.getTargetAuthState();
        // When getTargetAuthState() returns null, getProxyAuthState() is never consulted either,
        // and resolution goes straight to the connection fallback.
        if (targetAuthState != null) {
            principal = extractPrincipal(targetAuthState);
            if (principal == null) {
                principal = extractPrincipal(clientContext.getProxyAuthState());
            }
        }
        // Falls back to the local principal of an open secure connection
        if (principal == null) {
            HttpConnection conn = clientContext.getConnection();
            // Needs an open ManagedHttpClientConnection with a session; in any other case the result
            // stays null.
            if (conn.isOpen() && (conn instanceof ManagedHttpClientConnection) && (sSLSession = ((ManagedHttpClientConnection) conn).getSSLSession()) != null) {
                principal = sSLSession.getLocalPrincipal();
            }
        }
        return principal;
    }
}
