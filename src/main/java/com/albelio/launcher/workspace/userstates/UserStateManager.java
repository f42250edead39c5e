/*
 * Holds one shared used or unused state, starting as UNUSE, and a public list of listeners.
 * getInstance lazily builds the single instance under a class lock. notifyStateChanged stores a
 * new state and passes it to every listener only when it differs from the stored one.
 * notifyListeners sends a completion call to every listener.
 */
package com.albelio.launcher.workspace.userstates;

import java.util.ArrayList;

import unnamed.UserStateListener;

/**
 * A Singleton
 */
public class UserStateManager {
    private static UserStateManager instance = null;
    public ArrayList<UserStateListener> listeners = new ArrayList<UserStateListener>();
    public State state = State.UNUSE;

    private UserStateManager() {
    }

    public static UserStateManager getInstance() {
        // The null check and the creation run together under the class lock, so two threads
        // calling at once still share one instance.
        synchronized (UserStateManager.class) {
            if (null == instance) {
                instance = new UserStateManager();
            }
        }
        return instance;
    }

    public final void notifyListeners() {
        // Listeners are called in the order they were added to the list.
        for (UserStateListener listener : listeners) {
            listener.onCompleted();
        }
    }

    public final void notifyStateChanged(State newState) {
        // Listeners hear only a state that differs from the stored one.
        if (this.state != newState) {
            this.state = newState;
            for (UserStateListener listener : listeners) {
                listener.onStateChanged(newState);
            }
        }
    }

    public enum State {
        USE, UNUSE
    }
}
