/*
 * Batches app log entries in memory and uploads them to a server as one JSON payload. Callers add
 * AppLogModel entries to the shared pendingLogs list and call scheduleUpload, which posts the
 * single reusable uploadTask either after a delay or right away. The task sends a snapshot of the
 * list, and the uploading flag makes it skip its work while a request is in flight. Entries leave
 * the list only after the server confirms them.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.albelio.launcher.ext.model.AppLogModel;
import com.albelio.libraries.http.Client;
import com.albelio.libraries.http.AdidLookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppLogUploader {

    public static final String TAG = AppLogUploader.class.getSimpleName();
    private Context context;
    /**
     * Synchronized because entries are added by callers and removed in the upload response
     * callback, which may run on another thread.
     */
    public List<AppLogModel> pendingLogs = Collections.synchronizedList(new ArrayList<AppLogModel>());
    /**
     * Set just before the POST and cleared in both response callbacks and in the catch, so
     * uploadTask does nothing while a request is outstanding; volatile because the task reads it
     * on another thread.
     */
    private volatile boolean uploading = false;
    private Job uploadTask;
    private static AppLogUploader instance;

    private AppLogUploader(Context context) {
        // Holding the application context rather than the one passed in keeps the singleton from
        // retaining a short-lived component.
        this.context = context.getApplicationContext();
        this.uploadTask = new Job() {
            @Override
            public final void run() {
                if (!uploading) {
                    // Copying pendingLogs gives the upload a fixed set of entries, so logs added
                    // during the request stay in the list for a later batch.
                    uploadLogs(new ArrayList<AppLogModel>(pendingLogs));
                }
            }
        };
    }


    public static AppLogUploader getInstance(Context context) {

        if (instance == null) {
            synchronized (AppLogUploader.class) {
                instance = new AppLogUploader(context);
            }
        }
        return instance;
    }

    /**
     * BackgroundExecutor.cancelPosted is called on uploadTask before any new post, and an empty
     * list leaves it cancelled with nothing posted.
     */
    public final void scheduleUpload() {
        int length = pendingLogs.size();
        if (length <= 0) {
            BackgroundExecutor.cancelPosted(uploadTask);
            return;
        }
        BackgroundExecutor.cancelPosted(uploadTask);

        boolean isAvailable = false;
        ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                isAvailable = info.isAvailable();
            }
        }

        // Example: 5 pending logs wait 20 * 60 * 1000 = 1,200,000 ms (20 minutes) whatever the
        // network state, 25 logs with an available network are posted at once, and 25 logs with no
        // available network also wait 20 minutes.
        if (!isAvailable || length < 20) {
            BackgroundExecutor.postDelayed(uploadTask, 20 * 60 * 1000);
        } else {
            BackgroundExecutor.postToMain(uploadTask);
        }
    }




    private void uploadLogs(List<AppLogModel> logModels) {

        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // Entries with an empty pkgName are left out of the JSON but stay in logModels, so a
            // successful reply removes them from pendingLogs too.
            for (int index = 0; index < logModels.size(); index++) {
                AppLogModel model = logModels.get(index);
                if (!TextUtils.isEmpty(model.pkgName)) {
                    array.put(model.toJsonObject());
                }
            }
            object.put("applogs", array);

            // This throw is inside the try, so it is caught below, printed, and uploading is
            // reset; no request is sent.
            if (Client.appContext == null) {
                throw new RuntimeException("please init the client first");
            }
            Client.getInstance(Client.appContext);
            // If adid is missing, AdidLookup is started in the background. When adid is still empty,
            // this upload is abandoned until the next scheduleUpload.
            if (TextUtils.isEmpty(Client.adid)) {
                BackgroundExecutor.runInBackground(new AdidLookup());
            }
            if (TextUtils.isEmpty(Client.adid)) {
                return;
            }
            if (Client.appContext == null) {
                throw new RuntimeException("please init the client first");
            }
            Client.getInstance(Client.appContext);
            if (TextUtils.isEmpty(Client.adid)) {
                BackgroundExecutor.runInBackground(new AdidLookup());
            }
            // By this point adid passed the check above, so the payload always carries a non-empty
            // adid next to the applogs array.
            object.put("adid", Client.adid);
            String url = ApiConfig.getEndpoint(1005);
            uploading = true;
            if (Client.appContext == null) {
                throw new RuntimeException("please init the client first");
            }
            Client.getInstance(Client.appContext).post(context, url, object, new RecommendResponseHandler() {
                @Override
                public final void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    uploading = false;
                }

                @Override
                public final void onSuccess(String response) {
                    uploading = false;
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        boolean success = jsonObj.optBoolean("is_ok", false);
                        // The sent logs leave the list only when the server replies with is_ok
                        // true. On failure they stay for the next attempt.
                        if (success) {
                            pendingLogs.removeAll(logModels);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while building the payload or starting the request ends here, and
            // clearing uploading lets the next scheduled run try again.
            e.printStackTrace();
            uploading = false;
        }
    }

}
