/*
 * Speed hint passed to ExecutorProvider.create; the default factory ignores it.
 */
package executor;

public enum ExecutionMode {
    LOW_POWER,
    HIGH_SPEED
}
