/*
 * Data holder for a column: its image, name, color, description, follow state and article
 * previews, each with a plain getter and setter. Unlike Channel it has no id, and it keeps color
 * and follow state as Strings.
 */
package com.brarator.pub.view.article.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页专栏实体
 */
public class Special {

	/** 专栏图片**/
	private  String  channelimage;
	
	/**专栏名称**/
	private String  channelname;
	
	/** 专栏颜色**/
	private String channelcolor;
	
	/**专栏描述**/
	private String channeldes;
	
	/**专栏是否关注**/
	private String channeisattention;

	/**专栏内文章列表**/
	private List<ArticleThumbnail> mListArticleThumbnails=new ArrayList<>();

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

	public String getChannelcolor() {
		return channelcolor;
	}

	public void setChannelcolor(String channelcolor) {
		this.channelcolor = channelcolor;
	}

	public String getChanneldes() {
		return channeldes;
	}

	public void setChanneldes(String channeldes) {
		this.channeldes = channeldes;
	}

	public String getChanneisattention() {
		return channeisattention;
	}

	public void setChanneisattention(String channeisattention) {
		this.channeisattention = channeisattention;
	}

	/**
	 * The list starts empty and non-null, and the getter hands back that same list, so callers
	 * edit it in place.
	 */
	public List<ArticleThumbnail> getListArticleThumbnails() {
		return mListArticleThumbnails;
	}

	/**
	 * Replaces the reference without copying; a null argument is stored as given.
	 */
	public void setListArticleThumbnails(List<ArticleThumbnail> listArticleThumbnails) {
		this.mListArticleThumbnails = listArticleThumbnails;
	}
}
