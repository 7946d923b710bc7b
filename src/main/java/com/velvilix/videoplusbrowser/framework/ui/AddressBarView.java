/*
 * Address bar at the top of the browser with two modes: HINT_MODE shows the page title in a text
 * view, and EDIT_MODE shows an input box with a Go/Cancel button and the soft keyboard. Taps
 * handled in onClick switch between the modes, stop or reload the current tab, or submit the input
 * through gotoWeb. gotoWeb loads URLs directly and turns other text into a search URL from
 * AppConfig.searchUrls, at the index stored in AppSettings. As a BrowserEventListener it tracks
 * page loading: progress flips the action button between cancel and refresh and drives the
 * progress bar, and the webview-top callback slides the bar in or out and re-anchors the tab
 * container. onFinishInflate must run first, because it assigns the child views that the other
 * methods use.
 */
package com.velvilix.videoplusbrowser.framework.ui;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.app.BrowserManager;
import com.velvilix.videoplusbrowser.app.LeoApplication;
import com.velvilix.videoplusbrowser.bookmarkHistory.BookmarkEntry;
import com.velvilix.videoplusbrowser.explorer.LeoWebview;
import com.velvilix.videoplusbrowser.framework.TabManager;
import com.velvilix.videoplusbrowser.home.EnterAddressCallback;
import com.velvilix.videoplusbrowser.home.LeoHomeView;
import com.velvilix.videoplusbrowser.home.HomePageManager;
import com.velvilix.videoplusbrowser.home.search.SearchEngineItem;
import com.velvilix.videoplusbrowser.event.BrowserEventListener;
import com.velvilix.videoplusbrowser.sdk.StatsReporter;
import com.velvilix.videoplusbrowser.setting.AppSettings;
import com.velvilix.videoplusbrowser.logging.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class AddressBarView extends RelativeLayout
        implements View.OnClickListener, BrowserEventListener, EnterAddressCallback {

    /**
     * The two address bar modes that changeAddressBarMode compares against.
     */
    public final static int HINT_MODE = 0;
    public final static int EDIT_MODE = HINT_MODE + 1;

    /**
     * onClick treats GOTO_CANCEL_MODE as "leave edit mode" and any other value as "submit the
     * typed text".
     */
    public final static int GOTO_CANCEL_MODE = 0;
    public final static int GOTO_GOTO_MODE = GOTO_CANCEL_MODE + 1;
    public final static int GOTO_SEARCH_MODE = GOTO_GOTO_MODE + 1;

    /**
     * Decides what the web_action button does in onClick: ACTION_CANCEL_MODE stops the current
     * load and ACTION_REFRESH_MODE reloads.
     */
    public final static int ACTION_CANCEL_MODE = 0;
    public final static int ACTION_REFRESH_MODE = ACTION_CANCEL_MODE + 1;

    public final static int WEB_ICON_MODE = 0;
    public final static int SEARCH_ICON_MODE = WEB_ICON_MODE + 1;

    /**
     * Starts in HINT_MODE, and changeAddressBarMode does nothing when asked for the mode it
     * already holds.
     */
    int mAddressBarMode = HINT_MODE;
    int mGotoButtonMode = GOTO_CANCEL_MODE;
    private int mActionButtonMode = ACTION_CANCEL_MODE;
    int mMarkButtonMode = 1;
    TextView mEdithint;
    private Context mContext;

    private LeoProgressBar mWebProgress;

    private static final int UI_HEIGHT = AppConfig.dpToPx(64);

    AddressInputListener mInputEditObserver;

    ImageView mClearTextBtn;

    ImageView mActionBtn;

    TextView mGotoBtn;

    private RelativeLayout mInputLayout;
    private EditText mUrlEditView;
    ListView mAddressHintList;
    private ArrayList mSearchDatas;
    private LeoPullDownMenu mLeoPullDownMenu;
    private String mUrlString = null;

    private int[] mSearchIcons = {R.drawable.google_icon, R.drawable.yahoo_icon, R.drawable.ask_icon,
            R.drawable.bing_icon};

    public AddressBarView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
    }

    public AddressBarView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Submits the edit box text. Text that AppConfig.isUrl rejects is URL-encoded and put into the
     * selected search template, so "cat videos" becomes "cat+videos" in place of the template's
     * %s. It returns early only if the edit view is not inflated yet; empty text loads nothing,
     * but the bar still returns to hint mode.
     */
    final void gotoWeb() {
        if (mUrlEditView == null)
            return;

        String text = mUrlEditView.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            // Anything that is not a URL becomes a query for the selected search engine
            if (!AppConfig.isUrl(text)) {
                StatsReporter.report(getContext(), 1, "inputbox", "search");
                StatsReporter.report(getContext(), 1, "search", text);
                // Encoding comes before String.format so spaces and reserved characters cannot
                // break the query; if encoding throws, the raw text is used.
                try {
                    text = URLEncoder.encode(text, "utf-8");
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }
                text = String.format(AppConfig.searchUrls[AppSettings.getInstance().getSearchUrlIndex()], text);
            }
            StatsReporter.report(getContext(), 1, "inputbox", "URL");
            BrowserManager.getInstance().loadUrl(text);
        }

        // These run even for empty input, so submitting always closes editing and hides the
        // keyboard.
        mUrlEditView.clearFocus();
        changeAddressBarMode(HINT_MODE);
        setSoftKeyboardState(false);
    }

    /**
     * Builds four SearchEngineItem entries, each URL holding a %s slot for the query plus an icon
     * and a display name.
     */
    private void initSearchData() {
        mSearchDatas = new ArrayList();
        mSearchDatas.add(new SearchEngineItem(
                "http://www.google.com/search?ie=UTF-8&tbm=vid&sourceid=navclient&gfns=1&q=%s",
                R.drawable.google_icon, "Google"));
        mSearchDatas.add(new SearchEngineItem(
                "http://www.bing.com/search?q=%s&qs=n&form=QBRE&sc=8-5&sp=-1&sk=&cvid=911556240ca744378983b1fe2ed63036",
                R.drawable.bing_icon, "Bing"));
        mSearchDatas.add(new SearchEngineItem(
                "https://search.yahoo.com/search;_ylt=AlrZ_ll5KH.ZcdOxIGl77PWbvZx4?p=%s&toggle=1&cop=mss&ei=UTF-8&fr=yfp-t-901&fp=1",
                R.drawable.yahoo_icon, "Yahoo"));
        mSearchDatas.add(new SearchEngineItem(
                "http://www.ask.com/web?q=%s&qsrc=0&o=0&l=dir&qo=homepageSearchBox", R.drawable.ask_icon, "Ask"));
    }

    /**
     * Switches the bar's visible parts. Hint mode shows the title and offers refresh only for a
     * real page. Edit mode focuses the input, opens the keyboard and labels the goto button by
     * whether the input is empty. Asking for the current mode returns at once, so the views are
     * not touched twice.
     */
    public void changeAddressBarMode(int mode) {

        if (mAddressBarMode == mode)
            return;
        mAddressBarMode = mode;
        if (mAddressBarMode == HINT_MODE) {

            mEdithint.setVisibility(View.VISIBLE);
            mInputLayout.setVisibility(View.INVISIBLE);

            TabManager controller = BrowserManager.getInstance().getWindowManager();
            // The entry is built only to read the current tab's URL.
            BookmarkEntry entry = new BookmarkEntry(controller.getCurrentTitle(), controller.getCurrentUrl());
            // With no URL or on the home page, the buttons stay as they are.
            if (TextUtils.isEmpty(entry.getUrl())
                    || HomePageManager.getInstance(mContext).isHomePageUrl(entry.getUrl())) {

            } else {
                mGotoBtn.setVisibility(View.INVISIBLE);
                mActionBtn.setVisibility(View.VISIBLE);
                mActionBtn.setImageResource(R.drawable.refresh_icon);
                mActionButtonMode = ACTION_REFRESH_MODE;
            }

        } else if (mAddressBarMode == EDIT_MODE) {
            mEdithint.setVisibility(View.INVISIBLE);
            mInputLayout.setVisibility(View.VISIBLE);
            // Focus comes first because setSoftKeyboardState shows the keyboard for mUrlEditView.
            mUrlEditView.requestFocus();
            setSoftKeyboardState(true);
            mMarkButtonMode = 1;

            mGotoBtn.setVisibility(View.VISIBLE);
            mActionBtn.setVisibility(View.INVISIBLE);
            // Empty input shows Cancel in the hint color; otherwise Go in the default color.
            if (mUrlEditView.getText().length() <= 0) {
                mGotoBtn.setText(android.R.string.cancel);
                mGotoBtn.setTextColor(getResources().getColor(R.color.hint_text_color));
                mActionButtonMode = ACTION_CANCEL_MODE;
            } else {
                mGotoBtn.setText(R.string.go_to);
                mGotoBtn.setTextColor(getResources().getColor(R.color.default_color));
                mActionButtonMode = ACTION_REFRESH_MODE;
            }
        }
    }

    /**
     * Opens the bar straight into edit mode with an empty input. The tab container loses its
     * ALIGN_PARENT_TOP rule and is placed BELOW this view, so page content is not covered by the
     * bar.
     */
    @Override
    public void enterAddressBox() {
        StatsReporter.report(getContext(), 1, "home_press", "inputbox");
        ViewGroup container = BrowserManager.getInstance().getWindowManager().getContainer();
        if (null != container) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            // Setting the rule slot to 0 removes ALIGN_PARENT_TOP, which would otherwise conflict
            // with BELOW.
            params.getRules()[ALIGN_PARENT_TOP] = 0;
            params.addRule(BELOW, getId());
            container.setLayoutParams(params);
        }

        setVisibility(View.VISIBLE);
        changeAddressBarMode(EDIT_MODE);
        mUrlEditView.setText("");
    }

    public int getAddressBarMode() {
        return mAddressBarMode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Tapping the title prefills the input with the current URL, except on the home page.
            // The text is then selected so typing replaces it, and the clear button appears.
            case R.id.address_bar_hint: {

                String url = BrowserManager.getInstance().getWindowManager().getCurrentUrl();
                if (!HomePageManager.getInstance(mContext).isHomePageUrl(url)) {
                    mUrlEditView.setText(BrowserManager.getInstance().getWindowManager().getCurrentUrl());
                }
                changeAddressBarMode(EDIT_MODE);

                if (!TextUtils.isEmpty(mUrlEditView.getText())) {
                    mUrlEditView.selectAll();
                    mClearTextBtn.setVisibility(View.VISIBLE);
                }
            }
                break;
            // mActionButtonMode is kept current by onProgressChanged and changeAddressBarMode, so
            // the same button stops a loading page and reloads a loaded one.
            case R.id.web_action: {
                if (mActionButtonMode == ACTION_CANCEL_MODE) {
                    BrowserManager.getInstance().getWindowManager().stopCurrent();
                } else {
                    BrowserManager.getInstance().getWindowManager().reloadCurrent();
                }
            }
                break;
            case R.id.clear_text:
                mUrlEditView.setText("");
                break;
            case R.id.goto_btn: {
                // Cancel on the home screen hides this whole bar and shows the home view's own
                // search bar again; the cast relies on the active view being a LeoHomeView
                // whenever isHomeShowing is true.
                if (mGotoButtonMode == GOTO_CANCEL_MODE) {
                    if (BrowserManager.getInstance().isHomeShowing()) {
                        setVisibility(View.GONE);
                        ((LeoHomeView) BrowserManager.getInstance().getWindowManager().getCurrentTab().getActiveView())
                                .setSearchBarVisibility(View.VISIBLE);
                        mUrlEditView.setText("");
                    }

                    // The suggestion list is optional and may never have been set, hence the null
                    // check.
                    if (mAddressHintList != null)
                        mAddressHintList.setVisibility(View.GONE);
                    mUrlEditView.clearFocus();

                    changeAddressBarMode(HINT_MODE);
                    setSoftKeyboardState(false);
                } else {
                    gotoWeb();

                    if (mAddressHintList != null)
                        mAddressHintList.setVisibility(View.GONE);
                }
            }
                break;
        }
    }

    /**
     * Inflates addressbar_layout into this view and wires the child views and listeners; every
     * view field except mAddressHintList is assigned here.
     */
    @Override
    protected void onFinishInflate() {
        LayoutInflater.from(getContext()).inflate(R.layout.addressbar_layout, this, true);
        mEdithint = (TextView) findViewById(R.id.address_bar_hint);
        mEdithint.setOnClickListener(this);

        mUrlEditView = (EditText) findViewById(R.id.edit_box);
        mUrlEditView.setSingleLine();
        mUrlEditView.setInputType(InputType.TYPE_CLASS_TEXT);
        mUrlEditView.setFocusable(true);
        mUrlEditView.setFocusableInTouchMode(true);
        mUrlEditView.setOnEditorActionListener(new EditorActionListener(this));
        mUrlEditView.setOnFocusChangeListener(new FocusChangeListener(this));

        AddressTextWatcher txtwatcher = new AddressTextWatcher(this);
        mUrlEditView.addTextChangedListener(txtwatcher);
        mClearTextBtn = (ImageView) findViewById(R.id.clear_text);
        mClearTextBtn.setOnClickListener(this);
        mGotoBtn = (TextView) findViewById(R.id.goto_btn);
        mGotoBtn.setOnClickListener(this);
        mInputLayout = (RelativeLayout) findViewById(R.id.address_input_bar);
        mActionBtn = (ImageView) findViewById(R.id.web_action);
        mActionBtn.setOnClickListener(this);
        initSearchData();
        mWebProgress = (LeoProgressBar) findViewById(R.id.webview_progress);
        super.onFinishInflate();
    }

    /**
     * Width follows the parent's spec, but the height is always the address_bar_hight dimension,
     * whatever height the parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) getContext().getResources().getDimension(R.dimen.address_bar_hight));
    }

    /**
     * Below 100 the action button becomes cancel; at 100 it becomes refresh. In hint mode the goto
     * button is swapped out for it.
     */
    @Override
    public void onProgressChanged(LeoWebview view, int progress) {
        if (progress < 100) {
            if (mAddressBarMode == HINT_MODE) {
                mGotoBtn.setVisibility(View.INVISIBLE);
                mActionBtn.setVisibility(View.VISIBLE);
            }
            mActionBtn.setImageResource(R.drawable.cancel_web);
            mActionButtonMode = ACTION_CANCEL_MODE;
        } else {
            if (mAddressBarMode == HINT_MODE) {
                mGotoBtn.setVisibility(View.INVISIBLE);
                mActionBtn.setVisibility(View.VISIBLE);
            }
            mActionBtn.setImageResource(R.drawable.refresh_icon);
            mActionButtonMode = ACTION_REFRESH_MODE;
        }

        // Negative progress leaves the progress bar untouched.
        if (progress >= 0) {
            if (mWebProgress.getVisibility() != View.VISIBLE) {
                mWebProgress.setVisibility(View.VISIBLE);
            }

            // The bar starts at 15% so that loading is visible right away
            mWebProgress.setProgress((int) (progress * 0.85f) + 15);
            if (progress >= 100)
                mWebProgress.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the page title unless HomePageManager treats the title string as a home page URL.
     */
    @Override
    public void onReceivedTitle(LeoWebview view, String title) {
        if (!HomePageManager.getInstance(mContext).isHomePageUrl(title)) {
            mEdithint.setText(title);
        }

    }

    /**
     * The list is hidden on cancel and on submit; until this is called it stays null.
     */
    public void setAddressHintListView(ListView view) {
        mAddressHintList = view;
    }

    public void setInputListener(AddressInputListener callback) {
        mInputEditObserver = callback;
    }

    public void setMarkListener(OnClickListener listener) {
    }

    /**
     * Scrolling to the top slides the bar down from one bar-height above over 300 ms. Leaving the
     * top slides it up and anchors the container to the parent top. Each branch runs only when the
     * visibility check shows the bar is not already in the target state.
     */
    @Override
    public void onWebviewTop(LeoWebview webview, final boolean isTop) {
        if (isTop) {
            if (getVisibility() != View.VISIBLE) {
                TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
                anim.setDuration(300);
                anim.setAnimationListener(new WebviewShowAnimationListener(this, webview));

                // With a webview, WebviewShowAnimationListener takes over when the slide ends;
                // without one, no animation plays and the container is re-anchored below the bar
                // at once.
                if (null != webview) {
                    startAnimation(anim);
                } else {
                    ViewGroup container = BrowserManager.getInstance().getWindowManager().getContainer();
                    if (null != container) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                        params.getRules()[ALIGN_PARENT_TOP] = 0;
                        params.addRule(BELOW, getId());
                        container.setLayoutParams(params);
                    }
                }
                setVisibility(View.VISIBLE);
            }
        } else {
            if (getVisibility() != View.GONE) {
                TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
                anim.setDuration(300);
                anim.setAnimationListener(new HideAnimationListener(this));
                startAnimation(anim);
                // Moves the page's scroll position by the bar height as the container is
                // re-anchored to the parent top.
                if (null != webview)
                    webview.setScrollY(webview.getScrollY() - getHeight());
                ViewGroup container = BrowserManager.getInstance().getWindowManager().getContainer();
                if (null != container) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    params.addRule(ALIGN_PARENT_TOP);
                    container.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Only stores the mode and touches no views; a later changeAddressBarMode with the same value
     * then returns early.
     */
    public void setAddressBarMode(int mode) {
        this.mAddressBarMode = mode;
    }

    /**
     * Showing uses SHOW_FORCED on the edit view; hiding uses the edit view's window token, so the
     * view must be attached.
     */
    public void setSoftKeyboardState(boolean bShow) {
        InputMethodManager inputMgr = (InputMethodManager) LeoApplication.getInstance()
                .getSystemService(LeoApplication.getInstance().INPUT_METHOD_SERVICE);

        if (bShow) {
            inputMgr.showSoftInput(mUrlEditView, InputMethodManager.SHOW_FORCED);
        } else {
            inputMgr.hideSoftInputFromWindow(mUrlEditView.getWindowToken(), 0);
        }
    }

    /**
     * Prefixes SQL LIKE special characters with '/' and doubles single quotes. '/' is replaced
     * first so the slashes added by later steps are not doubled again. For example "50%_off"
     * becomes "50/%/_off", and "it's" becomes "it''s".
     */
    public String sqliteEscape(String keyWord) {
        keyWord = keyWord.replace("/", "//");
        keyWord = keyWord.replace("'", "''");
        keyWord = keyWord.replace("[", "/[");
        keyWord = keyWord.replace("]", "/]");
        keyWord = keyWord.replace("%", "/%");
        keyWord = keyWord.replace("&", "/&");
        keyWord = keyWord.replace("_", "/_");
        keyWord = keyWord.replace("(", "/(");
        keyWord = keyWord.replace(")", "/)");

        return keyWord;
    }
}
