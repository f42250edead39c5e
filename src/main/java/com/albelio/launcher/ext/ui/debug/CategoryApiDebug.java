/*
 * Debug screen that times one category lookup request to the server. onCreate gathers all apps
 * from AppInfoDao into a JSON body once, storing the app count as a side effect, and each button
 * press posts that same body to endpoint 1002 through Client. On success the handler writes the
 * count sent, the number of entries in the reply's result array and the elapsed seconds into the
 * info view; of the failure callbacks, only the string-body one reports anything there.
 */
package com.albelio.launcher.ext.ui.debug;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albelio.launcher.R;
import com.albelio.launcher.app.LauncherApplication;
import com.albelio.launcher.ext.model.AppInfo;
import com.albelio.libraries.http.Client;
import com.albelio.libraries.http.AdidLookup;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;
import unnamed.AppInfoDao;
import unnamed.BackgroundExecutor;
import com.loopj.android.http.JsonHttpResponseHandler;

public class CategoryApiDebug extends Activity {

    private Client client;
    private TextView infoView;
    private Button callButton;
    private String requestBody;
    /**
     * Written by buildRequestBody; it counts every app from the DAO, including ones later left out
     * of the body for an empty package name, so it can exceed the entries sent.
     */
    private int appCount;
    private final String tag = "CategoryApiDebug";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_debug);
        infoView = (TextView) findViewById(R.id.information);
        callButton = (Button) findViewById(R.id.call);
        client = Client.getInstance(this);
        // The body is built once here, so later button presses resend it unchanged, along with the
        // adid value read while building it.
        requestBody = buildRequestBody();
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest(requestBody, appCount);
            }
        });
    }

    public final void sendRequest(String body, final int count) {
        // Taken before the network check and the post, so the measured time covers the whole round
        // trip up to onSuccess.
        final long startTime = System.currentTimeMillis();
        ApiConfig.getEndpoint(1002);
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                networkInfo.isAvailable();
            }
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Stays false when there is no ConnectivityManager or no active network, and then the
        // method returns without sending anything or writing to the view.
        boolean networkAvailable = false;
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            networkAvailable = info != null && info.isAvailable();
        }
        if (!networkAvailable)
            return;
        client.post(LauncherApplication.getAppContext(), ApiConfig.getEndpoint(1002), body, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                infoView.append("======onSuccess======\n");
                super.onSuccess(statusCode, headers, response);
                infoView.append("[COUNT]:" + count + "\n");
                JSONArray apps = response.optJSONArray("result");
                // A reply with no result array counts as 0 instead of failing.
                int realCount = apps == null ? 0 : apps.length();
                infoView.append("[RESULT COUNT]:" + realCount + "\n");
                long endTime = System.currentTimeMillis();
                // Milliseconds to seconds: a start of 1000 and an end of 3500 give 2.5, shown as
                // [TIME]:2.5s.
                double time = (double) (endTime - startTime) / 1000;
                infoView.append("[TIME]:" + time + "s\n");
            }

            @Override public void onFailure(int statusCode, Header[] headers,
                                            Throwable throwable,
                                            JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            // Of the failure overloads, only this one appends to the info view; it logs the raw
            // body and the wall-clock end time in milliseconds, not a duration.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody,
                                  Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                infoView.append("======onFailure======\n");
                infoView.append("==onFailure==" + responseBody + "\n");
                infoView.append("endtime:" + System.currentTimeMillis());
            }
        });
    }

    /**
     * Produces {"adid": ..., "events": [{"apps": [{"appname": ..., "bundleid": ...}, ...], "type":
     * 4}]} from every app the DAO returns.
     */
    private String buildRequestBody() {
        List<AppInfo> allApps = AppInfoDao.getInstance(this).getAllApps();
        appCount = allApps.size();
        JSONArray jApps = new JSONArray();
        for (AppInfo app : allApps) {
            JSONObject jApp = new JSONObject();
            try {
                // A JSONException here is only printed, and the partly filled object still goes
                // through the check below.
                jApp.put("appname", app.getAppLabel());
                jApp.put("bundleid", app.getPkgName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Apps with an empty package name are built but dropped from the array.
            if (!TextUtils.isEmpty(app.getPkgName())) {
                jApps.put(jApp);
            }
        }
        JSONObject jRoot = new JSONObject();
        JSONArray jEvents = new JSONArray();
        try {
            // fetch the advertising id in the background if it is not known yet
            if (TextUtils.isEmpty(Client.adid)) {
                BackgroundExecutor.runInBackground(new AdidLookup());
            }
            // The body takes whatever value Client.adid holds at this moment.
            jRoot.put("adid", Client.adid);
            JSONObject jEvent = new JSONObject();
            jEvent.put("apps", jApps);
            jEvent.put("type", 4);
            jEvents.put(jEvent);
            jRoot.put("events", jEvents);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jRoot.toString();
    }
}
