package http.auth;

import java.security.Principal;

import javax.net.ssl.SSLSession;

/**
 * Holds no state, so the shared INSTANCE can be reused for every call.
 */
public class PrincipalResolver implements h3.l_2 {
    public static final PrincipalResolver INSTANCE = new PrincipalResolver();

    // Principal of a complete, connection-based auth scheme, if any
    public static Principal extractPrincipal(g3.h_2 authState) {
        g3.l_2 credentials;
        Principal p = null;
        g3.c authScheme = authState.b();
        if (authScheme != null && authScheme.f() && authScheme.e() && (credentials = authState.c()) != null) {
            p = credentials.a();
        }
        return p;
    }

    @Override
    public Object a(l4.e_2 context) {
        SSLSession sSLSession;
        Principal principal = null;
        m3.a_2 clientContext = m3.a_2.h(context);
        g3.h_2 targetAuthState = clientContext.t();
        // When t() returns null, r() is never consulted either, and resolution goes straight to
        // the connection fallback.
        if (targetAuthState != null) {
            principal = extractPrincipal(targetAuthState);
            if (principal == null) {
                principal = extractPrincipal(clientContext.r());
            }
        }
        // Falls back to the local principal of an open secure connection
        if (principal == null) {
            f3.i_2 conn = clientContext.c();
            // Needs an open q3.n_2 connection with a session; in any other case the result stays
            // null.
            if (conn.isOpen() && (conn instanceof q3.n_2) && (sSLSession = ((q3.n_2) conn).Y()) != null) {
                principal = sSLSession.getLocalPrincipal();
            }
        }
        return principal;
    }
}
