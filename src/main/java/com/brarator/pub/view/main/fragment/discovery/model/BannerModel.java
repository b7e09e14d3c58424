package com.brarator.pub.view.main.fragment.discovery.model;

import com.pg.db.crud.DataSupport;

/**
 * One banner of the discovery header. It extends DataSupport because DiscoveryRequest replaces
 * the stored banners on each successful response, so the stored rows are a cache of the last
 * banner list.
 */
public class BannerModel extends DataSupport {
    /**
     * What a tap opens: 2 a special, 3 a web page, 4 a channel. bannerId holds the special or
     * channel id for 2 and 4.
     */
    private int type = 0;
    /**
     * Used only when type is 2 or 4. For type 3 the target is url instead.
     */
    private String bannerId = null;// 目标id
    private String url = null;// 网页地址 (type 3)
    private String title = null;// 标题
    private String descript = null;// 描述
    private String imgUrl = null;// 图片地址

    /**
     * The default 0 is none of the listed kinds, so a banner whose type was never set opens
     * nothing known.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
