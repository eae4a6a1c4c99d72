/*
 * Builds an ExecutorService from a thread factory and a mode hint.
 */
package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorProvider {
    public ExecutorService create(ThreadFactory factory, ExecutionMode mode);
}
