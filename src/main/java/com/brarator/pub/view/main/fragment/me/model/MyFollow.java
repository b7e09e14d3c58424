/*
 * Bundles followed authors and followed channels, each as a list plus a separate count, in a
 * mutable bean whose counts start at 0 and whose lists start empty.
 */
package com.brarator.pub.view.main.fragment.me.model;

import java.util.ArrayList;
import java.util.List;

public class MyFollow {
    private int authorcount = 0;
    private int channelcount = 0;
    /**
     * getMyfollowPeoples returns this same list object, so a caller adding to it fills this
     * instance in place; setMyfollowPeoples swaps the reference instead.
     */
    private List<MyfollowPeople> myfollowPeoples = new ArrayList<>();
    private List<MyfollowChannel> myfollowChannelList = new ArrayList<>();

    public List<MyfollowPeople> getMyfollowPeoples() {
        return myfollowPeoples;
    }

    public int getAuthorcount() {
        return authorcount;
    }

    public void setAuthorcount(int authorcount) {
        this.authorcount = authorcount;
    }

    public int getChannelcount() {
        return channelcount;
    }

    public void setChannelcount(int channelcount) {
        this.channelcount = channelcount;
    }

    public void setMyfollowPeoples(List<MyfollowPeople> myfollowPeoples) {
        this.myfollowPeoples = myfollowPeoples;
    }

    public List<MyfollowChannel> getMyfollowChannelList() {
        return myfollowChannelList;
    }

    public void setMyfollowChannelList(List<MyfollowChannel> myfollowChannelList) {
        this.myfollowChannelList = myfollowChannelList;
    }
}
