package com.albelio.launcher.smartbar;

import unnamed.AppListManager;
import unnamed.Job;

/**
 * Reloads the app list. It is run before RecommendAppsManager$5 so listeners see the updated list.
 */
public final class RecommendAppsManager$4 extends Job { 
    
    final RecommendAppsManager this$0;
    
    public RecommendAppsManager$4(RecommendAppsManager this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        AppListManager.getInstance().reload();
    }
}
