/*
 * Reduces the library's success callback to the response text alone.
 */
package unnamed;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * A loopj text handler whose success callback takes just the response body.
 */
public abstract class RecommendResponseHandler extends TextHttpResponseHandler {

    public abstract void onSuccess(String response);

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // The status code and headers are dropped; only the body text reaches the subclass.
        onSuccess(responseString);
    }
}
