/*
 * Holds one browser tab: a LeoWebview that always exists plus a shared home view, and it switches
 * which of the two is shown as pages load. It listens to its own webview's load callbacks, moves
 * between home and web mode, writes and tidies history, and passes resource URLs to the sniffing
 * detector. While in the foreground it also pushes titles and address bar state to
 * BrowserEventBus. TabManager drives it and gets back and forward availability through the
 * listener it assigns.
 */
package com.velvilix.videoplusbrowser.framework;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.app.LeoApplication;
import com.velvilix.videoplusbrowser.bookmarkHistory.BookmarkEntry;
import com.velvilix.videoplusbrowser.bookmarkHistory.HistoryStore;
import com.velvilix.videoplusbrowser.database.DatabaseHelper;
import com.velvilix.videoplusbrowser.detector.SniffManager;
import com.velvilix.videoplusbrowser.event.BrowserEventBus;
import com.velvilix.videoplusbrowser.explorer.LeoWebview;
import com.velvilix.videoplusbrowser.explorer.WebViewLoadListener;
import com.velvilix.videoplusbrowser.home.HomePageManager;
import com.velvilix.videoplusbrowser.home.LeoHomeView;
import com.velvilix.videoplusbrowser.logging.AppConfig;

/**
 * Tab类
 */
public final class Tab implements WebViewLoadListener {
    // 页面为网页
    public static final int MODE_WEBVIEW = 1;
    // 页面为主页
    public static final int MODE_HOME = 0;
    // 页面标题
    private String title;

    /**
     * TabManager passes the same home view to every tab.
     */
    private LeoHomeView homeView;
    private LeoWebview webView;

    private Context context;
    // 页面模式
    private int tabMode = MODE_HOME;
    // 当前标签是否前台
    private boolean foreground = false;
    /**
     * Set for a tab created in web mode until a home URL starts loading; while it is set, a
     * finished home URL does not switch the tab to home mode.
     */
    private boolean loadingUrl = false;
    private NavigationStateListener navigationListener;
    /**
     * Either homeView or webView, whichever is shown; setMode and release change it.
     */
    private View activeView;
    /**
     * 嗅探类
     */
    SniffManager detector;

    /**
     * Always creates the webview and starts loading the home URL, whatever the mode, and exposes
     * the detector to page scripts as leoDetector. The view shown first follows tabMode.
     */
    public Tab(Context context, int tabMode, LeoHomeView homeView, boolean isActived) {
        this.context = context;
        this.tabMode = tabMode;
        this.homeView = homeView;
        webView = new LeoWebview(context);
        detector = new SniffManager(context);
        webView.addJavascriptInterface(detector, "leoDetector");
        webView.loadUrl(HomePageManager.getInstance(context).getUrl());
        webView.setWebViewLoadListener(this);
        setForeground(isActived);
        title = context.getResources().getString(R.string.address_box_text_default);
        // 根据页面模式设置显示的页面
        if (tabMode == MODE_HOME) {
            activeView = homeView;
            this.loadingUrl = false;
        } else {
            activeView = webView;
            this.loadingUrl = true;
        }
    }

    /**
     * 设置模式
     */
    private void setMode(int mode) {

        String modeString = "mode=" + mode;
        String tabmodeString = "mTabMode=" + tabMode;
        // Nothing happens when the mode is unchanged. The view is swapped only while the active
        // view is attached; when it is detached, only tabMode changes and activeView stays as it
        // was.
        if (tabMode != mode) {
            tabMode = mode;
            ViewGroup viewParent = (ViewGroup) activeView.getParent();
            if (viewParent != null) {
                // Clears the whole parent, not just the old view, before the new active view takes
                // its place.
                viewParent.removeAllViews();
                // 更新标签模式
                if (tabMode == MODE_HOME) {
                    homeView.setSearchBarVisibility(View.VISIBLE);
                    activeView = homeView;
                    BrowserEventBus.getInstance().updateTitle(null,
                            LeoApplication.getInstance().getResources().getString(R.string.address_box_text_default));
                    // Going home resets the title to the default text and hides the address bar.
                    BrowserEventBus.getInstance().setAddressBarVisible(null, false);
                } else if (tabMode == MODE_WEBVIEW) {
                    activeView = webView;
                }
                viewParent.addView(activeView);
            }
        }
    }

    @Override
    public void onRequestUpdate() {
        notifyNavigationState();
    }

    /**
     * 加载url
     */
    public final void loadUrl(String url) {
        String formattedUrl = AppConfig.formatUrl(url);
        // Web mode is set first so the webview is the view shown while the URL loads.
        setMode(MODE_WEBVIEW);
        webView.loadUrl(formattedUrl);
        BrowserEventBus.getInstance().setAddressBarVisible(null, true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // A finished home URL returns the tab to home mode unless loadingUrl is still set.
        if (HomePageManager.getInstance(context).isHomePageUrl(url)) {
            if (!loadingUrl) {
                setMode(MODE_HOME);
            }
        }

        // Only a foreground tab broadcasts; when the webview's current URL is the home page, the
        // title shown is the URL.
        if (foreground) {
            if (view.getUrl() != null && HomePageManager.getInstance(context).isHomePageUrl(view.getUrl())) {
                BrowserEventBus.getInstance().updateTitle((LeoWebview) view, url);
            }
        }

        notifyNavigationState();
        detector.onPause();
    }

    @Override
    public void onUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        final BookmarkEntry entry = new BookmarkEntry(view.getTitle(), url);
        // Records only real visits: not empty, not the home page, not about:blank, not a reload,
        // and not while the webview reports that it is on home.
        if (!TextUtils.isEmpty(url) && !HomePageManager.getInstance(context).isHomePageUrl(url)
                && !url.equals("about:blank") && !isReload
                && !((LeoWebview) view).mIsOnHome) {
            HistoryStore.getInstance().writer.execute(new HistorySaveTask(this, entry));
        }
        detector.onDestroy();
    }

    @Override
    public void onAddressBarVisibilityChanged(WebView view, boolean isShowAddressBar) {
        BrowserEventBus.getInstance().setAddressBarVisible((LeoWebview) view, isShowAddressBar);
    }

    public final void setNavigationListener(NavigationStateListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    /**
     * Also tells the webview; the flag gates every title broadcast from this tab.
     */
    public final void setForeground(boolean isForeground) {
        this.foreground = isForeground;
        webView.setForeGround(isForeground);
    }

    public final NavigationStateListener getNavigationListener() {
        return navigationListener;
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        // The first home URL that starts loading ends the loadingUrl guard, so later home page
        // finishes switch to home mode.
        if (HomePageManager.getInstance(context).isHomePageUrl(url) && loadingUrl) {
            this.loadingUrl = false;
        }

        notifyNavigationState();

        detector.onPageFinished(url);
    }

    /**
     * 刷新页面
     */
    public void reload() {
        // Like stopLoading, it acts only while the webview is the view shown.
        if (activeView == webView) {
            webView.reload();
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        String url = view.getUrl();
        // A non-empty title is used as it is. An empty title gives an empty string on an ordinary
        // page, and gives the URL itself when the URL is null or the home page. Example: an empty
        // title on the home URL stores that URL.
        if (TextUtils.isEmpty(title)) {
            if (url != null && !HomePageManager.getInstance(context).isHomePageUrl(url)) {
                this.title = "";
            } else {
                this.title = url;
            }
        } else {
            this.title = title;
        }
        if (foreground) {
            BrowserEventBus.getInstance().updateTitle((LeoWebview) view, this.title);
        }
        // With a real title on an ordinary page, the history record for the URL takes that title;
        // otherwise any history row for the URL whose title is still null is deleted.
        if (!TextUtils.isEmpty(title) && url != null && !HomePageManager.getInstance(context).isHomePageUrl(url)
                && !url.equals("about:blank")) {
            // only web title to modify this record
            HistoryStore.getInstance().updateTitle(view.getUrl(), title);
        } else {
            // delete this record
            HistoryStore.getInstance();
            DatabaseHelper.getInstance().delete("history_table", "title is null and url= ?",
                    new String[] { url });
        }
        notifyNavigationState();
    }

    /**
     * 停止加载页面
     */
    public void stopLoading() {
        if (activeView == webView) {
            webView.stopLoading();
        }
    }

    @Override
    public void onLoadResource(WebView webview, String url) {
        detector.onNavigateComplete(webview, url);
    }

    public final View getActiveView() {
        return activeView;
    }

    public final LeoWebview getWebView() {
        return webView;
    }

    /**
     * 回到主页
     */
    public final void goHome() {
        // Does nothing in home mode. In web mode it loads the home URL, and onPageFinished then
        // switches the mode.
        if (tabMode != MODE_HOME) {
            webView.loadUrl(HomePageManager.getInstance(context).getUrl());
        }
    }

    /**
     * 释放内存
     */
    public final void release() {
        // Pointing activeView at the home view means later pause or URL checks through
        // getActiveView skip the destroyed webview. TabManager.closeTab switches tabs after
        // calling this.
        activeView = homeView;
        webView.onPause();
        webView.destroy();
    }

    public final boolean canGoBack() {
        // Always true in web mode, since goBack falls back to goHome when the webview has no
        // history. In home mode it depends on history the webview kept from earlier pages.
        if (tabMode == MODE_WEBVIEW) {
            // 返回上一页面
            return true;
        } else {
            return webView.canGoBack();
        }
    }

    public final void goBack() {
        if (tabMode == MODE_WEBVIEW) {
            /*
             * activeView是LeoWebview的实例，使用强制类型转换
             */
            if (((LeoWebview) activeView).canGoBack()) {
                ((LeoWebview) activeView).goBack();
            } else {
                goHome();
            }
        } else {
            // From home mode, going back shows the webview again and steps back through its kept
            // history.
            setMode(MODE_WEBVIEW);
            BrowserEventBus.getInstance().setAddressBarVisible(webView, true);

            webView.goBack();
        }
    }

    public final boolean canGoForward() {
        return webView.canGoForward();
    }

    public final void goForward() {
        if (tabMode == MODE_WEBVIEW) {
            if (((LeoWebview) activeView).canGoForward()) {
                ((LeoWebview) activeView).goForward();
            }
        } else {
            // From home mode, the webview is shown only when it has a page to go forward to.
            if (webView.canGoForward()) {
                setMode(MODE_WEBVIEW);
                BrowserEventBus.getInstance().setAddressBarVisible(webView, true);

                webView.goForward();
            }
        }
    }

    public final String getTitle() {
        return title;
    }

    public void notifyNavigationState() {
        if (navigationListener != null) {
            // Back uses this tab's canGoBack, so it is always true in web mode, while forward asks
            // the webview directly. Nothing is sent while no listener is set, which is the case
            // for background tabs.
            navigationListener.onNavigationStateChanged(canGoBack(), webView.canGoForward());
        }

    }
}
