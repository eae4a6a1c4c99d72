/*
 * Drives the library's NTLM scheme through a two-round handshake with a recording responder that
 * builds no real messages. It checks which responder method each challenge reaches and with what
 * arguments. A second case checks that the factory hands out a new scheme per call, and that the
 * scheme's own responder produces a real type-1 message.
 */
package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.auth.AuthScheme;
import cz.msebera.android.httpclient.auth.NTCredentials;
import cz.msebera.android.httpclient.impl.auth.NTLMScheme;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.message.BasicHttpRequest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class NtlmSchemeResponderTest {

    @Test
    public void schemeRunsTypeOneThenTypeThreeThroughTheResponder() throws Exception {
        final List<String> calls = new ArrayList<>();
        // Records each call's arguments and returns fixed tokens, so the headers show which method
        // produced them.
        NtlmResponder responder = new NtlmResponder() {
            @Override
            public String generateType3Msg(String user, String password, String domain, String workstation, String challenge) {
                calls.add("3:" + user + "/" + password + "@" + domain + "/" + workstation + ":" + challenge);
                return "TYPE3";
            }

            @Override
            public String generateType1Msg(String domain, String workstation) {
                calls.add("1:" + domain + "/" + workstation);
                return "TYPE1";
            }
        };
        NTLMScheme scheme = new NTLMScheme(responder);
        // The arguments are user, password, workstation and domain; the workstation reaches the
        // responder upper-cased as WS1.
        NTCredentials credentials = new NTCredentials("alice", "secret", "ws1", "CORP");
        BasicHttpRequest request = new BasicHttpRequest("GET", "/");

        // A bare NTLM challenge with no token leads to a type-1 message. The next challenge
        // carries the server's token, which goes to generateType3Msg as its challenge.
        scheme.processChallenge(new BasicHeader("WWW-Authenticate", "NTLM"));
        Header first = scheme.authenticate(credentials, request);
        scheme.processChallenge(new BasicHeader("WWW-Authenticate", "NTLM CHALLENGE2"));
        Header second = scheme.authenticate(credentials, request);

        assertEquals("NTLM TYPE1", first.getValue());
        assertEquals("NTLM TYPE3", second.getValue());
        assertEquals("1:CORP/WS1", calls.get(0));
        assertEquals("3:alice/secret@CORP/WS1:CHALLENGE2", calls.get(1));
        assertTrue(scheme.isComplete());
    }

    @Test
    public void factoryGivesAFreshNtlmSchemeThatStartsWithATypeOneMessage() throws Exception {
        NtlmSchemeFactory factory = new NtlmSchemeFactory();
        AuthScheme scheme = factory.create(null);
        // Each call makes a separate scheme, so handshake state is not shared between requests.
        assertTrue(scheme != factory.newInstance(null));
        assertEquals("ntlm", scheme.getSchemeName());

        scheme.processChallenge(new BasicHeader("WWW-Authenticate", "NTLM"));
        Header header = scheme.authenticate(new NTCredentials("alice", "secret", "ws1", "CORP"),
                new BasicHttpRequest("GET", "/"));
        // Base64 of "NTLMSSP\0" followed by message type 1.
        assertTrue(header.getValue(), header.getValue().startsWith("NTLM TlRMTVNTUAABAAAA"));
    }
}
