/*
 * Keeps one static map from event id to listener list. Every add, remove, fire and clear locks
 * that map, so any thread may call them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the app's managers. Listeners register for event ids, which each manager builds on its
 * module id; all managers share one registry, so a listener may register through any of them.
 * Events reach listeners on the thread that fires them.
 */
public abstract class AbstractCoreManager {
    private static final HashMap<Integer, List<DispatchListener>> listeners = new HashMap<Integer, List<DispatchListener>>();

    public abstract int getModuleId();

    public void addListener(int id, DispatchListener listener) {
        synchronized (listeners) {
            List<DispatchListener> list = listeners.get(id);
            if (list == null) {
                list = new ArrayList<DispatchListener>();
                listeners.put(id, list);
            }
            // Duplicates are ignored, so a listener added twice is called once per event, and one
            // remove takes it out.
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void removeListener(int id, DispatchListener listener) {
        synchronized (listeners) {
            List<DispatchListener> list = listeners.get(id);
            if (list != null) {
                // The list stays in the map even when it becomes empty.
                list.remove(listener);
            }
        }
    }

    /** Removes the listener from every id. */
    public void removeListener(DispatchListener listener) {
        synchronized (listeners) {
            for (List<DispatchListener> list : listeners.values()) {
                list.remove(listener);
            }
        }
    }

    public void fireEvent(int id, Object... args) {
        List<DispatchListener> targets;
        synchronized (listeners) {
            List<DispatchListener> list = listeners.get(id);
            if (list == null) {
                return;
            }
            // The copy is taken under the lock and listeners run outside it. A listener may
            // therefore add or remove listeners, itself included, during dispatch without changing
            // this round or holding the lock.
            targets = new ArrayList<DispatchListener>(list);
        }
        for (DispatchListener listener : targets) {
            // The sender passed to listeners is the manager that fired the event.
            listener.onDispatch(this, id, args);
        }
    }

    /** Drops every registration, as when the app is killed. */
    public static void clearListeners() {
        synchronized (listeners) {
            // The map is static, so this drops the listeners of every manager.
            listeners.clear();
        }
    }
}
