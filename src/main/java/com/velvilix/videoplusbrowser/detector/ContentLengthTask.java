/*
 * Looks up a URL's Content-Length on a background thread and hands it to a listener on the main
 * thread. The caller sets url, referer and listener, then executes the task. doInBackground first
 * checks the manager's shared length cache. Only on a miss does it send a GET through the
 * manager's shared HTTP client. Any length it parses is stored in the cache, so later tasks for
 * the same URL skip the network.
 */
package com.velvilix.videoplusbrowser.detector;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * The Class ContentLengthTask.
 */
final class ContentLengthTask extends AsyncTask<Void, Void, Long> {

	/** url. */
	public String url;
	
	/** referer. */
	public String referer;
	
	/** The listener. */
	public ContentLengthCallback listener;
	
	/** The manager. */
	final DetectorManager manager;
	
	/**
	 * Instantiates a new ContentLengthTask.
	 *
	 * @param manager the detector manager
	 */
	ContentLengthTask(DetectorManager manager) {
		this.manager = manager;
	}

	/**
	 * Fetch content length.
	 * @return content length
	 */
	private Long fetchContentLength() {
		// The cache key is the exact URL string, and a hit returns at once; a stored length is not
		// refreshed here.
		Long size = (Long) this.manager.lengthCache.get(this.url);
		if (size == null) {
			try {
				HttpGet get = new HttpGet(this.url);
				if (!TextUtils.isEmpty(this.manager.userAgent)) {
					get.setHeader("User-Agent", this.manager.userAgent);
				}
				get.setHeader("Referer", this.referer);
				get.setHeader("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
				get.setHeader("Accept-Language", "en-us,en;q=0.5");
				HttpResponse response = this.manager.httpClient.execute(get);
				int code = response.getStatusLine().getStatusCode();
				// only the headers are needed: free the shared client's connection
				get.abort();
				// Only statuses 200 through 207 count as success; every other code becomes an
				// IOException so it joins the failure path below, which leaves size null.
				if (code >= HttpStatus.SC_OK && code <= HttpStatus.SC_MULTI_STATUS) {
					Header h = response.getFirstHeader("Content-Length");
					if (h != null) {
						size = Long.parseLong(h.getValue());
						// Caching happens only after a successful parse, so failed lookups are
						// retried on the next task for that URL.
						this.manager.lengthCache.put(this.url, size);
					} else {
						throw new IOException("cannot get Content-Length");
					}
				} else {
					throw new IOException("response code:"
							+ Integer.toString(code));
				}
			} catch (IOException e) {
				// Failures are only logged; null reaches onPostExecute, which then skips the
				// listener, so the caller gets no callback at all on error.
				e.printStackTrace();
			}
		}
		return size;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Long doInBackground(Void... args) {
		return fetchContentLength();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(Long result) {
		super.onPostExecute(result);
		if (this.listener != null && result != null) {
			this.listener.onContentLength(result);
		}
	}
	
}
