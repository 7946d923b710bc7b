/*
 * Keeps the list of tabs and which one is current, and puts the current tab's active view into the
 * container. Adding, switching and closing all follow the same order: detach and pause the old
 * view, move the navigation listener to the new tab, set foreground, attach the new view, then
 * push title and address bar state to BrowserEventBus. The window count listener hears about every
 * add and close. Most calls forward to currentTab, which the constructor sets through its first
 * addTab.
 */
package com.velvilix.videoplusbrowser.framework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.app.BrowserConfig;
import com.velvilix.videoplusbrowser.event.BrowserEventBus;
import com.velvilix.videoplusbrowser.explorer.LeoWebview;
import com.velvilix.videoplusbrowser.framework.ui.AddressBarView;
import com.velvilix.videoplusbrowser.framework.ui.ToolbarView;
import com.velvilix.videoplusbrowser.home.LeoHomeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签管理类
 */
public final class TabManager {
    // 标签列表
    private List tabs = new ArrayList();

    // 主页
    private LeoHomeView homeView;

    /**
     * Never null after the constructor; the only tab that holds the navigation listener.
     */
    private Tab currentTab;

    // 监听标签数变化
    private WindowCountListener windowCountListener;

    // tab页面的容器
    private ViewGroup container;

    private AddressBarView addressBar;

    public TabManager(Context context, ViewGroup container) {
        homeView = new LeoHomeView(context);
        this.container = container;
        addTab(context, Tab.MODE_HOME, true);
    }

    /**
     * Returns the tab count afterwards. At the maxWindowCount limit a toast is shown and nothing
     * is added, so the count returned is unchanged.
     */
    public final int addTab(Context context, int mode, boolean isCurrent) {
        int tabsNumber = 0;
        if (tabs.size() >= BrowserConfig.maxWindowCount) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.windows_count_too_much), Toast.LENGTH_SHORT)
                    .show();
            tabsNumber = tabs.size();
        } else {
            Tab tab = new Tab(context, mode, homeView, isCurrent);
            if (isCurrent) {
                if (currentTab != null) {
                    ViewGroup viewParent = (ViewGroup) currentTab.getActiveView().getParent();
                    if (viewParent != null) {
                        viewParent.removeAllViews();
                    }
                    pauseCurrent();
                    currentTab.setForeground(false);
                }
                if (currentTab != null) {
                    // The single navigation listener moves to the new current tab and the old one
                    // loses it, so only the current tab reports back and forward state.
                    tab.setNavigationListener(currentTab.getNavigationListener());
                    currentTab.setNavigationListener(null);
                }

                currentTab = tab;
                currentTab.notifyNavigationState();
                container.removeAllViews();
                container.addView(currentTab.getActiveView());
                BrowserEventBus.getInstance().updateTitle(null, currentTab.getTitle());
                // A new home-mode tab hides the address bar; a web-mode tab leaves it as it was.
                if (currentTab.getActiveView() instanceof LeoHomeView) {
                    BrowserEventBus.getInstance().setAddressBarVisible(null, false);
                }
            } else {
                // For a background tab, the new view is added before the current one, so the
                // current view is added last.
                container.removeAllViews();
                // a new home tab shares the home view that the current tab may be showing
                if (tab.getActiveView() != currentTab.getActiveView()) {
                    container.addView(tab.getActiveView());
                }
                container.addView(currentTab.getActiveView());
            }
            tabs.add(tab);
            if (windowCountListener != null) {
                windowCountListener.windowCountChange(tabs.size());
            }
            tabsNumber = tabs.size();
        }
        return tabsNumber;
    }

    public final ViewGroup getContainer() {
        return container;
    }

    public final void closeTab(int index) {
        // Out-of-range indexes are ignored. Closing the only tab keeps it and just goes home, yet
        // the count listener still fires with the same count.
        if (index < tabs.size()) {
            Tab tab = (Tab) tabs.get(index);
            if (currentTab.equals(tab)) {
                if (tabs.size() == 1) {
                    currentTab.goHome();
                } else {
                    tabs.remove(index);
                    currentTab.release();

                    // The tab after the closed one now sits at the same index, so it becomes
                    // current; closing the last tab picks the new last one. Example: closing
                    // current B in [A, B, C] shows C, and closing current C shows B.
                    if (index <= tabs.size() - 1) {
                        // getCurrentIndex is -1 here because the released tab has left the list,
                        // so the switch always happens.
                        switchTab(index);
                    } else {
                        switchTab(tabs.size() - 1);
                    }
                }

            } else {
                tabs.remove(index);
                tab.release();
            }
            if (windowCountListener != null) {
                windowCountListener.windowCountChange(tabs.size());
            }
        }
    }

    public final void setWindowCountListener(WindowCountListener windowCountListener) {
        this.windowCountListener = windowCountListener;
    }

    // The toolbar shows the window count from now on, starting with the current one
    public final void setToolbar(ToolbarView toolbar) {
        setWindowCountListener(toolbar);
        toolbar.windowCountChange(tabs.size());
    }

    public final void setAddressBar(AddressBarView addressBar) {
        this.addressBar = addressBar;
        // The home view gets the address bar as its callback; the field itself is only stored.
        homeView.setCallAddressCallback(addressBar);
    }

    public final void loadUrl(String url, int index) {
        // Loads into the tab at that index without making it current.
        Tab tab = (Tab) tabs.get(index);
        tab.loadUrl(url);
    }

    public final void loadUrl(String url) {
        currentTab.loadUrl(url);
    }

    public final void pauseCurrent() {
        View activeView = currentTab.getActiveView();
        // Only a shown webview is paused; nothing happens for the home view.
        if (activeView instanceof LeoWebview) {
            ((LeoWebview) activeView).onPause();
        }
    }

    public final void switchTab(int index) {
        if (index < tabs.size()) {
            // Switching to the current index does nothing, and an index past the end is ignored.
            if (index != getCurrentIndex()) {
                if (currentTab != null) {
                    ViewGroup viewParent = (ViewGroup) currentTab.getActiveView().getParent();
                    if (viewParent != null) {
                        viewParent.removeAllViews();
                    }
                    pauseCurrent();
                    currentTab.setForeground(false);
                }
                Tab tab = (Tab) tabs.get(index);

                tab.setNavigationListener(currentTab.getNavigationListener());
                currentTab.setNavigationListener(null);
                currentTab = tab;
                currentTab.notifyNavigationState();
                currentTab.setForeground(true);
                container.removeAllViews();
                container.addView(currentTab.getActiveView());
                // The new tab's webview is resumed only after it is attached and in the
                // foreground, and its detector then refreshes the download button.
                resumeCurrent();
                if (currentTab.detector != null) {
                    currentTab.detector.refreshDownloadButton();
                }
                BrowserEventBus.getInstance().updateTitle(null, currentTab.getTitle());
                // The address bar is shown for a web page and hidden for the home view.
                if (currentTab.getActiveView() instanceof LeoWebview) {
                    BrowserEventBus.getInstance().setAddressBarVisible(null, true);
                } else {
                    BrowserEventBus.getInstance().setAddressBarVisible(null, false);
                }
            }
        }
    }

    public final void resumeCurrent() {
        View activeView = currentTab.getActiveView();
        if (activeView instanceof LeoWebview) {
            ((LeoWebview) activeView).onResume();
        }
    }

    public final void reloadCurrent() {
        currentTab.reload();
    }

    public final void stopCurrent() {
        currentTab.stopLoading();
    }

    public final String getCurrentUrl() {
        // Empty string while the home view is shown.
        String url = "";
        View view = currentTab.getActiveView();
        if (view instanceof LeoWebview) {
            url = ((LeoWebview) view).getUrl();
        }
        return url;
    }

    public final String getCurrentTitle() {
        return currentTab.getTitle();
    }

    public final int getTabCount() {
        return tabs.size();
    }

    public final Tab getCurrentTab() {
        return currentTab;
    }

    public final int getCurrentIndex() {
        return tabs.indexOf(currentTab);
    }

    /**
     * Returns the internal list itself, so changes made by callers alter the tabs and indexes this
     * manager uses.
     */
    public final List getTabs() {
        return tabs;
    }

    public final boolean canGoBack() {
        return currentTab.canGoBack();
    }

    public final void goBack() {
        currentTab.goBack();
    }

    public final boolean canGoForward() {
        return currentTab.canGoForward();
    }

    public final void goForward() {
        currentTab.goForward();
    }
}
