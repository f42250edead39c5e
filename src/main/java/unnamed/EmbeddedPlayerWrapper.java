/*
 * Adapts an EmbeddedPlayer, whose calls can throw RemoteException, into methods that throw the
 * unchecked q instead. Each method passes its arguments to the player and returns the player's
 * answer unchanged. Only setFullscreen also updates the ConnectionClient.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.youtube.player.internal.q;

public final class EmbeddedPlayerWrapper implements PlayerLoaderCallback{
    private ConnectionClient connectionClient;
    public EmbeddedPlayer embeddedPlayer;

    /**
     * Both collaborators are required. A null for either fails here rather than at the first
     * forwarded call, and connectionClient is checked first.
     */
    public EmbeddedPlayerWrapper(ConnectionClient connectionClient, EmbeddedPlayer embeddedPlayer) {
        if (connectionClient == null) {
            throw new NullPointerException("connectionClient cannot be null");
        } else {
            this.connectionClient = connectionClient;
            if (embeddedPlayer == null) {
                throw new NullPointerException("embeddedPlayer cannot be null");
            } else {
                this.embeddedPlayer = embeddedPlayer;
            }
        }
    }

    public final View getPlayerView() {
        try {
            // The player returns a wrapped object, which is unwrapped and cast to View, so a
            // non-View result fails with ClassCastException.
            return (View) ObjectWrapper.unwrap(this.embeddedPlayer.getView());
        } catch (RemoteException e) {
            throw new q(e);
        }
    }

    public final void loadVideo(String videoId) {
        try {
            this.embeddedPlayer.loadVideo(videoId, 0);
        } catch (RemoteException e) {
            throw new q(e);
        }
    }

    public final void setFullscreen(boolean fullscreen) {
        try {
            // The player is changed before the client, so if the player call throws, the client is
            // never told of the new fullscreen value.
            this.embeddedPlayer.setFullscreen(fullscreen);
            this.connectionClient.setFullscreen(fullscreen);
        } catch (RemoteException e) {
            throw new q(e);
        }

        // This is reached only when both calls above succeed, because the catch always throws.
        this.connectionClient.update();
    }

    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            return this.embeddedPlayer.onKeyDown(keyCode, event);
        } catch (RemoteException e) {
            throw new q(e);
        }
    }

    public final boolean restoreState(Bundle state) {
        try {
            return this.embeddedPlayer.restoreState(state);
        } catch (RemoteException e) {
            throw new q(e);
        }
    }

    public final Bundle saveState() {
        try {
            return this.embeddedPlayer.saveState();
        } catch (RemoteException e) {
            throw new q(e);
        }
    }

    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            return this.embeddedPlayer.onKeyUp(keyCode, event);
        } catch (RemoteException e) {
            throw new q(e);
        }
    }
}
