/*
 * Plain holder for one article's detail response. Most fields have a getter and a setter, but
 * channelname, articleid and articlestorecount only have setters, and the three lists only have
 * getters that return the live lists, so callers fill or change them in place. Nothing is checked:
 * unset strings stay null, counts stay 0 and flags stay false.
 */
package com.brarator.pub.view.article.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章详情: the author, the article body and share data, the copyright note, the first comments,
 * the praisers, the book-store ad and the related articles. The three lists start empty, not null,
 * because the parser adds to them directly.
 */
public class Article {

    /** 作者ID (the id of the author, not of the article) **/
    private String id;

    /** 作者名称 **/
    private String name;

    /** 作者头像 **/
    private String photo;

    /** 是否已关注作者 **/
    private boolean follow;

    /** 是否已收藏 **/
    private boolean store;

    /** 是否已点赞 **/
    private boolean praise;

    /** 频道名称 **/
    private String channelname;

    /** 文章ID **/
    private String articleid;

    /** 分享图片、标题、描述、链接 **/
    private String shareImg;
    /**
     * Nothing here fills an empty share field; each one stays null until its setter is called.
     */
    private String shareName;
    private String shareContent;
    private String shareUrl;

    /** 文章正文 (html) **/
    private String articleContent;

    /** 点赞、收藏、评论数量 **/
    private int articlepraisecount;
    /**
     * articlestorecount has a setter but no getter, so its value is stored and never read back
     * through this class.
     */
    private int articlestorecount;
    private int articlecommentcount;

    /** 版权标题、内容; both stay null when the response has no copyright block **/
    private String rightTitle;
    private String rightContent;

    /** 书店广告图片、标题 **/
    private String adImg;
    private String adTitle;

    /** 书店入口: up to three book images and their links **/
    private String storeimg1;
    /**
     * Images and urls are paired by their number; nothing makes a set image come with its url.
     */
    private String storeimg2;
    private String storeimg3;
    private String storeUrl1;
    private String storeUrl2;
    private String storeUrl3;

    /** 评论列表 **/
    private List<Comment> commentList = new ArrayList<>();

    /** 点赞人列表: avatar urls, or the user id where a praiser has no avatar **/
    private List<String> praiseList = new ArrayList<>();

    /** 相关文章 **/
    private List<ArticleThumbnail> recommendList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * follow, store and praise stay false until the parser sets them.
     */
    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public boolean isStore() {
        return store;
    }

    public void setStore(boolean store) {
        this.store = store;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    /**
     * Write-only: no getter reads channelname back.
     */
    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }

    /**
     * Write-only like channelname; this is the article's id, while getId returns the author's.
     */
    public void setArticleid(String articleid) {
        this.articleid = articleid;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getArticleContent() {
        return articleContent;
    }

    public void setArticleContent(String articleContent) {
        this.articleContent = articleContent;
    }

    /**
     * The count is kept apart from praiseList, so changing one does not change the other.
     */
    public int getArticlepraisecount() {
        return articlepraisecount;
    }

    public void setArticlepraisecount(int articlepraisecount) {
        this.articlepraisecount = articlepraisecount;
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

    public String getRightTitle() {
        return rightTitle;
    }

    public void setRightTitle(String rightTitle) {
        this.rightTitle = rightTitle;
    }

    public String getRightContent() {
        return rightContent;
    }

    public void setRightContent(String rightContent) {
        this.rightContent = rightContent;
    }

    /**
     * adImg and adTitle are set separately, and either may be null.
     */
    public String getAdImg() {
        return adImg;
    }

    public void setAdImg(String adImg) {
        this.adImg = adImg;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getStoreimg1() {
        return storeimg1;
    }

    public void setStoreimg1(String storeimg1) {
        this.storeimg1 = storeimg1;
    }

    public String getStoreimg2() {
        return storeimg2;
    }

    public void setStoreimg2(String storeimg2) {
        this.storeimg2 = storeimg2;
    }

    public String getStoreimg3() {
        return storeimg3;
    }

    public void setStoreimg3(String storeimg3) {
        this.storeimg3 = storeimg3;
    }

    public String getStoreUrl1() {
        return storeUrl1;
    }

    public void setStoreUrl1(String storeUrl1) {
        this.storeUrl1 = storeUrl1;
    }

    public String getStoreUrl2() {
        return storeUrl2;
    }

    public void setStoreUrl2(String storeUrl2) {
        this.storeUrl2 = storeUrl2;
    }

    public String getStoreUrl3() {
        return storeUrl3;
    }

    public void setStoreUrl3(String storeUrl3) {
        this.storeUrl3 = storeUrl3;
    }

    /**
     * Returns the list itself, not a copy, so every caller sees each other's additions.
     */
    public List<Comment> getCommentList() {
        return commentList;
    }

    /**
     * The praise strip adapter holds this same list by reference, so changes made here show once
     * its setList is called.
     */
    public List<String> getPraiseList() {
        return praiseList;
    }

    /**
     * Also the live list; with no setter, new content has to be added to it or go into a new
     * Article.
     */
    public List<ArticleThumbnail> getRecommendList() {
        return recommendList;
    }
}
