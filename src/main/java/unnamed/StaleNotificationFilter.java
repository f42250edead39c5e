/*
 * Matches notifications last pushed more than 30 minutes (1,800,000 ms) ago, so
 * NotificationCache.removeStale drops them in one batch.
 */
package unnamed;

import com.albelio.launcher.ext.model.NotificationInfo;

public final class StaleNotificationFilter
  implements NotificationCache.NotificationFilter
{
  final NotificationCache cache;
  
  public StaleNotificationFilter(NotificationCache cache)
  {
    this.cache = cache;
  }
  
  @Override
  public final boolean matches(NotificationInfo info)
  {
    return System.currentTimeMillis() - info.last_push_time > 1800000L;
  }
}
