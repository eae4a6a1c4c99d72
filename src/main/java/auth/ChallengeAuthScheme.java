package auth;

import cz.msebera.android.httpclient.auth.MalformedChallengeException;

import f3.o_2;

import i4.u_2;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class ChallengeAuthScheme extends AuthSchemeBase {
    public final Map<String, String> challengeParams = new HashMap<>();
    public final Charset charset;

    public ChallengeAuthScheme(Charset charset) {
        // A null charset falls back to f3.b_2.b, so charset is never null.
        this.charset = charset != null ? charset : f3.b_2.b;
    }

    public String c() {
        return this.getParameter2("realm");
    }

    public void i(m4.d_2 buffer, int pos, int end) throws MalformedChallengeException {
        // Elements are parsed from pos up to buffer.o(). An empty result throws and leaves the
        // previous parameters unchanged.
        f3.e_2[] elements = i4.f_2.b.b(buffer, new u_2(pos, buffer.o()));
        if (elements.length == 0) {
            throw new MalformedChallengeException("Authentication challenge is empty");
        } else {
            this.challengeParams.clear();

            for (f3.e_2 element : elements) {
                // Names are lowercased with Locale.ENGLISH, so lookups ignore case and do not
                // depend on the device locale. For a duplicate name, the last value wins.
                this.challengeParams.put(element.getName().toLowerCase(Locale.ENGLISH), element.getValue());
            }
        }
    }

    public String getCredentialCharset(o_2 request) {
        // A charset set on the request overrides the scheme's own charset.
        String charsetName = (String) request.p().getParameter("http.auth.credential-charset");
        if (charsetName == null) {
            charsetName = this.getCharset().name();
        }

        return charsetName;
    }

    public Charset getCharset() {
        return this.charset;
    }

    public String getParameter2(String name) {
        if (name == null) return null;
        return this.challengeParams.get(name.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Returns the live map, so changes made by callers affect later lookups.
     */
    public Map<String, String> getParameters() {
        return this.challengeParams;
    }
}
