package tasks;

import java.util.concurrent.CompletableFuture;

/**
 * A pending result that completes once with its value.
 */
public class TaskResult<T> extends CompletableFuture<T> {
}
