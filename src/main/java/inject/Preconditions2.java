/*
 * Static null checks. checkNotNull, checkNotNullWithMessage and checkProvided return the reference
 * unchanged when it is non-null, so they can wrap an argument inline, and otherwise throw
 * NullPointerException with no message, the given message, or a fixed one. checkSet throws
 * IllegalStateException naming the class's canonical name.
 */
package inject;

public final class Preconditions2 {

    public static <T> void checkSet(T reference, Class<T> clazz) {
        if (reference == null) {
            throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
        }
    }

    public static <T> T checkNotNull(T reference) {
        if (reference != null) {
            return reference;
        }
        throw new NullPointerException();
    }

    public static <T> T checkNotNullWithMessage(T reference, String errorMessage) {
        if (reference != null) {
            return reference;
        }
        throw new NullPointerException(errorMessage);
    }

    public static <T> T checkProvided(T reference) {
        if (reference != null) {
            return reference;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
}
