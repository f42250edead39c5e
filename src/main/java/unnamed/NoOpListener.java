/*
 * Implements DownloadCallback with empty bodies for start, success and failure events.
 */
package unnamed;

public class NoOpListener implements DownloadCallback {
	public void onStart(DownloadRequest downloadRequest) {
		// 不进行任何操作
	}

	public void onSuccess(DownloadRequest downloadRequest) {
		// 不进行任何操作
	}

	public void onFail(DownloadRequest downloadRequest, int errorCode) {
		// 不进行任何操作
	}
}
