package auth2;

import androidx.annotation.NonNull;

/**
 * Captures a value that is named.
 */
public interface NamedValue {
  /**
   * Implementations must return a non-null value.
   */
  @NonNull
  public String getValue();
}
