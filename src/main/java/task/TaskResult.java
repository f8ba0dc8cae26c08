/*
 * Holds either a result or an error: each constructor sets one field and nulls the other. A null
 * result can itself be a success, so callers should check getError first.
 */
package task;

/**
 * The outcome of a background task: its result, or the error that ended it.
 */
public class TaskResult<T> {

    private final T result;
    private final Exception error;

    public TaskResult(T result) {
        this.result = result;
        this.error = null;
    }

    public TaskResult(Exception error) {
        this.result = null;
        this.error = error;
    }

    /** null on success */
    public Exception getError() {
        return error;
    }

    public T getResult() {
        return result;
    }
}
