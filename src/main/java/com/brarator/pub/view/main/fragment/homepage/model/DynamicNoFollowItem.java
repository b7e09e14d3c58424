package com.brarator.pub.view.main.fragment.homepage.model;

/**
 * One suggested author or channel shown when nothing is followed yet.
 */
public class DynamicNoFollowItem {
    /**
     * The item does not record whether this is an author id or a channel id. The list it came from
     * decides that.
     */
    private String id = null;// 作者或频道id
    private String img = null;// 头像或频道图片
    private String name = null;// 名称
    /**
     * Whether the user has ticked it on screen; never read from the response.
     */
    private boolean select = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * This flag is purely local state and is never sent back by this class.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
