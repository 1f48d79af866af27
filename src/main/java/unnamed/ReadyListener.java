/*
 * A single callback, onReady, taking no arguments and returning nothing.
 */
package unnamed;

/**
 * Told once when the app has finished starting up.
 */
public interface ReadyListener {
    public void onReady();
}
