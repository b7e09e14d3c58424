/*
 * Plain data holder for an author's profile page: scalar fields set one by one through setters,
 * plus a list of article thumbnails that callers fill by adding to the list getArticleThumbnails
 * returns. No setter checks or converts its input, so each field holds whatever the last call
 * passed, and the numbers and the follow flag read 0 and false until set.
 */
package com.brarator.pub.view.article.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 作者主页: the author's profile and articles. The article list starts empty, not null, because
 * the parser adds to it directly.
 */
public class Author {

    /** 作者ID **/
    private String authorID;

    /** 作者名称 **/
    private String authorName;

    /** 作者头像 **/
    private String authorPhoto;

    /** 性别: 1 男, 2 女 **/
    private int authorSex;

    /** 文章数量 **/
    private int articleNum;

    /** 作者简介 **/
    private String describer;

    /** 粉丝数量 **/
    private int fansNum;

    /** 关注数量 **/
    private int followNum;

    /** 是否已关注 **/
    private boolean follow;

    /** 作者的文章 **/
    private List<ArticleThumbnail> articleThumbnails = new ArrayList<>();

    public void setAuthorID(String authorID) {
        this.authorID = authorID;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorPhoto() {
        return authorPhoto;
    }

    public void setAuthorPhoto(String authorPhoto) {
        this.authorPhoto = authorPhoto;
    }

    public int getAuthorSex() {
        return authorSex;
    }

    /**
     * Stored as given with no range check, so a value other than 1 or 2 is kept unchanged.
     */
    public void setAuthorSex(int authorSex) {
        this.authorSex = authorSex;
    }

    public int getArticleNum() {
        return articleNum;
    }

    public void setArticleNum(int articleNum) {
        this.articleNum = articleNum;
    }

    public String getDescriber() {
        return describer;
    }

    public void setDescriber(String describer) {
        this.describer = describer;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    /**
     * Reads false until setFollow is called, so an author whose state was never set shows as not
     * followed.
     */
    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    /**
     * Returns the field itself, not a copy, so adding to or clearing the result changes this
     * author's list; it is never null because the field is initialised and has no setter.
     */
    public List<ArticleThumbnail> getArticleThumbnails() {
        return articleThumbnails;
    }
}
