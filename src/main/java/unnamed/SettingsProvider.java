/*
 * Gives parsed settings, either directly or following a given SettingsCacheBehavior.
 */
package unnamed;

import io.fabric.sdk.android.services.settings.SettingsCacheBehavior;

public interface SettingsProvider {
    ParsedResult getSettings();
    ParsedResult getSettingsWithCache(SettingsCacheBehavior settingsCacheBehavior);
}
