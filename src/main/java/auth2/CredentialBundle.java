package auth2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds a session id together with an optional token and token holder.
 */
public class CredentialBundle extends BaseResponse {

  /**
   * These fields are public and mutable. token and tokenHolder may each be null independently of
   * the other.
   */
  public String sessionId;

  @Nullable public String token;

  @Nullable public NamedValue tokenHolder;

  @Nullable
  public final NamedValue getTokenHolder() {
    return tokenHolder;
  }

  @Nullable
  public final String getToken() {
    return token;
  }

  @NonNull
  public final String getSessionId() {
    return sessionId;
  }
}
