/*
 * Shows the hottest-articles list as a pull-to-refresh list that starts from locally stored
 * Hottest records, is replaced by a top refresh and grows through bottom auto-loads. init wires
 * the list view, adapter, empty and error views; onRefresh and load each build a HottestRequest
 * whose callback updates mHottestList, hands it to the adapter and ends the refresh or load
 * animation. Both success handlers change the shared list under mLock. Each request field stays
 * set until its own callback clears it, so neither onRefresh nor load starts a second request
 * while one is pending. Tapping a row opens ArticleActivity with that row's article id.
 */
package com.brarator.pub.view.main.fragment.homepage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.common.CiticFragment;
import com.brarator.pub.view.article.ArticleActivity;
import com.brarator.pub.view.main.fragment.homepage.adapter.HottestAdapter;
import com.brarator.pub.view.main.fragment.homepage.model.Hottest;
import com.brarator.pub.view.main.fragment.homepage.request.HottestRequest;
import com.brarator.pub.view.other.PullToRefreshLayout;
import com.pg.db.crud.DataSupport;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.tools.T;
import com.pg.view.BottomAutoLoadListView;
import com.pg.view.pullrefreshview.PullToRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 热门模块
 * 
 */
public class HottestFragment extends CiticFragment implements PullToRefreshListener, BottomAutoLoadListView.BottomAutoLoadListListener{
	
	private PullToRefreshLayout mPullToRefreshView = null;
	private BottomAutoLoadListView mListView = null;
	private List<Hottest> mHottestList = null;
	private HottestAdapter mHottestAdapter = null;
	private HottestRequest mHottestRequestTop = null;//请求数据
	private HottestRequest mHottestRequestBottom = null;//请求数据
	private View mViewEmpty;
	private View mViewError;
	/**
	 * Monitor shared by the top and bottom onSuccess handlers; the zero-length array is used only
	 * as a lock object.
	 */
	private final byte[] mLock = new byte[0];
	/**
	 * Set by selected() and never cleared in this class; until it is true, onRefresh skips the
	 * pull analytics event.
	 */
	private boolean isRefresh = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Placeholder list; init replaces it with the stored records once the view is created.
		mHottestList = new ArrayList<Hottest>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //获取view
		View v   = inflater.inflate(R.layout.fragment_hot, container, false);
		init(v);
		return v;
	}
	
	/**
	 * Starts a pull refresh at most once per fragment instance, and only after init has set
	 * mPullToRefreshView.
	 */
	public void selected(){
		if(!isRefresh){
			if(mPullToRefreshView!=null){
				isRefresh = true;
				mPullToRefreshView.onRefreshStart();
			}
		}
	}
	
	/**
     * 初始化
     */
    private void init(View v){
    	
    	mPullToRefreshView = (PullToRefreshLayout) v.findViewById(R.id.fragment_hot_pulltorefreshlistview);
    	mPullToRefreshView.setPullToRefreshListener(this);
    	
    	mListView = mPullToRefreshView.getListView();
    	mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
    	mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    	mListView.showViewNull();
    	
    	// The empty view is shown when no items are listed; the error view only when an exception
    	// arrives while the list is empty.
    	mViewEmpty = mPullToRefreshView.getLinearLayoutDefault();
    	mViewError = mPullToRefreshView.getLinearLayoutError();
    	mViewError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the error view retries by restarting the pull refresh.
				mPullToRefreshView.onRefreshStart();
			}
		});
    	
    	
    	// Fills the list from local storage, so stored items appear before any network response.
    	mHottestList =  DataSupport.findAll(Hottest.class);
    	mHottestAdapter = new HottestAdapter(this, mHottestList);
		mListView.setAdapter(mHottestAdapter);
		mListView.setListener(this);
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clicks at positions at or past the list size are ignored, so get(position)
				// cannot go out of range.
				if(mHottestList!=null && position<mHottestList.size()){
					Intent i = new Intent();
					i.putExtra("id", mHottestList.get(position).getArticleid());
					 i.setClass(HottestFragment.this.getActivity(),ArticleActivity.class);
					 HottestFragment.this.getActivity().startActivity(i);  
				}
			}
    	});
    	
    	if(mHottestList!=null && mHottestList.size()!=0){
    		mViewEmpty.setVisibility(View.GONE);
    	}else{
    		mViewEmpty.setVisibility(View.VISIBLE);
    	}
    }

	@Override
	public void onRefresh() {
		// The pull event is reported only once selected() has run.
		if(isRefresh){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "hottest");
			MobclickAgent.onEvent(this.getActivity(), "pull", map);
		}
		// While a top request is pending this field is non-null, so further pulls start nothing
		// until a callback clears it.
		if (mHottestRequestTop == null) {
			int size = 0;
			// The top refresh always sends a null id; only the current item count is passed.
			String parentid = null;
			if (mHottestList != null && mHottestList.size() > 0) {
				size = mHottestList.size();
			}
			mHottestRequestTop = new HottestRequest(getActivity(),
					0, size,
					parentid, false, new HttpCallBackInterface() {

						@Override
						public void onException(Exception e) {
							T.showShort(HottestFragment.this.getActivity(),"出错了!!!");
							// With items already on screen the error view stays hidden and only
							// the toast appears.
							if (mHottestList == null
									|| mHottestList.size() == 0) {
								mViewError.setVisibility(View.VISIBLE);
								mViewEmpty.setVisibility(View.GONE);
							}
							mPullToRefreshView.onRefreshComplete();
							mHottestRequestTop = null;
						}

						@Override
						public void onSuccess(Object result) {
							synchronized (mLock) {
								// A null or non-list result keeps the current items, but the views
								// are still reset below.
								if (result != null && result instanceof ArrayList) {
									// Replaces rather than appends, so a refresh drops any pages
									// added by load.
									mHottestList = (ArrayList<Hottest>) result;
									mHottestAdapter.setModelList(mHottestList);
								}
								mViewError.setVisibility(View.GONE);
								mViewEmpty.setVisibility(View.GONE);
								if (mHottestList == null
										|| mHottestList.size() == 0) {
									mViewEmpty.setVisibility(View.VISIBLE);
								}
								mPullToRefreshView.onRefreshComplete();
								mHottestRequestTop = null;
							}
						}

						@Override
						public void onFaild(Object error) {
							// Unlike onException, this path never shows the error view, only the
							// empty view when nothing is listed.
							T.showShort(
									HottestFragment.this.getActivity(),
									R.string.net_nodata);
							mViewError.setVisibility(View.GONE);
							mViewEmpty.setVisibility(View.GONE);
							if (mHottestList == null
									|| mHottestList.size() == 0) {
								mViewEmpty.setVisibility(View.VISIBLE);
							}
							mPullToRefreshView.onRefreshComplete();
							mHottestRequestTop = null;
						}
					});
		}
	}

	@Override
	public void onPull() {
		
	}

	@Override
	public void load() {
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "hottest");
		MobclickAgent.onEvent(this.getActivity(), "up", map);
		
		// Worked example: with 20 items loaded, size is 20 and parentid is the article id at index
		// 19, the last row; with no items, size is 0 and parentid stays null.
		if (mHottestRequestBottom == null) {
			int size = 0;
			String parentid = null;
			if (mHottestList != null && mHottestList.size() > 0) {
				size = mHottestList.size();
				parentid = mHottestList.get(size-1).getArticleid();
			}
			mHottestRequestBottom = new HottestRequest(getActivity(),
					1, size,
					parentid, false, new HttpCallBackInterface() {

						@Override
						public void onException(Exception e) {
							T.showShort(HottestFragment.this.getActivity(),"出错了!!!");
							mListView.completeLoad();
							mHottestRequestBottom = null;
						}

						@Override
						public void onSuccess(Object result) {
							synchronized (mLock) {
								if (result != null && result instanceof ArrayList) {
									// Appends the new page; the page becomes the whole list only
									// when no list exists.
									if (mHottestList == null) {
										mHottestList = (ArrayList<Hottest>) result;
									} else {
										mHottestList.addAll((ArrayList<Hottest>) result);
									}
									mHottestAdapter.setModelList(mHottestList);
								}
								mListView.completeLoad();
								mHottestRequestBottom = null;
							}
						}

						@Override
						public void onFaild(Object error) {
							T.showShort(
									HottestFragment.this.getActivity(),
									R.string.net_nodata);
							// Failure ends loading through completeLoadNoRefresh, whereas an
							// exception uses completeLoad.
							mListView.completeLoadNoRefresh();
							mHottestRequestBottom = null;
						}
					});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only users whose type is not 0 get an automatic refresh on resume, and selected() limits
		// that to the first time.
		if(CiticApplication.user.getType()!=0){
			selected();
		}
		// Paired with onPageEnd in onPause so the analytics page "hottest" is timed while the
		// fragment is resumed.
		MobclickAgent.onPageStart("hottest");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("hottest");
	}
}
