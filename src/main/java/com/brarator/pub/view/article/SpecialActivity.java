/*
 * Shows one topic, identified by the intent's "id" extra, as a list header with its image, name
 * and description above the list of its articles. The first load runs from init with a progress
 * dialog; later loads come from a pull, through onRefresh, without one. Each load is refused while
 * mSpecialRequest is non-null, and each callback stops the refresh animation and clears that
 * field. isSuccess decides whether a failure swaps the page for the error view or leaves the
 * current content.
 */
package com.brarator.pub.view.article;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.brarator.pub.view.article.adapter.SpecialAdapter;
import com.brarator.pub.view.article.model.ArticleThumbnail;
import com.brarator.pub.view.article.model.Special;
import com.brarator.pub.view.article.request.SpecialRequest;
import com.brarator.pub.view.other.PullToRefreshLayout;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.tools.T;
import com.pg.view.BottomAutoLoadListView;
import com.pg.view.pullrefreshview.PullToRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 专题: a header with the topic's image, name and description above a pull-to-refresh list of
 * its articles. The topic request has no paging, so the whole list comes in one response.
 */
public class SpecialActivity extends CiticActivity implements PullToRefreshListener {
    private String id;//专题 id
    private PullToRefreshLayout mPullToRefreshView = null;
    private BottomAutoLoadListView mListView = null;
    /**
     * Starts as the empty list given to the adapter and is replaced by each successful response's
     * list; the item click reads this field, so it has to match what the adapter shows.
     */
    private List<ArticleThumbnail> mArticleThumbnails = null;
    private SpecialAdapter mSpecialAdapter = null;
    private LinearLayout mHeaderLayout = null;
    private SpecialRequest mSpecialRequest = null;
    private ImageView mImageViewBack = null;
    private ImageView mImageViewHeader = null;
    private TextView mTextViewName = null;
    private TextView mTextViewDes = null;
    private View mViewEmpty;
    private View mViewError;
    /**
     * Becomes true at the first response carrying a Special and stays true.
     */
    private boolean isSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getStringExtra("id");
        }
        init();
    }

    private void init() {
        mPullToRefreshView = (PullToRefreshLayout) findViewById(R.id.activity_special_pulltorefreshlistview);
        // Registering this activity routes every pull to onRefresh.
        mPullToRefreshView.setPullToRefreshListener(this);
        mListView = mPullToRefreshView.getListView();
        // A null divider removes the lines between articles and sets the divider height to 0.
        mListView.setDivider(null);
        mViewEmpty = mPullToRefreshView.getLinearLayoutDefault();
        mViewError = mPullToRefreshView.getLinearLayoutError();
        mViewError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重试: the pull refresh reaches onRefresh, which reloads the topic.
                mPullToRefreshView.onRefreshStart();
            }
        });
        mImageViewBack = (ImageView) findViewById(R.id.activity_special_back);
        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 添加头部
        mHeaderLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.layout_special_header, null);
        // Keeps taps on the header from reaching the list's item click.
        mHeaderLayout.setOnClickListener(null);
        mImageViewHeader = (ImageView) mHeaderLayout.findViewById(R.id.layout_special_img);
        mTextViewName = (TextView) mHeaderLayout.findViewById(R.id.layout_special_name);
        mTextViewDes = (TextView) mHeaderLayout.findViewById(R.id.layout_special_des);
        // Added before setAdapter, which older platforms require.
        mListView.addHeaderView(mHeaderLayout);

        mArticleThumbnails = new ArrayList<ArticleThumbnail>();
        mSpecialAdapter = new SpecialAdapter(this, mArticleThumbnails);
        mListView.setAdapter(mSpecialAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The header takes position 0, so article i is at position i + 1.
                if (mArticleThumbnails != null && position <= mArticleThumbnails.size() && position > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("id", mArticleThumbnails.get(position - 1).getArticleid());
                    intent.setClass(SpecialActivity.this, ArticleActivity.class);
                    startActivity(intent);
                }
            }
        });

        // 结果空 显示页面空, until the first response arrives
        mViewEmpty.setVisibility(View.VISIBLE);

        // 请求
        putSpecialRequest(true);
    }

    /**
     * Ignored while a request is pending, so repeated pulls do not stack requests.
     */
    private void putSpecialRequest(boolean isShowPg) {
        if (mSpecialRequest == null) {
            // null goes in the third argument; isShowPg is true only for the first load from init.
            mSpecialRequest = new SpecialRequest(this, id, null, isShowPg,
                    new HttpCallBackInterface() {
                        @Override
                        public void onException(Exception e) {
                            // Exceptions and failures show different toasts but update the views
                            // the same way.
                            T.showShort(SpecialActivity.this, "出错了!!!");
                            // Content already shown stays after a later failure.
                            if (!isSuccess) {
                                mViewError.setVisibility(View.VISIBLE);
                                mViewEmpty.setVisibility(View.GONE);
                            }
                            mPullToRefreshView.onRefreshComplete();
                            mSpecialRequest = null;
                        }

                        @Override
                        public void onSuccess(Object object) {
                            // A success without a Special leaves the earlier content in place, and
                            // on the first load the empty view too.
                            if (object != null && object instanceof Special) {
                                Special temp = (Special) object;
                                Glide.with(SpecialActivity.this).load(temp.getChannelimage()).centerCrop()
                                        .placeholder(R.drawable.img_default).into(mImageViewHeader);
                                mTextViewName.setText(temp.getChannelname());
                                mTextViewDes.setText(temp.getChanneldes());
                                // A null list here is handled below the same as an empty one.
                                mArticleThumbnails = temp.getListArticleThumbnails();
                                mSpecialAdapter.setModelList(mArticleThumbnails);
                                isSuccess = true;
                            }
                            if (isSuccess) {
                                mViewError.setVisibility(View.GONE);
                                mViewEmpty.setVisibility(View.GONE);
                                // A topic with 0 articles, or a null list, shows the empty view
                                // after the header has been filled.
                                if (mArticleThumbnails == null || mArticleThumbnails.size() == 0) {
                                    // 结果空 显示页面空
                                    mViewEmpty.setVisibility(View.VISIBLE);
                                }
                            }
                            // onRefreshComplete is called in each callback, so the pull indicator
                            // is stopped on every outcome, including after the first load, which
                            // no pull started.
                            mPullToRefreshView.onRefreshComplete();
                            // Clearing the field lets putSpecialRequest run again on the next
                            // pull.
                            mSpecialRequest = null;
                        }

                        @Override
                        public void onFaild(Object object) {
                            T.showShort(SpecialActivity.this, R.string.net_nodata);
                            if (!isSuccess) {
                                mViewEmpty.setVisibility(View.GONE);
                                mViewError.setVisibility(View.VISIBLE);
                            }
                            mPullToRefreshView.onRefreshComplete();
                            mSpecialRequest = null;
                        }
                    });
        }
    }

    @Override
    public void onRefresh() {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "special");
        // Each pull logs a "pull" event tagged special, then reloads without a progress dialog.
        MobclickAgent.onEvent(this, "pull", map);
        putSpecialRequest(false);
    }

    @Override
    public void onPull() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name "special" is started here and ended in onPause, so analytics time this
        // screen between the two.
        MobclickAgent.onPageStart("special");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("special");
        MobclickAgent.onPause(this);
    }
}
