package com.brarator.pub.view.main.fragment.me.model;

/**
 * One channel the user follows.
 */
public class MyfollowChannel {
    private String id = null;// 频道id
    private String name = null;// 频道名称
    private String photo = null;// 频道图片
    /**
     * In milliseconds; stays 0 when the response had no time.
     */
    private long time = 0;// 关注时间 (ms)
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

    public boolean isFollow() {
        return isFollow;
    }

    /**
     * Setting false only flips the toggle. The entry stays in the list, and this class does not
     * remove it.
     */
    public void setIsFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }
}
