package unnamed;

import com.google.android.youtube.player.YouTubeInitializationResult;

/**
 * A YouTube player: loadVideo plays a video by id. PlayerInitListener hears whether a player could
 * be had.
 */
public abstract interface PlayerLoaderCallback
{
  public abstract void loadVideo(String paramString);

  public static abstract interface VideoLoader
  {
    public abstract void loadVideo(String paramString, PlayerInitListener playerInitListener);
  }

  public static abstract interface PlayerInitListener
  {
    public abstract void onInitSuccess(EmbeddedPlayerWrapper playerWrapper, boolean paramBoolean);

    public abstract void onInitFailure(YouTubeInitializationResult initializationResult);
  }
}
