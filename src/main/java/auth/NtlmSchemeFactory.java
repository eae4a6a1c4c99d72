package auth;

/**
 * Both factory methods ignore their params and return a new NtlmScheme on each call.
 */
public class NtlmSchemeFactory implements g3.d_2, g3.e_2 {
    public g3.c a(j4.e_2 params) {
        return new NtlmScheme();
    }

    public g3.c b(l4.e_2 params) {
        return new NtlmScheme();
    }
}
