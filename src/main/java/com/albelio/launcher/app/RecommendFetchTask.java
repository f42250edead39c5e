/*
 * Parses a recommendation response body on a background thread and hands up to five results to the
 * folder. doInBackground maps the JSON to AppRecResponse; when the response reports success it
 * stores the results, minus installed apps, in Folder.recommendations. A parse error leaves an
 * empty list instead. onPostExecute then shows the first five on the main thread if the folder
 * still shows its strip.
 */
package com.albelio.launcher.app;

import android.os.AsyncTask;
import android.view.View;

import com.albelio.launcher.ext.model.AppRecInfo;
import com.albelio.launcher.ext.model.AppRecResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ServiceLocator;

final class RecommendFetchTask extends AsyncTask<Object, Object, Object> {
    final Folder folder;
    final String json;
    final boolean scroll;

    RecommendFetchTask(Folder folder, String json, boolean scroll) {
        this.folder = folder;
        this.json = json;
        this.scroll = scroll;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        try {
            AppRecResponse response = ServiceLocator.getInstance().jsonMapper.readValue(json, AppRecResponse.class);
            // A response without success leaves the folder's earlier recommendations as they were.
            boolean ok = response != null && response.is_ok;
            if (ok) {
                if ((response != null) && (response.recresults != null)) {
                    folder.recommendations = response.recresults;
                    Iterator<AppRecInfo> iterator = folder.recommendations.iterator();
                    while (iterator.hasNext()) {
                        if (folder.isInstalled(iterator.next())) {
                            iterator.remove();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            folder.recommendations = new ArrayList<AppRecInfo>();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (folder.recommendations != null && folder.recVisible) {
            folder.progressBar.setVisibility(View.INVISIBLE);
            // At most five results, taken from the front of the list.
            int count = Math.min(folder.recommendations.size(), 5);
            folder.shownRecs.clear();
            folder.shownRecs.addAll(folder.recommendations.subList(0, count));
            folder.showRecommendations(folder.shownRecs, scroll);
        }
    }
}
