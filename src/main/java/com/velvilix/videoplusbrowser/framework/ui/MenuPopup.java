/*
 * A main menu popup, built on the first show and reused afterwards. Each click closes the popup
 * before acting: adding the current page to BookmarkStore, opening BookmarkHistoryActivity for a
 * result, or finishing the activity.
 */
package com.velvilix.videoplusbrowser.framework.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.app.BrowserManager;
import com.velvilix.videoplusbrowser.bookmarkHistory.BookmarkEntry;
import com.velvilix.videoplusbrowser.bookmarkHistory.BookmarkHistoryActivity;
import com.velvilix.videoplusbrowser.bookmarkHistory.BookmarkStore;
import com.velvilix.videoplusbrowser.framework.TabManager;
import com.velvilix.videoplusbrowser.home.HomePageManager;

/**
 * 说明: 主菜单, 显示在工具栏上方: 添加书签, 书签, 历史, 退出
 */
public class MenuPopup implements View.OnClickListener {

    private PopupWindow mPopup;
    private Activity mActivity;

    public void show(Activity activity, View anchor) {
        // Built only once. Later calls only show it again, so the activity from the first call is
        // used for every click.
        if (mPopup == null) {
            mActivity = activity;
            View content = LayoutInflater.from(activity).inflate(R.layout.menu_popup, null);
            content.findViewById(R.id.menu_add_bookmark).setOnClickListener(this);
            content.findViewById(R.id.menu_bookmarks).setOnClickListener(this);
            content.findViewById(R.id.menu_history).setOnClickListener(this);
            content.findViewById(R.id.menu_exit).setOnClickListener(this);
            mPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // Bottom right of the window, lifted by the anchor's height so it sits above the toolbar.
        mPopup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, 0, anchor.getHeight());
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the popup is not left over an activity that is started or one that
        // is finishing.
        mPopup.dismiss();
        switch (v.getId()) {
            case R.id.menu_add_bookmark: {
                TabManager manager = BrowserManager.getInstance().getWindowManager();
                String url = manager.getCurrentUrl();
                // The home page is not bookmarked.
                if (!TextUtils.isEmpty(url) && !HomePageManager.getInstance(mActivity).isHomePageUrl(url)) {
                    // The title and URL both come from the current tab; an empty URL is skipped as
                    // well.
                    BookmarkStore.getInstance().insert(new BookmarkEntry(manager.getCurrentTitle(), url));
                }
            }
                break;
            case R.id.menu_bookmarks:
            case R.id.menu_history: {
                // "tag" picks the starting tab: 0 bookmarks, 1 history. The chosen "url" comes back
                // to the activity's onActivityResult.
                Intent intent = new Intent(mActivity, BookmarkHistoryActivity.class);
                intent.putExtra("tag", v.getId() == R.id.menu_bookmarks ? 0 : 1);
                // Request code 0; the result arrives in that activity's onActivityResult.
                mActivity.startActivityForResult(intent, 0);
            }
                break;
            case R.id.menu_exit:
                // Finishes the activity that was passed to the first show.
                mActivity.finish();
                break;
        }
    }
}
