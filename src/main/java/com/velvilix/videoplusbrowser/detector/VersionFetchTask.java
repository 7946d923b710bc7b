/*
 * Downloads a small JSON document on a background thread and turns its hash and url fields into a
 * VersionInfo. onPostExecute then passes that result to the callback on the main thread.
 * DetectorManager.fetchVersion sets url and callback before calling execute. The request goes
 * through the manager's shared HTTP client.
 */
package com.velvilix.videoplusbrowser.detector;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class VersionFetchTask.
 */
final class VersionFetchTask extends AsyncTask<Void, Void, VersionInfo> {

	/** The manager. */
	final DetectorManager manager;
	
	/** url */
	public String url;
	
	/** callback */
	public VersionCallback callback;
	
	VersionFetchTask(DetectorManager manager) {
		this.manager = manager;
	}
	
	private VersionInfo fetchVersionInfo() {
		VersionInfo vi = null;
		BufferedReader reader = null;
		try {
			HttpGet req = new HttpGet(this.url);
			HttpResponse rsp = manager.httpClient.execute(req);
			int code = rsp.getStatusLine().getStatusCode();
			// Statuses 200 to 207 are read; any other code becomes an IOException, so every
			// failure ends the same way, with vi left null.
			if (code >= HttpStatus.SC_OK && code<= HttpStatus.SC_MULTI_STATUS) {
				reader = new BufferedReader(
						new InputStreamReader(rsp.getEntity().getContent()));
				StringBuilder builder = new StringBuilder();
				String readLine = null;
				// readLine strips line breaks, so the lines are joined with nothing between them
				// before parsing, which does not change the JSON's meaning.
				while ((readLine = reader.readLine()) != null) {
					builder.append(readLine);
				}
				JSONObject o = new JSONObject(builder.toString());
				// getString throws JSONException when a key is missing, and empty values are
				// filtered just below, so a VersionInfo is built only when both fields are
				// non-empty.
				String hash = o.getString("hash");
				String url = o.getString("url");
				if (!(TextUtils.isEmpty(hash) || TextUtils.isEmpty(url))) {
					vi = new VersionInfo(manager);
					vi.hash = hash;
					vi.url = url;
				}
			} else {
				throw new IOException("response code:" + Integer.toString(code));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The reader is closed whether parsing succeeded or not, which also closes the
			// response content stream it wraps.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return vi;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final VersionInfo doInBackground(Void... args) {
		return fetchVersionInfo();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(VersionInfo result) {
		super.onPostExecute(result);
		// A null result, from any failure above, means the callback is not called at all.
		if (this.callback != null && result != null) {
			this.callback.onVersionLoaded(result.hash, result.url);
		}
	}
}
