package com.brarator.pub.view.main.fragment.me.model;

import com.pg.db.crud.DataSupport;

/**
 * One system message. Messages are kept through DataSupport so their read state survives; the
 * list is read back ordered by time.
 */
public class SystemInfo extends DataSupport {
    /**
     * This is the server id, kept apart from the DataSupport row id.
     */
    private String systemID = null;// 消息id
    private String title = null;// 标题
    private String content = null;// 内容
    private long time = 0;// 发送时间 (ms)
    /**
     * Check for an empty or null value before opening a page.
     */
    private String url = null;// 点击打开的网页地址, may be empty
    private boolean read = false;// 是否已读

    public String getSystemID() {
        return systemID;
    }

    public void setSystemID(String systemID) {
        this.systemID = systemID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Only changes the object in memory. The read state persists once save() is called through
     * DataSupport.
     */
    public void setRead(boolean read) {
        this.read = read;
    }
}
