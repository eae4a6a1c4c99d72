/*
 * Provider that returns one fixed object from every get(). of() rejects null with a
 * NullPointerException, while NULL_FACTORY is built through the constructor directly and so holds
 * null.
 */
package inject;

public final class InstanceFactory<T> implements Factory<T> {
    public static final InstanceFactory<Object> NULL_FACTORY = new InstanceFactory<>(null);
    public final T instance;

    public InstanceFactory(T instance) {
        this.instance = instance;
    }

    public static <T> Factory<T> of(T instance) {
        return new InstanceFactory<>(Preconditions2.checkNotNullWithMessage(instance, "instance cannot be null"));
    }

    @Override
    public T get() {
        return this.instance;
    }
}
