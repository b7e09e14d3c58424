/*
 * Plain data holder for one article preview, pairing the article's fields with its channel and
 * author. Strings start as null, and counts and time start at zero. Every getter and setter reads
 * or writes one field with no checks. SpecialAdapter reads the author, channel name, title, image
 * and the praise, store and comment counts to fill a list row.
 */
package com.brarator.pub.view.article.model;

/**
 * 预览文章
 */
public class ArticleThumbnail {
	
    /**频道ID*/
	private  String channelId=null;

	/** 频道图片**/
	private  String  channelimage=null;
	
    /**频道名称**/
	private String  channelname=null;
	
	/** 频道颜色**/
	private int channelcolor =0;
	
    /**文章作者头像**/
	private  String authorimage=null;
	
	/**文章作者名称**/
	private  String  authorname=null;
	
	/** 文章ID**/
	private String articleid=null;
	
	/**文章标题**/
	private String articletitle =null;
	
	/**文章描述**/
	private  String articledes =null;
	
	/**文章图片**/
	private String  articleImage =null;

	/**文章时间**/
	private long articleTime = 0;

	/**点赞数量**/
	private  int  articlepraisecount =0;
	
    /**收藏数量**/
	private  int articlestorecount =0;
	
	/**评论数量**/
	private int  articlecommentcount =0;

	/**阅读数量**/
	private int  articlereadercount =0;

	public String getChannelimage() {
		return channelimage;
	}

	public void setChannelimage(String channelimage) {
		this.channelimage = channelimage;
	}

	/**
	 * SpecialAdapter treats a null, empty or "null" channel name as no channel and then shows only
	 * the author name.
	 */
	public String getChannelname() {
		return channelname;
	}

	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}

	/**
	 * The color is an int here, while Special keeps its color as a String.
	 */
	public int getChannelcolor() {
		return channelcolor;
	}

	public void setChannelcolor(int channelcolor) {
		this.channelcolor = channelcolor;
	}

	public String getAuthorimage() {
		return authorimage;
	}

	public void setAuthorimage(String authorimage) {
		this.authorimage = authorimage;
	}

	public String getAuthorname() {
		return authorname;
	}

	public void setAuthorname(String authorname) {
		this.authorname = authorname;
	}

	public String getArticleid() {
		return articleid;
	}

	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}

	public String getArticletitle() {
		return articletitle;
	}

	public void setArticletitle(String articletitle) {
		this.articletitle = articletitle;
	}

	public String getArticledes() {
		return articledes;
	}

	public void setArticledes(String articledes) {
		this.articledes = articledes;
	}

	/**
	 * SpecialAdapter passes this value straight to Glide as the image source for the row.
	 */
	public String getArticleImage() {
		return articleImage;
	}

	public void setArticleImage(String articleImage) {
		this.articleImage = articleImage;
	}

	/**
	 * SpecialAdapter shows this via String.valueOf, so the default 0 appears as "0".
	 */
	public int getArticlepraisecount() {
		return articlepraisecount;
	}

	public void setArticlepraisecount(int articlepraisecount) {
		this.articlepraisecount = articlepraisecount;
	}

	public int getArticlestorecount() {
		return articlestorecount;
	}

	public void setArticlestorecount(int articlestorecount) {
		this.articlestorecount = articlestorecount;
	}

	public int getArticlecommentcount() {
		return articlecommentcount;
	}

	public void setArticlecommentcount(int articlecommentcount) {
		this.articlecommentcount = articlecommentcount;
	}

	/**
	 * The reader count defaults to 0 and, unlike the other counts, is not read by SpecialAdapter.
	 */
	public int getArticlereadercount() {
		return articlereadercount;
	}

	public void setArticlereadercount(int articlereadercount) {
		this.articlereadercount = articlereadercount;
	}

	public long getArticleTime() {
		return articleTime;
	}

	public void setArticleTime(long articleTime) {
		this.articleTime = articleTime;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
}
