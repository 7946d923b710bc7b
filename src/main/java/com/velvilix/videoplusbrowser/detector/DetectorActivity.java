/*
 * Shows one dialog-styled detector screen in three modes chosen by the content_type extra: 0 is a
 * loading view, 1 is a list of detected videos parsed from JSON, and 2 is an error view with
 * retry. launchLoading must come first, because it sets the static launchPending flag that
 * launchWithCallback and launchResult require and then consume. So each loading screen is followed
 * by at most one result or error screen. The intent flags reuse a running instance, so onNewIntent
 * stores each intent and onResume rebuilds the content from it. Finishing clears the flag, so a
 * result or error that arrives after the user cancels is dropped.
 */
package com.velvilix.videoplusbrowser.detector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetectorActivity extends Activity {
    private static final String logTag = DetectorActivity.class.getSimpleName();
    /**
     * Set only by launchLoading, and cleared by the result and error launchers and by finish.
     * While it is false, late detector callbacks start nothing.
     */
    private static boolean launchPending = false;
    /**
     * Static so that RetryClickListener can reach the callback stored by the latest error launch.
     * It is not cleared after a retry runs.
     */
    static RetryCallback pendingCallback;
    /**
     * Raw list of DetectorHolder rows shared with ResultAdapter, which reads its size and elements
     * directly. It is refilled each time a result is shown.
     */
    List items;

    public static void launchLoading(Context c) {
        launchPending = true;

        Intent i = new Intent(c, DetectorActivity.class);
        // NEW_TASK allows starting from a non-activity context. SINGLE_TOP with CLEAR_TOP makes a
        // running instance receive the intent in onNewIntent instead of stacking a new screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("content_type", 0);
        c.startActivity(i);
    }

    public static void launchWithCallback(Context c, RetryCallback retryCallback) {
        // Ignored unless a loading screen is pending. For example, after the user cancels, finish
        // has reset the flag and this call does nothing.
        if (launchPending) {
            launchPending = false;
            pendingCallback = retryCallback;

            Intent i = new Intent(c, DetectorActivity.class);
            i.putExtra("content_type", 2);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            c.startActivity(i);
        }
    }

    public static void launchResult(Context c, String title, String json) {
        if (launchPending) {
            // Consuming the flag here means a second result for the same request is ignored.
            launchPending = false;

            Intent i = new Intent(c, DetectorActivity.class);
            i.putExtra("content_type", 1);
            i.putExtra("title", title);
            i.putExtra("json", json);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            c.startActivity(i);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Resetting after super.finish covers every close path, because cancel, close, dismiss,
        // retry and error-cancel all go through finish.
        launchPending = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance closes itself rather than restoring. Execution continues, so items
        // is still created before onResume reads it.
        if (savedInstanceState != null) {
            finish();
        }

        items = new ArrayList();

        View rootView = findViewById(android.R.id.content);
        // The listener sits on the content root, which setContentView in onResume fills but keeps,
        // so taps that reach the root close the screen.
        rootView.setOnClickListener(new DismissClickListener(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would keep returning the first intent, and a
        // reused instance would redisplay the loading view instead of the result.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent i = this.getIntent();
        // A missing extra defaults to 0, the loading view.
        int contentType = i.getIntExtra("content_type", 0);

        if (contentType == 0) {
            setContentView(R.layout.dialog_detector_loading);

            TextView cancelButton = (TextView) findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new CancelClickListener(this));
        } else if (contentType == 1) {
            String videoTitle = i.getStringExtra("title");
            // Cleared first so that resuming again with the same result intent does not append
            // duplicate rows.
            items.clear();
            String videoJson = i.getStringExtra("json");
            // Each element needs name, url, info and referer strings. Bad JSON or a missing key
            // stops parsing but keeps the rows read so far: if the third of five entries lacks
            // referer, two rows show.
            try {
                JSONArray result = new JSONArray(videoJson);

                for (int j = 0; j < result.length(); j++) {
                    DetectorHolder h = new DetectorHolder(this);
                    JSONObject item = result.getJSONObject(j);
                    h.title = item.getString("name");
                    h.url = item.getString("url");
                    h.mimeType = item.getString("info");
                    h.referer = item.getString("referer");

                    items.add(h);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            setContentView(R.layout.dialog_detector_result);
            ListView lv = (ListView) findViewById(R.id.dlg_listview);

            // Without a title, the layout's own text stays.
            if (!TextUtils.isEmpty(videoTitle)) {
                TextView tv = (TextView) findViewById(R.id.dlg_content);
                tv.setText(videoTitle);
            }

            // The byte argument only selects the package-visible constructor. The adapter reads
            // items live.
            lv.setAdapter(new ResultAdapter(this, (byte) 0));
            FrameLayout closeBtn = (FrameLayout) findViewById(R.id.close);
            closeBtn.setOnClickListener(new CloseClickListener(this));
        } else if (contentType == 2) {
            setContentView(R.layout.dialog_detector_error);

            TextView cancelButton = (TextView) findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new ErrorCancelListener(this));
            TextView retryButton = (TextView) findViewById(R.id.retry_button);
            retryButton.setOnClickListener(new RetryClickListener(this));
        }
    }
}
