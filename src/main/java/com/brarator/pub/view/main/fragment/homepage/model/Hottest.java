/*
 * Stores the summary of one article together with its channel, its author and four engagement
 * counters, and can be persisted through DataSupport. Every member is a plain getter or setter
 * with no validation or link between fields, so the values only need to agree with each other
 * because the code filling them keeps them that way.
 */
package com.brarator.pub.view.main.fragment.homepage.model;

import com.pg.db.crud.DataSupport;

public class Hottest extends DataSupport {
    /**
     * Unlike the other fields it has no initializer, but as an int it still starts at 0.
     */
    private int id;
    /**
     * The channel's name, colour and identifier; the colour is kept as an int rather than a
     * string.
     */
    private String channelname = null;
    private int channelcolor = 0;
    private String channelId = null;
    /**
     * The author's identifier, image and name, all null until they are set.
     */
    private String authorId = null;
    private String authorimage = null;
    private String authorname = null;
    /**
     * The article's identifier, image, title and description, all null until they are set.
     */
    private String articleid = null;
    private String articleImg = null;
    private String articletitle = null;
    private String articledes = null;
    /**
     * The counters are ints that start at 0, so a counter that was never set reads the same as a
     * real count of zero.
     */
    private int articlepraisecount = 0;
    private int articlereadcount = 0;
    private int articlestorecount = 0;
    private int articlecommentcount = 0;

    public String getChannelname() {
        return channelname;
    }

    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }

    public int getChannelcolor() {
        return channelcolor;
    }

    public void setChannelcolor(int channelcolor) {
        this.channelcolor = channelcolor;
    }

    public String getAuthorimage() {
        return authorimage;
    }

    public void setAuthorimage(String authorimage) {
        this.authorimage = authorimage;
    }

    public String getAuthorname() {
        return authorname;
    }

    public void setAuthorname(String authorname) {
        this.authorname = authorname;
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

    public int getArticlepraisecount() {
        return articlepraisecount;
    }

    public void setArticlepraisecount(int articlepraisecount) {
        this.articlepraisecount = articlepraisecount;
    }

    public int getArticlestorecount() {
        return articlestorecount;
    }

    public void setArticlestorecount(int articlestorecount) {
        this.articlestorecount = articlestorecount;
    }

    public int getArticlecommentcount() {
        return articlecommentcount;
    }

    public void setArticlecommentcount(int articlecommentcount) {
        this.articlecommentcount = articlecommentcount;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getArticlereadcount() {
        return articlereadcount;
    }

    public void setArticlereadcount(int articlereadcount) {
        this.articlereadcount = articlereadcount;
    }
}
