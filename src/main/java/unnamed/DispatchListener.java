/*
 * Single callback taking the sender, an event id and untyped variable arguments.
 */
package unnamed;

/**
 * Receives the events a manager fires for the ids it was registered for.
 */
public interface DispatchListener {
    public void onDispatch(Object sender, int id, Object... args);
}
