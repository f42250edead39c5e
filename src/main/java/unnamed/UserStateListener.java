package unnamed;

import com.albelio.launcher.workspace.userstates.UserStateManager;

/**
 * Interface for listening changes in UserStateManager.
 */
public interface UserStateListener {

    /**
     * State Changed
     */
    public void onStateChanged(UserStateManager.State state);

    /**
     * Called on completion.
     */
    public void onCompleted();
}
