/*
 * Holds a JSON reply with an is_ok flag and a list of apps, read and written by Jackson, which
 * skips unknown JSON keys when reading.
 */
package com.albelio.launcher.ext.model;

import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonSerialize
@JsonDeserialize
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppInfos {
    public boolean is_ok;
    public List<AppInfo> result;

    /**
     * Returns null when the list is absent or index is at or past its size.
     */
    public AppInfo getApp(int index) {
        if (result != null && index < result.size()) {
            return result.get(index);
        } else {
            return null;
        }

    }
}
