/*
 * Downloads URLs to local files on a cached thread pool and merges duplicate requests for the same
 * URL and target path. enqueue resolves the target path and key, and it answers at once for
 * non-network URLs or files already on disk. Otherwise it either starts a DownloadTask or queues
 * the request behind the one already running. Each task streams the response into a .tmp file
 * beside the target and copies it into place on success. Through notifyListeners it then clears
 * the key from the shared maps and reports to the queued requests, while the first request's own
 * callback is called by its task directly.
 */
package unnamed;

import android.webkit.URLUtil;

import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;

public class DownloadManager {
    /**
     * Created lazily by getInstance, because the constructor is private.
     */
    private static DownloadManager instance;

    static final String TAG = DownloadManager.class.getSimpleName();

    private ExecutorService executor;

    private SyncHttpClient client;

    /**
     * Used in milliseconds for the connect, response and retry timeouts, so 20000 is 20 seconds.
     */
    private final int timeout = 20000;

    private String cacheDir;

    /**
     * Thread count for naming threads.
     */
    AtomicInteger threadCounter = new AtomicInteger();

    /**
     * Running tasks by request key. An entry is added when a task starts and removed in
     * notifyListeners.
     */
    private Map<String, DownloadTask> activeTasks = Collections.synchronizedMap(new HashMap<String, DownloadTask>());

    /**
     * Pending callbacks waiting to notify when the same tasks complete.
     */
    private Map<String, List<DownloadRequest>> pendingCallbacks = Collections.synchronizedMap(new HashMap<String, List<DownloadRequest>>());

    //region INITIALIZE

    public static DownloadManager getInstance() {
        // Creates the manager on the first call and returns the stored one afterwards.
        if (instance == null) {
            synchronized(DownloadManager.class){
                instance = new DownloadManager();
            }
        }

        return instance;
    }

    private DownloadManager(){
        initClient();
    }

    //endregion

    /**
     * 下载文件
     *
     * @param request 下载文件请求实例。
     * @param listener 下载状态通知监听器。
     */
    public final void enqueue(DownloadRequest request, NoOpListener listener) {
        // The listener is also stored on the request so notifyListeners can reach it if this
        // request ends up queued behind another.
        request.listener = listener;

        // Non-network URLs fail at once with code 2 and start no task.
        if(!URLUtil.isNetworkUrl(request.url)){
            if(listener != null) listener.onFail(request, 2);
            return;
        }

        // Must come before the existence check, because buildKey fills in a null filePath with the
        // cache path that the check then tests.
        String key = buildKey(request);

        // 判断指定路径下文件是否存在
        if (FileUtil.exists(request.filePath)) {
            if(listener != null) listener.onSuccess(request);
            return;
        } else {
            FileUtil.delete(request.filePath);
        }

        // A key present in pendingCallbacks means a download for the same URL and path is running.
        // The first request stores null as a marker. Later ones replace it with a list and join
        // that list, so notifyListeners tells them the result instead of a second task starting.
        if(pendingCallbacks.containsKey(key)) {
            List<DownloadRequest> queue = pendingCallbacks.get(key);
            if(queue == null) {
                queue = new ArrayList<DownloadRequest>();
                pendingCallbacks.put(key, queue);
            }
            queue.add(request);
        }else{
            // 添加空引用
            pendingCallbacks.put(key, null);

            // 添加下载活动任务
            DownloadTask task = new DownloadTask(request, listener);
            activeTasks.put(key, task);
            executor.submit(task);
        }
    }

    /**
     * Keys a request by the hash of url + "#" + filePath, so one URL saved to two paths gives two
     * separate downloads. A null filePath is first set to the cache dir plus the URL hash, which
     * changes the request itself. A null request gives an empty key.
     */
    private String buildKey(DownloadRequest request) {
        if (request != null){
            if(request.filePath == null) {
                request.filePath = cacheDir + File.separator + HashUtil.hash(request.url);
            }

            return HashUtil.hash(request.url + "#" + request.filePath);
        }

        return "";
    }

    /**
     * Status codes: 1 success, 2 finished, 3 failure (the second value is the error code).
     */
    private void notifyListeners(DownloadRequest request, int... status){
        // Removes the key from both maps before notifying, so a request enqueued after this point
        // starts a new download rather than joining the finished one. Only the queued later
        // requests are told here; the request that started the task is handled by its task.
        String key = buildKey(request);
        List<DownloadRequest> listeners = pendingCallbacks.get(key);
        activeTasks.remove(key);
        pendingCallbacks.remove(key);

        // A null list means no other request joined, so nothing is sent.
        if(listeners != null && status.length > 0){
            if(status[0] == 2) {
                for(DownloadRequest item : listeners){

                }
            }else if(status[0] == 3){
                // The error code defaults to 1 when no second value is given: notifyListeners(r,
                // 3, 404) passes 404, and notifyListeners(r, 3) passes 1.
                int code = 1;
                if(status.length > 1) {
                    code = status[1];
                }
                for(DownloadRequest item : listeners) {
                    if(item.listener != null) {
                        item.listener.onFail(item, code);
                    }
                }
            }else if(status[0] == 1){
                for(DownloadRequest item : listeners) {
                    if(item.listener != null) {
                        item.listener.onSuccess(item);
                    }
                }
            }
        }
    }

    /**
     * Initialize the configuration of client.
     */
    private void initClient(){
        cacheDir = FileUtil.getCacheDir();

        client = new SyncHttpClient();
        client.setConnectTimeout(timeout);

        client.setConnectTimeout(timeout);
        client.setResponseTimeout(timeout);

        // The per-route limit equals the total, so all 15 connections may go to one host.
        client.setMaxConnections(15);
        ConnManagerParams.setMaxConnectionsPerRoute(client.getHttpClient().getParams(), new ConnPerRouteBean(client.getMaxConnections()));

        // Up to 5 retries, with timeout passed as the retry timeout.
        client.setMaxRetriesAndTimeout(5, timeout);

        // Threads are created on demand and reused when idle, and the factory names them from
        // threadCounter.
        executor = Executors.newCachedThreadPool(new DownloadThreadFactory(this));
    }

    /**
     * One download for one request. It runs on the executor and blocks on the synchronous client
     * until the response is handled.
     */
    final class DownloadTask implements Runnable {
        /**
         * Read in handleEntity after each chunk. Setting it stops the copy loop and sends a cancel
         * message.
         */
        volatile boolean cancelled;

        DownloadRequest request;
        DownloadCallback listener;

        String tempPath;
        String filePath;

        DownloadTask(DownloadRequest req, DownloadCallback callback) {
            request = req;
            listener = callback;
            filePath = req.filePath;

            // The body is written here first, so a partial download never sits at filePath.
            tempPath = request.filePath + ".tmp";
        }

        @Override
        public final void run() {
            // Lowers the pool thread's priority so downloads yield to foreground work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            client.get(null, request.url, null, new ResponseHandler(new File(tempPath)) {
                @Override
                public void onFailure(int statusCode) {
                    // Notifies the queued requests first, then removes both files, then tells this
                    // task's own listener.
                    notifyListeners(request, 3, statusCode);

                    FileUtil.delete(tempPath);
                    FileUtil.delete(filePath);

                    if(listener != null){
                        listener.onFail(request, statusCode);
                    }
                }

                @Override
                public void onSuccess(File file) {
                    // The temporary file is copied into place rather than moved, and onFinish
                    // deletes it afterward.
                    FileUtil.copy(file.getAbsolutePath(), filePath);

                    notifyListeners(request, 1);

                    if(listener != null) {
                        listener.onSuccess(request);
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();

                    if(listener != null) {
                        listener.onStart(request);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    notifyListeners(request, 2);
                    // Runs after onSuccess and onFailure: only the temporary file goes here.
                    FileUtil.delete(tempPath);
                }

                @Override
                public void onProgress(int totalSize, int currentSize) {
                    super.onProgress(totalSize, currentSize);
                    // Keeps the latest byte count and total size on the request so callers can
                    // read progress from it.
                    request.progress = currentSize;
                    request.total = totalSize;
                }

                @Override
                protected byte[] handleEntity(HttpEntity entity) throws IOException {
                    // Streams the body straight into the file and returns null, since nothing is
                    // kept in memory. With no entity, the file is left untouched.
                    if (entity != null) {
                        InputStream instream = entity.getContent();
                        long contentLength = entity.getContentLength();
                        // Opens the handler's file and appends to it when the append flag is set.
                        FileOutputStream outstream = new FileOutputStream(getFile(), append);

                        if (instream != null) {
                            try {
                                final byte[] buffer = new byte[4096];
                                int read, count = 0;
                                // Stops at the end of the stream or when the thread is
                                // interrupted. Each pass writes one read of up to 4096 bytes, so a
                                // 10000-byte body read in full chunks reports 4096, 8192, then
                                // 10000.
                                while ((read = instream.read(buffer)) != -1 && !Thread.currentThread().isInterrupted()) {
                                    count += read;
                                    outstream.write(buffer, 0, read);
                                    // HttpEntity gives a negative contentLength when the length is
                                    // unknown, so the reported total can be negative.
                                    sendProgressMessage(count, (int) contentLength);
                                    if (cancelled) {
                                        // Report the cancellation and stop reading
                                        sendCancelMessage();
                                        break;
                                    }
                                }
                            } finally {
                                if (instream != null) {
                                    try {
                                        instream.close();
                                    } catch (IOException e) {
                                    }
                                }

                                // Flush and close run in finally, so the bytes already written
                                // reach the temp file even if reading throws.
                                outstream.flush();
                                try {
                                    outstream.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }

                    return null;
                }
            });
        }
    }
}
