package auth.user;

import com.google.android.gms.common.internal.Preconditions;

import java.util.List;

import auth2.ProviderData;
import auth2.ProviderDataContainer;

/**
 * User multi factor provider wrapper class. Provides the list of multi factor infos.
 */
public final class UserMultiFactor extends ProviderDataContainer {

  public final AuthUser user;

  public UserMultiFactor(final AuthUser user) {
    // A null user is rejected here, so getProviderData never dereferences null.
    Preconditions.checkNotNull(user);
    this.user = user;
  }

  @Override
  public final List<ProviderData> getProviderData() {
    // Reads through to the user on every call, so it reflects later setProviderData calls.
    return this.user.getMultiFactorInfos();
  }
}
