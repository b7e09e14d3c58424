/*
 * Shows the user's drafts: drafts stored locally through DataSupport, followed by drafts fetched
 * from the server by MyDraftRequest. onCreate wires the views and fires putRequest; onResume then
 * reloads the local drafts newest first and calls doList, which appends the latest server list and
 * refreshes the adapter. A successful request stores the server list in mListMyDraftCloud and
 * calls doList again. Tapping a draft that is not uploaded opens it in EditDraftActivity; tapping
 * an uploaded draft with a URL opens BrowserActivity. Long-pressing a draft that is not uploaded
 * offers deletion, and onDestroy deletes stored drafts that are both uploaded and saved.
 */
package com.brarator.pub.view.main.fragment.me;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.brarator.pub.view.main.fragment.me.adapter.MyDraftAdapter;
import com.brarator.pub.view.main.fragment.me.model.MyDraft;
import com.brarator.pub.view.main.fragment.me.request.MyDraftRequest;
import com.brarator.pub.view.other.BrowserActivity;
import com.brarator.pub.view.other.PullToRefreshLayout;
import com.pg.db.crud.DataSupport;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.view.BottomAutoLoadListView;
import com.pg.view.CustomTextViewDialog;
import com.pg.view.pullrefreshview.PullToRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的草稿
 *
 */

public class MyDraftActivity extends CiticActivity implements
		PullToRefreshListener {

	private ImageView mButtonBack;
	/**
	 * Opens EditDraftActivity with request code 0 to write a new draft.
	 */
	private ImageView mButtonWrite;// 写

	private PullToRefreshLayout mPullToRefreshListView;
	private BottomAutoLoadListView mListView;
	private MyDraftAdapter mAdapter;
	/**
	 * Reassigned from a database query on every onResume; doList then appends the server drafts,
	 * so the adapter shows local drafts first.
	 */
	private List<MyDraft> mList = new ArrayList<MyDraft>();
	private MyDraftRequest mRequest;
	private View mViewEmpty;// 空
	private View mViewError;
	/**
	 * Keeps the latest server result between calls, so every doList, including the one in
	 * onResume, appends it after the freshly loaded local drafts.
	 */
	private List<MyDraft> mListMyDraftCloud = new ArrayList<MyDraft>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_draft);

		// Action Bar
		{
			mButtonBack = (ImageView) findViewById(R.id.activity_mydraft_back);
			mButtonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}
		{
			mButtonWrite = (ImageView) findViewById(R.id.activity_mydraft_write);
			mButtonWrite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MyDraftActivity.this,
							EditDraftActivity.class);
					startActivityForResult(intent, 0);
				}
			});
		}

		// 下拉刷新
		mPullToRefreshListView = (PullToRefreshLayout) findViewById(R.id.activity_mydraft_listview);
		mListView = mPullToRefreshListView.getListView();
		mPullToRefreshListView.setPullToRefreshEnabled(false);
		// The pull gesture is disabled, but the listener is still registered, and its onRefresh
		// calls putRequest.
		mPullToRefreshListView.setPullToRefreshListener(this);
		mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.completeLoadNoRefresh();
		// 空 错误
		mViewEmpty = mPullToRefreshListView.getLinearLayoutDefault();
		mViewError = mPullToRefreshListView.getLinearLayoutError();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				final MyDraft temp = mList.get(position);
				// An uploaded draft opens its URL and is ignored if that URL is empty; a local
				// draft opens in the editor with its id as a string, so id 7 is sent as "7".
				if (temp.isUpload()) {
					if(!TextUtils.isEmpty(temp.getUrl())){
						// 参数
						Intent intent = new Intent();
						intent.putExtra("url", temp.getUrl());
						intent.setClass(MyDraftActivity.this,BrowserActivity.class);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent();
					intent.putExtra("id", temp.getId() + "");
					intent.setClass(MyDraftActivity.this,
							EditDraftActivity.class);
					startActivity(intent);
				}
			}
		});
		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						final MyDraft temp = mList.get(position);
						// Only drafts that are not uploaded get the delete prompt; the confirm
						// button removes the draft from mList, deletes its stored record and
						// pushes the list to the adapter.
						if (!temp.isUpload()) {
							final CustomTextViewDialog dialog = new CustomTextViewDialog(
									MyDraftActivity.this);
							dialog.setMessage("确定删除吗?");
							dialog.setLeftButton("取消",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.cancel();
										}
									});
							dialog.setRightButton("确定",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mList.remove(temp);
											temp.delete();
											mAdapter.setModelList(mList);
											dialog.cancel();
										}
									});
						}
						// Returning true consumes the long press so the item click listener does
						// not also fire.
						return true;
					}
				});

		// 显示
		if (mList != null && mList.size() > 0) {
			mViewError.setVisibility(View.GONE);
			mViewEmpty.setVisibility(View.GONE);

			// Iterates backwards so that removing index i does not shift the entries still to be
			// visited.
			for (int i = mList.size() - 1; i >= 0; i--) {
				if (mList.get(i).isUpload()) {
					mList.get(i).delete();
					mList.remove(i);
				}
			}
		} else {
			mList = new ArrayList<MyDraft>();
		}
		mAdapter = new MyDraftAdapter(this, mList);
		mListView.setAdapter(mAdapter);

		// 提交
		putRequest();
	}

	/**
	 * 请求上传文章
	 */
	private void putRequest() {
		// Non-null while a request is pending; every callback resets it, so a new putRequest can
		// then build another request.
		if (mRequest == null) {
			mRequest = new MyDraftRequest(this, new HttpCallBackInterface() {

				@Override
				public void onException(Exception e) {
					// On an exception the error view shows only when there are no drafts to
					// display; with drafts present, both placeholders stay hidden and the list
					// remains usable.
					if (mList == null || mList.size() <= 0) {
						mViewEmpty.setVisibility(View.GONE);
						mViewError.setVisibility(View.VISIBLE);
					} else {
						mViewError.setVisibility(View.GONE);
						mViewEmpty.setVisibility(View.GONE);
					}
					// Every callback ends the refresh indicator before releasing the request.
					mPullToRefreshListView.onRefreshComplete();
					mRequest = null;
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object object) {
					if(object != null && object instanceof ArrayList){
						// The result is kept in mListMyDraftCloud because onResume will rebuild
						// mList from the database and append this list again.
						mListMyDraftCloud = (ArrayList<MyDraft>) object;
						doList();
					}
					mViewEmpty.setVisibility(View.GONE);
					mViewError.setVisibility(View.GONE);
					mPullToRefreshListView.onRefreshComplete();
					mRequest = null;
				}

				@Override
				public void onFaild(Object object) {
					if (mList == null || mList.size() <= 0) {
						mViewEmpty.setVisibility(View.GONE);
						mViewError.setVisibility(View.VISIBLE);
					} else {
						mViewError.setVisibility(View.GONE);
						mViewEmpty.setVisibility(View.GONE);
					}
					mPullToRefreshListView.onRefreshComplete();
					mRequest = null;
				}
			});
		}
	}
	/**
	 * Only forwards to super; the editor's result is not read here, and the list is reloaded by
	 * onResume when this activity returns to the foreground.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 处理列表 项目
	 */
	private void doList() {
		// The server drafts are appended rather than merged; for example, 2 local drafts and 3
		// server drafts give 5 rows.
		if (mList == null) {
			mList = mListMyDraftCloud;
		} else {
			if(mListMyDraftCloud!=null){
				mList.addAll(mListMyDraftCloud);
			}
		}

		if (mList == null) {
			mList = new ArrayList<MyDraft>();
		}
		mAdapter.setModelList(mList);
		// Placeholders are only hidden here, never shown; when the list is empty, their state is
		// left to the request callbacks.
		if ((mList != null && mList.size() > 0)) {
			mViewError.setVisibility(View.GONE);
			mViewEmpty.setVisibility(View.GONE);
		}

	}

	@Override
	public void onRefresh() {
		putRequest();
	}

	@Override
	public void onPull() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Local drafts are read newest first, ordered by the time column.
		mList = DataSupport.order("time desc").find(MyDraft.class);
		doList();
		MobclickAgent.onPageStart("mydraft");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("mydraft");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {

		// Only entries that are both uploaded and saved are deleted from storage; they are not
		// removed from mList because the activity is ending.
		if (mList != null && mList.size() > 0) {
			for (int i = mList.size() - 1; i >= 0; i--) {
				MyDraft myDraftTemp = mList.get(i);
				if (myDraftTemp.isUpload())
					if (myDraftTemp.isSaved())
						myDraftTemp.delete();
			}
		}

		super.onDestroy();
	}
}
