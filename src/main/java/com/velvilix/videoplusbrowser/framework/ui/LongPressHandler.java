/*
 * Each instance serves one link. handle inflates a fresh menu, points both entries at this object
 * and shows the menu at the press point in screen coordinates. onClick then dismisses it and
 * either opens the link in a new tab or copies it. handle must run before any click, because
 * onClick uses the context and popup that handle stores.
 */
package com.velvilix.videoplusbrowser.framework.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.app.BrowserManager;
import com.velvilix.videoplusbrowser.framework.Tab;
import com.velvilix.videoplusbrowser.framework.TabManager;

/**
 * 说明: 长按链接时在按下处显示的菜单: 新窗口打开, 复制链接
 */
public class LongPressHandler implements View.OnClickListener {

    private String mUrl;
    private Context mContext;
    private PopupWindow mPopup;

    public LongPressHandler(String url) {
        mUrl = url;
    }

    /**
     * x and y are the press point inside view.
     */
    public void handle(Context context, View view, int x, int y) {
        mContext = context;
        View content = LayoutInflater.from(context).inflate(R.layout.long_press_menu, null);
        content.findViewById(R.id.open_in_new_window).setOnClickListener(this);
        content.findViewById(R.id.copy_link).setOnClickListener(this);
        // Focusable, so the popup receives key events such as back.
        mPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // x and y are relative to the view, so the view's screen position is added. For example, a
        // view at (0,200) pressed at (50,30) puts the menu at (50,230).
        mPopup.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + x, location[1] + y);
    }

    @Override
    public void onClick(View v) {
        mPopup.dismiss();
        switch (v.getId()) {
            case R.id.open_in_new_window: {
                TabManager manager = BrowserManager.getInstance().getWindowManager();
                int count = manager.getTabCount();
                // addTab refuses past the limit with a toast; only a new window gets the link.
                if (manager.addTab(mContext, Tab.MODE_WEBVIEW, true) > count) {
                    manager.loadUrl(mUrl);
                }
            }
                break;
            case R.id.copy_link: {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The link is used both as the clip's label and as its text.
                clipboard.setPrimaryClip(ClipData.newPlainText(mUrl, mUrl));
            }
                break;
        }
    }
}
