/*
 * Plain data holder for one reply to a comment, with the replier's details, the reply time, its
 * praise count and the viewer's praise flag. It has no reply list of its own, so replies stay one
 * level deep under Comment and CommentDetail, which each hold a list of this type.
 */
package com.brarator.pub.view.article.model;

/**
 * 评论的回复.
 */
public class CommentSComment {

    /** 回复ID **/
    private String commentId;

    /** 回复人ID **/
    private String authorid;

    /** 回复人头像 **/
    private String authorimage;

    /** 回复人名称 **/
    private String authorname;

    /** 回复内容 **/
    private String comment;

    /** 回复时间 (ms) **/
    private long time;

    /** 点赞数量 **/
    private int praiseCount;

    /** 是否已点赞 **/
    private boolean praise;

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

    public void setTime(long time) {
        this.time = time;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    /**
     * Not changed by setPraise; a caller that toggles the flag must also adjust this count if the
     * number shown should follow.
     */
    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public boolean isPraise() {
        return praise;
    }

    /**
     * Only the flag changes here, so flipping it to true leaves praiseCount as it was.
     */
    public void setPraise(boolean praise) {
        this.praise = praise;
    }
}
