package com.albelio.launcher.smartbar;

import unnamed.Job;

/**
 * Tells listeners to refresh, passing the force flag given at construction.
 */
public final class RecommendAppsManager$5 extends Job { 
    
    final RecommendAppsManager this$0;
    final boolean force;
    
    public RecommendAppsManager$5(RecommendAppsManager this$0, boolean force) {
        this.this$0 = this$0;
        this.force = force;
    }

    @Override
    public void run() {
        this$0.notifyRecommendChanged(force);
    }
}
