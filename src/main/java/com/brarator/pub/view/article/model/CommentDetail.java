/*
 * Plain data holder for the detail view of one comment: the commenter, the article it belongs to,
 * its time and counts, the praisers' avatar strings and the replies. Scalar fields go through
 * setters and are stored unchanged. Both lists are filled by adding to the lists their getters
 * return, since neither has a setter, so each object keeps the same two list instances for its
 * whole life.
 */
package com.brarator.pub.view.article.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论详情: one comment with the article it belongs to, its praisers and its replies. Both lists
 * start empty, not null, because the parser adds to them directly.
 */
public class CommentDetail {

    /** 评论人ID **/
    private String authorid;

    /** 评论人头像 **/
    private String authorimage;

    /** 评论人名称 **/
    private String authorname;

    /** 文章ID **/
    private String articleid;

    /** 文章标题 **/
    private String articlename;

    /** 评论ID **/
    private String commentid;

    /** 评论时间 (ms) **/
    private long commenttime;

    /** 评论内容 **/
    private String commentcontent;

    /** 点赞数量 **/
    private int commentpraisecount;

    /** 回复数量 **/
    private int commentcallbackcount;

    /** 点赞人头像 **/
    private List<String> praiseList = new ArrayList<>();

    /** 回复列表 **/
    private List<CommentSComment> commentReplyList = new ArrayList<>();

    public String getAuthorid() {
        return authorid;
    }

    public void setAuthorid(String authorid) {
        this.authorid = authorid;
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

    public String getArticlename() {
        return articlename;
    }

    public void setArticlename(String articlename) {
        this.articlename = articlename;
    }

    public String getCommentid() {
        return commentid;
    }

    public void setCommentid(String commentid) {
        this.commentid = commentid;
    }

    public long getCommenttime() {
        return commenttime;
    }

    /**
     * Stored without conversion, so callers must already hold milliseconds; a value in seconds
     * would be read as a time near 1970.
     */
    public void setCommenttime(long commenttime) {
        this.commenttime = commenttime;
    }

    public String getCommentcontent() {
        return commentcontent;
    }

    public void setCommentcontent(String commentcontent) {
        this.commentcontent = commentcontent;
    }

    public int getCommentpraisecount() {
        return commentpraisecount;
    }

    /**
     * Kept apart from praiseList: the count is not derived from the list's size, so a count of 20
     * can sit beside a list holding only the few avatars the response carried.
     */
    public void setCommentpraisecount(int commentpraisecount) {
        this.commentpraisecount = commentpraisecount;
    }

    public int getCommentcallbackcount() {
        return commentcallbackcount;
    }

    /**
     * Likewise independent of commentReplyList, so the reply count and the number of replies held
     * can differ.
     */
    public void setCommentcallbackcount(int commentcallbackcount) {
        this.commentcallbackcount = commentcallbackcount;
    }

    /**
     * Returns the live list, never null and never replaced; entries added through it belong to
     * this object.
     */
    public List<String> getPraiseList() {
        return praiseList;
    }

    /**
     * Returns the live list, not a copy, so a parser can append replies in response order and the
     * screen sees them at once.
     */
    public List<CommentSComment> getCommentReplyList() {
        return commentReplyList;
    }
}
