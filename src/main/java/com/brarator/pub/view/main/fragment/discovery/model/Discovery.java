package com.brarator.pub.view.main.fragment.discovery.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one parsed discovery response. The parser appends to the lists returned by the getters, so
 * both lists start empty rather than null.
 */
public class Discovery {
	private int id;
	private List<BannerModel> mListBanner = new ArrayList<BannerModel>();
	private List<DiscoveryModel> mListDiscoveryModel = new ArrayList<DiscoveryModel>();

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
		this.id = id;
	}

	/**
	 * Get mListBanner
	 * 
	 * @return the mListBanner
	 */
	public List<BannerModel> getmListBanner() {
		return mListBanner;
	}

	/**
	 * Set mListBanner
	 * 
	 * @param mListBanner
	 *            the mListBanner to set
	 */
	public void setmListBanner(List<BannerModel> mListBanner) {
		// Replaces the list reference rather than copying it. Passing null makes later getter
		// callers receive null.
		this.mListBanner = mListBanner;
	}

	/**
	 * Get mListDiscoveryModel
	 * 
	 * @return the mListDiscoveryModel
	 */
	public List<DiscoveryModel> getmListDiscoveryModel() {
		return mListDiscoveryModel;
	}

	/**
	 * Set mListDiscoveryModel
	 * 
	 * @param mListDiscoveryModel
	 *            the mListDiscoveryModel to set
	 */
	public void setmListDiscoveryModel(
			List<DiscoveryModel> mListDiscoveryModel) {
		// Replaces the list reference rather than copying it. Passing null makes later getter
		// callers receive null.
		this.mListDiscoveryModel = mListDiscoveryModel;
	}

}
