/*
 * Wraps each send in a Delivery runnable, records it in the shared pending list and posts it to
 * Lifecycle's main-thread handler after the delay; the runnable drops itself from the list before
 * calling target.onEvent. Cancelling walks that list, unposting and removing matches, which is why
 * every delivery is listed before it is posted.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Delivers target.onEvent(what, arg1, arg2, obj) on the main thread, from any thread. Pending
 * deliveries can be cancelled by target and code.
 */
public class MessageSender {
    private static final ArrayList<Delivery> pending = new ArrayList<Delivery>();

    private final CoreEventListener target;
    private final int what;

    public MessageSender(CoreEventListener target, int what) {
        this.target = target;
        this.what = what;
    }

    public void send(Object obj) {
        sendDelayed(obj, 0, 0, 0);
    }

    public void send(Object obj, int arg1, int arg2) {
        sendDelayed(obj, arg1, arg2, 0);
    }

    public void sendDelayed(Object obj, long delayMillis) {
        sendDelayed(obj, 0, 0, delayMillis);
    }

    public void sendDelayed(Object obj, int arg1, int arg2, long delayMillis) {
        Delivery delivery = new Delivery(target, what, arg1, arg2, obj);
        synchronized (pending) {
            pending.add(delivery);
        }
        // A delay of 0 still goes through the looper's queue, so onEvent never runs inside send
        // itself.
        Lifecycle.getHandler().postDelayed(delivery, delayMillis);
    }

    public void cancel() {
        cancel(target, what);
    }

    public static void cancel(CoreEventListener target, int what) {
        synchronized (pending) {
            // Walks backwards so removing index i doesn't shift entries still to be checked;
            // targets match by identity, not equals.
            for (int i = pending.size() - 1; i >= 0; i--) {
                Delivery delivery = pending.get(i);
                if (delivery.target == target && delivery.what == what) {
                    Lifecycle.getHandler().removeCallbacks(delivery);
                    pending.remove(i);
                }
            }
        }
    }

    static void cancelAll() {
        synchronized (pending) {
            for (Delivery delivery : pending) {
                Lifecycle.getHandler().removeCallbacks(delivery);
            }
            pending.clear();
        }
    }

    private static class Delivery implements Runnable {
        final CoreEventListener target;
        final int what, arg1, arg2;
        final Object obj;

        Delivery(CoreEventListener target, int what, int arg1, int arg2, Object obj) {
            this.target = target;
            this.what = what;
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.obj = obj;
        }

        @Override
        public void run() {
            synchronized (pending) {
                // Removal is by identity since Delivery keeps Object's equals, so another delivery
                // with equal fields stays listed.
                pending.remove(this);
            }
            target.onEvent(what, arg1, arg2, obj);
        }
    }
}
