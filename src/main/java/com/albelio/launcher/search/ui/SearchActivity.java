/*
 * Runs the launcher's search screen in two modes. Local mode (searchMode 1) queries the app index
 * content provider on every edit and lists matching apps or phone numbers with highlighted ranges,
 * falling back to the app grid when nothing matches. Network mode (searchMode 2) debounces edits
 * by 200 ms through a weak-referencing Handler, fetches results from a remote endpoint and caches
 * parsed responses per query. Both modes fill the results list and then notify the list adapter.
 * Tapping a result launches an app, dials a number or opens a store page, logs app launches on a
 * background job and closes the activity.
 */
package com.albelio.launcher.search.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.albelio.launcher.R;
import com.albelio.launcher.ext.dao.IndexProvider;
import com.albelio.launcher.ext.model.AppInfo;
import com.albelio.launcher.ext.model.AppLogModel;
import com.albelio.launcher.ext.model.AppSortModel;
import com.albelio.launcher.ext.model.TagInfo;
import com.albelio.launcher.smartbar.RecommendAppsManager;
import com.albelio.launcher.widget.FlowLayout;
import com.albelio.libraries.http.Client;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

import unnamed.AppGridAdapter;
import unnamed.AppInfoDao;
import unnamed.AppLoader;
import unnamed.AppUsageRecord;
import unnamed.AndroidUtils;
import unnamed.ApiConfig;
import unnamed.BackgroundExecutor;
import unnamed.IconCache;
import unnamed.IconInfo;
import unnamed.Job;
import unnamed.RecommendResponseHandler;
import unnamed.SearchItem;
import unnamed.SearchResponse;
import unnamed.SearchResult;
import unnamed.SearchResultAdapter;
import unnamed.ToastHelper;
import unnamed.WordSegmenter;

public class SearchActivity extends Activity implements OnClickListener,OnItemClickListener,TextWatcher,OnEditorActionListener{
	
	private ListView resultList;
	private GridView appGrid;
	private TextView timeUseText;
	private SearchResultAdapter listAdapter;
	private AppGridAdapter gridAdapter;
	private EditText inputText;
	private ImageView searchButton;
	private View loadMoreView;
	private TextView loadMoreText;
	private ProgressBar loadMoreProgress;
	private ProgressBar topProgress;
	private ImageView clearButton;
	private FlowLayout tagsGroup;
	/**
	 * 1 selects local index search and 2 network search; only toggleSearchMode switches it, while
	 * afterTextChanged, onClick and the response handler branch on it.
	 */
	private int searchMode = 1;
	/**
	 * Scratch list refilled for each local result row by collectMatchedTerms and then sorted in
	 * place by computeHighlight, so its contents only matter while one row is being built.
	 */
	private List<String> matchedTerms = new LinkedList<String>();
	/**
	 * Rows behind the result list; the code changes this list first and then calls
	 * listAdapter.notifyDataSetChanged.
	 */
	private List<SearchResult> results = new LinkedList<SearchResult>();
	/**
	 * Parsed network responses keyed as query plus "#" plus the loadMore flag, so the two request
	 * kinds for the same text are cached separately, e.g. "maps#true" and "maps#false".
	 */
	private HashMap<String, SearchResponse> responseCache = new HashMap<String, SearchResponse>();
	/**
	 * Carries the debounced network-search messages back to this activity.
	 */
	private ActivityHandler handler = new ActivityHandler(this);
    /**
     * Non-app items from a loadMore-true network response, capped at 8, each shown as a tag chip.
     */
    private List<SearchItem> tagList = new LinkedList<SearchItem>();
    
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_new);
        findViews();
	}

	/**
	 * Reloads the app grid each time the activity comes back to the foreground.
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    if (gridAdapter != null) {
	        gridAdapter.reload();
	    }
	}

	/**
	 * Handles clicks from the mode button, the clear button and the load-more footer; any other
	 * view that reaches here is a tag chip from createTagView, which registers this activity as
	 * its listener.
	 */
	@Override
	public void onClick(final View v) {
		if (v == searchButton) {
			toggleSearchMode();
		} else if (v == clearButton) {
			// Clearing the text fires afterTextChanged with an empty string, which resets the
			// result views for the current mode before the tags are removed.
			inputText.setText("");
			hideTags();
		} else if (v == loadMoreView) {
			// The footer switches to a loading state; showLoadMoreFooter later restores the "load
			// more" text and hides the spinner.
			loadMoreText.setText(R.string.load_loading);
			loadMoreProgress.setVisibility(View.VISIBLE);
			final String query = inputText.getText().toString();
			if (!TextUtils.isEmpty(query)) {
				// The footer requests with loadMore false, the path that appends app items to the
				// list and skips any already present.
				requestNetSearch(query, false);
			}
		} else {
			// Tag chip: its text replaces the input and the caret is moved to the end.
			final String text = ((TextView)v).getText().toString();
			inputText.setText(text);
			final Editable editable = inputText.getText();
			if (editable instanceof Spannable) {
				final Spannable spanText = (Spannable)editable;
				Selection.setSelection(spanText, text.length());
			}
			// setText above runs afterTextChanged synchronously, which in network mode queues a
			// debounced search; removing it leaves only the search this branch starts. In local
			// mode afterTextChanged has already searched the trimmed, lower-cased text, and
			// searchLocal runs again with the chip text as shown.
			handler.removeMessages(ActivityHandler.ACTION_NET_SEARCH);
			if (searchMode == 1) {
				searchLocal(text);
			} else if (searchMode == 2) {
				hideTags();
				results.clear();
				clearButton.setVisibility(View.GONE);
				topProgress.setVisibility(View.VISIBLE);
				// In network mode the list is emptied and the top spinner shown, then the chip
				// text is sent at once as a loadMore-false request.
				requestNetSearch(text, false);
			}
		}
	}

	/**
	 * Both directions clear the results and hide the grid first, so the new mode starts from an
	 * empty list.
	 */
	private void toggleSearchMode() {
		appGrid.setVisibility(View.GONE);
	    results.clear();
	    listAdapter.notifyDataSetChanged();
		if (searchMode == 1) {
			//switch to internet mode
            searchButton.setSelected(true);
			searchMode = 2;
			inputText.setHint(R.string.net_search_hint);
			final String query = inputText.getText().toString();
			hideTags();
			resultList.setVisibility(View.GONE);
			// Stays false when there is no ConnectivityManager or no active network; a request is
			// scheduled only when the active network reports itself available, otherwise a toast
			// is shown and mode 2 stays set.
			boolean available = false;
			final ConnectivityManager connectionManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectionManager != null) {
				final NetworkInfo activeNetworkInfo = connectionManager.getActiveNetworkInfo();
				if (activeNetworkInfo != null) {
					available = activeNetworkInfo.isAvailable();
				}
			}
			if (available) {
				scheduleNetSearch(query);
			} else {
				Toast.makeText(this, getString(R.string.net_work_not_available), Toast.LENGTH_SHORT).show();
			}
		} else if (searchMode == 2) {
			searchButton.setSelected(false);
			searchMode = 1;
			// Leaving network mode cancels any queued debounced message so it cannot start a
			// network request after the switch.
			handler.removeMessages(ActivityHandler.ACTION_NET_SEARCH);
			loadMoreView.setVisibility(View.GONE);
			inputText.setHint(R.string.local_search_hint);
			// Unlike afterTextChanged, this passes the raw input, without trimming or
			// lower-casing.
			searchLocal(inputText.getText().toString());
		}
	}

	/**
	 * Both branches launch something and then finish the activity. Grid taps log tag
	 * "G-<position>-", result taps "K-<position>-<input text>", e.g. "K-2-maps".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == appGrid) {
			final AppSortModel app = (AppSortModel) gridAdapter.getItem(position);
			final String tag = "G-" + position + "-";
			final String pkgName = app.pkgName;
			final String clsName = app.clsName;
			if (AppLoader.launch(pkgName, clsName)) {
				// The usage record is built on a background job because it needs an AppInfoDao
				// lookup. It is logged only when AppLoader.launch returns true, while finish runs
				// either way. The category falls back to AppLoader.DEFAULT_CATEGORY when the
				// package has no stored AppInfo.
				BackgroundExecutor.runInBackground(new Job() {

					@Override
					public void run() {
						ArrayList<AppInfo> infoList = AppInfoDao.getInstance(SearchActivity.this).getAppsByPkgName(pkgName, true);
						String category = infoList.isEmpty() ? AppLoader.DEFAULT_CATEGORY : infoList.get(0).getCategoryName();
						final AppUsageRecord record = new AppUsageRecord(pkgName, clsName,
								null, category, true, AppLogModel.OPEN_IN_SEARCH, tag);
						RecommendAppsManager.getInstance().onAppLaunched(record);
					}

				});
			}
			finish();
		} else if (parent == resultList) {
			final SearchResult result = (SearchResult) listAdapter.getItem(position);
			if (result != null) {
				String pkg = null;
				String cls = null;
				// itemType 1 rows come from local number matches; their data is the number, dialed
				// through a tel: URI.
				if (result.itemType == 1) {
					final String number = result.data;
					AppLoader.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
					finish();
				} else {
					final String data = result.data;
					// Data of the form "pkg#cls" gives both parts directly; any other shape, e.g.
					// "com.example" or "a#b#c", is taken whole as the package and the class is
					// resolved from it.
					final String[] splited = data.split("#");
					if (splited != null && splited.length == 2) {
						pkg = splited[0];
						cls = splited[1];
					} else {
						pkg = data;
						cls = AppLoader.resolveClassName(this, data);
					}
					// With no class to launch, the package is opened on a store page instead; if
					// the first URI form throws ActivityNotFoundException, the second form is
					// tried.
					if (TextUtils.isEmpty(cls)) {
						try {
							String uri = getString(R.string.play_store_1, pkg);
							AppLoader.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
						} catch (final ActivityNotFoundException anfe) {
							final String uri = getString(R.string.play_store_2, pkg);
							AppLoader.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
						}
						finish();
						return;
					}
					final String tag = "K-" + position + "-" + inputText.getText().toString();
					final String pkgName = pkg;
					final String clsName = cls;
					if (AppLoader.launch(pkg, cls)) {
						BackgroundExecutor.runInBackground(new Job() {

							@Override
							public void run() {
								ArrayList<AppInfo> infoList = AppInfoDao.getInstance(SearchActivity.this).getAppsByPkgName(pkgName, true);
								String category = infoList.isEmpty() ? AppLoader.DEFAULT_CATEGORY : infoList.get(0).getCategoryName();
								final AppUsageRecord record = new AppUsageRecord(pkgName, clsName,
										null, category, true, AppLogModel.OPEN_IN_SEARCH, tag);
								RecommendAppsManager.getInstance().onAppLaunched(record);
							}

						});
					}
					finish();
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit cancels any queued network search and hides the load-more footer before
		// searching again in the current mode.
		handler.removeMessages(ActivityHandler.ACTION_NET_SEARCH);
		loadMoreView.setVisibility(View.GONE);
		// Local and debounced network searches get trimmed, lower-cased text. The response check
		// in requestNetSearch compares the input text the same way.
		final String text = inputText.getText().toString().trim().toLowerCase(Locale.US);
	    if (searchMode == 1) {
	    	searchLocal(text);
		} else if (searchMode == 2) {
			scheduleNetSearch(text);
		}
	}

	
	/**
	 * Empties and hides both the tag chips and the timing text.
	 */
	private void hideTags() {
		tagsGroup.removeAllViews();
		tagsGroup.setVisibility(View.GONE);
		timeUseText.setText("");
		timeUseText.setVisibility(View.GONE);
	}

	/**
	 * Each call replaces any queued message with one that fires after 200 ms, so typing "map"
	 * quickly sends one request rather than three. arg1 1 makes the handler call requestNetSearch
	 * with loadMore true. An empty query sends nothing and clears the result views.
	 */
	private void scheduleNetSearch(final String query) {
		if (!TextUtils.isEmpty(query)) {
			final Message msg = handler.obtainMessage(ActivityHandler.ACTION_NET_SEARCH);
			msg.obj = query;
			msg.arg1 = 1;
			handler.removeMessages(ActivityHandler.ACTION_NET_SEARCH);
			handler.sendMessageDelayed(msg, 200);
		} else {
		    hideTags();
		    appGrid.setVisibility(View.GONE);
		    resultList.setVisibility(View.GONE);
			results.clear();
			listAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Serves one network page, either from responseCache or from the endpoint chosen by loadMore.
	 * True rebuilds the list from app items and turns other items into tags; false appends app
	 * items. When a loadMore-true page has no items, it falls back to the loadMore-false request
	 * through scheduleDelayedQuery.
	 */
	private void requestNetSearch(final String query, final boolean loadMore) {
		appGrid.setVisibility(View.GONE);
		timeUseText.setVisibility(View.GONE);
		final String cacheKey = query + "#" + loadMore;
		if (!responseCache.containsKey(cacheKey)) {
			// The query is URI-encoded before it is appended to the endpoint prefix, e.g. "a b"
			// becomes "a%20b".
			final String host = loadMore ? ApiConfig.getEndpoint(1013) + Uri.encode(query) : 
				ApiConfig.getEndpoint(1014) + Uri.encode(query);
			final Client client = Client.getInstance(this);
			final RecommendResponseHandler responseHandler = new RecommendResponseHandler() {

				@Override
				public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					hideTags();
					showLoadMoreFooter();
				}

				@Override
				public final void onSuccess(final String response) {
					final SearchResponse searchResponse = SearchResponse.parse(response);
					if (searchResponse != null && searchResponse.success) {
						// A response is shown only if network mode is still on and its query still
						// equals the input, ignoring case and surrounding spaces; late responses
						// for older text are only cached.
						if (query.trim().equalsIgnoreCase(inputText.getText().toString().trim()) && searchMode == 2) {
							if (searchResponse.items != null && searchResponse.items.size() > 0) {
								responseCache.put(cacheKey, searchResponse);
								showNetResults(searchResponse, loadMore);
							} else {
								hideTags();
								// An empty loadMore-true page retries the same query with loadMore
								// false after 200 ms; an empty loadMore-false page ends loading
								// and hides the list.
								if (loadMore) {
									scheduleDelayedQuery(query);
								} else {
									showLoadMoreFooter();
									resultList.setVisibility(View.GONE);
								}
							}
						} else {
							// Stale responses are cached whenever items is non-null, even if it is
							// empty, so a later cache hit takes the empty-result branch below
							// without a new request.
							if (searchResponse.items != null) {
							    responseCache.put(cacheKey, searchResponse);
							}
						}
					} else {
						hideTags();
						showLoadMoreFooter();
						ToastHelper.show(R.string.search_not_found);
					}
				}

			};
			client.request(this, host, Client.RequestMethod.GET, null, responseHandler);
			
		} else {
			// Cache hits follow the same display rules as the success path, with no network call
			// and no input-text check.
			final SearchResponse searchResponse = responseCache.get(cacheKey);
			if (searchResponse.items != null && searchResponse.items.size() > 0) {
				showNetResults(searchResponse, loadMore);
			} else {
				hideTags();
				if (loadMore) {
					scheduleDelayedQuery(query);
				} else {
					showLoadMoreFooter();
					resultList.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Keeps the list's space (INVISIBLE) but empties it, then queues the same query; arg1 2 makes
	 * the handler pass loadMore false.
	 */
	private void scheduleDelayedQuery(final String query) {
		resultList.setVisibility(View.INVISIBLE);
		results.clear();
		listAdapter.notifyDataSetChanged();
		final Message msg = handler.obtainMessage(ActivityHandler.ACTION_NET_SEARCH);
		msg.obj = query;
		msg.arg1 = 2;
		handler.removeMessages(ActivityHandler.ACTION_NET_SEARCH);
		handler.sendMessageDelayed(msg, 200);
	}

	/**
	 * loadMore true rebuilds the list and tags from scratch (apps become itemType 4 rows, up to 8
	 * other items become chips) and shows the footer. false appends apps as itemType 5 rows and
	 * resets the footer to hidden. "app" is matched case-insensitively, and a null type counts as
	 * non-app.
	 */
	private void showNetResults(final SearchResponse searchResponse, boolean loadMore) {
		resultList.setVisibility(View.VISIBLE);
		if (loadMore) {
        	tagList.clear();
			results.clear();
            if (searchResponse.items != null) {
            	for (final SearchItem item : searchResponse.items) {
	            	final boolean isApp = item.type == null ? false : "app".equals(item.type.toLowerCase(Locale.US));
	            	if (isApp) {
			        	final SearchResult result = new SearchResult();
				        HighlightResult highLight = parseHighlights(item.name);
				        result.title = highLight.text;
				        result.titleHighlights = highLight.highlights;
				        highLight = parseHighlights(item.description);
				        result.subtitle = highLight.text;
				        result.subtitleHighlights = highLight.highlights;
						result.data = item.data;
						result.icon = new IconInfo(1, item.icon);
						result.itemType = 4;
    		        	results.add(result);
	            	} else {
	            		if (tagList.size() < 8) {
	            		    tagList.add(item);
	            		}
	            	}
    			}
    	    }
            if (tagList.size() == 0) {
            	tagsGroup.setVisibility(View.GONE);
            } else {
            	final int size = tagList.size();
            	tagsGroup.removeAllViews();
            	tagsGroup.setVisibility(View.VISIBLE);
            	for (int i = 0; i < size; i++) {
            		final TextView childView = createTagView();
            		childView.setText(tagList.get(i).name);
            		tagsGroup.addView(childView);
            	}
            }
            loadMoreView.setVisibility(View.VISIBLE);
		} else {
        	showLoadMoreFooter();
			if (searchResponse.items != null) {
				for (final SearchItem item : searchResponse.items) {
					final boolean isApp = item.type == null ? false : "app".equals(item.type.toLowerCase(Locale.US));
					if (isApp) {
						final SearchResult result = new SearchResult();
						HighlightResult highLight = parseHighlights(item.name);
						result.title = highLight.text;
						result.titleHighlights = highLight.highlights;
						highLight = parseHighlights(item.description);
						result.subtitle = highLight.text;
						result.subtitleHighlights = highLight.highlights;
						result.data = item.data;
						// Duplicates are tested with results.contains, i.e. SearchResult.equals,
						// before the icon and itemType are set.
						if (!results.contains(result)) {
							result.icon = new IconInfo(1, item.icon);
							result.itemType = 5;
							results.add(result);
						}
					}
				}
			}
        }
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Resets the loading UI: the clear button is shown, both spinners are hidden, and the footer
	 * is hidden with its "load more" text restored.
	 */
	private void showLoadMoreFooter() {
		clearButton.setVisibility(View.VISIBLE);
        topProgress.setVisibility(View.GONE);
        loadMoreView.setVisibility(View.GONE);
        loadMoreText.setText(R.string.load_more);
        loadMoreProgress.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the tag chips from the tag provider for the segmented query; the group turns
	 * visible only when a row is returned, and each chip carries its TagInfo as the view tag.
	 */
	private void showTags(String segQuery) {
		Cursor cursor = getContentResolver().query(IndexProvider.tagUri, null, null, new String[] { segQuery }, null);
		if (cursor != null) {
			tagsGroup.removeAllViews();
			while (cursor.moveToNext()) {
				tagsGroup.setVisibility(View.VISIBLE);
				final TagInfo tagInfo = TagInfo.fromCursor(cursor, false);
				final TextView childView = createTagView();
				childView.setText(tagInfo.term);
				childView.setTag(tagInfo);
				tagsGroup.addView(childView);
			}
			cursor.close();
		}
	}
	
	/**
	 * Segments the text, shows the matching tags, then turns each index row into a SearchResult
	 * with title and subtitle highlights. Input that segments to nothing, or a query with no rows,
	 * shows the app grid instead of the list.
	 */
	private void searchLocal(String text) {
		hideTags();
		// Segments are joined with single spaces; the joined string is both the provider selection
		// argument and the prefix used for term matching.
		final String segQuery = TextUtils.join(" ", WordSegmenter.segment(text));
		if (TextUtils.isEmpty(segQuery)) {
			hideTags();
			appGrid.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
			return;
		}
		showTags(segQuery);
	    results.clear();
		// The elapsed time covers the provider query and the building of every row and is shown in
		// seconds, e.g. 250 ms gives "0.25".
		final long startTime = System.currentTimeMillis();
		Cursor cursor = getContentResolver().query(IndexProvider.indexUri, null, null, new String[] { segQuery }, null);
		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				String title = cursor.getString(cursor.getColumnIndex("name"));
				int  itemType = cursor.getInt(cursor.getColumnIndex("itemType"));
				String url = cursor.getString(cursor.getColumnIndex("description"));
				String rawTerms = cursor.getString(cursor.getColumnIndex("terms"));
				final String rawTermsServer = cursor.getString(cursor.getColumnIndex("terms_server"));
				final String tagTexts = cursor.getString(cursor.getColumnIndex("tag"));
				// Whitespace-separated integers; the code reads [0] as a match kind (5, 6 or 7),
				// [2] as a byte offset and [3] as a byte length into one of the term strings.
				final String[] termsOffsetsStringArray = cursor.getString(cursor.getColumnIndex("offsets")).split("\\s+");
				matchedTerms.clear();
				collectMatchedTerms(segQuery, rawTerms);
				collectMatchedTerms(segQuery, rawTermsServer);
				collectMatchedTerms(segQuery, tagTexts);
				//处理结果样式
				final SearchResult result = new SearchResult();
				final String split[] = url.split("#");
				// itemType 0 rows are apps whose description is "pkg#cls"; the stored name is
				// replaced by the label from IconCache, and the description becomes the row data
				// used on click.
				if (itemType == 0) {
					final Intent appIntent = new Intent();
					appIntent.setComponent(new ComponentName(split[0], split[1]));
					title = IconCache.getInstance().getLabel(appIntent);
					result.icon = new IconInfo(4, url);
					result.data = url;
				}
				result.title = title;
				//标题高亮
				result.titleHighlights = computeHighlight(segQuery, matchedTerms,
						rawTerms, rawTermsServer, title, termsOffsetsStringArray);
				result.itemType = itemType;
				if (itemType == 0) {
					final ArrayList<AppInfo> infoList = AppInfoDao.getInstance(this)
							.getAppsByPkgAndClass(split[0], split[1], true);
					if (!infoList.isEmpty()) {
						final AppInfo appInfo = infoList.get(0);
						result.subtitle = appInfo.getCategoryName();
						// Match kind 7 means the hit was in the tag column; the matched bytes are
						// cut from tagTexts and searched for again as a string to find what
						// follows them.
						if (Integer.valueOf(termsOffsetsStringArray[0]) == 7) {
							int start = Integer.valueOf(termsOffsetsStringArray[2]);
							int end = Integer.valueOf(termsOffsetsStringArray[2]) + Integer.valueOf(termsOffsetsStringArray[3]);
							byte realTermRange[] = Arrays.copyOfRange(tagTexts.getBytes(), start, end);
							String realTerm = new String(realTermRange);
							int index = tagTexts.indexOf(realTerm);
							index = index + realTerm.length();
							// A '#' right after the matched tag text introduces a one-character
							// relation marker. Each matched term containing it is appended to the
							// category subtitle and highlighted from the old end to the new end,
							// e.g. "Tools" plus "map" gives [5, 8].
							if (index + 1 < tagTexts.length()) {//查看是否跟着顺承关系词
								if (tagTexts.charAt(index) == '#') {
									char rel = tagTexts.charAt(index + 1);
									for (String term : matchedTerms) {
										if (term.contains(String.valueOf(rel))) {//找到包含这个顺承关系词的term
											result.subtitleHighlights = new Integer[2];
											result.subtitleHighlights[0] = result.subtitle.length();
											result.subtitle += term;
											result.subtitleHighlights[1] = result.subtitle.length();
										}
									}
								}
							}
						}
					}
				} else if (itemType == 1) {
					result.subtitle = url;
					result.data = url;
					//号码高亮
					if (url != null) {
						// Phone rows highlight the first occurrence of the segmented query in the
						// number, e.g. "555" in "0105550000" gives [3, 6].
						int index = url.indexOf(segQuery);
						if (index != -1) {
							result.subtitleHighlights = new Integer[2];
							result.subtitleHighlights[0] = index;
							result.subtitleHighlights[1] = index + segQuery.length();
						}
					}
					result.icon = new IconInfo(3, "2130837553");
				}
				results.add(result);
			}
			cursor.close();
			timeUseText.setVisibility(View.VISIBLE);
			int size = results.size();
			appGrid.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
			// Combines the pluralised result count and the query with the elapsed seconds; the
			// grid is hidden so the list takes its place.
			timeUseText.setText(getResources().getQuantityString(R.plurals.search_results, size, size, segQuery) + 
					" " + ((System.currentTimeMillis() - startTime) / 1000.0)	+ getString(R.string.second));
			listAdapter.notifyDataSetChanged();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			timeUseText.setText(getString(R.string.no_results, segQuery));
			hideTags();
			appGrid.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
		}
	}
	/**
	 * Adds at most one term per raw string, taken from the first token that starts with segQuery
	 * and contains "##". The part after the first "##" is used, or segQuery when nothing follows,
	 * and it is skipped if a collected term already contains it. E.g. segQuery "ma" with raw
	 * "ma##map mail" adds "map"; token "ma##" adds "ma".
	 */
	private void collectMatchedTerms(String segQuery, String raw) {
		if (!TextUtils.isEmpty(segQuery) && !TextUtils.isEmpty(raw)) {
			String splited[] = raw.split("\\s+");
			if (splited != null) {
				for (String term : splited) {
					if (term.startsWith(segQuery)) {
						if(term.contains("##")){
							String[] splitedEmoji = term.split("##");
							String realTerm = splitedEmoji.length > 1 ? splitedEmoji[1] : segQuery;
							boolean add = true;
							for (String exsit : matchedTerms) {
								if (exsit.contains(realTerm)) {
									add = false;
									break;
								}
							}
							if (add) {
								matchedTerms.add(realTerm);
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * @param segQuery 搜索的分词过的关键词
	 * @param termList 搜到这结果的term列表
	 * @param rawTerms 本地搜索结果
	 * @param rawTermsServer 服务器搜索结果
	 * @param originTitle 原始title
	 * @param termsOffsetsStringArray offset
	 * @return 2个元素: 0,1 开始 结束索引 没有为null
	 */
	private Integer[] computeHighlight(String segQuery, List<String> termList, String rawTerms, String rawTermsServer,
		                                                 String originTitle,String[] termsOffsetsStringArray) {
		// Stays null unless the first offset value is 6, or is 5 with at least four values.
		// Otherwise the result is {start, end} in originTitle, with start -1 and end 0 when the
		// term is not found in the title.
		Integer[] result = null;
		// Sorting shortest first makes the relation-marker loop below pick the shortest matching
		// term; this reorders the caller's matchedTerms in place.
		Collections.sort(termList, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.length() < rhs.length() ? -1 : 1;
			}
		});
		if(termsOffsetsStringArray.length >= 4 && Integer.valueOf(termsOffsetsStringArray[0]) == 5 || Integer.valueOf(termsOffsetsStringArray[0]) == 6){//模糊匹配
			int index = -1;
			int end = -1;
			String realTerm = null;
			boolean localRaw = false;
			// With eight or more values there are two hits. The local terms and the first hit are
			// used only when the kind is 5 and the first hit's offset is smaller; otherwise the
			// server terms and the second hit's offset [6] and length [7] are used.
			if(termsOffsetsStringArray.length >= 8){//zh en 都有的模糊
				localRaw = Integer.valueOf(termsOffsetsStringArray[0]) == 5 && 
						  Integer.valueOf(termsOffsetsStringArray[2]) < Integer.valueOf(termsOffsetsStringArray[6]);//先匹配英文则使用本地分词
				if(!localRaw){
					rawTerms = rawTermsServer;
				}
				index = Integer.valueOf(termsOffsetsStringArray[localRaw ? 2 : 6]);
				end = Integer.valueOf(termsOffsetsStringArray[localRaw ? 2 : 6]) + Integer.valueOf(termsOffsetsStringArray[localRaw ? 3 : 7]);
			}else{
				// With fewer values, kind 5 keeps the local terms and any other kind uses the
				// server terms, both with offset [2] and length [3].
				if(Integer.valueOf(termsOffsetsStringArray[0]) != 5) {//使用服务器分词 否则使用本地分词
					rawTerms = rawTermsServer;
				}
				index = Integer.valueOf(termsOffsetsStringArray[2]);
				end = Integer.valueOf(termsOffsetsStringArray[2]) + Integer.valueOf(termsOffsetsStringArray[3]);
			}
			// The offsets count bytes, so the slice is cut from the default-charset encoding and
			// decoded back into the matched term.
			byte rawTermIndex[] = Arrays.copyOfRange(rawTerms.getBytes(), index, end);
			realTerm = new String(rawTermIndex);
			int highLength = segQuery.trim().length();
			// realIndex ends just past the matched term: at its length when rawTerms starts with
			// it, otherwise after the space-prefixed match. E.g. rawTerms "foo bar##x" with term
			// "bar" gives 3 + 3 + 1 = 7, the first '#'.
			boolean first = rawTerms.startsWith(realTerm);
			int realIndex = rawTerms.indexOf(first ? "" : " " + realTerm);
			realIndex = realIndex + realTerm.length() + (first ? 0 : 1);
			if(realIndex + 2 < rawTerms.length()){
				if(rawTerms.charAt(realIndex) == '#'){//检验有没有顺承关系词
					// The relation character sits two places past realIndex, after "##"; in the
					// example it is 'x', and the shortest collected term containing 'x' replaces
					// the matched term and sets the highlight length.
					char rel = rawTerms.charAt(realIndex + 2);
					for (String realTerms :termList) {
						if(realTerms.contains(String.valueOf(rel))){
							realTerm = realTerms;
							highLength = realTerms.length();
							break;
						}
					}
				}
			}
			// Each Ω in the term becomes a space before the term is searched for in the title.
			realTerm = realTerm.replaceAll("\u03A9", " ");
			result = new Integer[]{0, 0};
			 // The start is found case-insensitively. highLength defaults to the trimmed query
			 // length, so title "Google Maps" with term "maps" and query "ma" gives {7, 9}; the
			 // end is capped at the title length.
			 result[0] = !TextUtils.isEmpty(realTerm)?originTitle.toLowerCase().indexOf(realTerm.toLowerCase()):0;
			new StringBuilder("getLocalTitleLightRange=").append(result[0]).append("-").append(highLength);
			if(result[0] >= 0){
				int titleLength = originTitle.length();
				result[1] = result[0] + highLength <  titleLength ? result[0] + highLength : titleLength;//匹配results长度可能小于titleLength
			}
		}
		return result;
	}

	/**
	 * Binds views and listeners once from onCreate. The load-more view is wrapped in a
	 * LinearLayout and added as a list footer before setAdapter, which older platform versions
	 * require; the wrapper row stays in the list while loadMoreView is shown or hidden.
	 */
	private void findViews() {
		resultList = (ListView) findViewById(R.id.as_list);
		appGrid = (GridView) findViewById(R.id.as_grid_view);
		inputText = (EditText) findViewById(R.id.as_input_text);
		timeUseText = (TextView) findViewById(R.id.as_time_use_text);
		searchButton = (ImageView) findViewById(R.id.as_search_bn);
		clearButton = (ImageView) findViewById(R.id.as_clear_button);
		tagsGroup = (FlowLayout) findViewById(R.id.as_tags_group);
		clearButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		gridAdapter = new AppGridAdapter(this);
		appGrid.setAdapter(gridAdapter);
		appGrid.setOnItemClickListener(this);
		inputText.addTextChangedListener(this);
		inputText.setOnEditorActionListener(this);
		loadMoreView = View.inflate(this, R.layout.default_load_more, null);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.dlm_text);
		loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.dlm_progress);
		loadMoreView.setOnClickListener(this);
		// The footer height is fixed at 50 dp, converted to pixels.
		final AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 
				(int) AndroidUtils.dipToPxFloat(this, 50));
		loadMoreView.setLayoutParams(layoutParams);
		final LinearLayout footerContainer = new LinearLayout(this);
		footerContainer.addView(loadMoreView);
		resultList.addFooterView(footerContainer);
		loadMoreView.setVisibility(View.GONE);
		// The adapter is built over results, which the rest of the class changes before each
		// notifyDataSetChanged.
		listAdapter = new SearchResultAdapter(this, results);
		resultList.setAdapter(listAdapter);
		resultList.setOnItemClickListener(this);
		topProgress = (ProgressBar) findViewById(R.id.asn_top_progress);
	}

	/**
	 * The keyboard's search action toggles the mode rather than running a search, and the event is
	 * consumed; other actions return false.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			toggleSearchMode();
			return true;
		} else {
			return false;
		}
	}

/**
 * Builds one tag chip: 14 sp single-line text, and with offset = 2 dp in pixels, 4 dp side
 * margins, an 8 dp top margin and 8 by 4 dp padding. The second LayoutParams replaces the first,
 * and clicks go to onClick's tag branch.
 */
private TextView createTagView() {
		final TextView tagView = new TextView(this);
		final FlowLayout.LayoutParams tagLayoutParams = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tagView.setLayoutParams(tagLayoutParams);
		tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		final FlowLayout.LayoutParams flowLp = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT	, LayoutParams.WRAP_CONTENT);
		final int offset = (int) AndroidUtils.dipToPxFloat(this, 2);
		flowLp.leftMargin = offset * 2;
		flowLp.rightMargin = offset * 2;
		flowLp.topMargin = offset * 4;
		tagView.setLayoutParams(flowLp);
		tagView.setSingleLine();
		tagView.setBackgroundResource(R.drawable.shape_flag_bg);
		tagView.setGravity(Gravity.CENTER);
		tagView.setTextColor(0xFF484848);
		tagView.setPadding(offset * 4, offset * 2, offset * 4, offset * 2);
		tagView.setOnClickListener(this);
		return tagView;
	}

    /**
     * Strips <em> and </em> pairs and records each span as a start and end index in the stripped
     * text, e.g. "a<em>bc</em>d" gives "abcd" with {1, 3}. Highlights are null when there are
     * none, and both fields are null for null input.
     */
    private static HighlightResult parseHighlights(final String raw) {
    	if (raw == null) {
    		return new HighlightResult(null, null);
    	}
        final LinkedList<Integer> tempList = new LinkedList<Integer>();
		String stripped = raw;
		int start = stripped.indexOf("<em>");
		while (start != -1) {
			tempList.add(start);
			stripped = stripped.replaceFirst("<em>", "");
			int end = stripped.indexOf("</em>");
			// A missing closing tag (end -1), or one at or before the start, drops the last start
			// and stops; any later tags stay in the text.
			if (end <= start) {
				tempList.removeLast();
				break;
			}
			stripped = stripped.replaceFirst("</em>", "");
			tempList.add(end);
			start = stripped.indexOf("<em>");
		}
		if (!tempList.isEmpty()) {
	        final Integer[] highlights = new Integer[tempList.size()];
	        return new HighlightResult(stripped, tempList.toArray(highlights));
		} else {
			return new HighlightResult(stripped, null);
		}
	}
    
    /**
     * The weak reference lets queued delayed searches be dropped once the activity is gone,
     * instead of keeping it in memory. arg1 1 maps to loadMore true and any other value to false.
     */
    static final class ActivityHandler extends Handler {

    	static final int ACTION_NET_SEARCH = 0x01;

		WeakReference<SearchActivity> activityRef;
    	
		ActivityHandler(SearchActivity activity) {
			this.activityRef = new WeakReference<SearchActivity>(activity);
		}
		
		@Override
		public final void handleMessage(Message msg) {
			final SearchActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case ACTION_NET_SEARCH:
				activity.requestNetSearch(msg.obj.toString(), msg.arg1 == 1);
				break;
			}
		}
    	
    }
    
	/**
	 * Holds the text with emphasis tags removed plus flat start/end pairs, which are null when no
	 * span was found.
	 */
	static final class HighlightResult {
		String text;
		Integer[] highlights;
		
		HighlightResult(String text, final Integer[] highlights) {
			this.text = text;
			this.highlights = highlights;
		}
	}
    
}
