package auth.user;

import com.google.android.gms.common.logging.Logger;
import com.google.android.gms.internal.firebase_auth_api.zzxv;

import java.util.HashMap;
import java.util.Map;

import auth2.IdTokenResult;

/**
 * Builds IdTokenResult values from raw token strings.
 */
public final class TokenResultFactory {

  public static final Logger LOGGER = new Logger("GetTokenResultFactory");

  /**
   * Builds a token result from the token and its parsed claims.
   *
   * <p>When the claims cannot be parsed, the error is logged and the claims are empty.
   *
   * @param token The token string.
   * @return The token result.
   */
  public static IdTokenResult fromToken(final String token) {
    Map<String, Object> claims;
    try {
      // A parse failure is logged and gives empty claims, so this method never throws zzxv and
      // never returns null.
      claims = TokenClaimsParser.parseClaims(token);
    } catch (zzxv e) {
      LOGGER.e("Error parsing token claims", e);
      claims = new HashMap<>();
    }
    return new IdTokenResult(token, claims);
  }
}
