package auth2;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Supplies a list of provider ids, if any.
 */
public interface ProviderListSupplier {
  /**
   * May return null rather than an empty list, so callers must handle both cases.
   */
  @Nullable
  public List<String> getProviders();
}
