package com.albelio.launcher.smartbar;

import java.util.HashMap;

import unnamed.Job;

/**
 * Replaces the stored table with the new map. Clearing first keeps no hour from an older response.
 */
final class RecommendAppsManager$6 extends Job { 
    
    final RecommendAppsManager this$0;
    final HashMap map;
    
    RecommendAppsManager$6(RecommendAppsManager this$0,HashMap map) {
        this.this$0 = this$0;
        this.map = map;
    }

    @Override
    public void run() {
        this$0.timeAppStore.clearAll();
        this$0.timeAppStore.saveAll(map);
    }
}
