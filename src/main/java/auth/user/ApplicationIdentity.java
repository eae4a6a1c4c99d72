package auth.user;

/**
 * The application identifiers a phone verification goes on with; either may be null.
 */
public final class ApplicationIdentity {
    public final String clientId;
    public final String identityToken;

    public ApplicationIdentity(String clientId, String identityToken) {
        this.clientId = clientId;
        this.identityToken = identityToken;
    }

    public String getClientId() {
        return clientId;
    }

    public String getIdentityToken() {
        return identityToken;
    }
}
