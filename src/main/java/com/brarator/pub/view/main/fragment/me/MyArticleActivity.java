/*
 * Shows a list of the user's own articles, with a count in the title bar. The list is loaded
 * through a single MyArticleRequest. init wires the back button, the list, the empty view and the
 * error view, then calls putRequest. The request callbacks replace the list, set the count, switch
 * the empty and error views, and clear mMyArticleRequest so a later putRequest can build a new
 * request. Tapping a row opens ArticleActivity with that article's id, and tapping the error view
 * retries.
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
import com.brarator.pub.view.article.ArticleActivity;
import com.brarator.pub.view.article.model.ArticleThumbnail;
import com.brarator.pub.view.main.fragment.me.adapter.MyArticleAdapter;
import com.brarator.pub.view.main.fragment.me.model.MyArticle;
import com.brarator.pub.view.main.fragment.me.request.MyArticleRequest;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.view.BottomAutoLoadListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的文章
 *
 */

public class MyArticleActivity extends CiticActivity implements
		BottomAutoLoadListView.BottomAutoLoadListListener {

	private ImageView mButtonBack;
	private TextView mTextviewTitleNum;// 文章数量

	private BottomAutoLoadListView mBottomAutoLoadListView;
	private MyArticleAdapter mMyArticleAdapter;
	/**
	 * Starts empty and is handed to the adapter; onSuccess swaps in the server list and passes the
	 * new reference on with setModelList, so the field and the adapter must be updated together.
	 */
	private List<ArticleThumbnail> mListMyArticle = new ArrayList<ArticleThumbnail>();
	/**
	 * Non-null while a request is outstanding; putRequest only builds a new one when this is null,
	 * and every callback resets it, so retry taps during a pending request do nothing.
	 */
	private MyArticleRequest mMyArticleRequest;
	private View mViewDefault;// 空
	private View mViewError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_article);

		init();
	}

	private void init() {
		// Action Bar
		{
			mButtonBack = (ImageView) findViewById(R.id.activity_myarticle_back);
			mButtonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			mTextviewTitleNum = (TextView) findViewById(R.id.activity_myarticle_title_num);
		}

		// ListView

		mBottomAutoLoadListView = (BottomAutoLoadListView) findViewById(R.id.activity_myarticle_listview);
		mMyArticleAdapter = new MyArticleAdapter(this, mListMyArticle);
		mBottomAutoLoadListView.setAdapter(mMyArticleAdapter);
		mBottomAutoLoadListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions past the end of the list are ignored; for example, with 5
						// articles, position 5 starts nothing.
						if (mListMyArticle != null) {
							if (position < mListMyArticle.size()) {
								Intent intent = new Intent();
								intent.putExtra("id", mListMyArticle.get(
										position).getArticleid());
								intent.setClass(MyArticleActivity.this,
										ArticleActivity.class);
								startActivity(intent);
							}
						}
					}
				});
		mBottomAutoLoadListView.completeLoadNoRefresh();

		// / Default
		{
			mViewDefault = findViewById(R.id.activity_myarticle_default);
			// Setting a listener makes the empty view clickable, so taps on it are absorbed and do
			// nothing.
			mViewDefault.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		// / Error
		{
			mViewError = findViewById(R.id.activity_myarticle_error);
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
	 * 获取我的文章列表
	 */
	private void putRequest() {
		if (mMyArticleRequest == null) {
			mMyArticleRequest = new MyArticleRequest(this,
					new HttpCallBackInterface() {
						@Override
						public void onException(Exception e) {
							// An exception shows the error view, and that view's click handler
							// retries via putRequest.
							mViewDefault.setVisibility(View.GONE);
							mViewError.setVisibility(View.VISIBLE);

							mMyArticleRequest = null;
						}

						@Override
						public void onSuccess(Object object) {
							if (object != null && object instanceof MyArticle) {
								MyArticle temp = (MyArticle) object;

								// The title count comes from the server's count field, not from
								// the size of the returned list.
								mTextviewTitleNum.setText(""+ temp.getCount());
								mListMyArticle = temp.getArticleThumbnailList();
								mMyArticleAdapter.setModelList(mListMyArticle);

							}

							// Both placeholders are hidden even when object is null or not a
							// MyArticle, in which case the list keeps its previous contents.
							mViewDefault.setVisibility(View.GONE);
							mViewError.setVisibility(View.GONE);

							mMyArticleRequest = null;
						}

						@Override
						public void onFaild(Object object) {
							// A failure shows the empty view rather than the error view, so no
							// retry tap is offered.
							mViewDefault.setVisibility(View.VISIBLE);
							mViewError.setVisibility(View.GONE);

							mMyArticleRequest = null;
						}
					});
		}
	}

	/**
	 * Required by BottomAutoLoadListListener; it is empty here, so reaching the list bottom loads
	 * nothing more.
	 */
	@Override
	public void load() {

	}

	

	@Override
	protected void onResume() {
		super.onResume();
		// The page name "myarticle" is paired with onPageEnd in onPause, so the analytics page
		// span covers the time the screen is in the foreground.
		MobclickAgent.onPageStart("myarticle");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("myarticle");
		MobclickAgent.onPause(this);
	}
}
