/*
 * Shows the user's fans, with the fan count in the title bar, using a list loaded through a single
 * MyFansRequest. init wires the back button, the list, the empty view and the error view, then
 * calls putRequest. On success the list is replaced, the count is set to its size, and the empty
 * view appears when no fans came back; every callback clears mMyFansRequest so that the error
 * view's retry tap can build a new request. Tapping a fan whose level is above 0 opens
 * AuthorActivity with that fan's id.
 */
package com.brarator.pub.view.main.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.brarator.pub.view.article.AuthorActivity;
import com.brarator.pub.view.main.fragment.me.adapter.MyFansAdapter;
import com.brarator.pub.view.main.fragment.me.model.MyFans;
import com.brarator.pub.view.main.fragment.me.request.MyFansRequest;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.view.BottomAutoLoadListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的粉丝
 * 
 * 
 */
public class MyFansActivity extends CiticActivity implements
		BottomAutoLoadListView.BottomAutoLoadListListener{

	private ImageView mButtonBack;
	/**
	 * Shows the size of the returned fan list, not a separate server total.
	 */
	private TextView mTextviewTitleNum;// 粉丝总数
	private BottomAutoLoadListView mBottomAutoLoadListView;
	private MyFansAdapter mMyFansAdapter;

	/**
	 * Replaced by onSuccess and passed to the adapter again through setModelList.
	 */
	private List<MyFans> mListMyFans = new ArrayList<MyFans>();
	/**
	 * Non-null while a request is pending; putRequest does nothing until a callback sets it back
	 * to null.
	 */
	private MyFansRequest mMyFansRequest;
	private View mViewDefault;// 空
	private View mViewError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fans);
		init();
	}
	/**
	 * 初始化 
	 */
	private void init() {
		// Action Bar
		{
			mButtonBack = (ImageView) findViewById(R.id.activity_myfans_back);
			mButtonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			mTextviewTitleNum = (TextView) findViewById(R.id.activity_myfans_title_num);
		}

		// 初始化ListView 
		mBottomAutoLoadListView = (BottomAutoLoadListView) findViewById(R.id.activity_myfans_listview);
		mMyFansAdapter = new MyFansAdapter(this, mListMyFans);
		mBottomAutoLoadListView.setAdapter(mMyFansAdapter);
		mBottomAutoLoadListView.completeLoadNoRefresh();
		mBottomAutoLoadListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 处理点击之后进入粉丝详细信息界面
						if (mListMyFans != null) {
							// Ignores positions at or beyond the list size before reading an
							// entry.
							if (position < mListMyFans.size()) {
								// Only fans with a level above 0 open the author page; a tap on a
								// fan at level 0 or below does nothing.
								if (mListMyFans.get(position).getLevel() > 0) {
									Intent intent = new Intent();
									intent.putExtra("id", mListMyFans.get(
											position).getId());
									intent.setClass(MyFansActivity.this,
											AuthorActivity.class);
									startActivity(intent);
								}
							}
						}
					}
				});

		// / Default 空
		{
			mViewDefault = findViewById(R.id.activity_myfans_default);
			// The empty listener only makes the placeholder clickable so that taps on it are
			// absorbed.
			mViewDefault.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		// / Error 错误
		{
			mViewError = findViewById(R.id.activity_myfans_error);
			mViewError.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					putRequest();
				}
			});
		}

		putRequest();
	}

	/**
	 * 请求我的粉丝列表
	 */
	private void putRequest() {
		if (mMyFansRequest == null) {
			mMyFansRequest = new MyFansRequest(this,
					new HttpCallBackInterface() {
						@Override
						public void onException(Exception e) {
							// Exceptions show the error view, whose click handler retries via
							// putRequest.
							mViewDefault.setVisibility(View.GONE);
							mViewError.setVisibility(View.VISIBLE);

							mMyFansRequest = null;
						}

						@Override
						public void onSuccess(Object object) {
							if (object != null && object instanceof ArrayList) {
								mListMyFans = (ArrayList<MyFans>) object;

								// The count is the list size, so 12 returned fans show "12".
								mTextviewTitleNum.setText(""+ mListMyFans.size());
								mMyFansAdapter.setModelList(mListMyFans);

							}
							// The empty view shows when the current list is null or has no
							// entries; if object was not an ArrayList, the previous list decides.
							if (null == mListMyFans
									|| mListMyFans.size() == 0) {
								mViewDefault.setVisibility(View.VISIBLE);
							} else {
								mViewDefault.setVisibility(View.GONE);
							}
							mViewError.setVisibility(View.GONE);

							mMyFansRequest = null;
						}

						@Override
						public void onFaild(Object object) {
							// A failure shows the empty view, which offers no retry.
							mViewDefault.setVisibility(View.VISIBLE);
							mViewError.setVisibility(View.GONE);

							mMyFansRequest = null;
						}
					});
		}
	}

	@Override
	public void load() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The "myfans" page start here is matched by onPageEnd in onPause.
		MobclickAgent.onPageStart("myfans");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("myfans");
		MobclickAgent.onPause(this);
	}
}
