package com.brarator.pub.view.main.fragment.homepage.model;

import com.pg.db.crud.DataSupport;

/**
 * One row of the newest list, persisted through DataSupport so the first page can be cached.
 */
public class Newest extends DataSupport {
    private String channelId = null;
    private String channelname = null;
    /**
     * A parsed ARGB int; it stays 0 when the response has no usable colour.
     */
    private int channelcolor = 0;
    private String articleid = null;
    private String articleImg = null;
    private String articletitle = null;
    private String articledes = null;
    /**
     * Publish time in ms; 0 when the response had none.
     */
    private long articlepublishtime = 0;

    public String getChannelId() {
        return channelId;
    }

    /**
     * Stored with the cached row, so a cached first page still links to its channel.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelname() {
        return channelname;
    }

    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }

    public int getChannelcolor() {
        return channelcolor;
    }

    /**
     * Takes an ARGB int. A value like 0xFF3366CC has alpha FF and is opaque. The default 0 has
     * alpha 0, so a view tinted with it is transparent.
     */
    public void setChannelcolor(int channelcolor) {
        this.channelcolor = channelcolor;
    }

    public String getArticleid() {
        return articleid;
    }

    public void setArticleid(String articleid) {
        this.articleid = articleid;
    }

    public String getArticleImg() {
        return articleImg;
    }

    public void setArticleImg(String articleImg) {
        this.articleImg = articleImg;
    }

    public String getArticletitle() {
        return articletitle;
    }

    public void setArticletitle(String articletitle) {
        this.articletitle = articletitle;
    }

    public String getArticledes() {
        return articledes;
    }

    public void setArticledes(String articledes) {
        this.articledes = articledes;
    }

    public long getArticlepublishtime() {
        return articlepublishtime;
    }

    /**
     * Setting 0 means "no time". Formatting 0 as a timestamp would show the start of the epoch, so
     * check for 0 before showing it.
     */
    public void setArticlepublishtime(long articlepublishtime) {
        this.articlepublishtime = articlepublishtime;
    }
}
