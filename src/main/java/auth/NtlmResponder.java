/*
 * Extends the NTLM engine contract with methods that build a type 1 message from domain and
 * workstation, and a type 3 reply to a server challenge.
 */
package auth;

import cz.msebera.android.httpclient.impl.auth.NTLMEngine;
import cz.msebera.android.httpclient.impl.auth.NTLMEngineException;

public interface NtlmResponder extends NTLMEngine {
    String generateType3Msg(String user, String password, String domain, String workstation, String challenge) throws NTLMEngineException;

    String generateType1Msg(String domain, String workstation) throws NTLMEngineException;
}
