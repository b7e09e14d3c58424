/*
 * Shows the newest-articles list: locally stored Newest records fill it at once, a pull refresh
 * replaces them with the server's list, and reaching the bottom appends the next page. init
 * connects the pull-to-refresh layout, list view, adapter and the empty and error views. onRefresh
 * and load each create a NewestRequest whose callbacks update mNewestList, pass it to the adapter
 * and finish the matching animation. Success handlers for both directions change the list under
 * mLock. A request field is cleared only by its own callback, which keeps each direction to one
 * pending request.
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
import com.brarator.pub.common.CiticFragment;
import com.brarator.pub.view.article.ArticleActivity;
import com.brarator.pub.view.main.fragment.homepage.adapter.NewestAdapter;
import com.brarator.pub.view.main.fragment.homepage.model.Newest;
import com.brarator.pub.view.main.fragment.homepage.request.NewestRequest;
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
 * 最新模块
 * 
 */
public class NewestFragment extends CiticFragment implements PullToRefreshListener, BottomAutoLoadListView.BottomAutoLoadListListener{
	private PullToRefreshLayout mPullToRefreshView = null;
	private BottomAutoLoadListView mListView = null;
	private List<Newest> mNewestList = null;
	private NewestAdapter mNewestAdapter = null;
	private NewestRequest mNewestRequestTop = null;//请求数据
	private NewestRequest mNewestRequestBottom = null;//请求数据
	private NewestRequest mNewestRequestError = null;//请求数据
	private View mViewEmpty;
	private View mViewError;
	/**
	 * Lock object for both onSuccess handlers; only its identity matters.
	 */
	private final byte[] mLock = new byte[0];
	/**
	 * Becomes true on the first selected() call and stays true, which turns on the pull analytics
	 * event.
	 */
	private boolean isRefresh = false;
	private String topID = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Temporary list until init loads the stored records.
		mNewestList = new ArrayList<Newest>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //获取view
		View v  = inflater.inflate(R.layout.fragment_new, container, false);
		init(v);
		return v;
	}
	/**
     * 初始化
     */
    private void init(View v){
    	
    	mPullToRefreshView = (PullToRefreshLayout) v.findViewById(R.id.fragment_new_pulltorefreshlistview);
    	mPullToRefreshView.setPullToRefreshListener(this);
    	
    	mListView = mPullToRefreshView.getListView();
    	mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
    	mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    	mListView.showViewNull();
    	
    	mViewError = mPullToRefreshView.getLinearLayoutError();
    	mViewError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The error view acts as a retry button by restarting the pull refresh.
				mPullToRefreshView.onRefreshStart();
			}
		});
    	
    	mViewEmpty = mPullToRefreshView.getLinearLayoutDefault();
    	
    	// Items saved earlier are read from local storage so the list has content before the
    	// network answers.
    	mNewestList =  DataSupport.findAll(Newest.class);
    	mNewestAdapter = new NewestAdapter(this, mNewestList);
		mListView.setAdapter(mNewestAdapter);
		mListView.setListener(this);
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// A position at or beyond the list size is ignored rather than indexed.
				if(mNewestList!=null && position<mNewestList.size()){
					Intent i = new Intent();
					i.putExtra("id", mNewestList.get(position).getArticleid());
					i.setClass(NewestFragment.this.getActivity(),ArticleActivity.class);
					NewestFragment.this.getActivity().startActivity(i);  
				}
			}
    	});
    	
    	// With no stored items the empty view is visible from the start.
    	if(mNewestList!=null && mNewestList.size()!=0){
    		mViewEmpty.setVisibility(View.GONE);
    	}else{
    		mViewEmpty.setVisibility(View.VISIBLE);
    	}
    }
	/**
	 * Triggers one programmatic refresh per instance; before init runs, mPullToRefreshView is null
	 * and the call does nothing.
	 */
	public void selected(){
		if(!isRefresh){
			if(mPullToRefreshView!=null){
				isRefresh = true;
				mPullToRefreshView.onRefreshStart();
			}
		}
	}
	@Override
	public void onRefresh() {
		// The analytics event is sent only after selected() has been called.
		if (isRefresh) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "newwest");
			MobclickAgent.onEvent(this.getActivity(), "pull", map);
		}
		// A non-null field means a top request is still pending, so this pull does not start
		// another.
		if (mNewestRequestTop == null) {
			int size = 0;
			if (mNewestList != null && mNewestList.size() > 0) {
				size = mNewestList.size();
			}
			// Top and bottom requests differ in the first argument, 2 here and 1 in load, and in
			// the id they pass.
			mNewestRequestTop = new NewestRequest(getActivity(),
					2, size, topID, false,
					new HttpCallBackInterface() {

						@Override
						public void onException(Exception e) {
							T.showShort(NewestFragment.this.getActivity(), "出错了!!!");
							// An exception shows the error view only if nothing is listed;
							// otherwise the existing rows stay and a toast explains.
							if (mNewestList == null
									|| mNewestList.size() == 0) {
								mViewError.setVisibility(View.VISIBLE);
								mViewEmpty.setVisibility(View.GONE);
							}
							mPullToRefreshView.onRefreshComplete();
							mNewestRequestTop = null;
						}

						@Override
						public void onSuccess(Object result) {
							synchronized (mLock) {
								// Any result that is not a list leaves mNewestList unchanged.
								if (result != null && result instanceof ArrayList) {
									// The server list replaces the current items, including pages
									// appended by load.
									mNewestList = (ArrayList<Newest>) result;
									mNewestAdapter.setModelList(mNewestList);
								}
								mViewError.setVisibility(View.GONE);
								mViewEmpty.setVisibility(View.GONE);
								if (mNewestList == null||mNewestList.size() == 0) {
									mViewEmpty.setVisibility(View.VISIBLE);
								}
								mPullToRefreshView.onRefreshComplete();
								mNewestRequestTop = null;
							}
						}

						@Override
						public void onFaild(Object error) {
							T.showShort(NewestFragment.this.getActivity(),R.string.net_nodata);
							mViewError.setVisibility(View.GONE);
							mViewEmpty.setVisibility(View.GONE);
							// A failure never shows the error view; the empty view appears only
							// for an empty or null list.
							if (mNewestList == null|| mNewestList.size() == 0) {
								mViewEmpty.setVisibility(View.VISIBLE);
							}
							mPullToRefreshView.onRefreshComplete();
							mNewestRequestTop = null;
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
		map.put("type", "newwest");
		MobclickAgent.onEvent(this.getActivity(), "up", map);
		
		// A bottom load in flight keeps this field set, so repeated bottom triggers are dropped.
		if (mNewestRequestBottom == null) {
			int size = 0;
			String parentid = null;
			if (mNewestList != null && mNewestList.size() > 0) {
				size = mNewestList.size();
				// Example: 15 items give size 15 and the article id at index 14; an empty or null
				// list sends size 0 with a null id.
				parentid = mNewestList.get(size - 1).getArticleid();
			}
			mNewestRequestBottom = new NewestRequest(getActivity(),
					1, size, parentid, false,
					new HttpCallBackInterface() {
						@Override
						public void onException(Exception e) {
							T.showShort(NewestFragment.this.getActivity(), "出错了!!!");
							mListView.completeLoad();
							mNewestRequestBottom = null;
						}

						@Override
						public void onSuccess(Object result) {
							synchronized (mLock) {
								if (result != null && result instanceof ArrayList) {
									// Appends the page to the existing list, or adopts the page
									// when there is no list.
									if (mNewestList == null) {
										mNewestList = (ArrayList<Newest>) result;
									} else {
										mNewestList.addAll((ArrayList<Newest>) result);
									}
									mNewestAdapter.setModelList(mNewestList);
								}
								mListView.completeLoad();
								mNewestRequestBottom = null;
							}
						}

						@Override
						public void onFaild(Object error) {
							T.showShort(NewestFragment.this.getActivity(),R.string.net_nodata);
							// The failure path ends loading with completeLoadNoRefresh; the
							// exception path uses completeLoad.
							mListView.completeLoadNoRefresh();
							mNewestRequestBottom = null;
						}
					});
		}
	}
	/**
	 * Unlike HottestFragment, resuming here does not call selected(); it only starts timing the
	 * "newest" page, which onPause ends.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("newest");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("newest");
	}
}
