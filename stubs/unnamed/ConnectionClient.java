package unnamed;

/**
 * Stand-in for the YouTube Android Player API (not served here): the player view's side of the
 * connection to the player service.
 */
public interface ConnectionClient {
	void setFullscreen(boolean fullscreen);

	void update();
}
