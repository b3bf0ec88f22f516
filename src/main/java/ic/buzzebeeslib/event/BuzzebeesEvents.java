/*
 * Keeps process-wide listener lists and fans out results of authentication and of connected GET,
 * POST and DELETE calls to them. Callers register listeners with the add methods, and other code
 * calls the matching on... method to notify every listener in that list. The four lists are
 * static, so registrations outlive any single caller and are shared by all code in the process.
 * GET, POST and DELETE listeners share one interface but live in separate lists, so a listener
 * hears only the verbs it registered for.
 */
package ic.buzzebeeslib.event;

import java.util.LinkedList;

public class BuzzebeesEvents {

    /**
     * Auth listeners in registration order; only this list has a clear method, the three API lists
     * are emptied only by removing each listener.
     */
    private static LinkedList<BzBsAuthListener> mBuzzebeesAuthListeners = new LinkedList<BzBsAuthListener>();
    /**
     * Listeners for connected GET outcomes, kept apart from the POST and DELETE lists below even
     * though all three use the same interface.
     */
    private static LinkedList<BzBsConnectedAPIListener> mBuzzebeesConnectedGetAPIListeners = new LinkedList<BzBsConnectedAPIListener>();
    private static LinkedList<BzBsConnectedAPIListener> mBuzzebeesConnectedPostAPIListeners = new LinkedList<BzBsConnectedAPIListener>();
    private static LinkedList<BzBsConnectedAPIListener> mBuzzebeesConnectedDeleteAPIListeners = new LinkedList<BzBsConnectedAPIListener>();

    // Add and Remove listeners
    public static void addAuthListener (BzBsAuthListener listener) {
        // No duplicate check: adding the same listener twice makes it receive each event twice
        // until it is removed twice.
        mBuzzebeesAuthListeners.add(listener);
    }
    public static void removeAuthListener (BzBsAuthListener listener) {
        // Removes only the first matching entry; removing a listener that was never added changes
        // nothing.
        mBuzzebeesAuthListeners.remove(listener);
    }
    /**
     * Drops every auth listener at once, including ones registered by other callers, since the
     * list is static.
     */
    public static void clearAuthListener() { mBuzzebeesAuthListeners.clear(); }

    public static void addConnectedGetAPIListener (BzBsConnectedAPIListener listener) {
        mBuzzebeesConnectedGetAPIListeners.add(listener);
    }
    public static void removeConnectedGetAPIListener (BzBsConnectedAPIListener listener) {
        mBuzzebeesConnectedGetAPIListeners.remove(listener);
    }

    public static void addConnectedPostAPIListener (BzBsConnectedAPIListener listener) {
        mBuzzebeesConnectedPostAPIListeners.add(listener);
    }
    public static void removeConnectedPostAPIListener (BzBsConnectedAPIListener listener) {
        mBuzzebeesConnectedPostAPIListeners.remove(listener);
    }

    public static void addConnectedDeleteAPIListener (BzBsConnectedAPIListener listener) {
        mBuzzebeesConnectedDeleteAPIListeners.add(listener);
    }
    public static void removeConnectedDeleteAPIListener (BzBsConnectedAPIListener listener) {
        mBuzzebeesConnectedDeleteAPIListeners.remove(listener);}

    // Life cycle of the different tasks
    public static void onBzBsAuthSuccess (String action_name) {
        // Iterates the live list without copying, so a listener that adds or removes auth
        // listeners from inside this callback makes the iterator throw
        // ConcurrentModificationException.
        for (BzBsAuthListener listener : mBuzzebeesAuthListeners) {
            listener.onBzBsAuthSucceed(action_name);
        }
    }
    public static void onBzBsAuthFail (String action_name, int code, String error) {
        // The action name, code and error text reach each listener unchanged; nothing here
        // interprets the code.
        for (BzBsAuthListener listener : mBuzzebeesAuthListeners) {
            listener.onBzBsAuthFail(action_name, code, error);
        }
    }

    public static void onBzBsConnectedGetAPISuccess() {
        for (BzBsConnectedAPIListener listener : mBuzzebeesConnectedGetAPIListeners) {
            // The callback carries no verb, so a listener registered on more than one list cannot
            // tell which request finished.
            listener.onBzBsConnectedAPISucceed();
        }
    }
    public static void onBzBsConnectedGetAPIFail (String error) {
        for (BzBsConnectedAPIListener listener : mBuzzebeesConnectedGetAPIListeners) {
            listener.onBzBsConnectedAPIFail(error);
        }
    }

    public static void onBzBsConnectedPostAPISuccess() {
        for (BzBsConnectedAPIListener listener : mBuzzebeesConnectedPostAPIListeners) {
            listener.onBzBsConnectedAPISucceed();
        }
    }
    public static void onBzBsConnectedPostAPIFail (String error) {
        for (BzBsConnectedAPIListener listener : mBuzzebeesConnectedPostAPIListeners) {
            listener.onBzBsConnectedAPIFail(error);
        }
    }

    public static void onBzBsConnectedDeleteAPISuccess() {
        for (BzBsConnectedAPIListener listener : mBuzzebeesConnectedDeleteAPIListeners) {
            listener.onBzBsConnectedAPISucceed();
        }
    }
    public static void onBzBsConnectedDeleteAPIFail (String error) {
        for (BzBsConnectedAPIListener listener : mBuzzebeesConnectedDeleteAPIListeners) {
            listener.onBzBsConnectedAPIFail(error);
        }
    }

    // Listener interfaces
    public interface BzBsAuthListener {
        public void onBzBsAuthSucceed(String action_name);
        public void onBzBsAuthFail(String action_name, int code, String error);
    }

    /**
     * Implementations are told only success or failure, with failure carrying just an error
     * string.
     */
    public interface BzBsConnectedAPIListener {
        public void onBzBsConnectedAPISucceed();
        public void onBzBsConnectedAPIFail(String error);
    }
}
