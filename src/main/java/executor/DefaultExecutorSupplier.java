/*
 * Supplies ExecutorService instances through a replaceable ExecutorProvider held in a volatile
 * static field, so other threads see a swapped factory. By default it builds fixed-size pools
 * whose threads can all time out.
 */
package executor;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultExecutorSupplier {
    public static final ExecutorProvider DEFAULT_FACTORY = new DefaultExecutorFactory();
    public static volatile ExecutorProvider executorFactory = DEFAULT_FACTORY;

    public static ExecutorProvider getExecutorFactory() {
        return executorFactory;
    }

    public static class DefaultExecutorFactory implements ExecutorProvider {

        @Override
        @NonNull
        public ExecutorService create(ThreadFactory factory, ExecutionMode mode) {
            // Always a single thread, whatever the mode
            return createExecutor(1, factory, mode);
        }

        @SuppressLint("ThreadPoolCreation")
        @NonNull
        public ExecutorService createExecutor(int cpus, ThreadFactory factory, ExecutionMode mode) {
            // Core and maximum size are both cpus, and the queue is unbounded, so extra tasks wait
            // instead of being rejected. A cpus value below 1 makes the constructor throw
            // IllegalArgumentException.
            final ThreadPoolExecutor executor =
                    new ThreadPoolExecutor(
                            cpus /* corePoolSize */,
                            cpus,
                            60L /* keepAliveTime */,
                            TimeUnit.SECONDS,
                            new LinkedBlockingQueue<>() /* workQueue */,
                            factory);
            // Lets even core threads end after 60 idle seconds.
            executor.allowCoreThreadTimeOut(true);
            // The wrapper hides the ThreadPoolExecutor, so callers cannot cast back to it and
            // change its sizes.
            return Executors.unconfigurableExecutorService(executor);
        }
    }
}
