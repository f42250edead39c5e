/*
 * Writes one AppInfo through AppInfoDao, marks it with newInstalled -1, and reads it back by
 * package name. This checks that the label and launch component survive the round trip through the
 * content provider.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.albelio.launcher.ext.model.AppInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProviderDaoTest {

	@Test
	public void appRowsGoThroughTheProviderTheManifestDeclares() {
		Context context = RuntimeEnvironment.getApplication();
		AppInfoDao dao = AppInfoDao.getInstance(context);
		AppInfo mail = new AppInfo();
		mail.setAppLabel("Mail");
		mail.setPkgName("com.example.mail");
		mail.setClsName("com.example.mail.Inbox");
		mail.setCategory("Productivity");
		mail.setIntent(new Intent(Intent.ACTION_MAIN).setClassName("com.example.mail", "com.example.mail.Inbox"));
		dao.insertApp(mail);
		mail.setNewInstalled(-1);
		dao.updateNewInstalled(mail);

		// With true the query finds nothing for the row marked -1; with false it returns the one
		// row.
		assertTrue(dao.getAppsByPkgName("com.example.mail", true).isEmpty());
		ArrayList<AppInfo> rows = dao.getAppsByPkgName("com.example.mail", false);
		assertEquals(1, rows.size());
		assertEquals("Mail", rows.get(0).getAppLabel());
		// The intent comes back with the class name it was stored with.
		assertEquals("com.example.mail.Inbox", rows.get(0).getIntent().getComponent().getClassName());
	}
}
