/*
 * Turns pushed MQTT payloads into UI on the main thread. handlePushMessage can be called from any
 * thread: it posts the payload as a String. handleMessage parses it as JSON, uses field "z" to
 * choose a notification or a full-screen overlay PushView, and then acks "show" through the
 * PushConnection. Notification taps come back as an intent that carries the JSON. Ad taps and
 * closes arrive through PushListener. adViews and notifyIds record what is on screen, so destroy
 * can take all of it down.
 */
package com.leo.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.leo.push.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows pushed messages ("msg" as a notification, "ad" as a PushView over the screen) on the main thread,
 * handles their clicks and acknowledges both.
 */
class PushHandler extends Handler implements PushListener {

    private static final String TAG = "PushHandler";

    /**
     * The Message "what" code that marks a payload posted by handlePushMessage; other codes are
     * ignored.
     */
    private static final int MSG_PUSH = 1;

    /**
     * Channel id used on Android O and later; creating a channel again with an existing id does
     * not add a second one.
     */
    private static final String CHANNEL_ID = "push";

    /**
     * Extra of the click intent: the message's JSON.
     */
    private static final String EXTRA_MESSAGE = "message";

    private final PushConnection connection;
    private final Context context;

    /**
     * Ad views shown, with their messages.
     */
    private final Map<PushView, JSONObject> adViews = new HashMap<PushView, JSONObject>();

    /**
     * Ids of every notification posted, so destroy can cancel them. An id that repeats is added
     * again, but cancelling it twice does no harm.
     */
    private final List<Integer> notifyIds = new ArrayList<Integer>();

    PushHandler(PushConnection connection, Context context) {
        // Bound to the main looper, so handleMessage, addView and removeView run on the UI thread
        // whatever thread posts.
        super(Looper.getMainLooper());
        this.connection = connection;
        this.context = context;
    }

    /**
     * Shows a pushed message (posted to the main thread).
     */
    public void handlePushMessage(MqttMessage message) {
        // The payload bytes are turned into text with the platform's default charset before the
        // message is posted to the main thread.
        obtainMessage(MSG_PUSH, new String(message.getPayload())).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_PUSH) {
            return;
        }
        try {
            JSONObject json = new JSONObject((String) msg.obj);
            // A missing "z" gives an empty string, which falls into the unknown branch; that
            // branch returns without an ack.
            String type = json.optString("z");
            if ("msg".equals(type)) {
                showNotification(json);
            } else if ("ad".equals(type)) {
                showAd(json);
            } else {
                Logger.log(TAG, "unknown message: " + msg.obj);
                return;
            }
            // Reached only after a known type has been shown, so unknown or unparsable messages
            // are never acked.
            ack(json, "show");
        } catch (JSONException e) {
            Logger.log(TAG, "bad message: " + msg.obj);
        }
    }

    private void showNotification(JSONObject json) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the message id "a". Messages with the same "a" therefore replace one
        // notification and share one PendingIntent request code.
        int id = json.optString("a").hashCode();

        // The tap is sent to PushService with the click action. The intent carries the whole JSON
        // so onNotifyClicked can read the link and the id later.
        Intent intent = new Intent(context, PushService.class);
        intent.setAction("com.leo.push.click");
        intent.putExtra(EXTRA_MESSAGE, json.toString());
        PendingIntent pi = PendingIntent.getService(context, id, intent, 0);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Uses the application icon while setSmallIconId has not been called, that is, while the
        // value is 0.
        int icon = CloudPushHelper.smallIconId != 0 ? CloudPushHelper.smallIconId : context.getApplicationInfo().icon;
        // "b" is the title and "c" the text; missing fields show as empty strings. Auto-cancel
        // removes the notification when it is tapped.
        builder.setSmallIcon(icon)
                .setContentTitle(json.optString("b"))
                .setContentText(json.optString("c"))
                .setContentIntent(pi)
                .setAutoCancel(true);
        nm.notify(id, builder.build());
        notifyIds.add(id);
    }

    private void showAd(JSONObject json) {
        PushView view = new PushView(context);
        // The ad can be cancelled only when "f" is the text "1". "d" and "e" give the cancel
        // button's size, and each is 0 when absent.
        view.setCancelable("1".equals(json.optString("f")));
        view.setCancelButtonSize(json.optInt("d"), json.optInt("e"));
        // This handler receives the view's close and click events through onViewClosed and
        // onViewClicked.
        view.setOnPushClickListener(this);
        view.loadUrl(json.optString("b"));

        // On O and later, TYPE_APPLICATION_OVERLAY is the only type allowed for windows over other
        // apps; earlier releases use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // The window fills the screen and is translucent. FLAG_NOT_FOCUSABLE stops it from taking
        // key input focus.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        windowManager().addView(view, lp);
        // The view is recorded only after addView returns, so removeAd never tries to remove a
        // view that was not added.
        adViews.put(view, json);
    }

    /**
     * The notification was tapped: opens its link, else the app.
     */
    public void onNotifyClicked(Intent intent) {
        // An intent without the extra does nothing: no link is opened and no ack is sent.
        String text = intent.getStringExtra(EXTRA_MESSAGE);
        if (text == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            // For a notification the link is in "e". For an ad it is in "h", because "e" holds the
            // cancel button height there.
            open(json.optString("e"));
            ack(json, "click");
        } catch (JSONException e) {
            Logger.log(TAG, "bad click message: " + text);
        }
    }

    @Override
    public void onViewClosed(PushView view) {
        removeAd(view);
    }

    @Override
    public void onViewClicked(PushView view) {
        // Null when the view has already been removed, so a second click is ignored.
        JSONObject json = adViews.get(view);
        if (json == null) {
            return;
        }
        open(json.optString("h"));
        ack(json, "click");
        // the target opens under the overlay, and a non-cancelable ad has no close button: take the ad away
        removeAd(view);
    }

    /**
     * Removes the ad views and notifications shown.
     */
    public void destroy() {
        // Pending MSG_PUSH messages are dropped first, so nothing new is shown after teardown.
        removeCallbacksAndMessages(null);
        // The loop runs over a copy of the keys because removeAd deletes from adViews; looping
        // over the key set itself would throw ConcurrentModificationException.
        for (PushView view : new ArrayList<PushView>(adViews.keySet())) {
            removeAd(view);
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : notifyIds) {
            nm.cancel(id);
        }
        notifyIds.clear();
    }

    private void removeAd(PushView view) {
        // Removing from the map also tells whether the view is still attached, so closing a view
        // twice calls removeView only once.
        if (adViews.remove(view) != null) {
            windowManager().removeView(view);
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Opens the link, or launches the app when there is none ("null").
     */
    private void open(String link) {
        Intent intent;
        // An empty link, a null link, or the text "null" (which is what optString returns for a
        // JSON null) all mean there is no link.
        if (link != null && link.length() > 0 && !"null".equals(link)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            // Null when the package has no launcher activity; then nothing opens.
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                return;
            }
        }
        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a non-Activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log(TAG, "no activity for " + link);
        }
    }

    /**
     * Acknowledges a message to the server: its id a and the event (show or click).
     */
    private void ack(JSONObject json, String event) {
        try {
            // For example, acking a click on {"a":"42",...} sends {"a":"42","subject":"click"} as
            // bytes in the default charset.
            JSONObject ack = new JSONObject();
            ack.put("a", json.optString("a"));
            ack.put("subject", event);
            connection.publish(new MqttMessage(ack.toString().getBytes()));
        } catch (JSONException e) {
            Logger.log(TAG, "ack err: " + e.getMessage());
        }
    }
}
