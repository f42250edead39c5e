/*
 * Receives AppPackageEvents on the bus and posts the packages to the share endpoint. When the
 * reply arrives, it opens a chooser of text-sending apps with the link the server returned.
 * Nothing happens until the application registers an instance on the bus.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.albelio.launcher.R;
import com.albelio.libraries.http.Client;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.otto.Subscribe;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the apps of an AppPackageEvent (picked in a folder's share list, or by a long press) on to
 * be shared: sends them to the server's share (ApiConfig 1004) and offers the link it answers to
 * the apps that send text. The application registers it on the bus.
 */
public final class AppShareReceiver {
    private final Context context;

    public AppShareReceiver(Context context) {
        this.context = context;
    }

    @Subscribe
    public void onAppPackageEvent(AppPackageEvent event) throws JSONException {
        // The body carries the client's adid and the package names as a JSON array under
        // bundleids.
        JSONObject body = new JSONObject();
        body.put("adid", Client.adid);
        body.put("bundleids", new JSONArray(event.items));
        Client.getInstance(context).post(context, ApiConfig.getEndpoint(1004), body, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject reply) {
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, reply.optString("url"));
                context.startActivity(Intent.createChooser(send, context.getString(R.string.share_apps))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }
}
