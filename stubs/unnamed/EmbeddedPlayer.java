package unnamed;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;

/**
 * Stand-in for the YouTube Android Player API (not served here): the player service's calls, as
 * EmbeddedPlayerWrapper makes them. YouTubePlayerView gives the one implementation.
 */
public interface EmbeddedPlayer {
	Object getView() throws RemoteException;

	void loadVideo(String videoId, int startMillis) throws RemoteException;

	void setFullscreen(boolean fullscreen) throws RemoteException;

	boolean onKeyDown(int keyCode, KeyEvent event) throws RemoteException;

	boolean onKeyUp(int keyCode, KeyEvent event) throws RemoteException;

	boolean restoreState(Bundle state) throws RemoteException;

	Bundle saveState() throws RemoteException;
}
