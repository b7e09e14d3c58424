/*
 * Shows the user's comments in a list loaded through a single MyCommentRequest. Tapping a comment
 * opens CommentActivity for the article that comment belongs to. onCreate wires the back button,
 * the list, the empty view and the error view, then calls putRequest. The callbacks replace the
 * list or switch the placeholders, and each clears myCommentRequest so that the error view's retry
 * tap can build a new request.
 */
package com.brarator.pub.view.main.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.brarator.pub.view.article.CommentActivity;
import com.brarator.pub.view.main.fragment.me.adapter.MyCommentAdapter;
import com.brarator.pub.view.main.fragment.me.model.MyComment;
import com.brarator.pub.view.main.fragment.me.request.MyCommentRequest;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.view.BottomAutoLoadListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评论
 *
 */

public class MyCommentActivity extends CiticActivity implements
		BottomAutoLoadListView.BottomAutoLoadListListener {

	private ImageView mButtonBack;

	private BottomAutoLoadListView mBottomAutoLoadListView;
	private MyCommentAdapter mMyCommentAdapter;
	/**
	 * Replaced wholesale by onSuccess, which then passes the new reference to the adapter through
	 * setModelList.
	 */
	private List<MyComment> mListMyComment = new ArrayList<MyComment>();
	/**
	 * Non-null while a request is pending; putRequest builds a new request only when this is null,
	 * and all three callbacks reset it.
	 */
	private MyCommentRequest myCommentRequest;
	private View mViewDefault;// 空
	private View mViewError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);

		// Action Bar
		{
			mButtonBack = (ImageView) findViewById(R.id.activity_mycomment_back);
			mButtonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		// ListView
		mBottomAutoLoadListView = (BottomAutoLoadListView) findViewById(R.id.activity_mycomment_listview);
		mMyCommentAdapter = new MyCommentAdapter(this, mListMyComment);
		mBottomAutoLoadListView.setAdapter(mMyCommentAdapter);
		mBottomAutoLoadListView.completeLoadNoRefresh();
		mBottomAutoLoadListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (mListMyComment != null) {
							// Ignores positions at or beyond the list size; for example, position
							// 3 with 3 comments starts nothing.
							if (position < mListMyComment.size()) {
								Intent intent = new Intent();
								// The id passed is the article id from the comment's thumbnail,
								// not an id of the comment itself.
								intent.putExtra("id", mListMyComment.get(
										position).getArticleThumbnail().getArticleid());
								intent.setClass(MyCommentActivity.this,
										CommentActivity.class);
								startActivity(intent);
							}
						}
					}
				});

		// / Default
		{
			mViewDefault = findViewById(R.id.activity_mycomment_default);
			// The empty listener only makes the placeholder clickable so that taps on it are
			// absorbed.
			mViewDefault.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		// / Error
		{
			mViewError = findViewById(R.id.activity_mycomment_error);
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
	 * 获取我的评论列表
	 */
	private void putRequest() {
		if (myCommentRequest == null) {
			myCommentRequest = new MyCommentRequest(this,
					new HttpCallBackInterface() {
						@Override
						public void onException(Exception e) {
							// Exceptions show the error view, which retries on tap.
							mViewDefault.setVisibility(View.GONE);
							mViewError.setVisibility(View.VISIBLE);

							myCommentRequest = null;
						}

						@Override
						public void onSuccess(Object object) {
							// Only an ArrayList result replaces the list; its element type is not
							// checked here, and each item is used as a MyComment.
							if (object != null && object instanceof ArrayList) {
								mListMyComment = (ArrayList<MyComment>) object;
								mMyCommentAdapter.setModelList(mListMyComment);
							}

							// Both placeholders are hidden on success, even if no list came back.
							mViewDefault.setVisibility(View.GONE);
							mViewError.setVisibility(View.GONE);

							myCommentRequest = null;
						}

						@Override
						public void onFaild(Object object) {
							// A failure shows the empty view, which has no retry action.
							mViewDefault.setVisibility(View.VISIBLE);
							mViewError.setVisibility(View.GONE);

							myCommentRequest = null;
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
		// The "mycomment" page start here is matched by onPageEnd in onPause.
		MobclickAgent.onPageStart("mycomment");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("mycomment");
		MobclickAgent.onPause(this);
	}
}
