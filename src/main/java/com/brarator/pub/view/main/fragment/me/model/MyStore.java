package com.brarator.pub.view.main.fragment.me.model;

import com.brarator.pub.view.article.model.ArticleThumbnail;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's stored (collected) articles and their total count. The list starts empty, not null,
 * because the parser adds to it directly.
 */
public class MyStore {
    /**
     * 收藏总数; taken from the response's "messagecount", not from the list size.
     */
    private int count = 0;
    private List<ArticleThumbnail> articleThumbnailList = new ArrayList<>();

    public int getCount() {
        return count;
    }

    /**
     * Comes from "messagecount", so it can exceed the list size when only part of the list was
     * returned.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ArticleThumbnail> getArticleThumbnailList() {
        return articleThumbnailList;
    }
}
