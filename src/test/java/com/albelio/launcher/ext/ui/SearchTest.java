/*
 * Drives the search screen over a fixture of installed apps, recent-app rows and stored tags.
 * setUp installs the fixture. Tests then either write recent apps or tags and start the screen, or
 * swap in Index to watch or cut off the index cursors. Typing into the input runs a search, and
 * the test reads back its summary line, result list and tag chips. tearDown deletes the recent
 * rows so later tests start without them.
 */
package com.albelio.launcher.ext.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.albelio.launcher.R;
import com.albelio.launcher.ext.dao.DataProvider;
import com.albelio.launcher.ext.dao.IndexProvider;
import com.albelio.launcher.ext.model.AppInfo;
import com.albelio.launcher.ext.model.TagInfo;
import com.albelio.launcher.search.SearchFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import server.TestServer;
import unnamed.AppSortDao;
import unnamed.LabelSpec;
import unnamed.SearchSettings;
import unnamed.TagSearch;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SearchFixture.install(app);
    }

    @After
    public void tearDown() {
        // Removes the twenty recent rows the first test inserts, matched by their package prefix.
        app.getContentResolver().delete(DataProvider.appSortUri, "pkg_name LIKE ?", new String[]{"com.example.recent%"});
    }

    /** The index as the device serves it, each cursor kept; or, while down, no cursor at all. */
    public static class Index extends IndexProvider {
        static boolean down;
        static final ArrayList<Cursor> given = new ArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // While down, every query answers null, as an unreachable provider would; otherwise
            // the real index answers. Either way the cursor is recorded, null included, so tests
            // can check a cursor by its call order.
            Cursor cursor = down ? null : super.query(uri, projection, selection, args, order);
            given.add(cursor);
            return cursor;
        }
    }

    Search startWithIndex(boolean down) throws Exception {
        // Both fields are static, so they are set before the provider registers and the screen
        // starts; clear() drops cursors left by earlier tests.
        Index.down = down;
        Index.given.clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = IndexProvider.authority;
        // Registers Index under the real index authority, so the screen's queries reach this
        // subclass.
        Robolectric.buildContentProvider(Index.class).create(info);
        Search screen = start();
        // Waits until the first load sets the list adapter, so tests start from a loaded screen.
        TestServer.waitWithClock(() -> ((ListView) screen.findViewById(R.id.list)).getAdapter() != null);
        return screen;
    }

    Search start() {
        return Robolectric.buildActivity(Search.class, new Intent(app, Search.class)).setup().get();
    }

    String text(Search screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTwentyRecentAppsFindsAppsAndLongPressOffersUninstallShareAndAppInfo() throws Exception {
        ArrayList<AppInfo> recent = new ArrayList<AppInfo>();
        for (int i = 0; i < 20; i++) {
            AppInfo app = new AppInfo();
            app.setAppLabel("Recent " + i);
            app.setPkgName("com.example.recent" + i);
            app.setClsName("com.example.Main");
            app.setCategory("Tools");
            recent.add(app);
        }
        // Twenty rows give the grid exactly the twenty recent apps the wait below expects.
        AppSortDao.getInstance(app).insertAppInfos(recent);
        Search screen = start();
        GridView grid = (GridView) screen.findViewById(R.id.grid);
        TestServer.waitWithClock(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 20);

        ((EditText) screen.findViewById(R.id.input)).setText("Google  Maps");
        assertTrue(text(screen, R.id.result).startsWith("1 result for \"google maps\""));
        ((EditText) screen.findViewById(R.id.input)).setText("Map");
        // "Map" matches two apps, so the summary switches to the plural.
        assertTrue(text(screen, R.id.result).startsWith("2 results for \"map\""));
        ListView list = (ListView) screen.findViewById(R.id.list);
        // A test list does not create its child views by itself; populating them lets
        // getChildAt(1) find the second match.
        shadowOf(list).populateItems();
        list.getChildAt(1).performLongClick();
        // The long press shows its dialog through a fragment transaction, which must run before
        // the fragment can be found by its tag.
        screen.getFragmentManager().executePendingTransactions();
        LongClickDialogFragment options = (LongClickDialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
        assertEquals("com.google.maps", options.getArguments().getString("pkg_name"));
        ListAdapter items = ((AlertDialog) options.getDialog()).getListView().getAdapter();
        String labels = "";
        for (int i = 0; i < items.getCount(); i++) {
            labels += ((LabelSpec) items.getItem(i)).text + ";";
        }
        assertEquals("Uninstall;Share;AppInfo;", labels);
        // Item 2 is AppInfo, which opens the platform's app details screen for that package.
        shadowOf((AlertDialog) options.getDialog()).clickOnItem(2);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.google.maps", details.getDataString());
    }

    @Test
    public void anUnreachableIndexLeavesTheListItsAdapterAndTheMatchingModeAsItWas() throws Exception {
        // The flag is kept so the test can show that a failed index query leaves it unchanged.
        boolean mode = SearchSettings.Flags.alternateMatching;
        // With the index down, typing must neither drop the list's adapter nor flip the matching
        // mode.
        Search screen = startWithIndex(true);
        ((EditText) screen.findViewById(R.id.input)).setText("Map");
        assertNotNull(((ListView) screen.findViewById(R.id.list)).getAdapter());
        assertEquals(mode, SearchSettings.Flags.alternateMatching);
    }

    @Test
    public void aSearchWithNoMatchClosesTheFirstPassCursorBeforeItsRetry() throws Exception {
        Search screen = startWithIndex(false);
        ((EditText) screen.findViewById(R.id.input)).setText("zzzz");
        // each pass asks for tags, then for the index
        assertTrue(Index.given.get(1).isClosed());
    }

    TagInfo tag(String term) {
        TagInfo tag = new TagInfo();
        tag.term = term;
        // A new tag starts at count 1, so a later count of 2 proves that choosing it saved it once
        // more.
        tag.sortFactor = 1;
        tag.count = 1;
        return tag;
    }

    @Test
    public void storedTagsShowAsChipsAndAChosenTagIsSearchedAndSaved() {
        TagSearch.TagOpenHelper store = TagSearch.TagOpenHelper.getInstance(app);
        ArrayList<TagInfo> tags = new ArrayList<TagInfo>();
        tags.add(tag("navigation##navigation"));
        tags.add(tag("nearby##nearby"));
        tags.add(tag("offline##offline"));
        store.insertTags(tags);
        Search screen = start();

        ((EditText) screen.findViewById(R.id.input)).setText("n");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tags).getVisibility());
        assertEquals("navigation;nearby;", text(screen, R.id.tag1) + ";" + text(screen, R.id.tag2) + ";" + text(screen, R.id.tag3));
        screen.findViewById(R.id.tag1).performClick();
        assertEquals("navigation", text(screen, R.id.input));
        assertTrue(text(screen, R.id.result).startsWith("1 result for \"navigation\""));
        ArrayList<TagInfo> saved = store.getAllTags();
        // The saved tag is found with indexOf, so the lookup relies on TagInfo equality; its count
        // went from 1 to 2.
        assertEquals(2, saved.get(saved.indexOf(tag("navigation##navigation"))).count);
    }
}
