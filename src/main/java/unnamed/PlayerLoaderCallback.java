package unnamed;

import com.google.android.youtube.player.YouTubeInitializationResult;

/**
 * Callbacks for loading a YouTube player; failures arrive as a message or as an initialization
 * result.
 */
public abstract interface PlayerLoaderCallback
{
  public abstract void onLoadFailed(String paramString);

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
