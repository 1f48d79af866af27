/*
 * Single callback with an int code, two int arguments and an object, each meaning set by the
 * sender.
 */
package unnamed;

/**
 * Receives messages sent through MessageSender. The codes are local to each listener.
 */
public interface CoreEventListener {
    public void onEvent(int what, int arg1, int arg2, Object obj);
}
