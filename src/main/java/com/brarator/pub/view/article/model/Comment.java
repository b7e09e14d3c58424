/*
 * Plain data holder for one comment on an article, with the commenter's details, its time, two
 * counts, the viewer's praise flag and a list of replies. Setters store values unchanged; replies
 * are added through the list getCommentReplyList returns rather than through a setter.
 */
package com.brarator.pub.view.article.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章评论, with the first replies to it. The reply list starts empty, not null, because the
 * parsers add to it directly.
 */
public class Comment {

    /** 评论ID **/
    private String commentId;

    /** 评论人ID **/
    private String authorid;

    /** 评论人头像 **/
    private String authorimage;

    /** 评论人名称 **/
    private String authorname;

    /** 评论内容 **/
    private String comment;

    /** 评论时间 (ms) **/
    private long time;

    /** 点赞数量 **/
    private int praiseCount;

    /** 回复数量 **/
    private int commentCount;

    /** 是否已点赞 **/
    private boolean praise;

    /** 回复列表 **/
    private List<CommentSComment> commentReplyList = new ArrayList<>();

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getTime() {
        return time;
    }

    /**
     * No unit conversion happens here, so a caller holding seconds must multiply by 1000 before
     * calling, or the time is read as a moment near 1970.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Nothing ties this count to the size of commentReplyList, so the two can differ, for example
     * 12 replies counted while only 3 are held in the list.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    /**
     * Returns the live list, not a copy, so changes through the result change this comment; it is
     * never null because the field is initialised and has no setter.
     */
    public List<CommentSComment> getCommentReplyList() {
        return commentReplyList;
    }
}
