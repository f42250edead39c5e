/*
 * Inserts AppSortModel rows through the content provider, as BaseDao does. Then it checks
 * AppSortDao's folder query, update, delete and folder weights, plus one computeSortFactor result
 * worked by hand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.albelio.launcher.ext.model.AppSortModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSortDaoTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final AppSortDao dao = AppSortDao.getInstance(context);

	/** Inserts a row the way Folder and RecommendAppsManager do, through BaseDao. */
	private void insert(String folder, String pkg, int count, double factor) {
		AppSortModel model = new AppSortModel();
		model.folder = folder;
		model.pkgName = pkg;
		model.clsName = pkg + ".Main";
		model.appLabel = pkg;
		model.totalCount = count;
		model.sortFactor = factor;
		BaseDao base = dao;
		// Writes straight through the content resolver, bypassing AppSortDao's own write methods.
		base.context.getContentResolver().insert(base.getContentUri(), AppSortDao.toContentValues(model));
	}

	@Test
	public void folderQueriesKeepPositiveFactorsHighestFirstAndOneRowPerComponent() {
		insert("Games", "a.low", 1, 2.0);
		insert("Games", "a.none", 1, 0.0);
		insert("Games", "a.high", 1, 3.0);
		insert("Music", "a.other", 1, 9.0);
		insert("Games", "a.low", 5, 1.5);

		ArrayList<AppSortModel> games = dao.queryByFolder("Games");
		// a.none (factor 0) and the Music row are left out, and a.low appears once. a.high (3.0)
		// comes first, then a.low's later row with count 5 and factor 1.5.
		assertEquals(2, games.size());
		assertEquals("a.high", games.get(0).pkgName);
		assertEquals(5, games.get(1).totalCount);

		AppSortModel low = dao.getLatestByPkgClassFolder("a.low", "a.low.Main", "Games");
		low.sortFactor = 4.0;
		assertEquals(1, dao.updateModel(low));
		// After the update to 4.0, a.low ranks above a.high's 3.0.
		assertEquals("a.low", ((AppSortModel) dao.queryByFolder("Games").get(0)).pkgName);
		assertEquals(1, dao.deleteByPkgAndFolder("a.low", "Games"));
		assertNull(dao.getLatestByPkgClassFolder("a.low", "a.low.Main", "Games"));
	}

	@Test
	public void folderWeightSumsLaunchesBeyondTheFirstOverTheTopFiveAndSkipsTheDefaultFolder() {
		int[] counts = {3, 1, 4, 2, 2, 9};
		for (int i = 0; i < counts.length; i++) {
			// Factors run from 10 down to 5, so the top five are t0 to t4. Their launches beyond
			// the first add 2 + 0 + 3 + 1 + 1 = 7. t5, with 9 launches, is sixth by factor and is
			// left out.
			insert("Tools", "t" + i, counts[i], 10 - i);
		}
		// A row in folder g10b41 with many launches, which must not appear among the weights.
		insert("g10b41", "t0", 50, 20);
		HashMap<String, Float> weights = dao.getFolderWeights();
		assertEquals(7f, weights.get("Tools"), 0f);
		assertFalse(weights.containsKey("g10b41"));
		// Two launches a minute apart at the default decay of 0.5 add 2 / (1 * 0.5) = 4, plus 1.
		assertEquals(6.0, AppSortDao.computeSortFactor(2, 60000, 0, 1.0, context, true), 1e-9);
	}
}
