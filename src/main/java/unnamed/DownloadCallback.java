/*
 * Callbacks a download reports through, each given its DownloadRequest.
 */
package unnamed;

public interface DownloadCallback {

    void onSuccess(final DownloadRequest request);

    void onFail(final DownloadRequest request, int reason);

    void onStart(final DownloadRequest request);
}
