/*
 * Hosts the bookmark and history lists as two swipeable pages, with tab labels and an edit button
 * in the title bar. onCreate builds both fragments, adds them to fragments in TAB order for
 * TabPagerAdapter, and opens the page named by the "tag" intent extra. The edit button flips the
 * shared editMode flag. Back presses and PageChangeListener reset it, and the confirm dialog's
 * listeners settle it; each applied change goes to the fragments through setEditMode.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.dialog.AlarmDialog;
import com.velvilix.videoplusbrowser.framework.ui.TitleBar;
import com.velvilix.videoplusbrowser.sdk.StatsReporter;

import java.util.ArrayList;

public class BookmarkHistoryActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Page indexes that match the order in which onCreate adds the two fragments.
     */
    static final int TAB_MARK = 0;
    static final int TAB_HISTORY = 1;

    /**
     * Read by TabPagerAdapter as its page list.
     */
    ArrayList fragments = new ArrayList();
    private TabPagerAdapter pagerAdapter;

    TitleBar titleBar;
    BookmarkFragment bookmarkFragment;
    HistoryFragment historyFragment;

    private TextView bookmarkTab, historyTab;
    ViewPager viewPager;
    private PageChangeListener pageListener = new PageChangeListener(this, (byte) 0);

    /**
     * Shared with PageChangeListener and both dialog listeners, which read and write it directly.
     */
    boolean editMode = false;
    private int initialTab = 0;
    private AlarmDialog confirmDialog;
    
    /**
     * Highlights the given tab and greys the other; a position other than the two tab constants
     * changes nothing.
     */
    void selectTab(int position) {//选择item
        if (position == TAB_MARK) {
            bookmarkTab.setBackgroundResource(R.drawable.tab_selected);
            bookmarkTab.setTextColor(getResources().getColor(R.color.default_color));
            historyTab.setBackgroundColor(Color.TRANSPARENT);
            historyTab.setTextColor(Color.rgb(80, 80, 80));
        } else if (position == TAB_HISTORY) {
            historyTab.setBackgroundResource(R.drawable.tab_selected);
            historyTab.setTextColor(getResources().getColor(R.color.default_color));
            bookmarkTab.setBackgroundColor(Color.TRANSPARENT);
            bookmarkTab.setTextColor(Color.rgb(80, 80, 80));
        }
    }
    public final int getCurrentTab() {
        return viewPager.getCurrentItem();
    }
    public final void setOptionEnabled(boolean enabled) {
        this.titleBar.setOptionImageEnable(enabled);
    }

    @Override
    public void onBackPressed() {
        // In edit mode Back only leaves edit mode and drops both selections; the next press closes
        // the screen.
        if (this.editMode) {
            this.editMode = false;
            this.titleBar.setOptionImage(R.drawable.edit_btn);
            this.historyFragment.setEditMode(editMode);
            this.historyFragment.clearSelection();
            this.bookmarkFragment.setEditMode(editMode);
            this.bookmarkFragment.clearSelection();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int selectedCount = 0;
        switch (v.getId()) {
            case R.id.book_mark_tab:
                viewPager.setCurrentItem(TAB_MARK);
                break;

            case R.id.history_tab:
                viewPager.setCurrentItem(TAB_HISTORY);
                break;

            // The flag is flipped first, so when leaving edit mode with rows chosen, editMode is
            // already false while the dialog is up. EditCancelListener flips it back, and
            // DeleteConfirmListener keeps it false and deletes.
            case R.id.tv_option_image:
                StatsReporter.onEvent(this, 1, "bh_press", "edit");
                this.editMode = !this.editMode;
                if (this.viewPager.getCurrentItem() == TAB_MARK) {
                    selectedCount = bookmarkFragment.getSelectedCount();
                } else if (this.viewPager.getCurrentItem() == TAB_HISTORY) {
                    selectedCount = historyFragment.getSelectedCount();
                }
                // Example: editing bookmarks with 2 rows chosen, a tap makes editMode false and
                // selectedCount 2, so the dialog shows and the fragments stay in edit mode for
                // now. With 0 chosen, the else branch simply leaves edit mode.
                if (!this.editMode && selectedCount > 0) {
                    // The dialog is built once and reused; only its text changes with the current
                    // tab.
                    if (confirmDialog == null) {
                        confirmDialog = new AlarmDialog(this);
                        confirmDialog.setLeftClickListener(new EditCancelListener(this));
                        confirmDialog.setRightClickListener(new DeleteConfirmListener(this));
                    }
                    if (viewPager.getCurrentItem() == TAB_MARK) {
                        confirmDialog.setContentText(getString(R.string.delete_bookmark_hint));
                    }
                    else if (viewPager.getCurrentItem() == TAB_HISTORY){
                        confirmDialog.setContentText(getString(R.string.delete_history_hint));
                    }
                    confirmDialog.show();
                } else {
                    // In edit mode the button becomes a delete icon; both fragments get the new
                    // mode, not only the current page.
                    if (this.editMode) {
                        this.titleBar.setOptionImage(R.drawable.del_icon);
                    } else {
                        this.titleBar.setOptionImage(R.drawable.edit_btn);
                    }
                    bookmarkFragment.setEditMode(editMode);
                    historyFragment.setEditMode(editMode);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to the bookmark tab; any value other than 0 gives the history
        // title.
        initialTab = getIntent().getIntExtra("tag", 0);
        setContentView(R.layout.bookmark_history_activity);
        titleBar = (TitleBar) findViewById(R.id.layout_title_bar);
        if (initialTab == TAB_MARK) {
            titleBar.setTitle(R.string.menu_item_marks);
        } else {
            titleBar.setTitle(R.string.menu_item_history);
        }
        titleBar.openBackView();
        titleBar.setOptionImage(R.drawable.edit_btn);
        titleBar.setOptionImageVisibility(View.VISIBLE);
        titleBar.setOptionListener(this);
        bookmarkTab = (TextView) findViewById(R.id.book_mark_tab);
        bookmarkTab.setOnClickListener(this);
        historyTab = (TextView) findViewById(R.id.history_tab);
        historyTab.setOnClickListener(this);
        // Styles the tabs for the starting page before the pager is attached.
        selectTab(initialTab);
        bookmarkFragment = new BookmarkFragment();
        historyFragment = new HistoryFragment();
        fragments.add(bookmarkFragment);
        fragments.add(historyFragment);
        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // On each page switch, PageChangeListener resets edit mode and the edit button's enabled
        // state.
        viewPager.setOnPageChangeListener(pageListener);
        viewPager.setCurrentItem(initialTab);
    }
}
