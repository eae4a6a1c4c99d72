/*
 * Checks that the executor from DefaultExecutorSupplier's factory in HIGH_SPEED mode runs
 * submitted work on a thread made by the supplied thread factory, and that it is not a
 * ThreadPoolExecutor.
 */
package executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultExecutorSupplierTest {

    @Test
    public void executorRunsWorkOnTheFactorysThread() throws Exception {
        ExecutorService executor = DefaultExecutorSupplier.getExecutorFactory()
                .create(r -> new Thread(r, "supplied"), ExecutionMode.HIGH_SPEED);
        try {
            // The five-second timeout makes the test fail instead of hang if the factory's thread
            // never runs the task.
            assertEquals("supplied", executor.submit(() -> Thread.currentThread().getName()).get(5, TimeUnit.SECONDS));
            assertFalse(executor instanceof ThreadPoolExecutor);
        } finally {
            // Shutdown sits in finally so the factory's thread is released even when an assertion
            // fails.
            executor.shutdown();
        }
    }
}
