package unnamed;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * One download of the DownloadEngine, set up builder-style and run by start(). The data goes to
 * "path.temp" first and is renamed to the path when complete; a later start of the same URL and
 * path continues the temp file with a range request unless setForceReDownload(true) is given or
 * the server sends the whole file again.
 */
public class DownloadTask {
	private final DownloadEngine engine;
	private final String url;
	private String path;
	private int callbackProgressTimes = 100;
	private int minIntervalUpdateSpeed = 400;
	private int callbackProgressMinInterval = 0;
	private boolean forceReDownload;
	private DownloadListener listener;
	private volatile int speed;
	private volatile boolean paused;
	private volatile HttpURLConnection connection;

	DownloadTask(DownloadEngine engine, String url) {
		this.engine = engine;
		this.url = url;
	}

	/** The file's path (the callers give a file, not a directory). */
	public DownloadTask setPath(String path, boolean pathAsDirectory) {
		this.path = path;
		return this;
	}

	/** At most this many progress callbacks for the whole file. */
	public DownloadTask setCallbackProgressTimes(int times) {
		callbackProgressTimes = times;
		return this;
	}

	/** The speed is worked out again after this many milliseconds. */
	public DownloadTask setMinIntervalUpdateSpeed(int millis) {
		minIntervalUpdateSpeed = millis;
		return this;
	}

	/** At least this many milliseconds between two progress callbacks. */
	public DownloadTask setCallbackProgressMinInterval(int millis) {
		callbackProgressMinInterval = millis;
		return this;
	}

	public DownloadTask setForceReDownload(boolean force) {
		forceReDownload = force;
		return this;
	}

	public DownloadTask setListener(DownloadListener listener) {
		this.listener = listener;
		return this;
	}

	/** A positive id made from the URL and the path. */
	public int getDownloadId() {
		int id = (url + "\n" + path).hashCode() & Integer.MAX_VALUE;
		return id == 0 ? 1 : id;
	}

	public int getId() {
		return getDownloadId();
	}

	/** The current speed in KB/s. */
	public int getSpeed() {
		return speed;
	}

	public String getPath() {
		return path;
	}

	/** Starts the download in the background and returns its id. */
	public int start() {
		int id = getDownloadId();
		if (engine.running.putIfAbsent(id, this) != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onWarn(DownloadTask.this);
				}
			});
			return id;
		}
		engine.executor.execute(new Runnable() {
			@Override
			public void run() {
				download();
			}
		});
		return id;
	}

	/**
	 * Stops the task at its next read; it writes nothing more, so the same id can be started again
	 * at once. The connection is closed on another thread, as closing waits for a blocked read.
	 */
	void pause() {
		paused = true;
		engine.running.remove(getDownloadId(), this);
		final HttpURLConnection open = connection;
		if (open != null)
			engine.executor.execute(new Runnable() {
				@Override
				public void run() {
					open.disconnect();
				}
			});
	}

	private void post(Runnable callback) {
		engine.mainHandler.post(callback);
	}

	private void finish(Runnable callback) {
		engine.running.remove(getDownloadId(), this);
		post(callback);
	}

	private void download() {
		File file = new File(path);
		File temp = new File(path + ".temp");
		long soFar = !forceReDownload && temp.exists() ? temp.length() : 0;
		long total = -1;
		try {
			final long pending = soFar;
			post(new Runnable() {
				@Override
				public void run() {
					listener.onPending(DownloadTask.this, (int) pending, -1);
				}
			});
			connection = engine.client.open(url);
			if (soFar > 0)
				connection.setRequestProperty("Range", "bytes=" + soFar + "-");
			int code = connection.getResponseCode();
			final boolean resume = code == HttpURLConnection.HTTP_PARTIAL;
			if (code != HttpURLConnection.HTTP_OK && !resume)
				throw new IOException("HTTP " + code + " for " + url);
			if (!resume)
				soFar = 0;
			int length = connection.getContentLength();
			total = length < 0 ? -1 : soFar + length;
			final long connectedTotal = total;
			final long connectedSoFar = soFar;
			final String etag = connection.getHeaderField("ETag");
			post(new Runnable() {
				@Override
				public void run() {
					listener.onConnected(DownloadTask.this, etag, resume, (int) connectedTotal, (int) connectedSoFar);
				}
			});

			File parent = temp.getParentFile();
			if (parent != null)
				parent.mkdirs();
			long step = total > 0 ? total / callbackProgressTimes : 0;
			long lastProgressBytes = soFar;
			long lastProgressTime = 0;
			long speedBytes = soFar;
			long speedTime = System.currentTimeMillis();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(temp, resume);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while (!paused && (read = in.read(buffer)) != -1 && !paused) {
					out.write(buffer, 0, read);
					soFar += read;
					long now = System.currentTimeMillis();
					if (now - speedTime >= minIntervalUpdateSpeed) {
						speed = (int) ((soFar - speedBytes) * 1000 / 1024 / (now - speedTime));
						speedBytes = soFar;
						speedTime = now;
					}
					if (soFar - lastProgressBytes >= step && now - lastProgressTime >= callbackProgressMinInterval) {
						lastProgressBytes = soFar;
						lastProgressTime = now;
						final long progress = soFar;
						final long progressTotal = total;
						post(new Runnable() {
							@Override
							public void run() {
								listener.onProgress(DownloadTask.this, (int) progress, (int) progressTotal);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (paused)
				throw new IOException("paused");
			if (total >= 0 && soFar < total)
				throw new IOException("connection closed at " + soFar + " of " + total + " bytes");
			file.delete();
			if (!temp.renameTo(file))
				throw new IOException("cannot move " + temp + " to " + file);
			finish(new Runnable() {
				@Override
				public void run() {
					listener.onCompleted(DownloadTask.this);
				}
			});
		} catch (final Exception e) {
			final long pausedTotal = total;
			final long pausedSoFar = soFar;
			if (paused)
				finish(new Runnable() {
					@Override
					public void run() {
						listener.onPaused(DownloadTask.this, (int) pausedTotal, (int) pausedSoFar);
					}
				});
			else
				finish(new Runnable() {
					@Override
					public void run() {
						listener.onError(DownloadTask.this, e);
					}
				});
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
