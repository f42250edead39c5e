/*
 * Job that runs the wrapped loader task if one was given and otherwise does nothing; the cache
 * manager is only stored.
 */
package unnamed;

public final class AppScanCallback extends Job {
	
	final AppCacheManager cacheManager;
	
	final Task task;
	
	public AppScanCallback(AppCacheManager cacheManager, AppCategoryLoader task) {
		super();
		this.cacheManager = cacheManager;
		this.task = task;
	}

	@Override
	public void run() {
		if (task != null) {
			task.run();
		}
	}
}
