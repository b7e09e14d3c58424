package com.brarator.pub.view.article;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarator.pub.R;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.common.UMSocialActivity;
import com.brarator.pub.view.article.adapter.ArticleRelateAdapter;
import com.brarator.pub.view.article.adapter.CommentAdapter;
import com.brarator.pub.view.article.adapter.PraiseRecyclerAdapter;
import com.brarator.pub.view.article.model.Article;
import com.brarator.pub.view.article.model.ArticleThumbnail;
import com.brarator.pub.view.article.model.Comment;
import com.brarator.pub.view.article.request.ArticlePraiseRequest;
import com.brarator.pub.view.article.request.ArticleRequest;
import com.brarator.pub.view.article.request.ArticleStoreRequest;
import com.brarator.pub.view.article.request.FollowPeopleRequest;
import com.brarator.pub.view.article.request.SendCommentRequest;
import com.brarator.pub.view.main.MainActivity;
import com.brarator.pub.view.other.BrowserActivity;
import com.brarator.pub.view.user.LoginActivity;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.tools.DensityUtil;
import com.pg.tools.T;
import com.pg.view.CustomBottomInputDialog;
import com.pg.view.CustomTextViewDialog;
import com.pg.view.MyScrollview;
import com.pg.view.MyScrollview.MyScrollViewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The share(...) call in the share button handler is inherited from UMSocialActivity; the rest of
 * the page logic lives in this class.
 */
public class ArticleActivity extends UMSocialActivity {
	// 自定义ScrollView
	private MyScrollview mScrollView;
	// 文章id
	private String id;
	// 文章对象
	private Article article;
	// 标记移动距离，默认认为是点击单击，超过设定值则滑动
	private int disY = 0;

	// 上半（悬浮）
	private ImageView mButtonBack;
	private ImageView mButtonMore;
	private ImageView mImageViewHeader;
	private TextView mTextViewName;
	private ImageView mButtonFollow;
	/**
	 * Current follow state. It is seeded from the article in initData and flipped by the follow
	 * button before putFollowRequest reads it.
	 */
	private boolean isFollow;
	/**
	 * Non-null while a follow request is pending; putFollowRequest builds nothing while it is set.
	 */
	private FollowPeopleRequest mFollowPeopleRequest;
	private LinearLayout mTopViewLayout;
	/**
	 * Top strip of the floating header, holding the back and more buttons.
	 */
	private LinearLayout mTopViewLayoutTop;
	/**
	 * Lower strip of the floating header (author photo, name, follow). The more button toggles it,
	 * and showTopBar hides it whenever the header slides back in.
	 */
	private LinearLayout mTopViewLayoutBottom;

	// 下半（悬浮）
	private View mViewCommentInputLayout;
	private ImageView mImageViewCommentInput;
	private View mViewPraiseLayout;
	private ImageView mImageViewPraise;
	/**
	 * Current praise state, seeded in initData and flipped on each tap before the new value is
	 * sent.
	 */
	private boolean isPraise;
	/**
	 * Non-null while a praise request is pending; it blocks further praise requests until a
	 * callback clears it.
	 */
	private ArticlePraiseRequest mArticlePraiseRequest;
	private View mViewStoreLayout;
	private ImageView mImageViewStore;
	/**
	 * Current saved state, seeded in initData and flipped on each tap before the new value is
	 * sent.
	 */
	private boolean isStore;
	/**
	 * Non-null while a save request is pending; it blocks further save requests until a callback
	 * clears it.
	 */
	private ArticleStoreRequest mArticleStoreRequest;
	private View mViewShareLayout;
	private ImageView mImageViewShare;
	/**
	 * Floating bottom bar. initData makes it visible once the article is bound, and showBottomBar
	 * slides it in and out while scrolling.
	 */
	private LinearLayout mBottomViewLayout;

	// 异常
	private View mViewError;
	/**
	 * Placeholder view that covers the page until onPageFinished hides it. Its empty click
	 * listener makes it clickable, so taps stop on it.
	 */
	private View mViewDefault;

	// WebView显示文章内容
	private WebView mWebView;
	// 请求文章数据
	private ArticleRequest mArticleRequest;

	// Copyright
	private LinearLayout mLinearLayoutCopyright;
	private TextView mTextViewCopyrightTitle;
	private TextView mTextViewCopyrightContent;

	// 点赞
	private LinearLayout mLinearLayoutPraise;
	/**
	 * Shows the praise count in parentheses, for example "(3)".
	 */
	private TextView mTextViewPraiseNum;
	private RecyclerView mRecyclerViewPraise;
	private LinearLayoutManager mLinearLayoutManager;
	/**
	 * Adapter for the horizontal row of praise avatars. It starts with an empty list and gets the
	 * article's praise list through setList.
	 */
	private PraiseRecyclerAdapter mPraiseRecyclerAdapter;

	// 评论
	private LinearLayout mLinearLayoutComment;
	private TextView mTextViewCommentNum;
	/**
	 * Wrapper that holds the comment preview. It is hidden when the count or the list is empty.
	 */
	private LinearLayout mLinearLayoutCommentIn;
	/**
	 * Receives up to three comment rows that setCommentList builds directly, without a ListView.
	 */
	private LinearLayout mLinearLayoutCommentList;
	private LinearLayout mLinearLayoutCommentMore;
	/**
	 * Non-null while a comment is being posted. A send tap during that time builds no new request.
	 */
	private SendCommentRequest mSendCommentRequest;

	// 相关内容
	private LinearLayout mLinearLayoutRelate;
	/**
	 * Bookstore block inside the related section. It is shown only when the article has an ad
	 * title.
	 */
	private LinearLayout mLinearLayoutBookStore;
	private ImageView mImageViewBookCover;
	private TextView mTextViewBookDes;
	private ImageView mImageViewOnlineStore1;
	private ImageView mImageViewOnlineStore2;
	private ImageView mImageViewOnlineStore3;

	/**
	 * Related-article list. setRelate sizes it to its rows after setting the adapter.
	 */
	private ListView mListViewRelateArticle;

	// 关闭时是否跳回首页
	private boolean isGoMainActivity = false;

	// 动画
	private Animation mAnimationTopIn;
	/**
	 * Slide animations for the floating bars, loaded once in initAnimation and replayed by
	 * showTopBar and showBottomBar.
	 */
	private Animation mAnimationTopOut;
	private Animation mAnimationBottomIn;
	private Animation mAnimationBottomOut;

	// 统计滑动
	private boolean slideFlag = false;
	private float slideX = 0f;
	/**
	 * Y position of the last ACTION_DOWN. ACTION_UP compares against it to decide which slide
	 * event to log.
	 */
	private float slideY = 0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);

		Intent intent = getIntent();
		if (intent != null) {
			// The article id is used for the article, praise, save and comment requests, as the
			// analytics page name and in the slide events.
			id = intent.getStringExtra("id");
			// Any non-empty "tpye" extra makes close() open MainActivity before finishing. Related
			// articles opened from this page do not pass it.
			if (!TextUtils.isEmpty(intent.getStringExtra("tpye"))) {
				isGoMainActivity = true;
			} else {
				isGoMainActivity = false;
			}
		}

		// All view lookups and listeners are set up before the article request starts. This keeps
		// the callbacks from touching views that are still null.
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {

		// topView
		mTopViewLayout = (LinearLayout) findViewById(R.id.activity_article_topview_layout);
		// The empty listener makes the header clickable, so taps on it are consumed rather than
		// reaching the scroll view or WebView beneath.
		mTopViewLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		mTopViewLayoutTop = (LinearLayout) findViewById(R.id.activity_article_topview_toplayout);
		mTopViewLayoutBottom = (LinearLayout) findViewById(R.id.activity_article_topview_bottomlayout);

		mButtonBack = (ImageView) findViewById(R.id.activity_article_topview_back);
		mButtonMore = (ImageView) findViewById(R.id.activity_article_topview_more);

		mImageViewHeader = (ImageView) findViewById(R.id.activity_article_topview_bottom_photo);
		// Opens AuthorActivity with article.getId() as its "id" extra. The tap does nothing until
		// the article has loaded.
		mImageViewHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (article != null) {
					Intent intent = new Intent();
					intent.putExtra("id", article.getId());
					intent.setClass(ArticleActivity.this, AuthorActivity.class);
					startActivity(intent);
				}
			}
		});

		mTextViewName = (TextView) findViewById(R.id.activity_article_topview_bottom_name);

		mButtonFollow = (ImageView) findViewById(R.id.activity_article_topview_bottom_follow);
		// Unfollowing needs confirmation in a dialog, while following happens at once. Both paths
		// set isFollow and the icon before putFollowRequest, which reads isFollow to decide what
		// to send.
		mButtonFollow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFollow) {
					// Nothing changes if the user picks the left button; the dialog just closes.
					final CustomTextViewDialog dialog = new CustomTextViewDialog(ArticleActivity.this);
					dialog.setMessage("确定取消关注吗?");
					dialog.setLeftButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					dialog.setRightButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The flag must be cleared before putFollowRequest runs, because the
							// request is built from the current isFollow value.
							isFollow = false;
							mButtonFollow.setImageResource(R.drawable.icon_article_unfollow);
							putFollowRequest();
							dialog.cancel();
						}

					});
				} else {
					// Following is applied right away, without a dialog, and the request carries
					// isFollow == true.
					isFollow = true;
					mButtonFollow.setImageResource(R.drawable.icon_article_follow);
					putFollowRequest();
				}
			}
		});

		// bottomView
		mBottomViewLayout = (LinearLayout) findViewById(R.id.activity_article_bottomview_layout);
		// An empty listener, like the header's, so taps on the bottom bar are consumed.
		mBottomViewLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		mViewCommentInputLayout = findViewById(R.id.activity_article_bottomview_comment_input_layout);
		mImageViewCommentInput = (ImageView) findViewById(R.id.activity_article_bottomview_comment_input);
		mViewCommentInputLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only users whose type is above 1 may comment; anyone else is sent to
				// LoginActivity. The dialog's send button validates the input and posts it.
				if (CiticApplication.user.getType() > 1) {
					final CustomBottomInputDialog dialog = new CustomBottomInputDialog(ArticleActivity.this);
					dialog.setOnSendClickListen(new OnClickListener() {
						@Override
						public void onClick(View v) {
							final String temp = dialog.getInput();
							if (TextUtils.isEmpty(temp)) {
								T.showShort(ArticleActivity.this, "输入内容为空");
							} else {
								// A second send while a post is pending is ignored. Every callback
								// resets the field to null, which allows the next attempt.
								if (mSendCommentRequest == null) {
									mSendCommentRequest = new SendCommentRequest(ArticleActivity.this, id, temp, true,
											new HttpCallBackInterface() {
												@Override
												public void onException(Exception e) {
													T.showShort(ArticleActivity.this, "发表失败");
													mSendCommentRequest = null;
												}

												@Override
												public void onSuccess(Object object) {
													T.showShort(ArticleActivity.this, "发表成功");

													// The local count and list are updated without
													// reloading the article. For example, a count of 4
													// becomes 5, and the header shows "(5)".
													article.setArticlecommentcount(article.getArticlecommentcount() + 1);

													Comment commentTemp = new Comment();
													commentTemp.setAuthorid(CiticApplication.user.getUserID());
													commentTemp.setAuthorimage(CiticApplication.user.getHeader());
													commentTemp.setAuthorname(CiticApplication.user.getName());
													commentTemp.setTime(System.currentTimeMillis());
													commentTemp.setComment(temp);
													// The new comment goes in at index 0, so it is the
													// first of the three rows setCommentList draws. The
													// comment built here sets no comment id, and
													// setCommentList requires one before a row can be
													// opened.
													article.getCommentList().add(0, commentTemp);

													mTextViewCommentNum.setText("(" + article.getArticlecommentcount()
															+ ")");
													// Same visibility rule as in initData: the preview
													// is hidden if either the count or the list is
													// empty.
													if (article.getArticlecommentcount() == 0 || article.getCommentList().size() == 0) {
														mLinearLayoutCommentIn.setVisibility(View.GONE);
													} else {
														mLinearLayoutCommentIn.setVisibility(View.VISIBLE);
														setCommentList(article.getCommentList());
													}

													dialog.cancel();
													// The field is cleared only after the dialog is
													// closed, so this send cycle is finished before
													// another can start.
													mSendCommentRequest = null;
												}

												@Override
												public void onFaild(Object object) {
													T.showShort(ArticleActivity.this, "发表失败");
													mSendCommentRequest = null;
												}

											});
								}
							}
						}
					});
					// The keyboard is opened 500 ms after the dialog is built, through a one-shot
					// Handler message, rather than in the same call.
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							dialog.showKeybord();
						}
					};
					handler.sendEmptyMessageDelayed(0, 500);
				} else {
					Intent intent = new Intent();
					intent.setClass(ArticleActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		mViewPraiseLayout = findViewById(R.id.activity_article_bottomview_praise_layout);
		mImageViewPraise = (ImageView) findViewById(R.id.activity_article_bottomview_praise);
		mViewPraiseLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The praise tap updates the count, icon and avatar list at once, then sends the
				// new state. Without a loaded article this handler dereferences article, so it
				// relies on initData having run.
				if (isPraise) {
					article.setArticlepraisecount(article.getArticlepraisecount() - 1);
					mImageViewPraise.setImageResource(R.drawable.icon_praise_normal);

					// The key used in the praise list is the user's header image, or the user ID
					// when the header is empty. Adding and removing must build the key the same
					// way for removal to match.
					String paraiseTemp = CiticApplication.user.getHeader();
					if (TextUtils.isEmpty(paraiseTemp))
						paraiseTemp = CiticApplication.user.getUserID();

					// Removes the entry added when this user praised, matched by the key built
					// above.
					article.getPraiseList().remove(paraiseTemp);
				} else {
					article.setArticlepraisecount(article.getArticlepraisecount() + 1);
					mImageViewPraise.setImageResource(R.drawable.icon_praise_selected);

					String paraiseTemp = CiticApplication.user.getHeader();
					if (TextUtils.isEmpty(paraiseTemp))
						paraiseTemp = CiticApplication.user.getUserID();

					article.getPraiseList().add(paraiseTemp);
				}

				mTextViewPraiseNum.setText("(" + article.getArticlepraisecount() + ")");
				// The avatar row hides when either the count or the list reaches zero. For
				// example, going from 1 praise to 0 hides it.
				if (article.getArticlepraisecount() == 0 || article.getPraiseList().size() == 0) {
					mRecyclerViewPraise.setVisibility(View.GONE);
				} else {
					mRecyclerViewPraise.setVisibility(View.VISIBLE);
					mPraiseRecyclerAdapter.setList(article.getPraiseList());
				}

				// The flag is flipped after the UI is updated and before the request, so
				// putPraiseRequest receives the new state. If a praise request is still pending,
				// the new state is not sent.
				isPraise = !isPraise;

				putPraiseRequest(isPraise);
			}
		});

		mViewStoreLayout = findViewById(R.id.activity_article_bottomview_store_layout);
		mImageViewStore = (ImageView) findViewById(R.id.activity_article_bottomview_store);
		mViewStoreLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon is chosen from the old state; the flag is flipped afterwards and the
				// new value sent.
				if (isStore) {
					mImageViewStore.setImageResource(R.drawable.icon_store_normal_article);
				} else {
					mImageViewStore.setImageResource(R.drawable.icon_store_selected_article);
				}

				// If a save request is still pending, putStoreRequest sends nothing for this tap.
				isStore = !isStore;

				putStoreRequest(isStore);
			}
		});

		mViewShareLayout = findViewById(R.id.activity_article_bottomview_share_layout);
		mImageViewShare = (ImageView) findViewById(R.id.activity_article_bottomview_share);
		mViewShareLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share image, title, text and URL all come from the loaded article. Nothing
				// happens before it loads.
				if (article != null) {
					share(article.getShareImg(), article.getShareName(), article.getShareContent(),
							article.getShareUrl());
				}
			}
		});

		// error
		mViewError = findViewById(R.id.activity_article_error);
		// Tapping the error view retries. putArticleRequest only builds a request when
		// mArticleRequest is null, and the failure callbacks set it to null.
		mViewError.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				putArticleRequest();
			}
		});

		// default
		mViewDefault = findViewById(R.id.activity_article_default);
		// The listener only makes the placeholder clickable, so it swallows taps while the page
		// loads.
		mViewDefault.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// WebView
		mScrollView = (MyScrollview) findViewById(R.id.activity_article_scrollview);
		mWebView = (WebView) findViewById(R.id.activity_article_webview);

		mLinearLayoutCopyright = (LinearLayout) findViewById(R.id.activity_article_copyright_layout);
		mTextViewCopyrightTitle = (TextView) findViewById(R.id.activity_article_copyright_title);
		mTextViewCopyrightContent = (TextView) findViewById(R.id.activity_article_copyright_content);

		mLinearLayoutPraise = (LinearLayout) findViewById(R.id.activity_article_praise_layout);
		mTextViewPraiseNum = (TextView) findViewById(R.id.activity_article_praise_num);
		mRecyclerViewPraise = (RecyclerView) findViewById(R.id.activity_article_praise_photo);

		mLinearLayoutComment = (LinearLayout) findViewById(R.id.activity_article_comment_layout);
		mTextViewCommentNum = (TextView) findViewById(R.id.activity_article_comment_num);
		mLinearLayoutCommentIn = (LinearLayout) findViewById(R.id.activity_article_comment_layout_in);
		mLinearLayoutCommentList = (LinearLayout) findViewById(R.id.activity_article_comment_list_layout);
		mLinearLayoutCommentMore = (LinearLayout) findViewById(R.id.activity_article_comment_more);
		// The full comment page opens only when the article reports at least one comment. It gets
		// the article id.
		mLinearLayoutComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (article != null && article.getArticlecommentcount() > 0) {
					Intent intent = new Intent();
					intent.putExtra("id", id);
					intent.setClass(ArticleActivity.this, CommentActivity.class);
					startActivity(intent);
				}
			}
		});

		mLinearLayoutRelate = (LinearLayout) findViewById(R.id.activity_article_relate_layout);
		mLinearLayoutBookStore = (LinearLayout) findViewById(R.id.activity_article_relate_bookstore);
		mImageViewBookCover = (ImageView) findViewById(R.id.activity_article_relate_bookstore_bookcover);
		mTextViewBookDes = (TextView) findViewById(R.id.activity_article_relate_bookstore_des);
		mImageViewOnlineStore1 = (ImageView) findViewById(R.id.activity_article_relate_onlinestore_1);
		mImageViewOnlineStore2 = (ImageView) findViewById(R.id.activity_article_relate_onlinestore_2);
		mImageViewOnlineStore3 = (ImageView) findViewById(R.id.activity_article_relate_onlinestore_3);

		// Each of the three store images opens its own URL in BrowserActivity, and only when that
		// URL is non-empty.
		mImageViewOnlineStore1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (article != null && !TextUtils.isEmpty(article.getStoreUrl1())) {
					Intent intent = new Intent();
					intent.putExtra("url", article.getStoreUrl1());
					intent.setClass(ArticleActivity.this, BrowserActivity.class);
					startActivity(intent);
				}
			}
		});

		mImageViewOnlineStore2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (article != null && !TextUtils.isEmpty(article.getStoreUrl2())) {
					Intent intent = new Intent();
					intent.putExtra("url", article.getStoreUrl2());
					intent.setClass(ArticleActivity.this, BrowserActivity.class);
					startActivity(intent);
				}
			}
		});

		mImageViewOnlineStore3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (article != null && !TextUtils.isEmpty(article.getStoreUrl3())) {
					Intent intent = new Intent();
					intent.putExtra("url", article.getStoreUrl3());
					intent.setClass(ArticleActivity.this, BrowserActivity.class);
					startActivity(intent);
				}
			}
		});

		mListViewRelateArticle = (ListView) findViewById(R.id.activity_article_relate_article_listview);
		// The position is checked against the recommend list, because the adapter is built from
		// that list and the click may come from a stale row. A new ArticleActivity is started for
		// the chosen article.
		mListViewRelateArticle.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (article != null && article.getRecommendList() != null
						&& position < article.getRecommendList().size()) {
					Intent intent = new Intent();
					intent.putExtra("id", article.getRecommendList().get(position).getArticleid());
					// No "tpye" extra is passed, so closing the child article returns here rather
					// than opening MainActivity.
					intent.setClass(ArticleActivity.this, ArticleActivity.class);
					startActivity(intent);
				}
			}
		});

		// init animation
		initAnimation();

		// init view
		mTopViewLayoutBottom.setVisibility(View.GONE);

		mButtonBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 是否需要回返到首页
				close();
			}
		});

		mButtonMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The more button toggles the lower header strip between GONE and VISIBLE.
				if (View.GONE == mTopViewLayoutBottom.getVisibility()) {
					mTopViewLayoutBottom.setVisibility(View.VISIBLE);
				} else {
					mTopViewLayoutBottom.setVisibility(View.GONE);
				}

			}
		});

		// The system touch slop in pixels. Scroll offsets below it count as being at the top,
		// where both bars stay shown.
		disY = ViewConfiguration.get(this).getScaledTouchSlop();
		mScrollView.setMyScrollViewListener(new MyScrollViewListener() {

			@Override
			public void onScrollChanged(int x, int y, int oldx, int oldy) {
				// Both bars show near the top, when y and oldy are both under the slop, or at
				// either end of the scroll. Otherwise they show when y decreases and hide when it
				// grows. With a slop of 24: y=10, old=5 shows them; y=300, old=280 hides them;
				// y=280, old=300 shows them.
				if (y < disY && oldy < disY || mScrollView.isScrollTop() || mScrollView.isScrollBottom()) {
					showBottomBar(true);
					showTopBar(true);
				} else if (oldy > y) {
					// 向上滑动
					showTopBar(true);
					showBottomBar(true);
				} else if (oldy < y) {
					// 向下滑动
					showTopBar(false);
					showBottomBar(false);
				}
			}
		});

		mScrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch listener is used only for analytics. ACTION_DOWN records the start Y,
				// and ACTION_UP logs a "slide" event with the article id.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					slideFlag = false;
					slideX = event.getX();
					slideY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					// The event type is "1" when the finger moved down by more than the pixel
					// value for 10 dp, and "0" when it moved less. For example, if 10 dp is 30 px,
					// down at 200 and up at 260 gives 60 > 30, so type "1". A difference of
					// exactly that value logs nothing.
					if (event.getY() - slideY > DensityUtil.dip2px(ArticleActivity.this, 10)) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", "1");
						map.put("id", id);
						MobclickAgent.onEvent(ArticleActivity.this, "slide", map);
					} else if (event.getY() - slideY < DensityUtil.dip2px(ArticleActivity.this, 10)) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", "0");
						map.put("id", id);
						MobclickAgent.onEvent(ArticleActivity.this, "slide", map);
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the scroll view still scrolls
				// normally.
				return false;
			}
		});

		// init WebView
		mWebView.getSettings().setJavaScriptEnabled(true);// 表明支持js
		// JavaScript is enabled on the line above because the article HTML may rely on it. Saved
		// form data and built-in zoom controls are turned off.
		mWebView.getSettings().setSaveFormData(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		// Returning true consumes the long press, so the WebView does not start its default
		// long-press handling such as text selection.
		mWebView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);// 滚动条在WebView内侧显示
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 支持内容单列重新布局

		// The client routes links out of the article and triggers data binding once the HTML has
		// rendered.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlTemp) {
				// Only URLs starting with "http" are forwarded, to BrowserActivity. Returning true
				// for every URL means the WebView never navigates away from the article, and links
				// with other schemes do nothing.
				if (!TextUtils.isEmpty(urlTemp) && urlTemp.startsWith("http")) {
					Intent intent = new Intent();
					intent.putExtra("url", urlTemp);
					intent.setClass(ArticleActivity.this, BrowserActivity.class);
					startActivity(intent);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The placeholder and error views are hidden once the body has rendered. Each
				// finished page load runs initData again.
				mViewDefault.setVisibility(View.GONE);
				mViewError.setVisibility(View.GONE);

				// Everything outside the body is bound only after the HTML has rendered, so the
				// page shows up together with its widgets.
				initData();

				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				return super.shouldOverrideKeyEvent(view, event);
			}

		});

		// The praise avatars scroll horizontally in a fixed-size RecyclerView. The adapter is
		// replaced with real data in initData.
		mLinearLayoutManager = new LinearLayoutManager(this);
		mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerViewPraise.setLayoutManager(mLinearLayoutManager);
		mRecyclerViewPraise.setHasFixedSize(true);
		mPraiseRecyclerAdapter = new PraiseRecyclerAdapter(this, new ArrayList<String>());
		mRecyclerViewPraise.setAdapter(mPraiseRecyclerAdapter);

		// 请求数据
		putArticleRequest();
	}

	/**
	 * 请求文章内容
	 */
	private void putArticleRequest() {
		// This guard stops duplicate article loads. After success the field stays set until the
		// delayed handler in initData clears it, and after failure it is cleared at once.
		if (mArticleRequest == null) {
			mArticleRequest = new ArticleRequest(this, id, new HttpCallBackInterface() {

				@Override
				public void onException(Exception e) {
					mViewDefault.setVisibility(View.GONE);
					mViewError.setVisibility(View.VISIBLE);
					// Clearing the field lets a tap on the error view start a new request.
					mArticleRequest = null;
				}

				@Override
				public void onSuccess(Object object) {
					// Non-Article results are ignored. The placeholder then stays visible, because
					// onPageFinished never runs.
					if (object != null && object instanceof Article) {
						article = (Article) object;
						setWebViewContent();
					}
				}

				@Override
				public void onFaild(Object object) {
					mViewDefault.setVisibility(View.GONE);
					mViewError.setVisibility(View.VISIBLE);
					// Same handling as onException: show the error view and allow a retry.
					mArticleRequest = null;
				}
			});
		}
	}

	/**
	 * WebView显示文章内容
	 */
	private void setWebViewContent() {
		if (article != null) {
			// The HTML is loaded with a null base URL and history URL, as UTF-8 text/html.
			// Rendering ends in onPageFinished, which calls initData.
			mWebView.loadDataWithBaseURL(null, article.getArticleContent(), "text/html", "utf-8", null);
		}
	}

	/**
	 * 初始化文章正文以外的视图数据
	 */
	private void initData() {
		// Binds every non-body widget from the loaded article. If article is null, only the
		// delayed dialog cleanup at the end runs.
		if (article != null) {
			mButtonMore.setVisibility(View.VISIBLE);

			Glide.with(this).load(article.getPhoto()).centerCrop().placeholder(R.drawable.img_header_default)
					.into(mImageViewHeader);
			mTextViewName.setText(article.getName());
			if (article.isFollow()) {
				mButtonFollow.setImageResource(R.drawable.icon_article_follow);
			} else {
				mButtonFollow.setImageResource(R.drawable.icon_article_unfollow);
			}
			// The three local flags are seeded from the server here. The toggle handlers then
			// treat them as the truth and update them optimistically.
			isFollow = article.isFollow();
			isStore = article.isStore();
			isPraise = article.isPraise();
			if (!isPraise) {
				mImageViewPraise.setImageResource(R.drawable.icon_praise_normal);
			} else {
				mImageViewPraise.setImageResource(R.drawable.icon_praise_selected);
			}

			if (!isStore) {
				mImageViewStore.setImageResource(R.drawable.icon_store_normal_article);
			} else {
				mImageViewStore.setImageResource(R.drawable.icon_store_selected_article);
			}

			if (!TextUtils.isEmpty(article.getRightContent())) {
				mLinearLayoutCopyright.setVisibility(View.VISIBLE);
				mTextViewCopyrightTitle.setText(article.getRightTitle());
				mTextViewCopyrightContent.setText(article.getRightContent());
			} else {
				mLinearLayoutCopyright.setVisibility(View.GONE);
			}

			mTextViewPraiseNum.setText("(" + article.getArticlepraisecount() + ")");
			// Same rule as the praise tap handler: the avatar row is hidden when the count or the
			// list is zero.
			if (article.getArticlepraisecount() == 0 || article.getPraiseList().size() == 0) {
				mRecyclerViewPraise.setVisibility(View.GONE);
			} else {
				mRecyclerViewPraise.setVisibility(View.VISIBLE);
				mPraiseRecyclerAdapter.setList(article.getPraiseList());
			}

			mTextViewCommentNum.setText("(" + article.getArticlecommentcount() + ")");
			if (article.getArticlecommentcount() == 0 || article.getCommentList().size() == 0) {
				mLinearLayoutCommentIn.setVisibility(View.GONE);
			} else {
				mLinearLayoutCommentIn.setVisibility(View.VISIBLE);
				setCommentList(article.getCommentList());
			}

			// Becomes true if either the bookstore block or at least one recommendation is
			// present. When it stays false, the whole related section is hidden.
			boolean isHaveRelate = false;

			// The section is shown first and hidden at the end if nothing qualifies. For example,
			// an empty ad title and zero recommendations end with it GONE.
			mLinearLayoutRelate.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(article.getAdTitle())) { // 书店入口存在
				isHaveRelate = true;
				mLinearLayoutBookStore.setVisibility(View.VISIBLE);

				Glide.with(this).load(article.getAdImg()).centerCrop().placeholder(R.drawable.img_bookcover_default)
						.into(mImageViewBookCover);

				mTextViewBookDes.setText(article.getAdTitle());

				// Each store slot is hidden when its image URL is empty. Glide loads the non-empty
				// ones with a book-cover placeholder.
				if (!TextUtils.isEmpty(article.getStoreimg1())) {
					mImageViewOnlineStore1.setVisibility(View.VISIBLE);
					Glide.with(this).load(article.getStoreimg1()).centerCrop()
							.placeholder(R.drawable.img_bookcover_default).into(mImageViewOnlineStore1);
				} else {
					mImageViewOnlineStore1.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(article.getStoreimg2())) {
					mImageViewOnlineStore2.setVisibility(View.VISIBLE);
					Glide.with(this).load(article.getStoreimg2()).centerCrop()
							.placeholder(R.drawable.img_bookcover_default).into(mImageViewOnlineStore2);
				} else {
					mImageViewOnlineStore2.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(article.getStoreimg3())) {
					mImageViewOnlineStore3.setVisibility(View.VISIBLE);
					Glide.with(this).load(article.getStoreimg3()).centerCrop()
							.placeholder(R.drawable.img_bookcover_default).into(mImageViewOnlineStore3);
				} else {
					mImageViewOnlineStore3.setVisibility(View.GONE);
				}
			} else {
				mLinearLayoutBookStore.setVisibility(View.GONE);
			}

			// setRelate runs even for an empty list. That replaces the adapter, so rows from an
			// earlier binding are cleared.
			setRelate(article.getRecommendList());
			if (article.getRecommendList().size() > 0) {
				isHaveRelate = true;
			}

			// The whole related section is hidden when neither the bookstore block nor any
			// recommendation is present.
			if (!isHaveRelate) {
				mLinearLayoutRelate.setVisibility(View.GONE);
			}

			// 显示底部栏
			mBottomViewLayout.setVisibility(View.VISIBLE);
		}

		// After 666 ms the article request's progress dialog is dismissed and the field cleared.
		// That lets putArticleRequest run again, for example from the error view.
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (mArticleRequest != null) {
					mArticleRequest.cancelProgressDialog();
					mArticleRequest = null;
				}
			}
		};
		// This runs whether or not article was null, so the progress dialog is always scheduled
		// for dismissal after a page load.
		handler.sendEmptyMessageDelayed(0, 666);

	}

	/**
	 * 文章关注网络请求
	 */
	private void putFollowRequest() {
		// This reads article.getId() and the current isFollow value. If a follow request is still
		// pending, this call sends nothing, and every callback outcome clears the field.
		if (mFollowPeopleRequest == null) {
			mFollowPeopleRequest = new FollowPeopleRequest(this, article.getId(), isFollow, false, new HttpCallBackInterface() {

				@Override
				public void onException(Exception e) {
					mFollowPeopleRequest = null;
				}

				@Override
				public void onSuccess(Object object) {
					mFollowPeopleRequest = null;
				}

				@Override
				public void onFaild(Object object) {
					mFollowPeopleRequest = null;
				}
			});
		}
	}

	/**
	 * 文章点赞网络请求
	 */
	private void putPraiseRequest(boolean isPraise) {
		// The parameter shadows the field and carries the already-flipped state. A pending request
		// makes this call a no-op.
		if (mArticlePraiseRequest == null) {
			mArticlePraiseRequest = new ArticlePraiseRequest(this, id, isPraise, new HttpCallBackInterface() {

				@Override
				public void onException(Exception e) {
					mArticlePraiseRequest = null;
				}

				@Override
				public void onSuccess(Object object) {
					mArticlePraiseRequest = null;
				}

				@Override
				public void onFaild(Object object) {
					mArticlePraiseRequest = null;
				}
			});
		}
	}

	/**
	 * 文章收藏网络请求
	 */
	private void putStoreRequest(boolean isStore) {
		// Works like putPraiseRequest: it sends the new saved state, and only when no save request
		// is pending.
		if (mArticleStoreRequest == null) {
			mArticleStoreRequest = new ArticleStoreRequest(this, id, isStore, new HttpCallBackInterface() {

				@Override
				public void onException(Exception e) {
					mArticleStoreRequest = null;
				}

				@Override
				public void onSuccess(Object object) {
					mArticleStoreRequest = null;
				}

				@Override
				public void onFaild(Object object) {
					mArticleStoreRequest = null;
				}
			});
		}
	}

	/**
	 * Loads the four bar animations once, so showTopBar and showBottomBar can reuse them on every
	 * scroll.
	 */
	private void initAnimation() {
		// top
		mAnimationTopIn = AnimationUtils.loadAnimation(this, R.anim.anim_top_navigationbar_in);
		mAnimationTopOut = AnimationUtils.loadAnimation(this, R.anim.anim_top_navigationbar_out);

		// bottom
		mAnimationBottomIn = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_navigationbar_in);
		mAnimationBottomOut = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_navigationbar_out);
	}

	private void setCommentList(List<Comment> list) {

		// A null or empty list hides the row container. Otherwise old rows are removed first, so
		// repeated calls do not pile up rows.
		if (list != null && list.size() > 0) {
			final CommentAdapter adapter = new CommentAdapter(this, id, false, list);
			mLinearLayoutCommentList.removeAllViews();

			mLinearLayoutCommentList.setVisibility(View.VISIBLE);
			// At most three rows are inflated, or fewer when the adapter has fewer. For example,
			// 10 comments give 3 rows, and 2 give 2.
			for (int i = 0; i < adapter.getCount() && i < 3; i++) {
				View view = adapter.getView(i, null, null);
				final Comment commentTemp = list.get(i);
				mLinearLayoutCommentList.addView(view);

				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A row opens the reply page only when its comment id is non-empty and not
						// the literal text "null".
						if (!TextUtils.isEmpty(commentTemp.getCommentId()) && !"null".equals(commentTemp.getCommentId())) {
							Intent intent = new Intent();
							intent.putExtra("articleid", id);
							intent.putExtra("id", commentTemp.getCommentId());
							intent.setClass(ArticleActivity.this, CommentSCommentActivity.class);
							startActivity(intent);
						}
					}
				});

			}
		} else {
			mLinearLayoutCommentList.setVisibility(View.GONE);
		}
	}

	private void setRelate(List<ArticleThumbnail> list) {
		ArticleRelateAdapter adapter = new ArticleRelateAdapter(this, list);
		mListViewRelateArticle.setAdapter(adapter);
		// Resizes the list to fit its rows. It has to run after setAdapter, because it measures
		// the new adapter's rows.
		CommonUtils.setListViewHeightBasedOnChildren(mListViewRelateArticle);
	}

	/**
	 * 上方状态栏显示隐藏动画
	 */
	private void showTopBar(boolean flag) {
		// The visibility checks mean each scroll event starts an animation only on a real change,
		// not on every pixel. Showing the bar also collapses the lower author strip.
		if (flag) {
			if (mTopViewLayout.getVisibility() != View.VISIBLE) {
				mTopViewLayoutBottom.setVisibility(View.GONE);
				mTopViewLayout.setVisibility(View.VISIBLE);
				mTopViewLayout.clearAnimation();
				mTopViewLayout.startAnimation(mAnimationTopIn);
			}
		} else {
			// The visibility is set to GONE first, and then the out animation is played on the
			// now-hidden layout.
			if (mTopViewLayout.getVisibility() == View.VISIBLE) {
				mTopViewLayout.setVisibility(View.GONE);
				mTopViewLayout.clearAnimation();
				mTopViewLayout.startAnimation(mAnimationTopOut);
			}
		}
	}

	/**
	 * 下方状态栏显示隐藏动画
	 */
	private void showBottomBar(boolean flag) {
		if (flag) {
			if (mBottomViewLayout.getVisibility() != View.VISIBLE) {
				mBottomViewLayout.setVisibility(View.VISIBLE);
				mBottomViewLayout.clearAnimation();
				mBottomViewLayout.startAnimation(mAnimationBottomIn);
			}
		} else {
			if (mBottomViewLayout.getVisibility() == View.VISIBLE) {
				mBottomViewLayout.setVisibility(View.GONE);
				mBottomViewLayout.clearAnimation();
				mBottomViewLayout.startAnimation(mAnimationBottomOut);
			}
		}
	}

	/**
	 * 当按下手机上返回键执行的方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key always goes through close(), so "tpye" launches return to MainActivity.
		// Returning true consumes the key, and other keys go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			close();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * 返回上一级页面
	 */
	private void close() {
		// MainActivity is started before finish(), so it replaces this screen when the activity
		// was opened with a non-empty "tpye" extra.
		if (isGoMainActivity) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	// 统计
	@Override
	protected void onResume() {
		super.onResume();
		// The article id is used as the analytics page name. onPageStart here pairs with onPageEnd
		// in onPause.
		MobclickAgent.onPageStart(id);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page session opened in onResume, using the same id.
		MobclickAgent.onPageEnd(id);
		MobclickAgent.onPause(this);
	}

}
