package com.brarator.pub.view.main.fragment.me.model;

/**
 * One user who follows the current user, with whether the current user follows back.
 */
public class MyFans {
    private String id = null;// 粉丝id
    private String name = null;// 粉丝名称
    private String photo = null;// 粉丝头像
    /**
     * 0 for a plain user (no follow toggle, no profile page); above 0 for an author.
     */
    private int level = 0;
    private long time = 0;// 关注时间 (ms)
    private int articleNum = 0;// 文章数量
    private int fansNum = 0;// 粉丝数量
    /**
     * Follow-back state as shown on screen, and as last known on the server. The adapter sends a
     * request only when the two differ.
     */
    private boolean isFollow = false;
    /**
     * Starts equal to isFollow, so a fresh row sends nothing until the user changes it.
     */
    private boolean followNet = false;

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

    public int getLevel() {
        return level;
    }

    /**
     * Check for 0 before offering the follow toggle or a profile page. Only values above 0 get
     * them.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getArticleNum() {
        return articleNum;
    }

    public void setArticleNum(int articleNum) {
        this.articleNum = articleNum;
    }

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
     * Same field as setFollow; the request uses this name, the adapter the other.
     */
    public void setIsFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }

    /**
     * Writes the same field as setIsFollow, so both names change the state shown on screen.
     * Neither one touches followNet.
     */
    public void setFollow(boolean follow) {
        this.isFollow = follow;
    }

    public boolean isFollowNet() {
        return followNet;
    }

    /**
     * Set this to the current isFollow after a request succeeds. Until the two match again, the
     * adapter treats the row as changed and sends another request.
     */
    public void setFollowNet(boolean followNet) {
        this.followNet = followNet;
    }
}
