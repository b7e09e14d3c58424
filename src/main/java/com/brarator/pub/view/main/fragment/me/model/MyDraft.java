package com.brarator.pub.view.main.fragment.me.model;

import com.pg.db.crud.DataSupport;

/**
 * One draft. Local drafts are saved through DataSupport; drafts listed by the server are built by
 * MyDraftRequest, marked as uploaded and only shown.
 */
public class MyDraft extends DataSupport {
    /**
     * The local row id, filled in by DataSupport on save or find. EditDraftActivity gets it as a
     * string extra and loads the draft with find(MyDraft.class, id).
     */
    private long id;
    private String draftID = null;// 服务器上的文章id
    private String title = null;// 标题
    private String content = null;// 内容
    private long time = 0;// 保存或发布时间 (ms)
    /**
     * Local image paths and their remote urls, each comma-joined and index-aligned. A remote url
     * still starting with "youyang" marks an image that is not uploaded yet.
     */
    private String img = null;
    /**
     * Both strings must keep the same number of entries. With img "p1,p2" and imgUrl
     * "u1,youyang2", p2 still needs uploading. A comma inside a path would shift every later pair.
     */
    private String imgUrl = null;
    private String url = null;// 已上传文章的网页地址
    private boolean isUpload = false;// 是否已上传
    /**
     * Whether the row shows its delete mark; read directly by MyDraftAdapter.
     */
    public boolean isDelete = false;

    /**
     * There is no setter. The id comes only from DataSupport, so it is 0 for an object never saved
     * or loaded.
     */
    public long getId() {
        return id;
    }

    /**
     * No getter exists, so the server id is written here but not read back through this class.
     */
    public void setDraftID(String draftID) {
        this.draftID = draftID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isUpload() {
        return isUpload;
    }

    /**
     * True for drafts built from the server list. Those are shown but not edited locally.
     */
    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }
}
