/*
 * Holds one article thumbnail together with its comment list, its list of CommentSComment items
 * and two counts, as a plain bean with getters and setters. Nothing here ties the counts to the
 * list sizes, so callers must set both.
 */
package com.brarator.pub.view.main.fragment.me.model;

import com.brarator.pub.view.article.model.ArticleThumbnail;
import com.brarator.pub.view.article.model.Comment;
import com.brarator.pub.view.article.model.CommentSComment;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder for one article and the comments on it. Both lists start empty, not null, because
 * MyCommentRequest adds to them directly.
 */
public class MyComment {
    private ArticleThumbnail mArticleThumbnail;
    /**
     * Getters return the live list, so adding to the result changes this object; a setter replaces
     * the reference, and passing null makes the getter return null.
     */
    private List<Comment> mListComment = new ArrayList<>();
    private List<CommentSComment> mListCommentSComment = new ArrayList<>();
    /**
     * Defaults to 0 and is kept apart from mListComment.size().
     */
    private int commentNum;
    private int commentScommentNum;

    public ArticleThumbnail getArticleThumbnail() {
        return mArticleThumbnail;
    }

    public void setArticleThumbnail(ArticleThumbnail articleThumbnail) {
        mArticleThumbnail = articleThumbnail;
    }

    public List<Comment> getListComment() {
        return mListComment;
    }

    public void setListComment(List<Comment> listComment) {
        mListComment = listComment;
    }

    public List<CommentSComment> getListCommentSComment() {
        return mListCommentSComment;
    }

    public void setListCommentSComment(List<CommentSComment> listCommentSComment) {
        mListCommentSComment = listCommentSComment;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getCommentScommentNum() {
        return commentScommentNum;
    }

    public void setCommentScommentNum(int commentScommentNum) {
        this.commentScommentNum = commentScommentNum;
    }
}
