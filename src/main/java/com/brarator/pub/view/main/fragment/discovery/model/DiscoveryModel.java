package com.brarator.pub.view.main.fragment.discovery.model;

import com.pg.db.crud.DataSupport;

/**
 * One recommended channel, with at most two of its articles flattened into Top and Bottom field
 * groups. It extends DataSupport because DiscoveryRequest replaces the stored table of these rows
 * on each successful response, so the stored copy is a cache of the last nonempty channel list.
 */
public class DiscoveryModel extends DataSupport {
	private int id;
	private String channelimage = null;// 图标地址
	private String channelname = null;// 频道名
	private String channelId = null;// 频道id
	/**
	 * Stays 0 when the response has no colour or an unparsable one. Otherwise it holds a parsed
	 * ARGB int whose alpha byte was forced by the request, so a caller cannot tell 0 from a real
	 * colour without that context.
	 */
	private int channelcolor;// 频道前景色
	/**
	 * The Top fields are filled from the first element of the channel's "articles" array. They
	 * keep their null or 0 defaults when the array is empty.
	 */
	private String authornameTop = null;// 作者名称
	private String articleidTop = null;// 文章id
	private String articletitleTop = null;// 文章标题
	private String articleImageTop = null;// 文章标题图片
	/**
	 * This is filled from the server key "articleskimcount", not a key named readcount.
	 */
	private int articlereadcountTop = 0;// 浏览数
	private int articlepraisecountTop = 0;// 点赞数
	private int articlestorecountTop = 0;// 收藏数
	private int articlecommentcountTop = 0;// 评论数
	/**
	 * The Bottom fields are filled from the second article only. They keep their defaults when the
	 * channel has fewer than two articles. Any further articles are dropped.
	 */
	private String authornameBottom = null;// 作者名称
	private String articleidBottom = null;// 文章id
	private String articletitleBottom = null;// 文章标题
	private String articleImageBottom = null;// 文章标题图片
	/**
	 * This is filled from "articleskimcount", the same as its Top counterpart.
	 */
	private int articlereadcountBottom = 0;// 浏览数
	private int articlepraisecountBottom = 0;// 点赞数
	private int articlestorecountBottom = 0;// 收藏数
	private int articlecommentcountBottom = 0;// 评论数

	/**
	 * Get Id
	 * 
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * Set Id
	 * 
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		// The id is not set by the parser. Whatever value it holds comes from DataSupport storage
		// or from other callers.
		this.id = id;
	}

	/**
	 * Get channelimage
	 * 
	 * @return the channelimage
	 */
	public String getChannelimage() {
		return channelimage;
	}

	/**
	 * Set channelimage
	 * 
	 * @param channelimage
	 *            the channelimage to set
	 */
	public void setChannelimage(String channelimage) {
		this.channelimage = channelimage;
	}

	/**
	 * Get channelname
	 * 
	 * @return the channelname
	 */
	public String getChannelname() {
		return channelname;
	}

	/**
	 * Set channelname
	 * 
	 * @param channelname
	 *            the channelname to set
	 */
	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}

	/**
	 * Get channelId
	 * 
	 * @return the channelId
	 */
	public String getChannelId() {
		return channelId;
	}

	/**
	 * Set channelId
	 * 
	 * @param channelId
	 *            the channelId to set
	 */
	public void setChannelId(String channelId) {
		// The request never stores a row with an empty channel id, because such channels are
		// skipped while parsing.
		this.channelId = channelId;
	}

	/**
	 * Get channelcolor
	 * 
	 * @return the channelcolor
	 */
	public int getChannelcolor() {
		return channelcolor;
	}

	/**
	 * Set channelcolor
	 * 
	 * @param channelcolor
	 *            the channelcolor to set
	 */
	public void setChannelcolor(int channelcolor) {
		// This expects a full ARGB int, not the raw colour string from the server.
		this.channelcolor = channelcolor;
	}

	/**
	 * Get authornameTop
	 * 
	 * @return the authornameTop
	 */
	public String getAuthornameTop() {
		return authornameTop;
	}

	/**
	 * Set authornameTop
	 * 
	 * @param authornameTop
	 *            the authornameTop to set
	 */
	public void setAuthornameTop(String authornameTop) {
		this.authornameTop = authornameTop;
	}

	/**
	 * Get articleidTop
	 * 
	 * @return the articleidTop
	 */
	public String getArticleidTop() {
		return articleidTop;
	}

	/**
	 * Set articleidTop
	 * 
	 * @param articleidTop
	 *            the articleidTop to set
	 */
	public void setArticleidTop(String articleidTop) {
		this.articleidTop = articleidTop;
	}

	/**
	 * Get articletitleTop
	 * 
	 * @return the articletitleTop
	 */
	public String getArticletitleTop() {
		return articletitleTop;
	}

	/**
	 * Set articletitleTop
	 * 
	 * @param articletitleTop
	 *            the articletitleTop to set
	 */
	public void setArticletitleTop(String articletitleTop) {
		this.articletitleTop = articletitleTop;
	}

	/**
	 * Get articleImageTop
	 * 
	 * @return the articleImageTop
	 */
	public String getArticleImageTop() {
		return articleImageTop;
	}

	/**
	 * Set articleImageTop
	 * 
	 * @param articleImageTop
	 *            the articleImageTop to set
	 */
	public void setArticleImageTop(String articleImageTop) {
		this.articleImageTop = articleImageTop;
	}

	/**
	 * Get articlepraisecountTop
	 * 
	 * @return the articlepraisecountTop
	 */
	public int getArticlepraisecountTop() {
		return articlepraisecountTop;
	}

	/**
	 * Set articlepraisecountTop
	 * 
	 * @param articlepraisecountTop
	 *            the articlepraisecountTop to set
	 */
	public void setArticlepraisecountTop(int articlepraisecountTop) {
		this.articlepraisecountTop = articlepraisecountTop;
	}

	/**
	 * Get articlestorecountTop
	 * 
	 * @return the articlestorecountTop
	 */
	public int getArticlestorecountTop() {
		return articlestorecountTop;
	}

	/**
	 * Set articlestorecountTop
	 * 
	 * @param articlestorecountTop
	 *            the articlestorecountTop to set
	 */
	public void setArticlestorecountTop(int articlestorecountTop) {
		this.articlestorecountTop = articlestorecountTop;
	}

	/**
	 * Get articlecommentcountTop
	 * 
	 * @return the articlecommentcountTop
	 */
	public int getArticlecommentcountTop() {
		return articlecommentcountTop;
	}

	/**
	 * Set articlecommentcountTop
	 * 
	 * @param articlecommentcountTop
	 *            the articlecommentcountTop to set
	 */
	public void setArticlecommentcountTop(int articlecommentcountTop) {
		this.articlecommentcountTop = articlecommentcountTop;
	}

	/**
	 * Get authornameBottom
	 * 
	 * @return the authornameBottom
	 */
	public String getAuthornameBottom() {
		return authornameBottom;
	}

	/**
	 * Set authornameBottom
	 * 
	 * @param authornameBottom
	 *            the authornameBottom to set
	 */
	public void setAuthornameBottom(String authornameBottom) {
		this.authornameBottom = authornameBottom;
	}

	/**
	 * Get articleidBottom
	 * 
	 * @return the articleidBottom
	 */
	public String getArticleidBottom() {
		return articleidBottom;
	}

	/**
	 * Set articleidBottom
	 * 
	 * @param articleidBottom
	 *            the articleidBottom to set
	 */
	public void setArticleidBottom(String articleidBottom) {
		this.articleidBottom = articleidBottom;
	}

	/**
	 * Get articletitleBottom
	 * 
	 * @return the articletitleBottom
	 */
	public String getArticletitleBottom() {
		return articletitleBottom;
	}

	/**
	 * Set articletitleBottom
	 * 
	 * @param articletitleBottom
	 *            the articletitleBottom to set
	 */
	public void setArticletitleBottom(String articletitleBottom) {
		this.articletitleBottom = articletitleBottom;
	}

	/**
	 * Get articleImageBottom
	 * 
	 * @return the articleImageBottom
	 */
	public String getArticleImageBottom() {
		return articleImageBottom;
	}

	/**
	 * Set articleImageBottom
	 * 
	 * @param articleImageBottom
	 *            the articleImageBottom to set
	 */
	public void setArticleImageBottom(String articleImageBottom) {
		this.articleImageBottom = articleImageBottom;
	}

	/**
	 * Get articlepraisecountBottom
	 * 
	 * @return the articlepraisecountBottom
	 */
	public int getArticlepraisecountBottom() {
		return articlepraisecountBottom;
	}

	/**
	 * Set articlepraisecountBottom
	 * 
	 * @param articlepraisecountBottom
	 *            the articlepraisecountBottom to set
	 */
	public void setArticlepraisecountBottom(int articlepraisecountBottom) {
		this.articlepraisecountBottom = articlepraisecountBottom;
	}

	/**
	 * Get articlestorecountBottom
	 * 
	 * @return the articlestorecountBottom
	 */
	public int getArticlestorecountBottom() {
		return articlestorecountBottom;
	}

	/**
	 * Set articlestorecountBottom
	 * 
	 * @param articlestorecountBottom
	 *            the articlestorecountBottom to set
	 */
	public void setArticlestorecountBottom(int articlestorecountBottom) {
		this.articlestorecountBottom = articlestorecountBottom;
	}

	/**
	 * Get articlecommentcountBottom
	 * 
	 * @return the articlecommentcountBottom
	 */
	public int getArticlecommentcountBottom() {
		return articlecommentcountBottom;
	}

	/**
	 * Set articlecommentcountBottom
	 * 
	 * @param articlecommentcountBottom
	 *            the articlecommentcountBottom to set
	 */
	public void setArticlecommentcountBottom(int articlecommentcountBottom) {
		this.articlecommentcountBottom = articlecommentcountBottom;
	}

	/**
	 * Get articlereadcountTop
	 * 
	 * @return the articlereadcountTop
	 */
	public int getArticlereadcountTop() {
		return articlereadcountTop;
	}

	/**
	 * Set articlereadcountTop
	 * 
	 * @param articlereadcountTop
	 *            the articlereadcountTop to set
	 */
	public void setArticlereadcountTop(int articlereadcountTop) {
		this.articlereadcountTop = articlereadcountTop;
	}

	/**
	 * Get articlereadcountBottom
	 * 
	 * @return the articlereadcountBottom
	 */
	public int getArticlereadcountBottom() {
		return articlereadcountBottom;
	}

	/**
	 * Set articlereadcountBottom
	 * 
	 * @param articlereadcountBottom
	 *            the articlereadcountBottom to set
	 */
	public void setArticlereadcountBottom(int articlereadcountBottom) {
		this.articlereadcountBottom = articlereadcountBottom;
	}

}
