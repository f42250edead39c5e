/*
 * Runs the launcher's search screen: each edit to the input field reruns performSearch, which
 * fills up to four tag chips from the tag index and a suggestion list from the main index through
 * IndexProvider queries. When the input is empty or the list has no rows, the grid of recently
 * used apps shows in its place, since the grid is the list's empty view. Picking a suggestion, a
 * grid app or a tag routes through recordLaunch or recordTagUse so usage is logged before the
 * activity finishes. performSearch may call itself once with the shared
 * SearchSettings.Flags.alternateMatching flag flipped, and flips it back afterwards.
 */
package com.albelio.launcher.ext.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albelio.launcher.R;
import com.albelio.launcher.app.LauncherApplication;
import com.albelio.launcher.ext.dao.IndexProvider;
import com.albelio.launcher.ext.model.AppInfo;
import com.albelio.launcher.ext.model.AppLogModel;
import com.albelio.launcher.ext.model.AppSortModel;
import com.albelio.launcher.ext.model.TagInfo;
import com.albelio.launcher.smartbar.RecommendAppsManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLoader;
import unnamed.AppGridAdapter;
import unnamed.AppInfoDao;
import unnamed.AppSortDao;
import unnamed.AppUsageRecord;
import unnamed.IconCache;
import unnamed.SearchSettings;
import unnamed.SuggestionAdapter;
import unnamed.TagSearch;
import unnamed.BackgroundExecutor;

public class Search extends Activity
        implements View.OnTouchListener, View.OnClickListener {

    private RelativeLayout rootLayout;
    private LinearLayout tagsLayout;
    /**
     * Holds the four tag chips in result order; onClick relies on each chip's view tag being the
     * TagInfo set by performSearch.
     */
    private TextView[] tagViews;
    private ListView listView;
    private GridView gridView;
    private ImageView clearButton;
    private TextView resultText;
    private AppGridAdapter appAdapter;
    private SuggestionAdapter suggestionAdapter;
    private AppInfoDao appInfoProvider;
    private EditText inputField;
    private TagSearch.TagOpenHelper tagRecorder;
    private AppSortDao appSortDao;
    /**
     * Tags shown by the latest search that got a tag cursor, so recordTagByTerm can only credit
     * terms currently on screen.
     */
    private ArrayList<TagInfo> matchedTags;

    /**
     * Written on a background thread by onResume and read on the UI thread in the posted runnable.
     */
    private ArrayList<AppSortModel> recentApps;
    /**
     * Actions 0, 1 and 2 open an app, dial a number or view a URI and then close the search; any
     * other action returns and keeps it open.
     */
    SuggestionAdapter.Listener suggestionListener = new SuggestionAdapter.Listener() {
        @Override
        public final void onItemClick(int action, String title, String data) {
            if (action == 0) {
                // App data comes as package#class, e.g. "com.x#com.x.Main" gives package "com.x"
                // and class "com.x.Main"; a missing part or a literal "null" class aborts without
                // launching or finishing.
                String token[] = data.split("#");
                if (token.length < 2 || TextUtils.isEmpty(token[0]) || TextUtils.isEmpty(token[1]) || "null".equals(token[1])) {
                    return;
                }
                recordLaunch(token[0], token[1], AppLogModel.OPEN_IN_SEARCH);

            } else if (action == 1) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data));
                AppLoader.startActivity(intent);

            } else if (action == 2) {
                Uri uri = Uri.parse(data);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                AppLoader.startActivity(intent);
            } else {
                return;
            }
            finish();
        }

        @Override
        public final void onItemLongClick(String item) {
            // A long press only shows a cancelable dialog for the item and leaves the search open.
            DialogFragment dialog = LongClickDialogFragment.newInstance(item);
            dialog.setCancelable(true);
            dialog.show(getFragmentManager(), "dialog");
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_search);
        getTaskId();

        appInfoProvider = AppInfoDao.getInstance(this);
        tagRecorder = TagSearch.TagOpenHelper.getInstance(this);
        appSortDao = AppSortDao.getInstance(this);
        matchedTags = new ArrayList<TagInfo>();

        rootLayout = (RelativeLayout) (findViewById(R.id.root_layout));
        listView = (ListView) (findViewById(R.id.list));
        gridView = (GridView) (findViewById(R.id.grid));
        resultText = (TextView) (findViewById(R.id.result));
        clearButton = (ImageView) (findViewById(R.id.clear_button));
        inputField = (EditText) (findViewById(R.id.input));
        tagsLayout = (LinearLayout) findViewById(R.id.tags);
        // Exactly four chips exist, which caps the tag loop in performSearch at four rows.
        tagViews = new TextView[4];
        tagViews[0] = (TextView) findViewById(R.id.tag1);
        tagViews[0].setOnClickListener(this);
        tagViews[1] = (TextView) findViewById(R.id.tag2);
        tagViews[1].setOnClickListener(this);
        tagViews[2] = (TextView) findViewById(R.id.tag3);
        tagViews[2].setOnClickListener(this);
        tagViews[3] = (TextView) findViewById(R.id.tag4);
        tagViews[3].setOnClickListener(this);

        // With the grid as empty view, recent apps appear whenever the suggestion list has no
        // rows.
        listView.setEmptyView(gridView);

        recentApps = new ArrayList<AppSortModel>();
        IconCache appCache = ((LauncherApplication) this.getApplication()).iconCache;
        appAdapter = new AppGridAdapter(this, appCache);
        suggestionAdapter = new SuggestionAdapter(this, suggestionListener, appCache);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final AppSortModel app = (AppSortModel) appAdapter.getItem(position);
                recordLaunch(app.pkgName, app.clsName, AppLogModel.OPEN_IN_SEARCH);
                finish();
            }
        });

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // Every edit reruns the whole search, including both provider queries, with the
                // lowercased, trimmed text, each inner run of whitespace one space: the index
                // matches the words as one term.
                performSearch(inputField.getText().toString().
                        toLowerCase().trim().replaceAll("\\s+", " "), false);
            }
        });

        rootLayout.setOnTouchListener(this);
        gridView.setOnTouchListener(this);
        listView.setOnTouchListener(this);

        // Setting empty text fires afterTextChanged, so clearing goes through the empty-input path
        // of performSearch and brings back the recent apps.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                inputField.setText("");
            }
        });

    }

    @Override
    protected void onResume() {

        // The app-usage query runs on a cached pool; adapters are attached only in onPostExecute,
        // back on the UI thread.
        BackgroundExecutor.executeOnCachedPool(new AsyncTask<Object, Object, Object>() {
            @Override
            protected final Object doInBackground(Object... params) {
                loadRecentApps();
                return null;
            }

            @Override
            protected final void onPostExecute(Object o) {
                super.onPostExecute(o);
                listView.setAdapter(suggestionAdapter);
                // The grid gets its adapter and the freshly loaded recent apps 50 ms after the
                // list adapter is set.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        gridView.setAdapter(appAdapter);
                        appAdapter.clear();
                        if (recentApps != null) {
                            appAdapter.addAll(recentApps);
                        }

                        if (appAdapter != null) {
                            appAdapter.notifyDataSetChanged();
                        }
                    }
                }, 50L);
            }
        });
        super.onResume();

    }

    private void loadRecentApps() {
        // Keeps at most the first 20 of the up to 30 top-ranked apps: 12 rows give 12, 30 rows
        // give 20; the sublist is copied into a new list.
        List<AppSortModel> launchedApps = AppSortDao.getInstance(this).getTop30All();

        int size = launchedApps.size() < 20 ? launchedApps.size() : 20;
        recentApps = new ArrayList<AppSortModel>(launchedApps.subList(0, size));

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reruns the search 10 ms after start with the text already in the field, normalized the
        // same way as in afterTextChanged.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                performSearch(inputField.getText().toString().
                        toLowerCase().trim().replaceAll("\\s+", " "), false);
            }
        }, 10);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * isRetry marks the single retry pass. When the first pass gets a null cursor or zero
     * rows, alternateMatching is flipped and the search runs once more. The retry itself never
     * retries.
     */
    private void performSearch(String input, boolean isRetry) {
        // The adapter gets the normalized keyword before any query, including on the empty path.
        suggestionAdapter.keyword = input;

        long start = System.currentTimeMillis();

        // Chips are hidden and cleared first, so they show only if this search's tag cursor yields
        // a row.
        tagsLayout.setVisibility(View.GONE);
        for (TextView tv : tagViews) {
            tv.setText("");
        }

        // Empty input skips both queries and reloads the recent apps on the calling thread.
        if (TextUtils.isEmpty(input)) {
            listView.setEmptyView(gridView);
            resultText.setText("");
            suggestionAdapter.changeCursor(null);
            suggestionAdapter.notifyDataSetChanged();
            loadRecentApps();
            appAdapter.notifyDataSetChanged();
            inputField.setFocusable(true);
            inputField.setCursorVisible(true);
            inputField.requestFocus();
            return;
        }

        Cursor tagCursor = getContentResolver().
                query(IndexProvider.tagUri, null, null, new String[]{input}, null);

        if (tagCursor != null) {
            matchedTags.clear();
            // moveToNext is checked before the bound, so at most four rows fill chips 0 to 3 and
            // the layout turns visible on the first one.
            for (int i = 0; tagCursor.moveToNext() && i < 4; ++i) {
                TagInfo info;
                tagsLayout.setVisibility(View.VISIBLE);
                tagViews[i].setText((info = TagInfo.fromCursor(tagCursor, false)).term);
                tagViews[i].setTag(info);
                matchedTags.add(info);
            }

            tagCursor.close();
        }

        // search based on input string
        Cursor cursor = getContentResolver().
                query(IndexProvider.indexUri, null, null, new String[]{input}, null);

        if (cursor == null) {

            resultText.setText(getString(R.string.no_results, input));
            suggestionAdapter.changeCursor(null);
            // retry once with the flag toggled; the retry toggles it back
            SearchSettings.Flags.alternateMatching = !SearchSettings.Flags.alternateMatching;
            if (!isRetry) {
                performSearch(input, true);
            }
            return;
        }
        int count = cursor.getCount();

        if (count == 0) {
            TextView emptyText = new TextView(this);
            emptyText.setText("No Results!");
            listView.setEmptyView(emptyText);
            // A first pass with zero rows closes its cursor and retries; a retry with zero rows
            // keeps its cursor and shows the zero result.
            if (!isRetry) {
                cursor.close();
                SearchSettings.Flags.alternateMatching = !SearchSettings.Flags.alternateMatching;
                performSearch(input, true);
                return;
            }
        } else if (count > 0) {
            listView.setEmptyView(gridView);
        }

        // Elapsed time is shown in seconds, e.g. 1234 ms gives "cost 1.234s"; it covers the tag
        // and index queries of this pass only.
        resultText.setText(getResources().getQuantityString(R.plurals.search_results, count, count, input)
                + " cost " + (System.currentTimeMillis() - start) / 1000.0 + "s");

        suggestionAdapter.changeCursor(cursor);
        suggestionAdapter.notifyDataSetChanged();

        // A retry that got a cursor restores the flag flipped by the first pass, and with zero
        // rows shows the recent-apps grid again.
        if (isRetry) {

            SearchSettings.Flags.alternateMatching = !SearchSettings.Flags.alternateMatching;

            if (cursor.getCount() == 0) {
                listView.setEmptyView(gridView);
            }
        }

    }

    private void recordLaunch(String pkgName, String clsName, int source) {

        // Nothing is logged unless AppLoader.launch reports success.
        if (!AppLoader.launch(pkgName, clsName)) {
            return;
        }
        ArrayList<AppInfo> list = appInfoProvider.getAppsByPkgName(pkgName, true);
        // The category comes from the first installed entry for the package, or "Other" when none
        // is found.
        String category = list.isEmpty() ? "Other" : list.get(0).getCategoryName();
        AppUsageRecord click = new AppUsageRecord(pkgName, clsName,
                null, category, true, source, "");
        RecommendAppsManager.getInstance().onAppLaunched(click);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard for the input field before the activity pauses.
        InputMethodManager inputManager = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        // Returning false leaves every touch to the views' normal handling.
        return false;
    }

    @Override
    public void onClick(View view) {
        String text = ((TextView) view).getText().toString();
        TagInfo tagInfo = (TagInfo) view.getTag();

        // Blank chips, cleared by each search, are ignored; setting the text triggers a new search
        // for that term, with the caret placed at its end.
        if (!TextUtils.isEmpty(text)) {
            inputField.setText(text);
            inputField.setSelection(text.length());
            inputField.setFocusable(true);
            inputField.setCursorVisible(true);
            recordTagUse(tagInfo);
        }

    }

    private void recordTagUse(TagInfo tagInfo) {
        // Usage shifts forward: e.g. count 3 becomes 4, the old time becomes timeLast and time
        // becomes now, then the sort factor is recomputed with decay 0.5 and saved.
        tagInfo.count = tagInfo.count + 1;
        tagInfo.timeLast = tagInfo.time;
        tagInfo.time = System.currentTimeMillis();
        tagInfo.sortFactor = AppSortDao.computeSortFactorWithDecay(tagInfo.count, tagInfo.time, tagInfo.timeLast, tagInfo.sortFactor, true, 0.5D);
        tagRecorder.save(tagInfo);
    }

    public final void recordTagByTerm(String term) {
        // Every matched tag with an equal term is recorded, so duplicate terms each gain a use.
        for (TagInfo info : matchedTags) {
            if (info.term.equals(term)) {
                recordTagUse(info);
            }
        }
    }
}
