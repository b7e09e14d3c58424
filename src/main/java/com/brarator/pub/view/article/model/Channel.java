/*
 * Data holder for one channel: its image, name, id, color, description, follow flag and a list of
 * article previews. Each accessor reads or writes a single field.
 */
package com.brarator.pub.view.article.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页频道实体
 */
public class Channel {

	/** 频道图片**/
	private  String  channelimage;
	
	/**频道名称**/
	private String  channelname;
	
	/**频道ID**/
	private String channelId;
	
	/** 频道颜色**/
	private int channelcolor;
	
	/**频道描述**/
	private String channeldes;
	
	/**频道是否关注**/
	private boolean channeisattention;
	
	/**频道内文章列表**/
	private List<ArticleThumbnail> mArticleThumbnails=new ArrayList<>();

	public String getChannelimage() {
		return channelimage;
	}

	public void setChannelimage(String channelimage) {
		this.channelimage = channelimage;
	}

	public String getChannelname() {
		return channelname;
	}

	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}

	public String getChannelId() {
		return channelId;
	}
	
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public int getChannelcolor() {
		return channelcolor;
	}

	public void setChannelcolor(int channelcolor) {
		this.channelcolor = channelcolor;
	}

	public String getChanneldes() {
		return channeldes;
	}

	public void setChanneldes(String channeldes) {
		this.channeldes = channeldes;
	}

	public boolean isChanneisattention() {
		return channeisattention;
	}

	public void setChanneisattention(boolean channeisattention) {
		this.channeisattention = channeisattention;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by callers change this channel's
	 * list; it starts as an empty list rather than null.
	 */
	public List<ArticleThumbnail> getArticleThumbnails() {
		return mArticleThumbnails;
	}

	/**
	 * Stores the given reference as is; passing null makes the getter return null from then on.
	 */
	public void setArticleThumbnails(List<ArticleThumbnail> articleThumbnails) {
		this.mArticleThumbnails = articleThumbnails;
	}
}
