/*
 * Looks up a download's content type and file name with an HTTP HEAD request, then hands the
 * prepared DownloadManager request to the system download service. run() sends the HEAD with the
 * given user agent and cookie, keeps the media type and Content-Disposition from a 200 reply, and
 * replaces a generic type with one guessed from the URL's extension. A file name in the public
 * Downloads directory is set only when a type is known. The request is enqueued on every path, so
 * start() the thread rather than calling run() on the UI thread.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpHead;

class DownloadStarter extends Thread {
	private String url;
	private String userAgent;
	private String cookie;
	private DownloadManager.Request request;
	private Context appContext;

	public DownloadStarter(Context context, DownloadManager.Request request, String url, String cookie, String userAgent) {
		// The application context is kept so the thread does not hold on to an Activity while it
		// runs.
		this.appContext = context.getApplicationContext();
		this.request = request;
		this.url = url;
		this.cookie = cookie;
		this.userAgent = userAgent;
	}

	@Override
	public void run() {
		String mimetype = null;
		String contentDisposition = null;
		AndroidHttpClient client = AndroidHttpClient.newInstance(userAgent);
		// HEAD request to learn the content type and file name before enqueueing
		HttpHead head = new HttpHead(url);
		if ((null != cookie) && (cookie.length() > 0)) {
			head.addHeader("Cookie", cookie);
		}
		try {
			HttpResponse response = client.execute(head);
			// Any status other than 200 leaves both values null, so the request is enqueued
			// without a type or destination.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Header header = response.getFirstHeader("Content-Type");
				if (null != header) {
					mimetype = header.getValue();
					// Parameters are dropped: "text/html; charset=utf-8" becomes "text/html".
					int semicolonIndex = mimetype.indexOf(';');
					if (semicolonIndex != -1) {
						mimetype = mimetype.substring(0, semicolonIndex);
					}
				}
				header = response.getFirstHeader("Content-Disposition");
				if (null != header) {
					contentDisposition = header.getValue();
				}
			}
		} catch (IllegalArgumentException ex) {
			// A failed HEAD is only aborted; the download is still enqueued below.
			head.abort();
		} catch (IOException ex) {
			head.abort();
		} finally {

			client.close();

		}
		if (null != mimetype) {
			if (mimetype.equalsIgnoreCase("text/plain")
					|| mimetype.equalsIgnoreCase("application/octet-stream")) {
				// For example, a URL ending in ".mp3" served as application/octet-stream takes the
				// type mapped to "mp3"; if no mapping exists, the server's type is kept.
				String newMimeType = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
				if (null != newMimeType) {
					request.setMimeType(newMimeType);
					mimetype = newMimeType;
				}
			}
			// The file name is guessed from the same type as the request's, so its extension matches.
			String filename = URLUtil.guessFileName(url, contentDisposition,
					mimetype);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
		}
		final DownloadManager manager = (DownloadManager) appContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(request);
	}
}
