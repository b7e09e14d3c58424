/*
 * Holds one home-feed entry: a followed source's image, name and kind, plus summaries of up to two
 * of its articles. DynamicRequest fills one instance per element of a successful list reply,
 * taking the top fields from article index 0 and the bottom fields from index 1. Because it
 * extends DataSupport, DynamicRequest can replace the stored copies with DataSupport.deleteAll and
 * DataSupport.saveAll.
 */
package com.brarator.pub.view.main.fragment.homepage.model;

import com.pg.db.crud.DataSupport;

public class Dynamic extends DataSupport {

    /**
     * DynamicRequest never assigns this, so it stays 0 unless other code sets it; the server's
     * identifier goes in dynamicID instead.
     */
    private int id = 0;
    private String photo = null;
    private String name = null;
    /**
     * Copied from the integer "attentiontype" of each result element.
     */
    private int type = 0;
    /**
     * Copied from the string "id" of each result element.
     */
    private String dynamicID = null;

    /**
     * These three stay null when the element's "article" array is empty.
     */
    private String articleIdTop = null;
    private String articletitleTop = null;
    private String articledesTop = null;

    /**
     * These three stay null unless the "article" array has at least two entries.
     */
    private String articleIdBottom = null;
    private String articletitleBottom = null;
    private String articledesBottom = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDynamicID() {
        return dynamicID;
    }

    public void setDynamicID(String dynamicID) {
        this.dynamicID = dynamicID;
    }

    public String getArticleIdTop() {
        return articleIdTop;
    }

    public void setArticleIdTop(String articleIdTop) {
        this.articleIdTop = articleIdTop;
    }

    public String getArticletitleTop() {
        return articletitleTop;
    }

    public void setArticletitleTop(String articletitleTop) {
        this.articletitleTop = articletitleTop;
    }

    public String getArticledesTop() {
        return articledesTop;
    }

    public void setArticledesTop(String articledesTop) {
        this.articledesTop = articledesTop;
    }

    public String getArticleIdBottom() {
        return articleIdBottom;
    }

    public void setArticleIdBottom(String articleIdBottom) {
        this.articleIdBottom = articleIdBottom;
    }

    public String getArticletitleBottom() {
        return articletitleBottom;
    }

    public void setArticletitleBottom(String articletitleBottom) {
        this.articletitleBottom = articletitleBottom;
    }

    public String getArticledesBottom() {
        return articledesBottom;
    }

    public void setArticledesBottom(String articledesBottom) {
        this.articledesBottom = articledesBottom;
    }
}
