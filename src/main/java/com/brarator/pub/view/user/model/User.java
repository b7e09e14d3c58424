/*
 * Persistent record of the current user, stored as a database row through DataSupport, with
 * profile fields and a set of counters. Every String field starts as an empty string and every
 * number at 0, so a fresh instance never returns null from its getters, though the setters accept
 * null and store it. reset puts all fields back to those starting values.
 */
package com.brarator.pub.view.user.model;

import com.pg.db.crud.DataSupport;

/**
 * 当前用户 (游客或登录用户), 本地只存一行, 由 CiticApplication.user 持有.
 * type: 0/1 游客, 2 注册读者, 3 以上为作者.  sex: 0 保密, 1 男, 2 女.
 */
public class User extends DataSupport {

    /** 行 id, 由 DataSupport 在 save()/find 后填入 */
    private long id;
    /**
     * Starts as "", not null, so code that compares or measures it needs no null check until a
     * setter stores null.
     */
    private String userID = "";
    private String name = "";
    private String header = "";
    private int sex = 0;
    private String sign = "";
    /**
     * Starting at 0 puts a new or reset instance in the guest range given by the class comment.
     */
    private int type = 0;

    /**
     * Each counter is set from outside and never derived from another field or a list here;
     * nothing in the class keeps them at 0 or above.
     */
    private int followNum = 0;
    private int storeNum = 0;
    private int fansNum = 0;
    private int articleNum = 0;
    private int commentNum = 0;
    private int draftNum = 0;
    private int praiseNum = 0;
    private int readerNum = 0;

    /**
     * 清回一个新用户的值, 保留行 id, 之后 save() 仍更新同一行
     */
    public void reset() {
        // Each value here must mirror its field's initialiser; a field added to the class but left
        // out of this list would keep the previous user's value after a reset and be saved with
        // it.
        userID = "";
        name = "";
        header = "";
        sex = 0;
        sign = "";
        type = 0;
        followNum = 0;
        storeNum = 0;
        fansNum = 0;
        articleNum = 0;
        commentNum = 0;
        draftNum = 0;
        praiseNum = 0;
        readerNum = 0;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public int getStoreNum() {
        return storeNum;
    }

    public void setStoreNum(int storeNum) {
        this.storeNum = storeNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getArticleNum() {
        return articleNum;
    }

    public void setArticleNum(int articleNum) {
        this.articleNum = articleNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getDraftNum() {
        return draftNum;
    }

    public void setDraftNum(int draftNum) {
        this.draftNum = draftNum;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getReaderNum() {
        return readerNum;
    }

    public void setReaderNum(int readerNum) {
        this.readerNum = readerNum;
    }
}
