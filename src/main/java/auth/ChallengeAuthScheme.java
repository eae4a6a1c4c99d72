/*
 * Base for HTTP authentication schemes that read a challenge header into a parameter map.
 * parseChallenge replaces the map's contents with lower-cased element names and their values.
 * getParameter and getRealm look names up the same lower-cased way, so they return data only after
 * a successful parse. getCredentialCharset prefers a charset named in the request's params and
 * otherwise uses the scheme's charset.
 */
package auth;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HeaderElement;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.auth.MalformedChallengeException;
import cz.msebera.android.httpclient.impl.auth.AuthSchemeBase;
import cz.msebera.android.httpclient.message.BasicHeaderValueParser;
import cz.msebera.android.httpclient.message.ParserCursor;
import cz.msebera.android.httpclient.util.CharArrayBuffer;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class ChallengeAuthScheme extends AuthSchemeBase {
    /**
     * Keys are stored lower-cased. Values are the raw element values and may be null for elements
     * that have no value.
     */
    public final Map<String, String> challengeParams = new HashMap<>();
    public final Charset charset;

    public ChallengeAuthScheme(Charset charset) {
        // A null charset falls back to Consts.ASCII, so charset is never null.
        this.charset = charset != null ? charset : Consts.ASCII;
    }

    public String getRealm() {
        return this.getParameter("realm");
    }

    public void parseChallenge(CharArrayBuffer buffer, int pos, int end) throws MalformedChallengeException {
        // Elements are parsed from pos up to buffer.length(). An empty result throws and leaves the
        // previous parameters unchanged.
        HeaderElement[] elements = BasicHeaderValueParser.INSTANCE.parseElements(buffer, new ParserCursor(pos, buffer.length()));
        if (elements.length == 0) {
            throw new MalformedChallengeException("Authentication challenge is empty");
        } else {
            this.challengeParams.clear();

            for (HeaderElement element : elements) {
                // If two elements share a name apart from case, the later one wins: Realm=a,
                // realm=b leaves realm mapped to b.
                this.challengeParams.put(element.getName().toLowerCase(Locale.ENGLISH), element.getValue());
            }
        }
    }

    public String getCredentialCharset(HttpRequest request) {
        // A request-level http.auth.credential-charset parameter overrides the scheme charset.
        // Only the charset's name is returned, never a Charset object.
        String charsetName = (String) request.getParams().getParameter("http.auth.credential-charset");
        if (charsetName == null) {
            charsetName = this.getCharset().name();
        }

        return charsetName;
    }

    public Charset getCharset() {
        return this.charset;
    }

    public String getParameter(String name) {
        // A null name returns null here instead of failing in toLowerCase.
        if (name == null) return null;
        return this.challengeParams.get(name.toLowerCase(Locale.ENGLISH));
    }

    public Map<String, String> getParameters() {
        // Returns the live map, so changes made by callers affect later lookups, and the next
        // successful parse clears them.
        return this.challengeParams;
    }
}
