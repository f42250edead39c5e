/*
 * Drives SearchActivity under Robolectric: setUp starts the test HTTP server and installs
 * SearchFixture's apps and contacts before building the activity, so the index already holds data
 * at the screen's first load. Tests type into the input field, then read the list adapter, the app
 * grid, the tag group and the activities started. tearDown stops the server and undoes shared
 * state (the extra Social folder row, pending launch logs, the client adid) that later tests would
 * otherwise inherit.
 */
package com.albelio.launcher.search.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.albelio.launcher.R;
import com.albelio.launcher.app.Launcher;
import com.albelio.launcher.ext.dao.IndexProvider;
import com.albelio.launcher.ext.model.AppInfo;
import com.albelio.launcher.ext.model.AppSortModel;
import com.albelio.launcher.search.SearchFixture;
import com.albelio.launcher.widget.FlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import com.albelio.libraries.http.Client;

import server.AppServer;
import server.TestServer;
import unnamed.AppLogUploader;
import unnamed.AppSortDao;
import unnamed.SearchIndex;
import unnamed.SearchResult;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    Application app;
    AppServer server;
    SearchActivity screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.start();
        SearchFixture.install(app);
        // Built after install so its first load sees the fixture's rows.
        screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        AppSortDao.getInstance(app).deleteByPkgAndFolder("com.tencent.mm", "Social");
        AppLogUploader.getInstance(app).pendingLogs.clear();
        Client.adid = null;
    }

    ListView list() {
        return (ListView) screen.findViewById(R.id.as_list);
    }

    SearchResult type(String text) {
        ((EditText) screen.findViewById(R.id.as_input_text)).setText(text);
        // Returns item 0 only when the adapter holds more than one item; a count of 0 or 1 yields
        // null.
        return list().getAdapter().getCount() > 1 ? (SearchResult) list().getAdapter().getItem(0) : null;
    }

    @Test
    public void theLauncherSearchBarOpensSearch() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        launcher.findViewById(R.id.search_bar).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        // Resolving the intent shows SearchActivity is declared, so a real launch would find it.
        assertNotNull(app.getPackageManager().resolveActivity(next, 0));
    }

    @Test
    public void aContactIsFoundByPinyinHighlightedCountedAndDialled() {
        SearchResult contact = type("xiaoming");
        assertEquals("张小明", contact.title);
        // Highlights are start and end-exclusive pairs: 1 to 3 covers the two characters 小明
        // matched by xiaoming.
        assertArrayEquals(new Integer[]{1, 3}, contact.titleHighlights);
        assertEquals("0155501234", contact.subtitle);
        assertTrue(((TextView) screen.findViewById(R.id.as_time_use_text)).getText().toString()
                .startsWith("1 result for \"xiaoming\""));
        shadowOf(list()).performItemClick(0);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // A contact result fires ACTION_DIAL with a tel: URI, which opens the dialer without
        // placing a call.
        assertEquals("tel:0155501234", dial.getDataString());
    }

    @Test
    public void anAppFoundByPinyinLaunchesAndItsLaunchesRaiseItsRank() throws Exception {
        SearchResult app1 = type("weix");
        assertEquals("微信", app1.title);
        // 0 to 2 covers both characters of the title matched by the pinyin prefix weix.
        assertArrayEquals(new Integer[]{0, 2}, app1.titleHighlights);
        // Before any launch the Lite app ranks first for map, so the other maps app sits at
        // position 1, which is clicked next.
        assertEquals("Maps Lite", type("map").title);
        shadowOf(list()).performItemClick(1);
        assertEquals("com.google.maps.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The launch is recorded off the main thread, so the test polls the provider until the
        // launched app overtakes the Lite one.
        TestServer.waitFor(() -> "Google Maps".equals(firstFor("map")));
    }

    /**
     * Asks the provider directly, so the ranking is checked independently of what the list shows.
     */
    String firstFor(String query) {
        Cursor c = app.getContentResolver().query(IndexProvider.indexUri, null, null, new String[]{query}, null);
        c.moveToFirst();
        String name = c.getString(c.getColumnIndex("name"));
        c.close();
        return name;
    }

    @Test
    public void anAppWhoseNameEndsWithAHashIsFoundAndHighlighted() {
        AppInfo csharp = new AppInfo();
        csharp.setAppLabel("C#");
        csharp.setPkgName("org.example.csharp");
        csharp.setClsName("org.example.csharp.Main");
        // A matching activity is registered so the component stored in the index resolves; the app
        // goes straight into the search index, not through the fixture.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.example.csharp", "org.example.csharp.Main")).nonLocalizedLabel = "C#";
        SearchIndex.SearchIndexHelper.getInstance(app).insertApp(csharp);
        SearchResult found = type("c");
        assertEquals("C#", found.title);
        // Querying c checks that the trailing # does not hide the app; 0 to 1 highlights only the
        // C.
        assertArrayEquals(new Integer[]{0, 1}, found.titleHighlights);
    }

    @Test
    public void noMatchOrAnEmptyQueryShowsTheAppGridWithEachAppOnce() {
        // WeChat also has its row in the Social folder.
        AppSortModel wechat = (AppSortModel) AppSortDao.getInstance(app).queryByPkgName("com.tencent.mm").get(0);
        wechat.folder = "Social";
        AppSortDao.getInstance(app).insertModels(new ArrayList<AppSortModel>(Collections.singletonList(wechat)));
        // Rebuilt after the extra folder row is stored, so the grid loads two rows for the same
        // package and class.
        screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        type("zzzz");
        ListAdapter grid = ((GridView) screen.findViewById(R.id.as_grid_view)).getAdapter();
        HashSet<String> apps = new HashSet<String>();
        for (int i = 0; i < grid.getCount(); i++) {
            // HashSet.add returns false for a repeat, so any package#class pair shown twice fails
            // here.
            assertTrue(apps.add(((AppSortModel) grid.getItem(i)).pkgName + "#" + ((AppSortModel) grid.getItem(i)).clsName));
        }
        assertTrue(apps.contains("com.tencent.mm#com.tencent.mm.Main"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.as_grid_view).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
        type("weix");
        assertEquals(View.VISIBLE, list().getVisibility());
        // Whitespace-only input counts as empty and brings the grid back.
        type("  ");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.as_grid_view).getVisibility());
    }

    @Test
    public void networkModeShowsTheServersMatchesForMixedCaseInputWithAnAmpersandAndOpensTheStorePage() throws Exception {
        // The search button switches to network mode, where the typed text is matched against tags
        // from TestServer.
        screen.findViewById(R.id.as_search_bn).performClick();
        ((EditText) screen.findViewById(R.id.as_input_text)).setText("& LoCaL");
        // Runs main-looper work posted up to 200 ms ahead before waiting on the tags.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        FlowLayout tags = (FlowLayout) screen.findViewById(R.id.as_tags_group);
        TestServer.waitFor(() -> tags.getChildCount() == 1);
        // Mixed-case input with an ampersand still matches the one tag, which keeps its own
        // casing.
        assertEquals("Travel & Local", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(0).performClick();
        // Clicking the tag fetches its apps, and three results are expected.
        TestServer.waitFor(() -> list().getAdapter().getCount() == 3);
        SearchResult maps = (SearchResult) list().getAdapter().getItem(0);
        assertEquals("Maps", maps.title);
        assertArrayEquals(new Integer[]{0, 14}, maps.subtitleHighlights);
        shadowOf(list()).performItemClick(0);
        // A network result opens the store page by package id instead of launching an app.
        assertEquals("market://details?id=com.google.android.apps.maps",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aTagSearchThatFailsLeavesTheScreenIdle() throws Exception {
        screen.findViewById(R.id.as_search_bn).performClick();
        ((EditText) screen.findViewById(R.id.as_input_text)).setText("local");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        FlowLayout tags = (FlowLayout) screen.findViewById(R.id.as_tags_group);
        TestServer.waitFor(() -> tags.getChildCount() == 1);
        // Stopping the server before the click makes the tag request fail.
        server.stop();
        tags.getChildAt(0).performClick();
        // After the failure the progress bar must be gone and the clear button visible, so the
        // screen is not left loading.
        TestServer.waitFor(() -> screen.findViewById(R.id.asn_top_progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.as_clear_button).getVisibility());
    }
}
