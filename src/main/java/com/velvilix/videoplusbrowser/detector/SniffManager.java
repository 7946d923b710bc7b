/*
 * Decides which browser pages get a video download button and runs detection for them. A static
 * rule list maps URL patterns to a script and user agent. It is loaded once from index.json in the
 * external rule directory and refreshed by a remote version check. When navigation completes on a
 * matching URL, the manager records the page, webview, script and agent and overlays a download
 * button. Pressing it injects the script into the page or reloads the page in a hidden
 * DetectorWebView. Scripts report back through the leoDetector JavaScript interface, whose methods
 * hop to the UI thread to show results or errors, or to load another URL.
 */
package com.velvilix.videoplusbrowser.detector;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.velvilix.videoplusbrowser.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SniffManager {
    static final String logTag = SniffManager.class.getSimpleName();
    /**
     * Shared by all instances. Null means not loaded yet, so the next constructor loads it and
     * starts a version check; clearRules returns it to that state.
     */
    private static List rules;
    Context context;
    /**
     * pageUrl, userAgent and script are set together from the matching rule in onNavigateComplete
     * and stay empty strings until then.
     */
    String pageUrl = "";
    String userAgent = "";
    String script = "";
    /**
     * The page view the button overlays; it is set only when a rule matches.
     */
    WebView webView;
    private ImageButton downloadButton;
    private FrameLayout buttonContainer;
    private DetectorWebView detectorWebView;

    public SniffManager(Context context) {
        this.context = context;
        WebView webView = new WebView(context);
        // A throwaway WebView supplies the platform's default user agent to DetectorManager.
        DetectorManager.getInstance().setUserAgent(webView.getSettings().getUserAgentString());

        if (rules == null) {
            rules = new ArrayList();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Failed local rules reset the stored hash, so the version check below fetches the
            // archive even if the remote hash equals the old one.
            if (!loadRules(context)) {
                preferences.edit().putString("rule_hash", "").commit();
            }

            // The check runs asynchronously. RuleInfoHandler downloads and installs new rules when
            // the hash changes.
            VersionFetchTask task = new VersionFetchTask(DetectorManager.getInstance());
            task.callback = new RuleInfoHandler(context);
            task.url = "http://res1.rules.example/scripts/getInfo";
            task.execute();
        }
    }

    /**
     * Always ends with a slash, so callers append file names such as index.json directly.
     */
    static String getRuleDir(Context context) {
        return context.getExternalFilesDir(null) + "/r/";
    }

    /**
     * Dropping the list makes the next SniffManager constructor reload rules and recheck the
     * version.
     */
    public static void clearRules() {
        if (rules != null) {
            rules.clear();
            rules = null;
        }
    }

    /**
     * Depth-first: children are deleted before their directory, since a non-empty directory cannot
     * be deleted. A missing path is neither a file nor a directory, so it is left alone, and
     * deletion failures are ignored.
     */
    public static void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length != 0) {
                int count = files.length;

                for (int index = 0; index < count; ++index) {
                    deleteRecursively(files[index]);
                }

                file.delete();
            } else {
                file.delete();
            }
        }

    }

    /**
     * The detector view is created once and reused. Its pages see this manager as leoDetector, so
     * scripts there can call the annotated callbacks.
     */
    final void loadUrlInDetectorWebView(String url, String js, String userAgent) {
        String tag = logTag;
        String message = "loadUrlInDetectorWebView:" + js + ":" + url;
        if (this.detectorWebView == null) {
            this.detectorWebView = new DetectorWebView(this.context);
            this.detectorWebView.addJavascriptInterface(this, "leoDetector");
        }

        // An empty agent keeps the one set on an earlier call, or the view's default on first use.
        if (!TextUtils.isEmpty(userAgent)) {
            this.detectorWebView.setUserAgent(userAgent);
        }

        // The script is stored before loading so it is in place for
        // DetectorWebView.onNavigateComplete on the new page.
        this.detectorWebView.setJs(js);
        this.detectorWebView.loadUrl(url);
    }

    /**
     * Returns the whole file decoded as UTF-8, or an empty string if the file is missing or
     * unreadable. available() sizes the buffer, and a read that returns fewer bytes discards
     * everything.
     */
    static String readFileText(String fileName) {
        String res = "";
        File file = new File(fileName);
        if (file.exists()) {
            FileInputStream fin = null;

            try {
                fin = new FileInputStream(file);
                int length = fin.available();
                byte[] buffer = new byte[length];
                if (length == fin.read(buffer)) {
                    res = EncodingUtils.getString(buffer, "UTF-8");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }

            }
        }

        return res;
    }

    /**
     * Rebuilds the shared list from index.json. Each entry needs regexp, user_agent and script
     * keys, where script names a file in the rule directory whose text is loaded. Returns true
     * only when at least one rule loaded and every script was non-empty; an empty array returns
     * false. A missing index.json gives an empty string, which fails to parse and also returns
     * false. The caller must ensure rules is not null.
     */
    static boolean loadRules(Context context) {
        boolean ret = false;
        String tag = logTag;
        rules.clear();

        String json = readFileText(getRuleDir(context) + "index.json");
        try {
            JSONArray rulesJson = new JSONArray(json);

            for (int i = 0; i < rulesJson.length(); i++) {
                Rule r = new Rule((byte) 0);
                JSONObject ruleJson = rulesJson.getJSONObject(i);
                r.regexp = ruleJson.getString("regexp");
                r.userAgent = ruleJson.getString("user_agent");
                r.script = readFileText(getRuleDir(context) + ruleJson.getString("script"));
                rules.add(r);
                String regexMessage = "regex:" + r.regexp;
                String userAgentMessage = "userAgent:" + r.userAgent;
                String jsMessage = "js:" + r.script;

                // a rule whose script is missing invalidates the whole rule set
                if (TextUtils.isEmpty(r.script)) {
                    rules.clear();
                    return false;
                }

                ret = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // a malformed entry invalidates the whole rule set as well
            rules.clear();
            ret = false;
        }

        return ret;
    }

    /**
     * Removes the button's parent view from the webview's parent and forgets both references. Once
     * they are null, repeated calls do nothing.
     */
    private void removeDownloadButton() {
        if (this.buttonContainer != null && this.downloadButton != null) {
            ViewGroup parent = (ViewGroup) this.webView.getParent();
            View button_parent = (View) this.downloadButton.getParent();
            if (parent != null && button_parent != null) {
                parent.removeView(button_parent);
            }

            this.buttonContainer = null;
            this.downloadButton = null;
        }

    }

    private void addDownloadButton() {
        if (this.downloadButton == null) {
            ViewGroup parent = (ViewGroup) this.webView.getParent();
            // Inflating with the webview's parent as root attaches the layout to it and returns
            // that parent, so the cast requires the parent to be a FrameLayout.
            this.buttonContainer = (FrameLayout) View.inflate(this.context, R.layout.web_download_button, parent);
            this.downloadButton = (ImageButton) this.buttonContainer.findViewById(R.id.download_button);
        }

        // Runs on every call, including when the button already exists.
        this.downloadButton.setVisibility(View.VISIBLE);
        this.downloadButton.setOnClickListener(new DownloadButtonListener(this));
    }

    /**
     * Uses the first rule whose pattern matches the entire URL (matches, not find). With no match,
     * the method returns and the earlier page state and button stay as they were. For example,
     * .*watch.* matches any URL containing watch, while watch alone matches only that exact
     * string.
     */
    public final void onNavigateComplete(WebView webView, String url) {
        if (rules != null) {
            String tag = logTag;
            String message = "onNavigateComplete:" + url;
            Iterator iterator = rules.iterator();

            Rule r;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                r = (Rule) iterator.next();
            } while (!Pattern.compile(r.regexp).matcher(url).matches());

            this.pageUrl = url;
            this.webView = webView;
            this.userAgent = r.userAgent;
            this.script = r.script;
            this.addDownloadButton();
        }

    }

    public final void onPageFinished(String url) {
        String tag = logTag;
        String message = "onPageFinished:" + url;

        // The button stays only while the finished page is the one it was added for; any other URL
        // removes it.
        if (!this.pageUrl.equals(url)) {
            this.removeDownloadButton();
        }

    }

    public final void refreshDownloadButton() {
        String tag = logTag;
        // Removing and re-adding rebuilds the overlay in the webview's current parent; a hidden or
        // absent button is left alone.
        if (this.webView != null && this.downloadButton != null && this.downloadButton.getVisibility() == View.VISIBLE) {
            this.removeDownloadButton();
            this.addDownloadButton();
        }

    }

    public final void onPause() {
        String tag = logTag;
        this.removeDownloadButton();
    }

    public final void onDestroy() {
        String tag = logTag;
        this.removeDownloadButton();
    }

    @JavascriptInterface
    public void onVideoDetected(String title, String json) {
        String tag = logTag;
        ((Activity) context).runOnUiThread(new VideoDetectedTask(this, title, json));
    }

    @JavascriptInterface
    public void onVideoError(String icon) {
        String tag = logTag;
        ((Activity) this.context).runOnUiThread(new ErrorTask(this));
    }

    @JavascriptInterface
    public void onVideoLoadNewUrl(String newUrl, String scriptFile, String userAgent) {
        String tag = logTag;
        String message = "onVideoLoadNewUrl:" + scriptFile + ":" + newUrl;
        ((Activity) this.context).runOnUiThread(new NewUrlLoadTask(this, newUrl, scriptFile, userAgent));
    }
}
