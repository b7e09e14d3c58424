/*
 * Pages a fixed list of prebuilt ImageViews in a ViewPager, using each ImageView itself as its
 * page's key object. A null list gives zero pages, and no state is saved or restored.
 */
package com.brarator.pub.view.main.fragment.discovery.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class BannerAdapter extends PagerAdapter {
	private List<ImageView> pageViews;

	public BannerAdapter(List<ImageView> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The bounds check ignores a null list and any position past its end.
		if(pageViews != null && position < pageViews.size()) {
			container.removeView(pageViews.get(position));
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		
	}

	@Override
	public int getCount() {
		return pageViews != null ? pageViews.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		try {
			// A view can have only one parent, so one that is still attached is not added again.
			// The same view is still returned as the page key, which isViewFromObject matches by
			// identity.
			if(pageViews.get(position).getParent() == null) {
				container.addView(pageViews.get(position));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		return pageViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(ViewGroup container) {
	}
}
