package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's download engine. Each started DownloadTask downloads on a background thread and
 * reports to its listener on the main thread; a task's id is a function of its URL and path, so
 * the same file can be paused and started again by id.
 */
public class DownloadEngine {
	private static DownloadEngine instance;

	final HttpClient client;
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	final ConcurrentMap<Integer, DownloadTask> running = new ConcurrentHashMap<>();
	final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "download");
			thread.setDaemon(true);
			return thread;
		}
	});

	private DownloadEngine(ConnectionConfig.ClientProvider clientProvider) {
		client = clientProvider.createClient();
	}

	public static void init(Context context, ConnectionConfig.ClientProvider clientProvider) {
		instance = new DownloadEngine(clientProvider);
	}

	public static DownloadEngine getInstance() {
		return instance;
	}

	public DownloadTask create(String url) {
		return new DownloadTask(this, url);
	}

	/** Stops the running task with this id; its listener then gets onPaused. */
	public void pause(int id) {
		DownloadTask task = running.get(id);
		if (task != null)
			task.pause();
	}
}
