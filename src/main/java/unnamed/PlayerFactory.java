/*
 * Picks one PlayerFactory implementation when the class is initialized and hands it out through
 * getFactory. Subclasses create the player view and the embedded player UI. A locally linked class
 * is used when it can be loaded, otherwise DefaultPlayerFactory.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.youtube.player.YouTubePlayerView$1;
import com.google.android.youtube.player.YouTubePlayerView$2;
import com.google.android.youtube.player.internal.w;

public abstract class PlayerFactory
{
  private static final PlayerFactory factory;

  public static PlayerFactory getFactory()
  {
    return factory;
  }

  static
  {
    // If createFactory throws, class initialization fails and getFactory cannot be used.
    factory = createFactory();
  }

  public abstract PlayerViewImpl createPlayerView(Context paramContext, String paramString, YouTubePlayerView$1 param1, YouTubePlayerView$2 param2);

  public abstract EmbeddedPlayer createPlayerUi(Activity activity, ConnectionClient connectionClient)
    throws w.a;

  // Prefer a locally linked factory when it is on the classpath
  private static PlayerFactory createFactory()
  {
    try
    {
      Class factoryClass = Class.forName("com.google.android.youtube.api.locallylinked.LocallyLinkedFactory").asSubclass(PlayerFactory.class);
      try
      {
        return (PlayerFactory)factoryClass.newInstance();
      }
      catch (InstantiationException e)
      {
        // A class that is found but cannot be built is a hard error, not a reason to fall back.
        throw new IllegalStateException(e);
      }
      catch (IllegalAccessException e)
      {
        throw new IllegalStateException(e);
      }
    }
    catch (ClassNotFoundException e)
    {
    }
    // Reached only when the class lookup throws ClassNotFoundException.
    return new DefaultPlayerFactory();
  }
}
