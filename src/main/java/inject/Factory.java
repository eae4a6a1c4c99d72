/*
 * Provider subtype that declares no members of its own.
 */
package inject;

import javax.inject.Provider;

public interface Factory<T> extends Provider<T> {
}
