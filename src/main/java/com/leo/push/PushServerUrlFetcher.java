/*
 * Sends a blocking POST to a config URL with five-second connect and read timeouts and reads the
 * JSON reply. It reports the push server address, or an error, through a PushServerUrlCallback.
 * Android does not allow network I/O on the main thread, so callers must run this elsewhere.
 */
package com.leo.push;

import com.leo.push.utils.AppUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushServerUrlFetcher {

    public static void fetch(PushServerUrlCallback callback, String urlStr) {
        HttpURLConnection httpConn = null;
        try {
            httpConn = (HttpURLConnection) new URL(urlStr).openConnection();
            httpConn.setConnectTimeout(5000);
            httpConn.setReadTimeout(5000);
            httpConn.setRequestMethod("POST");
            httpConn.setDoInput(true);
            String data = AppUtils.readStream(httpConn.getInputStream());
            try {
                JSONObject json = new JSONObject(data);
                // Success needs code 0 and a non-null data object; a missing url_push key throws
                // JSONException and ends in onError.
                if (json.getInt("code") == 0 && !json.isNull("data")) {
                    callback.onSuccess(json.getJSONObject("data").getString("url_push"));
                } else {
                    callback.onError();
                }
            } catch (JSONException e) {
                callback.onError();
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError();
        } finally {
            // The connection is released on every path, including failures.
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }

}
