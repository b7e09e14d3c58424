/*
 * Shows one author's profile page: a header with photo, blurred background, name, sex icon,
 * follow, fan and article counts and a description, above a list of that author's article
 * thumbnails, plus a follow toggle. onCreate reads the author id from the intent, init builds the
 * views and adapter, then putRequst sends an AuthorRequest whose success callback fills the header
 * and swaps the article list into the adapter. mAuthorRequest doubles as an in-flight guard, and
 * isSuccess keeps a later failure from replacing loaded content with the error page. The follow
 * button flips its icon at once and sends a FollowPeopleRequest, undoing the change if that
 * request fails. onResume and onPause report page time to the analytics SDK.
 */
package com.brarator.pub.view.article;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.brarator.pub.view.article.adapter.AuthorAdapter;
import com.brarator.pub.view.article.model.ArticleThumbnail;
import com.brarator.pub.view.article.model.Author;
import com.brarator.pub.view.article.request.AuthorRequest;
import com.brarator.pub.view.article.request.FollowPeopleRequest;
import com.brarator.pub.view.other.PullToRefreshLayout;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.tools.BitmapUtil;
import com.pg.tools.DensityUtil;
import com.pg.tools.T;
import com.pg.view.BottomAutoLoadListView;
import com.pg.view.CustomTextViewDialog;
import com.pg.view.pullrefreshview.PullToRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh is turned off in init and load() only resets the footer, so the whole profile
 * and its articles arrive in the single response handled by putRequst.
 */
public class AuthorActivity extends CiticActivity implements PullToRefreshListener, BottomAutoLoadListView.BottomAutoLoadListListener {

    private PullToRefreshLayout mPullToRefreshView = null;// 下拉刷新控件
    private BottomAutoLoadListView mListView = null;
    private View mViewEmpty;
    private View mViewError;

    /**
     * Starts as the empty list handed to the adapter and is replaced by the Author's list on
     * success; the item click handler indexes this field, so it must stay the same list the
     * adapter shows.
     */
    private List<ArticleThumbnail> mArticleThumbnails = null;
    private AuthorAdapter mAuthorAdapter = null;

    private View mHeaderLayout = null;
    private ImageView mImageViewWriter;
    private TextView mTextViewName;
    private ImageView mImageViewSex;
    private TextView mTextViewFollow;
    private TextView mTextViewFans;
    private TextView mTextViewArticle;
    private TextView mTextViewDes;

    /**
     * Non-null while a profile request is outstanding; every callback path sets it back to null so
     * that putRequst can send again.
     */
    private AuthorRequest mAuthorRequest = null;
    /**
     * Holds only the latest follow request; a new tap overwrites the reference without touching an
     * earlier request still in progress.
     */
    private FollowPeopleRequest mFollowPeopleRequest = null;

    private ImageView mImageViewBack = null;
    private ImageView mImageViewFollow = null;

    private View mViewHeader = null;
    private ImageView mImageViewHeader = null;


    /**
     * Author id from the "id" extra, passed to both requests; it stays null when the intent or the
     * extra is absent.
     */
    private String id;
    /**
     * Mirrors the follow icon: true shows icon_author_follow, false shows icon_author_unfollow,
     * and every place that changes one changes the other.
     */
    private boolean isFollow = false;
    private boolean isFollowNet = false;
    /**
     * Set after the first successful load; from then on failures leave the error view hidden so
     * the loaded profile stays on screen.
     */
    private boolean isSuccess = false;

    private final byte[] mLock = new byte[]{};

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init, which finds every view with findViewById; with the order reversed
        // those lookups would find nothing.
        setContentView(R.layout.activity_author);
        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getStringExtra("id");
        }


        init();
    }

    /**
     * 初始化
     */
    private void init() {

        mPullToRefreshView = (PullToRefreshLayout) this.findViewById(R.id.activity_author_pulltorefreshlistview);
        // With the pull gesture disabled, loads start from init and from taps on the error view.
        mPullToRefreshView.setPullToRefreshEnabled(false);
        // 获取ListView
        mListView = mPullToRefreshView.getListView();
        // 设置无分割线
        mListView.setDivider(null);
        // 设置listview加载状态(没有刷新)
        mListView.completeLoadNoRefresh();
        // 空白页
        mViewEmpty = mPullToRefreshView.getLinearLayoutDefault();
        mViewError = mPullToRefreshView.getLinearLayoutError();
        // A tap on the error view retries with the progress dialog; putRequst drops the tap if a
        // request is still pending.
        mViewError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putRequst(true);
            }
        });

        mImageViewBack = (ImageView) findViewById(R.id.activity_author_back);
        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mImageViewFollow = (ImageView) findViewById(R.id.activity_author_follow);
        mImageViewFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFollow is taken from the loaded Author, so the first tap follows or unfollows
                // from the state shown, and every tap sends its request.
                if (isFollow) {
                    // Only unfollowing asks for confirmation; cancelling the dialog changes
                    // neither the icon nor the state.
                    final CustomTextViewDialog dialog = new CustomTextViewDialog(AuthorActivity.this);
                    dialog.setMessage("确定取消关注吗?");
                    dialog.setLeftButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    dialog.setRightButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The icon is switched before any network call, so the screen shows
                            // the new state without waiting for a reply; a failed request switches it back.
                            isFollow = false;
                            mImageViewFollow.setImageResource(R.drawable.icon_author_unfollow);
                            // isFollow is already false here, so the request carries the new
                            // unfollowed state.
                            mFollowPeopleRequest = new FollowPeopleRequest(AuthorActivity.this, id, isFollow, false, new HttpCallBackInterface() {
                                @Override
                                public void onException(Exception e) {
                                    // Both failure callbacks restore the followed state and icon,
                                    // while onSuccess keeps the state already shown.
                                    isFollow = true;
                                    mImageViewFollow.setImageResource(R.drawable.icon_author_follow);
                                }

                                @Override
                                public void onSuccess(Object oj) {
                                }

                                @Override
                                public void onFaild(Object oj) {
                                    isFollow = true;
                                    mImageViewFollow.setImageResource(R.drawable.icon_author_follow);
                                }
                            });
                            dialog.cancel();
                        }
                    });
                } else {
                    // Following needs no confirmation: the state and icon change first, and
                    // onException or onFaild set them back to unfollowed.
                    isFollow = true;
                    mImageViewFollow.setImageResource(R.drawable.icon_author_follow);
                    mFollowPeopleRequest = new FollowPeopleRequest(AuthorActivity.this, id, isFollow, false, new HttpCallBackInterface() {
                        @Override
                        public void onException(Exception e) {
                            isFollow = false;
                            mImageViewFollow.setImageResource(R.drawable.icon_author_unfollow);
                        }

                        @Override
                        public void onSuccess(Object oj) {
                        }

                        @Override
                        public void onFaild(Object oj) {
                            isFollow = false;
                            mImageViewFollow.setImageResource(R.drawable.icon_author_unfollow);
                        }
                    });
                }
            }
        });

        // Inflated without a parent and added as a list header, so it scrolls with the articles
        // and takes list position 0.
        mHeaderLayout = getLayoutInflater().inflate(R.layout.layout_author_header, null);
        mHeaderLayout.setOnClickListener(null);

        mImageViewHeader = (ImageView) mHeaderLayout.findViewById(R.id.layout_author_title_image);
        mImageViewWriter = (ImageView) mHeaderLayout.findViewById(R.id.layout_author_title_writer);
        mTextViewName = (TextView) mHeaderLayout.findViewById(R.id.layout_author_title_name);
        mImageViewSex = (ImageView) mHeaderLayout.findViewById(R.id.layout_author_title_sex);
        mTextViewFollow = (TextView) mHeaderLayout.findViewById(R.id.layout_author_title_follow_count);
        mTextViewFans = (TextView) mHeaderLayout.findViewById(R.id.layout_author_title_fans);
        mTextViewArticle = (TextView) mHeaderLayout.findViewById(R.id.layout_author_title_article);
        mTextViewDes = (TextView) mHeaderLayout.findViewById(R.id.layout_author_title_describer);
        mListView.addHeaderView(mHeaderLayout);
        // Blurs the bundled default image with radius 15f as the background until the author's
        // photo arrives; any exception is caught, leaving the plain background and letting init go
        // on.
        try {
            //设置背景图片
            mHeaderLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapUtil.doBlur(AuthorActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.img_header_default), 15f)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mArticleThumbnails = new ArrayList<>();
        // The adapter gets the same list instance held in mArticleThumbnails, so both start empty.
        mAuthorAdapter = new AuthorAdapter(this, mArticleThumbnails);

        mListView.setAdapter(mAuthorAdapter);
        mListView.setListener(this);
        mListView.completeLoadNoRefresh();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 第0项是头部,文章从1开始
                if (mArticleThumbnails != null && position <= mArticleThumbnails.size() && position > 0) {
                    Intent intent = new Intent();
                    // Positions are shifted by the header: position 1 opens index 0, and position
                    // equal to the list size opens the last article; position 0, the header, opens
                    // nothing.
                    intent.putExtra("id", mArticleThumbnails.get(position - 1).getArticleid());

                    intent.setClass(AuthorActivity.this, ArticleActivity.class);
                    startActivity(intent);
                }
            }
        });
        // The empty view shows while the first request is pending; success hides it again unless
        // no articles came back.
        mViewEmpty.setVisibility(View.VISIBLE);
        // 获取数据
        putRequst(true);
    }

    /**
     * 获取作者数据
     */
    private void putRequst(boolean isShowDialog) {
        // 没有正在进行的请求时才发起
        if (null == mAuthorRequest) {
            // isShowDialog is true from init and the error view and false from onRefresh, so only
            // those first two show the request's dialog.
            mAuthorRequest = new AuthorRequest(this, id, isShowDialog, new HttpCallBackInterface() {

                @Override
                public void onSuccess(Object oj) {
                    // A result that is not an Author leaves header and list as they were, yet the
                    // code after this block still hides the error view and clears the guard.
                    if (oj != null && oj instanceof Author) {
                        Author temp = (Author) oj;

                        // The photo is decoded as a bitmap sized to 70dp square via dip2px; the
                        // target fills the round image and the blurred background in one callback.
                        Glide.with(AuthorActivity.this).load(temp.getAuthorPhoto()).asBitmap().into(new SimpleTarget<Bitmap>(DensityUtil.dip2px(AuthorActivity.this, 70), DensityUtil.dip2px(AuthorActivity.this, 70)) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (resource != null) {
                                    try {
                                        //设置背景图片
                                        mImageViewHeader.setImageBitmap(resource);
                                        // The same bitmap, blurred with radius 15f, replaces the
                                        // default background; a blur failure is caught and leaves
                                        // the photo already set.
                                        mHeaderLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapUtil.doBlur(AuthorActivity.this, resource, 15f)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                        mTextViewName.setText(temp.getAuthorName());
                        mImageViewFollow.setVisibility(View.VISIBLE);
                        // The server's follow flag sets both the state and the matching icon, so
                        // the first tap acts on what the user sees.
                        isFollow = temp.isFollow();
                        if (isFollow) {
                            mImageViewFollow.setImageResource(R.drawable.icon_author_follow);
                        } else {
                            mImageViewFollow.setImageResource(R.drawable.icon_author_unfollow);
                        }
                        mImageViewWriter.setVisibility(View.VISIBLE);
                        // Sex code 1 shows the male icon and 2 the female icon; any other value
                        // hides the icon.
                        if (1 == temp.getAuthorSex()) {
                            mImageViewSex.setVisibility(View.VISIBLE);
                            mImageViewSex.setImageResource(R.drawable.icon_sex_m);
                        } else if (2 == temp.getAuthorSex()) {
                            mImageViewSex.setVisibility(View.VISIBLE);
                            mImageViewSex.setImageResource(R.drawable.icon_sex_w);
                        } else {
                            mImageViewSex.setVisibility(View.GONE);
                        }
                        mTextViewFollow.setText(String.valueOf(temp.getFollowNum()));
                        mTextViewFans.setText(String.valueOf(temp.getFansNum()));
                        mTextViewArticle.setText(String.valueOf(temp.getArticleNum()));
                        mTextViewDes.setText(temp.getDescriber());
                        // The field now points at the server's list and the adapter is given the
                        // same reference; if the server sends null the check below shows the empty
                        // view.
                        mArticleThumbnails = temp.getArticleThumbnails();

                        mAuthorAdapter.setModelList(mArticleThumbnails);
                    }

                    mViewError.setVisibility(View.GONE);
                    mViewEmpty.setVisibility(View.GONE);
                    // The empty view appears under a filled header when the author has no
                    // articles, and also when the result was not an Author and no articles had
                    // loaded.
                    if (mArticleThumbnails == null || mArticleThumbnails.size() == 0) {
                        mViewEmpty.setVisibility(View.VISIBLE);
                    }
                    mPullToRefreshView.onRefreshComplete();
                    // Clearing the guard here lets the next retry or refresh send a new request.
                    mAuthorRequest = null;
                    isSuccess = true;
                }

                @Override
                public void onFaild(Object oj) {
                    // onFaild shows a short no-data toast, while onException below fails silently
                    // apart from the views.
                    T.showShort(AuthorActivity.this, R.string.net_nodata);
                    // The error page replaces the empty view only before any success; after one, a
                    // failed refresh keeps the loaded profile.
                    if (!isSuccess) {
                        mViewError.setVisibility(View.VISIBLE);
                        mViewEmpty.setVisibility(View.GONE);
                    }
                    mPullToRefreshView.onRefreshComplete();
                    mAuthorRequest = null;
                }

                @Override
                public void onException(Exception e) {
                    // Same rule as onFaild: an exception shows the error page only if nothing has
                    // loaded yet.
                    if (!isSuccess) {
                        mViewError.setVisibility(View.VISIBLE);
                        mViewEmpty.setVisibility(View.GONE);
                    }
                    mPullToRefreshView.onRefreshComplete();
                    mAuthorRequest = null;
                }
            });
        }
    }

    @Override
    // 下拉刷新
    public void onRefresh() {
        // Refreshes without the progress dialog, since the refresh indicator already shows
        // activity.
        putRequst(false);
    }

    @Override
    // 下拉刷新
    public void onPull() {

    }

    // 上拉加载
    @Override
    public void load() {
        // There is no next page to fetch, so this only returns the footer to its idle state.
        mListView.completeLoadNoRefresh();
    }

    //统计时长
    @Override
    protected void onResume() {
        super.onResume();
        // The page name "author" must match the onPageEnd call in onPause so the analytics SDK
        // pairs start and end.
        MobclickAgent.onPageStart("author");     //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("author");     //保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }
}
