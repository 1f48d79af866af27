/*
 * Lifecycle hooks with empty default bodies, so every call a module does not override does
 * nothing; onPause has two overloads that are separate hooks and are overridden independently.
 */
package unnamed;

/**
 * A part of the app that follows its lifecycle. A module overrides only the calls it needs.
 */
public interface AppModule {
    default void onCreate() {
    }

    /** Startup, on the init thread, before the user's session is opened. */
    default void onRestart() {
    }

    /** Startup with a signed-in user. */
    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    /** A user signed in. */
    default void onPause(boolean forceLogin) {
    }

    /**
     * One hook takes the new state as a flag instead of two hooks for entering and leaving the
     * foreground.
     */
    default void setForeground(boolean foreground) {
    }

    /** The user signed out: 1 from the profile, 2 when the server rejected the device. */
    default void onExit(int code) {
    }

    default void onKill() {
    }

    default void onDestroy() {
    }
}
