/*
 * Forwards activity lifecycle events from the whole application to an ActivityCallbacks subclass.
 * The constructor resolves the Application from any Context and creates a LifecycleRegistrar only
 * on API 14 or later, because the platform lifecycle callbacks need that level. On older devices
 * registrar stays null, so callers must check it before use. register wraps the given callbacks in
 * a platform listener that passes on created, started and resumed events.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public final class ActivityLifecycleBinder {
  private final Application application;
  LifecycleRegistrar registrar;

  public ActivityLifecycleBinder(Context context) {
    // The cast assumes the application context is an Application; any other Context type throws
    // ClassCastException here.
    this.application = (Application) context.getApplicationContext();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      this.registrar = new LifecycleRegistrar(this.application);
    }
  }

  static final class LifecycleRegistrar {
    private final Application application;
    /**
     * Holds each wrapper that register adds; nothing in this class removes one.
     */
    private final Set<Application.ActivityLifecycleCallbacks> callbacks =
        new HashSet<Application.ActivityLifecycleCallbacks>();

    LifecycleRegistrar(Application application) {
      this.application = application;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    final boolean register(ActivityCallbacks activityCallbacks) {
      // With no Application, nothing is registered and false is returned.
      if (application != null) {
        Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
              @Override
              public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityCallbacks.onCreated(activity);
              }

              @Override
              public final void onActivityStarted(Activity activity) {
                activityCallbacks.onStarted(activity);
              }

              @Override
              public final void onActivityResumed(Activity activity) {
                activityCallbacks.onResumed(activity);
              }

              // Paused, stopped, save-state and destroyed events are dropped, since
              // ActivityCallbacks has no hooks for them.
              @Override
              public final void onActivityPaused(Activity activity) {
              }

              @Override
              public final void onActivityStopped(Activity activity) {
              }

              @Override
              public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
              }

              @Override
              public final void onActivityDestroyed(Activity activity) {
              }
            };
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        callbacks.add(lifecycleCallbacks);
        return true;
      }
      return false;
    }
  }

  public abstract static class ActivityCallbacks {
    public void onCreated(Activity activity) { }
    public void onStarted(Activity activity) { }
    public void onResumed(Activity activity) { }
  }
}
