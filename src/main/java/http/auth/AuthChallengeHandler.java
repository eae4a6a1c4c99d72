package http.auth;

@Deprecated
public class AuthChallengeHandler extends a4.f_2 {
    public AuthChallengeHandler(y3.b_2 logger) {
        super(logger);
    }

    /**
     * Public entry point that passes every argument unchanged to the inherited a().
     */
    public boolean handleChallenge(f3.l_2 host, f3.q_2 response, h3.c authCache, g3.h_2 authState, l4.e_2 context) {
        return a(host, response, authCache, authState, context);
    }
}
