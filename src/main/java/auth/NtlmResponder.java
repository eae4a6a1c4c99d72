package auth;

import cz.msebera.android.httpclient.impl.auth.NTLMEngineException;

/**
 * Implementations throw NTLMEngineException when a response cannot be built.
 */
public interface NtlmResponder {
    String createNtlmResponse(String user, String password, String domain, String workstation, String challenge) throws NTLMEngineException;

    String createLmResponse(String domain, String workstation) throws NTLMEngineException;
}
