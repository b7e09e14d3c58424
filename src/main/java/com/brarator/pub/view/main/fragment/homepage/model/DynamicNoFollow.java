/*
 * Pairs the lists of suggested authors and channels that DynamicNoFollowRequest and DynamicRequest
 * parse. Both lists start empty, so a reply with no authors or no channels leaves an empty list
 * rather than null.
 */
package com.brarator.pub.view.main.fragment.homepage.model;

import java.util.ArrayList;
import java.util.List;

public class DynamicNoFollow {
    private List<DynamicNoFollowItem> mListAuthor = new ArrayList<>();
    private List<DynamicNoFollowItem> mListChannel = new ArrayList<>();

    public List<DynamicNoFollowItem> getListAuthor() {
        return mListAuthor;
    }

    public void setListAuthor(List<DynamicNoFollowItem> listAuthor) {
        this.mListAuthor = listAuthor;
    }

    public List<DynamicNoFollowItem> getListChannel() {
        return mListChannel;
    }

    public void setListChannel(List<DynamicNoFollowItem> listChannel) {
        this.mListChannel = listChannel;
    }
}
