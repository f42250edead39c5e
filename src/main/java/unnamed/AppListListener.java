/*
 * A callback that receives the loaded apps as a list of any BaseModel subtype.
 */
package unnamed;

import com.albelio.launcher.ext.model.BaseModel;

import java.util.List;

/**
 * Receives the quick-launch apps once they are loaded.
 */
public interface AppListListener {
    void onAppsLoaded(List<? extends BaseModel> apps);
}
