/*
 * Wraps an operation's outcome in one of three FirebaseUI states: loading, success with a value,
 * or failure with an exception, built only through the three factories. Reading the value or the
 * exception marks the resource consumed, so an observer can check isConsumed and skip a result it
 * has already handled.
 */
package app.model;

import androidx.annotation.NonNull;

import com.firebase.ui.auth.data.model.State;

public final class Resource {

    private final State state;
    private final Object value;
    private final Exception exception;

    /**
     * Set by getValue and getException and never cleared; getState does not set it, and equals and
     * hashCode ignore it.
     */
    private boolean consumed;

    private Resource(@NonNull State state, Object value, Exception exception) {
        this.state = state;
        this.value = value;
        this.exception = exception;
    }

    public static Resource failure(Exception e) {
        return new Resource(State.FAILURE, null, e);
    }

    /**
     * A loading resource carries neither a value nor an exception, so both getters return null.
     */
    public static Resource loading() {
        return new Resource(State.LOADING, null, null);
    }

    public static Resource success(Object data) {
        return new Resource(State.SUCCESS, data, null);
    }

    public final Exception getException() {
        consumed = true;
        return exception;
    }

    public State getState() {
        return state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || Resource.class != o.getClass()) {
            return false;
        }

        final Resource resource = (Resource) o;

        if (state != resource.state) {
            return false;
        }

        if (value != null ? !value.equals(resource.value) : resource.value != null) {
            return false;
        }

        return exception != null ? exception.equals(resource.exception) : resource.exception == null;
    }

    public Object getValue() {
        consumed = true;
        return value;
    }

    public boolean isConsumed() {
        return consumed;
    }

    /**
     * State must be non-null, as the constructor's annotation asks, because this calls
     * state.hashCode().
     */
    @Override
    public int hashCode() {
        int result = state.hashCode();
        result = 31 * result + (value == null ? 0 : value.hashCode());
        result = 31 * result + (exception != null ? exception.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Resource{" +
                "mState=" + state +
                ", mValue=" + value +
                ", mException=" + exception +
                '}';
    }
}
