package com.albelio.launcher.smartbar;

import org.apache.http.Header;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * Handles the recommendation request.
 */
final class RecommendAppsManager$9 extends JsonHttpResponseHandler {

    final RecommendAppsManager this$0;

    RecommendAppsManager$9(RecommendAppsManager this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
            JSONObject response) {
        // The response goes to background parsing.
        super.onSuccess(statusCode, headers, response);
        final JSONObject object = response;
        RecommendAppsManager.access$2900(this$0, object);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            Throwable throwable, JSONObject errorResponse) {
        // Both failure overloads schedule a retry through retryFetch, which caps it at five
        // one-minute attempts before a 12-hour wait.
        super.onFailure(statusCode, headers, throwable, errorResponse);
        this$0.retryFetch();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        this$0.retryFetch();
    }

}
