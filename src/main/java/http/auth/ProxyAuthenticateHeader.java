/*
 * Singleton whose constructor passes status 407 and the header name "Proxy-Authenticate" to its
 * superclass.
 */
package http.auth;

import java.util.Collection;

public class ProxyAuthenticateHeader extends b4.c {
    public static final ProxyAuthenticateHeader INSTANCE = new ProxyAuthenticateHeader();

    public ProxyAuthenticateHeader() {
        super(407, "Proxy-Authenticate");
    }

    @Override
    public Collection<String> f(i3.a_2 challenges) {
        return challenges.e();
    }
}
