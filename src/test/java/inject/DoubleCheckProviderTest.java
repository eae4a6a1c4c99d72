/*
 * Checks DoubleCheckProvider.of. The wrapped provider runs only on the first get, and later gets
 * return that same instance. A null result is cached instead of being recomputed. Wrapping a
 * provider that is already a DoubleCheckProvider returns it unchanged.
 */
package inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

public class DoubleCheckProviderTest {

    @Test
    public void createsOnceAndCachesEvenNull() {
        final AtomicInteger calls = new AtomicInteger();
        Provider<Object> scoped = DoubleCheckProvider.of(new Provider<Object>() {
            @Override
            public Object get() {
                calls.incrementAndGet();
                return new Object();
            }
        });
        Object first = scoped.get();
        assertSame(first, scoped.get());
        assertEquals(1, calls.get());
        // Wrapping an already scoped provider gives back the same object, so scoping is never
        // layered twice.
        assertSame(scoped, DoubleCheckProvider.of((DoubleCheckProvider<Object>) scoped));

        final AtomicInteger nullCalls = new AtomicInteger();
        Provider<Object> nullProvider = DoubleCheckProvider.of(new Provider<Object>() {
            @Override
            public Object get() {
                nullCalls.incrementAndGet();
                return null;
            }
        });
        assertNull(nullProvider.get());
        assertNull(nullProvider.get());
        // One call after two gets proves that null is kept as the cached value and is not treated
        // as not yet computed.
        assertEquals(1, nullCalls.get());
    }
}
