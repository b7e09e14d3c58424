package com.brarator.pub.view.main.fragment.me.model;

/**
 * One author the user follows.
 */
public class MyfollowPeople {
    private String id = null;// 作者id
    private String name = null;// 作者名称
    private String photo = null;// 作者头像
    private long time = 0;// 关注时间 (ms)
    private int articleNum = 0;// 文章数量
    private int fansNum = 0;// 粉丝数量
    /**
     * Starts true: every entry comes from the user's own follow list. The adapter flips it with
     * the follow toggle.
     */
    private boolean isFollow = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getArticleNum() {
        // Set from the response. This class does not recount it.
        return articleNum;
    }

    public void setArticleNum(int articleNum) {
        this.articleNum = articleNum;
    }

    /**
     * Taken from the response as it was. Toggling follow here does not change it.
     */
    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public boolean isFollow() {
        return isFollow;
    }

    /**
     * Setting false only flips the toggle on screen. The entry stays in the list, and this class
     * does not remove it.
     */
    public void setIsFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }
}
