/*
 * A full-screen layer listing the browser's tabs. setAddressBarView and setToolbarView must be
 * called before setTabWindowList, which fills the list, shows the layer and hides both bars.
 * Tapping a row switches to that tab and closes the layer. The new window button and each row's
 * close button change the tabs through TabManager and then refresh the list. The adapter reads the
 * list given to setTabWindowList, so a refresh shows those changes only when it is the same list
 * that TabManager edits.
 */
package com.velvilix.videoplusbrowser.framework.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.app.BrowserManager;
import com.velvilix.videoplusbrowser.framework.Tab;
import com.velvilix.videoplusbrowser.framework.TabManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 多窗口列表层. 显示时隐藏地址栏和工具栏, 关闭时还原
 */
public class MultiWindowScreenView extends FrameLayout
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private AddressBarView mAddressBar;
    private ToolbarView mToolbar;
    /**
     * A raw list of Tab objects. It starts empty so the adapter can count rows before
     * setTabWindowList is called.
     */
    private List mTabs = new ArrayList();
    private WindowAdapter mAdapter = new WindowAdapter();

    public MultiWindowScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.multi_window_list, this, true);
        ListView list = (ListView) findViewById(R.id.window_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        findViewById(R.id.new_window).setOnClickListener(this);
    }

    public void setAddressBarView(AddressBarView addressBar) {
        mAddressBar = addressBar;
    }

    public void setToolbarView(ToolbarView toolbar) {
        mToolbar = toolbar;
    }

    public void setTabWindowList(List tabs) {
        mTabs = tabs;
        mAdapter.notifyDataSetChanged();
        setVisibility(View.VISIBLE);
        mAddressBar.setVisibility(View.GONE);
        mToolbar.setVisibility(View.GONE);
    }

    /**
     * Closes the layer; the address bar comes back only where the current tab shows a page.
     */
    public void goback() {
        setVisibility(View.GONE);
        mToolbar.setVisibility(View.VISIBLE);
        // While the home page is showing, the address bar stays hidden.
        if (!BrowserManager.getInstance().isHomeShowing()) {
            mAddressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is the tab index, because rows follow list order.
        BrowserManager.getInstance().getWindowManager().switchTab(position);
        goback();
    }

    @Override
    public void onClick(View v) {
        TabManager manager = BrowserManager.getInstance().getWindowManager();
        if (v.getId() == R.id.new_window) {
            // The new tab is added but the layer stays open; only the list is refreshed.
            manager.addTab(getContext(), Tab.MODE_HOME, true);
        } else {
            // A row's close button carries its position as tag.
            manager.closeTab((Integer) v.getTag());
        }
        // Refreshing after either change rebinds the rows so their position tags match the list
        // again. For example, after closing row 1 of 3, the old row 2 must be tagged 1.
        mAdapter.notifyDataSetChanged();
    }

    private class WindowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Object getItem(int position) {
            return mTabs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old values, so the title, background, tag and listener are
            // set on every call, not only when the row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.multi_window_item, parent, false);
            }
            Tab tab = (Tab) mTabs.get(position);
            ((TextView) convertView.findViewById(R.id.window_title)).setText(tab.getTitle());
            // The current window is marked with a grey row.
            boolean current = tab == BrowserManager.getInstance().getWindowManager().getCurrentTab();
            convertView.setBackgroundColor(current ? Color.LTGRAY : Color.TRANSPARENT);
            View close = convertView.findViewById(R.id.window_close);
            // The tag is rewritten on each bind, so a recycled close button carries its new
            // position.
            close.setTag(position);
            close.setOnClickListener(MultiWindowScreenView.this);
            return convertView;
        }
    }
}
