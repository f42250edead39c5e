/*
 * Builds the category cache for installed apps. cacheAppCategories first loads the installed apps
 * and queues background jobs that store them, fill the sort table and reload recommendations. It
 * then reads a bundled JSON asset of per-package category data and gives each installed app found
 * there the asset's category, install count and keywords. Finally it queues jobs that write those
 * updates, the asset list and per-category counts. The sorted set of categories seen is kept in
 * the public categories field, and progress goes to a main-looper handler as stage codes with
 * elapsed seconds.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.albelio.launcher.ext.model.AppInfo;
import com.albelio.launcher.ext.model.AppInfos;
import com.albelio.launcher.ext.model.Category;
import com.albelio.launcher.smartbar.RecommendAppsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeSet;

import org.codehaus.jackson.map.ObjectMapper;

public class AppCacheManager {
	
	public static final String TAG = AppCacheManager.class.getSimpleName();
	
	Context context;
	
	private AppInfoDao appDao;
	
	private CachedAppsDao cachedAppsDao;
	
	private CategoryDao categoryDao;
	
	private AppSortDao sortDao;
	
	private static AppCacheManager instance;
	
	/**
	 * Creates the shared instance on the first call; later calls return it and ignore their
	 * context argument.
	 */
	public static AppCacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppCacheManager(context);
		}
		return instance;
	}
	
	/**
	 * Keeps the application context, since the instance outlives the caller, and takes each DAO's
	 * shared instance.
	 */
	public AppCacheManager(Context context) {
		this.context = context.getApplicationContext();
		appDao = AppInfoDao.getInstance(this.context);
		cachedAppsDao = CachedAppsDao.getInstance(this.context);
		categoryDao = CategoryDao.getInstance(this.context);
		sortDao = AppSortDao.getInstance(this.context);
	}
	
	/**
	 * Null until cacheAppCategories first runs; each run replaces it with a new sorted set, which
	 * stays empty if the asset can't be read.
	 */
	public TreeSet<String> categories;
	
	// Receives progress messages (what = stage, arg1 = elapsed seconds); they are not acted on.
	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Loads apps synchronously and returns them at once; the two writes run later in background
	 * jobs, so their rows may not be stored yet when categorising starts.
	 */
	private ArrayList<AppInfo> loadInstalledApps(){
		handler.sendEmptyMessage(1);
		long start = System.currentTimeMillis();
		final ArrayList<AppInfo> apps = AppLoader.loadApps(context);
		BackgroundExecutor.runInBackground(new Job() {
			@Override
			public void run() {
				appDao.insertAppsBatch(apps);
			}
		});
		//save items(the list from loadApps) to sorting db
		BackgroundExecutor.runInBackground(new Job() {
			@Override
			public void run() {
				sortDao.insertAppInfos(apps);
				RecommendAppsManager manager = RecommendAppsManager.getInstance();
				BackgroundExecutor.runThenPost(new RecommendAppsManager.ReloadAppsJob(manager),
						new RecommendAppsManager.NotifyChangedJob(manager, true));
			}
		});
		// Measures only AppLoader.loadApps, not the queued jobs; integer division truncates, e.g.
		// 1999 ms gives 1.
		int sec = (int) ((System.currentTimeMillis() - start) / 1000);
		Message.obtain(handler, 2, sec, 0).sendToTarget();
		return apps;
	}
	
	final void cacheAppCategories(Context context){
		ArrayList<AppInfo> apps = loadInstalledApps();
		// Returns before touching categories, so a null load leaves the previous set in place.
		if(apps == null) return;
		categories = new TreeSet<String>();
		handler.sendEmptyMessage(3);
		long start = System.currentTimeMillis();
		// Starts with one entry per known category name so every category is saved even with no
		// apps in it; asset categories not in that list are appended in the loop.
		final ArrayList<Category> tmpCategories = new ArrayList<Category>();
		for (String name : CategoryNames.allCategories) {
			tmpCategories.add(new Category(name));
		}
		ObjectMapper jsonMapper = ServiceLocator.getInstance().jsonMapper;
		try {
			handler.sendEmptyMessage(5);
			String json = StreamUtils.readString(context.getAssets().open("cache_app_categories.json"), "utf-8");
			final AppInfos appInfos = jsonMapper.readValue(json, AppInfos.class);
			/**
			 * patch of google plus
			 */
			AppInfo plus = new AppInfo();
			plus.setCategory(CategoryNames.categorySocial);
			plus.setPkgName("com.google.android.apps.plus");
			plus.setMaxInstalls(10000000L);
			// contains relies on AppInfo.equals, so an asset that already has an equal entry isn't
			// given a duplicate.
			if (!appInfos.result.contains(plus)) {
				appInfos.result.add(plus);
			}
			BackgroundExecutor.runInBackground(new Job() {
				@Override
				public void run() {
					cachedAppsDao.saveApps(appInfos.result);
				}
			});
			
			int sec = (int) ((System.currentTimeMillis() - start) / 1000);
			Message.obtain(handler, 6, sec, 0).sendToTarget();
			
			final ArrayList<AppInfo> categorized = new ArrayList<AppInfo>();
			int size = apps.size();
			for (int i = 0; i < size; i++) {
				// A copy is categorised, since the insert jobs of loadInstalledApps may still be
				// reading apps. Linear search per app. Apps missing from the asset are left out of
				// categorized and keep their stored category.
				final AppInfo copy = new AppInfo();
				copy.setPkgName(apps.get(i).getPkgName());
				copy.setClsName(apps.get(i).getClsName());
				AppInfo target = findAppInfo(appInfos, copy.getPkgName());
				if (target != null) {
					categories.add(target.getCategoryName());
					if ("com.google.android.apps.plus.phone.ConversationListActivity".equals(copy.getClsName())) {
						copy.setCategory(CategoryNames.categoryPhotoVideo);//google plus
					}else {
						copy.setCategory(target.getCategoryName());
					}
					copy.setMaxInstalls(target.getMaxInstalls());
					copy.setKeywords(target.getKeywords());
					categorized.add(copy);
					Category tmpCategory = new Category(target.getCategoryName());
					// Lookup relies on Category.equals; a category first met here is appended with
					// its constructor's starting count, while a known one has its count
					// incremented.
					int indexOf = tmpCategories.indexOf(tmpCategory);
					if (indexOf == -1) {
						tmpCategories.add(tmpCategory);
					}else {
						tmpCategories.get(indexOf).count++;
					}
				}
			}
			// Removed after the loop, so the other category never stays in the set however many
			// apps map to it.
			categories.remove(CategoryNames.categoryOther);
			
			BackgroundExecutor.runInBackground(new Job() {
				@Override
				public void run() {
					appDao.updateCategoryBatch(categorized);
				}
			});
			// Dividing by 1000.00 gives a double that the cast truncates, e.g. 2500 ms gives 2;
			// this time covers the asset read and the loop.
			sec = (int) ((System.currentTimeMillis() - start) / 1000.00);
			Message.obtain(handler, 4, sec, 0).sendToTarget();
			BackgroundExecutor.runInBackground(new Job() {
				@Override
				public void run() {
					categoryDao.saveCategories(tmpCategories);
				}
			});
		} catch (IOException e) {
			// An unreadable or unparsable asset skips all category writes; categories stays empty
			// and the jobs queued by loadInstalledApps still run.
			e.printStackTrace();
		}
	}
	
	/**
	 * Linear scan returning the first asset entry with the package name; null for a null asset, an
	 * empty name or a missing list.
	 */
	private static AppInfo findAppInfo(AppInfos appInfos,String pkgName){
		if(appInfos == null || TextUtils.isEmpty(pkgName) || appInfos.result == null){
			return null;
		}
		for (AppInfo info : appInfos.result) {
			if (pkgName.equals(info.getPkgName())) {
				return info;
			}
		}
		return null;
	}
	
}
