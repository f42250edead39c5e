/*
 * Tests two debug screens. The first is the API server editor, whose applied host, port and port
 * flag shape every URL ApiConfig builds. The second is the sort-factor list over the app-sort
 * table. The server settings are read when the test object is built and written back after each
 * test, so a changed host never reaches later tests. The sort test empties its table before and
 * after filling it.
 */
package com.albelio.launcher.ext.ui.debug;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.albelio.launcher.R;
import com.albelio.launcher.ext.model.AppSortModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApiConfig;
import unnamed.AppSortDao;

@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final String host = ApiConfig.getHost();
	private final int port = ApiConfig.getPort();
	private final boolean secure = ApiConfig.secure;

	@After
	public void restore() {
		ApiConfig.setServer(host, port, secure);
	}

	/**
	 * Fills the editor's host and port fields and its port checkbox, then clicks the child at
	 * index 3 of the checkbox's parent, which applies the entries.
	 */
	private void apply(String host, String port, boolean portInUrl) {
		ChangeAPIActivity activity = Robolectric.buildActivity(ChangeAPIActivity.class,
				new Intent(context, ChangeAPIActivity.class)).setup().get();
		((TextView) activity.findViewById(R.id.actxt_host)).setText(host);
		((TextView) activity.findViewById(R.id.actxt_port)).setText(port);
		CheckBox box = (CheckBox) activity.findViewById(R.id.cb_port);
		box.setChecked(portInUrl);
		((ViewGroup) box.getParent()).getChildAt(3).performClick();
	}

	@Test
	public void appliedHostAndPortMakeEveryLaterUrl() {
		apply("10.0.2.2", "8123", true);
		assertEquals("http://10.0.2.2:8123/appstate/event", ApiConfig.getEndpoint(1002));
		apply("10.0.2.3", "8123", false);
		assertEquals("http://10.0.2.3/category", ApiConfig.getEndpoint(1000));
		apply("10.0.2.5", "70000", true);
		apply("10.0.2.6", "99999999999", true);
		apply("", "8000", true);
		assertEquals("http://10.0.2.3/category", ApiConfig.getEndpoint(1000));
	}

	@Test
	public void sortFactorScreenListsTheTop30() {
		AppSortDao dao = AppSortDao.getInstance(context);
		context.getContentResolver().delete(dao.getContentUri(), null, null);
		for (int i = 1; i <= 31; i++) {
			AppSortModel model = new AppSortModel();
			model.folder = "Games";
			model.category = "Arcade";
			model.pkgName = "app" + i;
			model.clsName = "app" + i + ".Main";
			model.appLabel = "App " + i;
			// Factors run from 0.01 to 0.31. The screen keeps the top 30, so app1 drops out and
			// App 31 heads the list at 0.31, printed with four decimals as 0.3100.
			model.sortFactor = i / 100.0;
			context.getContentResolver().insert(dao.getContentUri(), AppSortDao.toContentValues(model));
		}
		SortFactorVisual screen = Robolectric.buildActivity(SortFactorVisual.class,
				new Intent(context, SortFactorVisual.class)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.main_list);
		assertEquals(30, list.getAdapter().getCount());
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		assertEquals("App 31", ((TextView) row.findViewById(R.id.app_label)).getText().toString());
		assertEquals("Games", ((TextView) row.findViewById(R.id.folder)).getText().toString());
		assertEquals("0.3100", ((TextView) row.findViewById(R.id.sort_factor)).getText().toString());
		context.getContentResolver().delete(dao.getContentUri(), null, null);
	}
}
