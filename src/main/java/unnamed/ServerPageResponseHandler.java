/*
 * Response handler for the page request made by FetchServerPageTask; a successful JSON object
 * reply goes to the task's manager to be parsed into image items.
 */
package unnamed;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

final class ServerPageResponseHandler extends JsonHttpResponseHandler {
    final FetchServerPageTask fetchTask;

    ServerPageResponseHandler(FetchServerPageTask task) {
        fetchTask = task;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        fetchTask.manager.parseServerImages(response);
    }
}
