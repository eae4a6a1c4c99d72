/*
 * Pairs a RequestWrapper with an HttpRoute in final fields. The field authHandler holds the
 * request and authState holds the route, and both getters return them unchanged.
 */
package http.auth;

import cz.msebera.android.httpclient.conn.routing.HttpRoute;
import cz.msebera.android.httpclient.impl.client.RequestWrapper;

@Deprecated
public class AuthStatePair {
    public final RequestWrapper authHandler;
    public final HttpRoute authState;

    public AuthStatePair(RequestWrapper authHandler, HttpRoute authState) {
        this.authHandler = authHandler;
        this.authState = authState;
    }

    public final RequestWrapper getAuthHandler() {
        return this.authHandler;
    }

    public final HttpRoute getAuthState() {
        return this.authState;
    }
}
