/*
 * Wraps one AsyncHttpClient per Client object and keeps process-wide state in static fields: the
 * singleton, the application context and the advertising id from default shared preferences.
 * getInstance must run before ensureReady, which reloads the id through appContext. Requests go
 * straight to the underlying client: JSON bodies are posted as UTF-8 strings, and GET calls pass
 * their params through.
 */
package com.albelio.libraries.http;

import android.content.Context;
import android.preference.PreferenceManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * The app's HTTP client over loopj's AsyncHttpClient. getInstance(Context) initialises it once
 * with the application context and the stored advertising id (adid), which the requests carry.
 * AdidLookup looks the id up when none is stored.
 */
public class Client {
    /**
     * The preference key under which the id is stored and read.
     */
    public static final String KEY_ADID = "adid";

    public static Client instance;
    public static Context appContext;
    /**
     * Null until stored; ensureReady reads it again whenever it is null or empty.
     */
    public static String adid;
    /**
     * A second client for file downloads, so large transfers do not hold the request client's
     * connections.
     */
    public static Client downloadClient;

    public enum RequestMethod {
        GET
    }

    /**
     * Each Client has its own AsyncHttpClient, so the download client's transfers use a separate
     * pool.
     */
    private final AsyncHttpClient httpClient = new AsyncHttpClient();

    public static Client getInstance(Context context) {
        if (instance == null) {
            synchronized (Client.class) {
                // The application context is kept, not the caller's, so the static field does not
                // hold an activity.
                appContext = context.getApplicationContext();
                loadAdid(appContext);
                instance = new Client();
            }
        }
        return instance;
    }

    /**
     * Returns the client once it has the stored id loaded.
     */
    public static Client ensureReady(Client client) {
        // Preferences are read again only while the id is missing, so an id stored after startup
        // is picked up on a later call.
        if (adid == null || adid.length() == 0) {
            loadAdid(appContext);
        }
        return client;
    }

    public static void ensureDownloadClient() {
        if (downloadClient == null) {
            downloadClient = new Client();
        }
    }

    /**
     * Reads the id that AdidLookup stored earlier.
     */
    public static void loadAdid(Context context) {
        adid = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_ADID, null);
    }

    public void post(Context context, String url, JSONObject body, ResponseHandlerInterface handler) {
        // The JSON object is turned to text and sent like any string body.
        post(context, url, body.toString(), handler);
    }

    public void post(Context context, String url, String body, ResponseHandlerInterface handler) {
        // Sent as application/json, with the body encoded as UTF-8.
        httpClient.post(context, url, new StringEntity(body, "UTF-8"), "application/json", handler);
    }

    public void get(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        httpClient.get(context, url, params, handler);
    }

    public void request(Context context, String url, RequestMethod method, RequestParams params, ResponseHandlerInterface handler) {
        // GET is the only method; a null method sends nothing.
        if (method == RequestMethod.GET) {
            get(context, url, params, handler);
        }
    }

    /**
     * Downloads are plain GETs; the separate pool comes from calling this on downloadClient.
     */
    public void download(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        get(context, url, params, handler);
    }
}
