/*
 * Singleton whose constructor passes status 401 and the header name "WWW-Authenticate" to its
 * superclass.
 */
package http.auth;

import java.util.Collection;

public class WwwAuthenticateHeader extends b4.c {
    public static final WwwAuthenticateHeader INSTANCE = new WwwAuthenticateHeader();

    public WwwAuthenticateHeader() {
        super(401, "WWW-Authenticate");
    }

    @Override
    public Collection<String> f(i3.a_2 challenges) {
        return challenges.f();
    }
}
