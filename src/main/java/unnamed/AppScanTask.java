/*
 * Job that rebuilds the app category cache, then saves DB_APP_SCANED as true, even when the
 * rebuild stopped early.
 */
package unnamed;

public final class AppScanTask extends Job {
	
	final AppCacheManager cacheManager;
	
	public AppScanTask(AppCacheManager cacheManager) {
		super();
		this.cacheManager = cacheManager;
	}

	@Override
	public void run() {
		cacheManager.cacheAppCategories(cacheManager.context);
		PrefsWriter.saveBoolean("DB_APP_SCANED", true, false);
	}
}
