/*
 * Holds one bookmark's title, url, id and creation time in milliseconds; BookmarkStore.insert
 * reads the title, url and time to write a row.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.text.TextUtils;

public final class BookmarkEntry {//书签实体类
    private long id;
    private String title, url;
    private long markDate;

    /**
     * A null or empty title falls back to the url, so an untitled page still shows text; id stays
     * 0 here.
     */
    public BookmarkEntry(String title, String url) {
        if (TextUtils.isEmpty(title)) {
            this.title = url;
        } else {
            this.title = title;
        }
        this.url = url;
        markDate = System.currentTimeMillis();
    }

    /**
     * Unlike the two-argument form, this keeps the title exactly as given, even if empty.
     */
    public BookmarkEntry(String title, String url, long id) {
        this.title = title;
        this.url = url;
        markDate = System.currentTimeMillis();
        this.id = id;
    }

    public final String getTitle() {//获取标题
        return title;
    }

    public final void setMarkDate(long markDate) {
        this.markDate = markDate;
    }

    public final String getUrl() {
        return url;
    }

    public final long getMarkDate() {
        return markDate;
    }
    
    public final long getId() {
        return id;
    }
}
