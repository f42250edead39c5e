package unnamed;

import com.google.android.youtube.player.YouTubeInitializationResult;

/**
 * A YouTube player: loadVideo plays a video by id. PlayerInitListener hears whether a player could
 * be had.
 */
public interface PlayerLoaderCallback
{
  void loadVideo(String videoId);

  interface VideoLoader
  {
    void loadVideo(String videoId, PlayerInitListener playerInitListener);
  }

  interface PlayerInitListener
  {
    void onInitSuccess(EmbeddedPlayerWrapper playerWrapper, boolean wasRestored);

    void onInitFailure(YouTubeInitializationResult initializationResult);
  }
}
