package unnamed;

import android.util.Log;

/**
 * Receives a DownloadTask's events on the main thread, in the order pending, connected, progress
 * (repeated), then one of completed, paused or error. Warn means the task was started while a
 * task with the same id was still running, so it did not start again.
 */
public class DownloadListener {

	protected void onPending(DownloadTask task, int soFarBytes, int totalBytes) {
	}

	protected void onConnected(DownloadTask task, String etag, boolean isResume, int totalBytes,
			int soFarBytes) {
	}

	protected void onProgress(DownloadTask task, int soFarBytes, int totalBytes) {
	}

	protected void onCompleted(DownloadTask task) {
	}

	protected void onPaused(DownloadTask task, int totalBytes, int soFarBytes) {
	}

	protected void onError(DownloadTask task, Throwable e) {
		Log.e("DownloadEngine", "download failed: " + task.getPath(), e);
	}

	protected void onWarn(DownloadTask task) {
		Log.w("DownloadEngine", "already running: " + task.getPath());
	}
}
