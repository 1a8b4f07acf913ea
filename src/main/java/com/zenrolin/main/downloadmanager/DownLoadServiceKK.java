/*
 * Runs downloads through DownloadEngine and keeps one SQLite row per download, with progress
 * notifications and pausing or resuming on network changes. onStartCommand must run first because
 * it creates the listener, the database helper and the context that the other methods use.
 * startDownload either starts a task through addDownload or, when the active-download limit is
 * reached, stores a queued row through insertDownloadRecord. Progress callbacks feed
 * DownloadInfoTask and then updateProgress. Completion feeds CompleteDownloadTask, which marks the
 * row finished and starts the next queued row. Network events run ReloadDownloadsTask, which
 * pauses or restarts every unfinished row through the service instance held by PWApplication.
 */
package com.zenrolin.main.downloadmanager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zenrolin.main.DownloadsActivity;
import com.zenrolin.main.MainActivity;
import com.zenrolin.main.R;
import com.zenrolin.main.application.PWApplication;
import com.zenrolin.main.receiver.NetworkChangeReceiver;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

import unnamed.AppUtils;
import unnamed.DownloadDatabaseHelper;
import unnamed.DownloadEngine;
import unnamed.DownloadFragment;
import unnamed.DownloadListener;
import unnamed.DownloadPathUtils;
import unnamed.DownloadTask;
import unnamed.PrefsHelper;

public class DownLoadServiceKK extends Service implements
		NetworkChangeReceiver.ConnectedListener, NetworkChangeReceiver.DisconnectedListener {

	/**
	 * Attached to every task this service creates; it stays null until onStartCommand runs.
	 */
	DownloadListener downloader;

	/**
	 * First assigned in addDownload. updateProgress and onCompleted use it without a null check,
	 * while the delete methods check it first.
	 */
	NotificationManager notificationManager;
	NotificationManager completeNotificationManager;
	DownloadDatabaseHelper dbHelper;
	/**
	 * Shared handle that every method reassigns, including the AsyncTask background methods.
	 */
	SQLiteDatabase database;
	Context context;
	/**
	 * Default save root plus a trailing separator, so a file name can be appended directly.
	 */
	String saveDirectory;
	/**
	 * Rebuilt by loadDownloads on a background thread and read afterwards in
	 * ReloadDownloadsTask.onPostExecute.
	 */
	ArrayList<DownloadFragment.DownloadItem> downloadItems;
	// Notification
	private NotificationCompat.Builder notificationBuilder;

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Creates the listener anew on each start command; tasks created earlier keep the listener
		// object they were given.
		downloader = new DownloadListener() {
			@Override
			protected void onError(DownloadTask task, Throwable e) {
				super.onError(task, e);

			}

			@Override
			protected void onPending(DownloadTask task, int soFarBytes, int totalBytes) {
				super.onPending(task, soFarBytes, totalBytes);

			}

			// Packs five strings in a fixed order: id, current bytes, total bytes, speed and path.
			// DownloadInfoTask reads them back by index 0 to 4, so the order must not change.
			@Override
			protected void onProgress(DownloadTask task, int currentBytes, int totalBytes) {
				super.onProgress(task, currentBytes, totalBytes);
				if (this != null) {
					ArrayList<String> infoArray = new ArrayList<>();
					infoArray.add(String.valueOf(task.getId()));
					infoArray.add(String.valueOf(currentBytes));
					infoArray.add(String.valueOf(totalBytes));
					infoArray.add(String.valueOf(task.getSpeed()));
					infoArray.add(task.getPath());

					new DownloadInfoTask().execute(infoArray);
					System.out.println("onProcess calles");
				}
			}

			@Override
			protected void onWarn(DownloadTask task) {
				super.onWarn(task);

			}

			@Override
			protected void onPaused(DownloadTask task, int totalBytes, int downloadedBytes) {
				super.onPaused(task, totalBytes, downloadedBytes);

			}

			@Override
			protected void onCompleted(DownloadTask task) {
				super.onCompleted(task);

				try {
					// Removes the progress notification so the completion notification posted
					// later under the same id replaces it. A failure here is printed and ignored.
					notificationManager.cancel(task.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}

				ArrayList<String> cdownloadArray = new ArrayList<>();
				cdownloadArray.add(String.valueOf(task.getId()));
				cdownloadArray.add(String.valueOf(task.getPath()));

				new CompleteDownloadTask().execute(cdownloadArray);

				// Has the file picked up by media scanning once it is complete.
				AppUtils.scanMediaFile(DownLoadServiceKK.this, task.getPath());
			}

			@Override
			protected void onConnected(DownloadTask task, String etag, boolean isResume,
							 int totalBytes, int soFarBytes) {
				super.onConnected(task, etag, isResume, totalBytes, soFarBytes);

			}
		};

		dbHelper = new DownloadDatabaseHelper(getApplicationContext());
		initSaveDirectory();

		NetworkChangeReceiver.addConnectedListener(this);
		NetworkChangeReceiver.addDisconnectedListener(this);

		this.context = this;

		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onStartCommand again.
		return Service.START_STICKY;
	}

	private void initSaveDirectory() {

		// If no default folder name is stored yet, a fixed one is saved before the download
		// directory is resolved.
		if (PrefsHelper.loadString(this, AppUtils.extraDefaultPath).equals("")) {
			PrefsHelper.savePreference(this, AppUtils.extraDefaultPath,
					"zenrolin");
		}

		DownloadPathUtils.setDefaultSaveRootPath(AppUtils
				.getDownloadDirectory(this));
		saveDirectory = DownloadPathUtils.getDefaultSaveRootPath()
				+ File.separator;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Depends on onStartCommand having set context, dbHelper and downloader. The save directory is
	 * refreshed on every call, so a changed preference takes effect on the next download.
	 */
	public void startDownload(String url, final String fileName,
			String fileIcon) {


		Toast.makeText(context, "Download Started..", Toast.LENGTH_SHORT)
				.show();

		initSaveDirectory();

		// Escapes spaces and square brackets, for example "a b[1].mp3" becomes "a%20b%5B1%5D.mp3".
		// replaceAll takes a regex, which is why the brackets are escaped.
		url = url.replaceAll(" ", "%20");
		url = url.replaceAll("\\[", "%5B");
		url = url.replaceAll("\\]", "%5D");

		System.out.println("URL download : " + url);

		// A stored value of 0, which is what an unset preference gives, means a limit of 2
		// downloads at once.
		int queueCount = PrefsHelper.loadInt(this, PrefsHelper.keyQueueCount);
		if (queueCount==0)
			queueCount = 2;
		
		File outputFile = new File(saveDirectory + fileName);
		if (outputFile.exists()) {

			// Prefixes a random number from 0 to 99, for example "song.mp3" becomes "42song.mp3".
			String downloadFileName = new Random().nextInt(100) + fileName;

			// Builds the task without starting it, only to obtain the engine's id. addDownload
			// builds it again from the same URL and path and then starts it.
			final int downloadId = DownloadEngine.getInstance()
					.create(url)
					.setPath(saveDirectory + downloadFileName, false)
					.setCallbackProgressTimes(100).setMinIntervalUpdateSpeed(400)
					.setCallbackProgressMinInterval(2000).setForceReDownload(true)
					.setListener(downloader).getDownloadId();

			// Queued rows count as active, so with a limit of 2, one running row and one queued
			// row make the count 2 and the new download is queued as well.
			if (countActiveDownloads()>=queueCount)
				insertDownloadRecord(url, downloadFileName, fileIcon, downloadId);
			else
				addDownload(url, downloadFileName, fileIcon, downloadId, false);

			Toast.makeText(context, "File Already Exist, Saving with New Name",
					Toast.LENGTH_SHORT).show();

		} else {
			MainActivity.getCurrent().showBounceBall();
			final int downloadId = DownloadEngine.getInstance()
					.create(url)
					.setPath(saveDirectory + fileName, false)
					.setCallbackProgressTimes(100).setMinIntervalUpdateSpeed(400)
					.setCallbackProgressMinInterval(2000).setForceReDownload(true)
					.setListener(downloader).getDownloadId();

			if (countActiveDownloads()>=queueCount)
				insertDownloadRecord(url, fileName, fileIcon, downloadId);
			else
				addDownload(url, fileName, fileIcon, downloadId, false);
		}
	}

	/**
	 * With fromQueue set, the existing queued row is updated and switched to pause state "0".
	 * Otherwise a new row is inserted. An empty URL is resolved from the id through
	 * AppUtils.getFileToDownload.
	 */
	public void addDownload(String url, String fileName, String fileIcon, int id, boolean fromQueue) {
		String downloadUrl = url;
		if (url.equals("")){
			downloadUrl = AppUtils.getFileToDownload(String.valueOf(id),
					DownLoadServiceKK.this);
		}

		// The id that start() returns becomes the row's download id and the notification id.
		int downloadId = DownloadEngine.getInstance().create(downloadUrl)
				.setPath(saveDirectory + fileName, false)
				.setCallbackProgressTimes(100).setMinIntervalUpdateSpeed(400)
				.setCallbackProgressMinInterval(2000).setForceReDownload(true)
				.setListener(downloader).start();

		database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DownloadDatabaseHelper.columnFileName, fileName);
		values.put(DownloadDatabaseHelper.columnFileIcon, "" + fileIcon);
		values.put(DownloadDatabaseHelper.columnSize, "");
		values.put(DownloadDatabaseHelper.columnVersion, "");
		values.put(DownloadDatabaseHelper.columnFileLocation, "");
		values.put(DownloadDatabaseHelper.columnDownId, downloadId);
		values.put(DownloadDatabaseHelper.columnProgress, "0");
		values.put(DownloadDatabaseHelper.columnLastModification,
				System.currentTimeMillis());
		values.put(DownloadDatabaseHelper.columnDownloadSpeed, "0");
		values.put(DownloadDatabaseHelper.columnIsInPause, "0");
		values.put(DownloadDatabaseHelper.columnFileToDownload, "" + downloadUrl);
		values.put(DownloadDatabaseHelper.columnDId, "" + downloadId);
		if (fromQueue) {
			// Finds the row by comparing the id returned by start() with the stored columnDownId.
			database.update(DownloadDatabaseHelper.downloadTable, values,
					DownloadDatabaseHelper.columnDownId + "=?",
					new String[] { "" + downloadId });
		} else {
			database.insert(DownloadDatabaseHelper.downloadTable, null, values);
		}


		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(
				getApplicationContext());
		notificationBuilder.setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_launcher_trance);
		notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
		Intent notificationIntent = new Intent(
				getApplicationContext(), DownloadsActivity.class);
		notificationIntent.putExtra(AppUtils.extraFromWhere, true);
		// Request code 0 with FLAG_UPDATE_CURRENT means every progress notification shares one
		// PendingIntent, whose extras are refreshed on each call.
		PendingIntent intent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(intent);
		notificationManager.notify(downloadId, notificationBuilder.build());

		// Moves the service to the foreground under the fixed id 101 with an empty notification.
		// Minimum priority is set only above API level 16, where that field is used.
		Notification notification = new Notification();
		if (Build.VERSION.SDK_INT > 16) {
			notification.priority = Notification.PRIORITY_MIN;
		}
		startForeground(101, notification);
	}

	/**
	 * Pause state "2" marks the row as queued. startNextQueued looks for that value and turns the
	 * row into a running download.
	 */
	private void insertDownloadRecord(String url, String fileName, String fileIcon, int downloadId) {
		database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DownloadDatabaseHelper.columnFileName, fileName);
		values.put(DownloadDatabaseHelper.columnFileIcon, "" + fileIcon);
		values.put(DownloadDatabaseHelper.columnSize, "");
		values.put(DownloadDatabaseHelper.columnVersion, "");
		values.put(DownloadDatabaseHelper.columnFileLocation, "");
		values.put(DownloadDatabaseHelper.columnDownId, "" + downloadId);
		values.put(DownloadDatabaseHelper.columnProgress, "0");
		values.put(DownloadDatabaseHelper.columnLastModification,
				System.currentTimeMillis());
		values.put(DownloadDatabaseHelper.columnDownloadSpeed, "0");
		values.put(DownloadDatabaseHelper.columnIsInPause, "2");
		values.put(DownloadDatabaseHelper.columnFileToDownload, "" + url);
		values.put(DownloadDatabaseHelper.columnDId, "" + downloadId);
		database.insert(DownloadDatabaseHelper.downloadTable, null, values);
	}

	/**
	 * Counts rows that are not finished (CompleteDownloadTask sets columnDId to 0) and not paused
	 * (state "1"), so both running and queued rows are counted. An empty table gives 0.
	 */
	private int countActiveDownloads() {
		database = dbHelper.getWritableDatabase();
		Cursor c = database.rawQuery("select count(*) from " + DownloadDatabaseHelper.downloadTable
				+ " where " + DownloadDatabaseHelper.columnDId + "!=0"
				+ " and " + DownloadDatabaseHelper.columnIsInPause + "!=" + 1, null);
		c.moveToFirst();
		int rowcount = c.getInt(0);
		c.close();
		return rowcount;
	}

	/**
	 * Walks the rows in query order and starts the first one in state "2", so at most one queued
	 * download starts per call. Leaves the foreground if nothing is active after that.
	 */
	private void startNextQueued() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DownloadDatabaseHelper.downloadTable, null, null, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				if (cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnIsInPause)).equals("2")) {
					String fName = cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnFileName));
					String fIcon = cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnFileIcon));
					String fUrl = cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnFileToDownload));
					int downId = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnDownId)));
					addDownload(fUrl, fName, fIcon, downId, true);
					break;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		if(countActiveDownloads() <= 0)
			stopForeground(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Hands bound clients the in-process binder, from which PWApplication's connection reads
		// the service instance.
		return binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		System.out.println("onbind calles");
		// Returning false means onRebind is not called for later bindings.
		return false;
	}

	@Override
	public void onDestroy() {
		System.out.println("ondestroy calles");
	}

	// NetworkChangeReceiver interface implementation
	@Override
	public void onNetworkConnected() {
		// Resumes only when the reconnect preference is on.
		if (PrefsHelper.loadBoolean(this, PrefsHelper.keyReconnectOn) == true) {
			new ReloadDownloadsTask()
					.execute();
		}
		// The flag is read in onPostExecute, which runs on the main thread after this method
		// returns, so clearing it after execute still takes effect.
		paused=false;
	}

	/**
	 * Chooses whether ReloadDownloadsTask pauses or restarts the downloads it loaded.
	 */
	boolean paused=false;
	@Override
	public void onNetworkDisconnected() {
		paused=true;
		new ReloadDownloadsTask().execute();
	}
	
    
    public class DownloadServiceBinder extends Binder {
        public DownLoadServiceKK getService() {
            return DownLoadServiceKK.this;
        }
    }
    
    private final IBinder binder = new DownloadServiceBinder();

	/**
	 * Marks the row paused (state "1") before counting, so this download no longer counts as
	 * active when the foreground check runs. The engine pause is posted 500 ms later to the looper
	 * of the calling thread.
	 */
	public void pauseDownload(final int taskId) {

		database=dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DownloadDatabaseHelper.columnIsInPause, "1");
		database.update(DownloadDatabaseHelper.downloadTable,
				values,
				DownloadDatabaseHelper.columnDId + "=?",
				new String[] { "" + taskId });
		try {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					DownloadEngine.getInstance().pause(taskId);
				}
			}, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(countActiveDownloads()<=0)
			stopForeground(true);
	}

	/**
	 * Receives the id and path. Only a row still in state "0" is finalised: its columnDId becomes
	 * 0 and its file location is set to the path. Paused and queued rows are left unchanged, and
	 * an id of 0 is skipped.
	 */
	public class CompleteDownloadTask extends
			AsyncTask<ArrayList<String>, Void, Void> {

		String fileName = "";
		int id;
		String path;

		@Override
		protected Void doInBackground(ArrayList<String>... params) {

			ArrayList<String> values = params[0];
			id = Integer.parseInt(values.get(0));
			path = values.get(1);

			if (Integer.parseInt(values.get(0)) != 0) {
				try {
					database = dbHelper.getWritableDatabase();
					Cursor cursor = database
							.query(DownloadDatabaseHelper.downloadTable,
									null,
									DownloadDatabaseHelper.columnDId + "=?",
									new String[] { String.valueOf(Integer
											.parseInt(values.get(0))) }, null,
									null, null);

					if (cursor.getCount() > 0) {
						cursor.moveToFirst();

						if (cursor
								.getString(
										cursor.getColumnIndex(DownloadDatabaseHelper.columnIsInPause))
								.equals("0")) {
							ContentValues fileValue = new ContentValues();
							fileValue.put(DownloadDatabaseHelper.columnDId, "0");
							fileValue.put(DownloadDatabaseHelper.columnFileLocation, ""
									+ values.get(1));

							// Holds the full path. It stays empty if no row was finalised, and
							// that empty value is what handleDownloadedFile receives.
							fileName = "" + values.get(1);
							database.update(
									DownloadDatabaseHelper.downloadTable,
									fileValue,
									DownloadDatabaseHelper.columnDId + "=?",
									new String[] { "" + values.get(0) });
						}
					}
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// shown after the progress updates still pending, which would replace it
			showCompleteNotification(id, path);
			// the row is finished by now, so it no longer counts as active
			startNextQueued();

			// An exception from the activity call is printed and ignored, after the notification
			// and queue steps have already run.
			try {
				MainActivity.getCurrent().handleDownloadedFile(
						fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Writes the progress values to the download's row off the main thread, then reads the row's
	 * file name for the notification title.
	 */
	public class DownloadInfoTask extends
			AsyncTask<ArrayList<String>, Void, Void> {

		int downloadId;
		String fileName;
		String downloadedBytes, totalBytes;

		@Override
		protected Void doInBackground(ArrayList<String>... params) {

			ArrayList<String> info = params[0];

			Cursor cursor = null;
			database = dbHelper.getWritableDatabase();
			try {
				cursor = database.query(DownloadDatabaseHelper.downloadTable, null, DownloadDatabaseHelper.columnDId + "=?",
						new String[] { String.valueOf(info.get(0)) }, null, null, null);

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					ContentValues values = new ContentValues();
					values.put(DownloadDatabaseHelper.columnDataDownloaded, "" + info.get(1));
					values.put(DownloadDatabaseHelper.columnDataTotal, "" + info.get(2));
					values.put(DownloadDatabaseHelper.columnDownloadSpeed, "" + info.get(3));
					values.put(DownloadDatabaseHelper.columnFileLocation, "" + info.get(4));

					database.update(DownloadDatabaseHelper.downloadTable, values, DownloadDatabaseHelper.columnDId + "=?", new String[] { "" + info.get(0) });
					// Set only when a row matched. Otherwise downloadId stays 0 and the byte
					// strings stay null, so parsing fails in updateProgress, the exception is
					// caught there and no notification is posted.
					downloadId = Integer.parseInt(info.get(0));

					downloadedBytes = info.get(1);
					totalBytes = info.get(2);
				}
				Cursor cursor2 = database
						.query(DownloadDatabaseHelper.downloadTable,
								null,
								DownloadDatabaseHelper.columnDId + "=?",
								new String[] { String.valueOf(info
										.get(0)) }, null, null, null);

				if (cursor2.getCount() > 0) {
					cursor2.moveToFirst();

					fileName=cursor2.getString(cursor2.getColumnIndex(DownloadDatabaseHelper.columnFileName));
				}
				cursor2.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			updateProgress(fileName, downloadId, downloadedBytes, totalBytes);

		}
	}

	/**
	 * Example: 2500000 of 10000000 bytes gives 25.0, and the pattern "#" prints it as "25" with no
	 * decimals. If no addDownload has run since the service started, the builder is null and the
	 * caught exception skips the update.
	 */
	public void updateProgress(String filename, int downloadId, String downloadedBytes,
			String totalBytes) {
		try {
			Double total = Double.parseDouble(totalBytes);

			Double downloaded = Double.parseDouble(downloadedBytes);

			Double percent = downloaded * 100 / total;

			DecimalFormat df = new DecimalFormat("#");

			notificationBuilder.setContentTitle(filename).setContentText(
					"Download in progress " + df.format(percent) + "%");

			try {

				// Integer parsing can fail while the percentage text has still been set. In that
				// case the bar is left as it was and the notification is still posted.
				notificationBuilder.setProgress(Integer.parseInt(totalBytes),
						Integer.parseInt(downloadedBytes), false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			notificationManager.notify(downloadId, notificationBuilder.build());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects every unfinished row (columnDId not "0"), whether it is running, paused or queued.
	 * Sizes, speed and icon are filled only when the downloaded and percent columns are both
	 * non-null.
	 */
	private void loadDownloads(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cDownloads = db.query(DownloadDatabaseHelper.downloadTable, null, null, null, null, null, null);

		downloadItems = new ArrayList<>();
		if (cDownloads.getCount() > 0) {
			cDownloads.moveToFirst();
			do {


				if (!cDownloads
						.getString(
								(cDownloads.getColumnIndex(DownloadDatabaseHelper.columnDId)))
						.equals("0")) {

					final DownloadFragment.DownloadItem newItem = new DownloadFragment.DownloadItem();
					newItem.fileName = cDownloads.getString(cDownloads
							.getColumnIndex(DownloadDatabaseHelper.columnFileName));
					if (cDownloads.getString(cDownloads.getColumnIndex(DownloadDatabaseHelper.columnDataDownloaded)) != null &&
							cDownloads.getString(cDownloads.getColumnIndex(DownloadDatabaseHelper.columnPercent)) != null) {
						newItem.downloadedSize = Long.parseLong(cDownloads.getString(cDownloads.getColumnIndex(DownloadDatabaseHelper.columnDataDownloaded)));
						newItem.totalSize = Long.parseLong(cDownloads.getString(cDownloads.getColumnIndex(DownloadDatabaseHelper.columnDataTotal)));
						newItem.downloadSpeed = cDownloads.getString(cDownloads.getColumnIndex(DownloadDatabaseHelper.columnDownloadSpeed));
						newItem.fileIcon = cDownloads.getString(cDownloads.getColumnIndex(DownloadDatabaseHelper.columnFileIcon));
					}
					if (cDownloads.getString(cDownloads.getColumnIndex(DownloadDatabaseHelper.columnIsInPause)) != null)
						newItem.pauseState = cDownloads.getString(cDownloads.getColumnIndex(DownloadDatabaseHelper.columnIsInPause));
					newItem.id = Integer.parseInt(cDownloads.getString(cDownloads.getColumnIndex(DownloadDatabaseHelper.columnDId)));
					newItem.downId = Integer.parseInt(cDownloads.getString(cDownloads.getColumnIndex(DownloadDatabaseHelper.columnDownId)));
					newItem.fileUrl = cDownloads.getString(cDownloads.getColumnIndex(DownloadDatabaseHelper.columnFileToDownload));
					newItem.fileLocation = cDownloads.getString(cDownloads.getColumnIndex(DownloadDatabaseHelper.columnFileLocation));

					downloadItems.add(newItem);

				}
			} while (cDownloads.moveToNext());
		}
		cDownloads.close();
	}

	/**
	 * Loads the rows off the main thread, then pauses or restarts each one according to paused.
	 * Both paths go through PWApplication's cached service, so they need the binding to have
	 * completed. A failure for one item is printed, and the loop continues with the next.
	 */
	public class ReloadDownloadsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			loadDownloads();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if(paused){
				for(int i=0;i<downloadItems.size();i++){
					try {
						PWApplication.getInstance().downloadService.pauseDownload((int)downloadItems.get(i).id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				for(int i=0;i<downloadItems.size();i++){
					try {
						PWApplication.getInstance().downloadService.restartDownload((int)downloadItems.get(i).id, downloadItems.get(i).fileName, downloadItems.get(i).fileUrl, downloadItems.get(i).fileLocation);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			super.onPostExecute(result);

		}

	}

	/**
	 * Sets the row back to state "0" and starts a new engine task. That task uses 300 callback
	 * times and no forced re-download, and the id returned by start() is not stored.
	 */
	public void restartDownload(final int taskId, String fileName, String url, String destLocation) {
		try {
			database = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(DownloadDatabaseHelper.columnIsInPause, "0");
			values.put(DownloadDatabaseHelper.columnLastModification, "" + System.currentTimeMillis());
			database.update(DownloadDatabaseHelper.downloadTable, values, DownloadDatabaseHelper.columnDId + "=?",
					new String[] { "" + taskId });

			// "/sdcard/d/a.mp3" gives the folder "/sdcard/d". A location with no slash, such as
			// the empty value stored before any progress arrives, falls back to the default save
			// root.
			int indx = destLocation.lastIndexOf("/");
			String folderPath = "";
			if (indx != -1) {
				folderPath = destLocation.substring(0, indx);
			} else {
				folderPath = DownloadPathUtils.getDefaultSaveRootPath();
			}


			DownloadEngine.getInstance()
					.create(url)
					.setPath(folderPath + "/" + fileName, false)
					.setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(400)
					.setCallbackProgressMinInterval(2000)
					.setListener(downloader).start();

			Notification notification = new Notification();
			if (Build.VERSION.SDK_INT > 16) {
				notification.priority = Notification.PRIORITY_MIN;
			}
			startForeground(101, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes by columnDownId, unlike deleteDownload, which deletes by columnDId. When the file is
	 * removed, a scan broadcast is sent for its path.
	 */
	public void deleteDownloadRecord(final int taskId, final boolean deleteFiles, String destLocation) {
		try {
			database = dbHelper.getWritableDatabase();
			int deletedRows = database.delete(DownloadDatabaseHelper.downloadTable,
					DownloadDatabaseHelper.columnDownId + "=?",
					new String[] { String.valueOf(taskId) });

			if (deletedRows > 0)
				Toast.makeText(getApplicationContext(), "Download Deleted",
						Toast.LENGTH_SHORT).show();

			if (deleteFiles == true) {
				File fileToDelete = new File(destLocation);
				if (fileToDelete.exists()) {
					if (fileToDelete.delete()) {
						Log.e("-->", "file Deleted :" + destLocation);
						context.sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.fromFile(new File(destLocation))));
					} else {
						Log.e("-->", "file not Deleted :" + destLocation);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (notificationManager != null) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				public void run() {
					// Posted 100 ms later on the calling thread's looper.
					notificationManager.cancel(taskId);
				}
			}, 100);
		}
	}

	/**
	 * Removes the row, pauses the engine task and deletes both the file and its ".temp" sibling.
	 * An exception at any of these steps shows a failure toast, but the notification cancel and
	 * the foreground check still run.
	 */
	public void deleteDownload(final int taskId, final boolean deleteFiles, String destLocation, String fileName) {
		try {
			database = dbHelper.getWritableDatabase();
			int deletedRows = database.delete(DownloadDatabaseHelper.downloadTable,
					DownloadDatabaseHelper.columnDId + "=?",
					new String[] { String.valueOf(taskId) });

			if (deletedRows > 0)
				Toast.makeText(getApplicationContext(), "Download Deleted",
						Toast.LENGTH_SHORT).show();

			DownloadEngine.getInstance().pause(taskId);
			new File(destLocation + ".temp").delete();
			File dFile = new File(destLocation);
			dFile.delete();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Failed to delete",
					Toast.LENGTH_SHORT).show();
		}
		if (notificationManager != null) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				public void run() {
					notificationManager.cancel(taskId);
				}
			}, 100);
		}

		// Runs after the row is deleted, so the deleted download is no longer counted.
		if(countActiveDownloads()<=0)
			stopForeground(true);
	}
	
	/**
	 * Posted under the download id, which replaces the progress notification that onCompleted
	 * cancelled. Tapping the notification or the transparent view opens the file using the intent
	 * from AppUtils.buildOpenIntent.
	 */
	@SuppressLint("NewApi")
	public void showCompleteNotification(int id, String filePath) {

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.customnotification);

		 Intent i = AppUtils.buildOpenIntent(DownLoadServiceKK.this, filePath);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, 0);
		Notification.Builder builder = new Notification.Builder(DownLoadServiceKK.this)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setAutoCancel(true).setContentIntent(pendingIntent)
				.setContent(contentView);

		contentView.setImageViewResource(R.id.imagenotiright,
				R.mipmap.ic_launcher);
		// Shows the text after the last '/', for example "/sdcard/d/a.mp3" becomes "a.mp3". A path
		// with no slash gives index -1 + 1 = 0, so the whole path is shown.
		contentView.setTextViewText(R.id.title,
				"" + filePath.substring(filePath.lastIndexOf('/') + 1).trim());
		contentView.setTextViewText(R.id.text, "Download Complete");
		contentView.setOnClickPendingIntent(R.id.ivTransparent, pendingIntent);

		completeNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		completeNotificationManager.notify(id, builder.build());
	}

}
