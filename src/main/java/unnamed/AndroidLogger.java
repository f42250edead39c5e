/*
 * Prints to android.util.Log only at or above a minimum priority: DEBUG from the byte constructor,
 * INFO from the default one.
 */
package unnamed;

import android.util.Log;

public final class AndroidLogger implements LogSink {
  private int level;

  public AndroidLogger(byte dummy) {
    this.level = Log.DEBUG;
  }

  public AndroidLogger() {
    this.level = Log.INFO;
  }

  @Override
  public final boolean isLoggable(int targetLevel) {
    // At INFO, a WARN message passes and a DEBUG message does not.
    return level <= targetLevel;
  }

  @Override
  public final void println(int lvl, String tag, String msg) {
    boolean succeeded = level <= lvl;
    if (succeeded) {
      android.util.Log.println(lvl, tag, msg);
    }
  }
}
