/*
 * Caches the first value a wrapped provider returns and hands out that same object on every later
 * get(). It uses double-checked locking on volatile fields, with a sentinel object marking "not
 * yet computed", so a null result is cached too. of() returns an instance that is already a
 * DoubleCheckProvider as it is, instead of wrapping it twice.
 */
package inject;

import javax.inject.Provider;

public final class DoubleCheckProvider<T> implements Provider<T> {
    public static final Object UNINITIALIZED = new Object();
    public volatile Provider<T> delegate;
    public volatile Object instance = UNINITIALIZED;

    public DoubleCheckProvider(Provider<T> delegate) {
        this.delegate = delegate;
    }

    public static <P extends Provider<T>, T> Provider<T> of(P provider) {
        Preconditions2.checkNotNull(provider);
        if (provider instanceof DoubleCheckProvider) {
            return provider;
        }
        return new DoubleCheckProvider<>(provider);
    }

    private static Object resolve(Object currentInstance, Object newInstance) {
        if (currentInstance == UNINITIALIZED || currentInstance == newInstance) {
            return newInstance;
        }
        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentInstance + " & " + newInstance + ". This is likely due to a circular dependency.");
    }

    @Override
    public T get() {
        Object currentInstance = this.instance;
        Object uninitialized = UNINITIALIZED;
        // Fast path: once a value is stored, readers skip the lock; only early callers synchronize
        // and then re-check.
        if (currentInstance == uninitialized) {
            synchronized (this) {
                currentInstance = this.instance;
                if (currentInstance == uninitialized) {
                    currentInstance = this.delegate.get();
                    // If delegate.get() re-entered get() on this thread and already stored a
                    // different object, resolve throws instead of overwriting it. The delegate is
                    // then cleared so it is not called again.
                    this.instance = resolve(this.instance, currentInstance);
                    this.delegate = null;
                }
            }
        }
        return (T) currentInstance;
    }
}
