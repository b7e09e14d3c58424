/*
 * Shows one channel, whose ID comes from the intent extra "id": a header with image, name,
 * description and a follow toggle sits above a list of article thumbnails. A full load runs on
 * start and on pull to refresh and replaces the list. A separate page load at the list bottom
 * appends the articles that come after the last one shown. Each request field is non-null only
 * while its request is pending, and a new call is dropped until that field clears. The follow
 * toggle changes the screen at once and brings the server in line through FollowChannelRequest.
 * Back, by key or button, finishes the screen and may open MainActivity first.
 */
package com.brarator.pub.view.article;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.brarator.pub.view.article.adapter.ChannelAdapter;
import com.brarator.pub.view.article.model.ArticleThumbnail;
import com.brarator.pub.view.article.model.Channel;
import com.brarator.pub.view.article.request.ChannelRequest;
import com.brarator.pub.view.article.request.FollowChannelRequest;
import com.brarator.pub.view.main.MainActivity;
import com.brarator.pub.view.other.PullToRefreshLayout;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.tools.T;
import com.pg.view.BottomAutoLoadListView;
import com.pg.view.CustomTextViewDialog;
import com.pg.view.pullrefreshview.PullToRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for pull to refresh (onRefresh, onPull) and for reaching the list
 * bottom (load).
 */
public class ChannelActivity extends CiticActivity implements PullToRefreshListener,
        BottomAutoLoadListView.BottomAutoLoadListListener {
    /**
     * Channel ID taken from the intent; sent with every channel and follow request.
     */
    private String id;
    private PullToRefreshLayout mPullToRefreshView = null;
    private BottomAutoLoadListView mListView = null;
    private List<ArticleThumbnail> mArticleThumbnails = null;
    private ChannelAdapter mChannelAdapter = null;
    private LinearLayout mHeaderLayout = null;
    /**
     * Pending full load; null when none is running.
     */
    private ChannelRequest mChannelRequest = null;
    /**
     * Pending bottom page load, kept apart from mChannelRequest so a refresh and a page load can
     * run at the same time.
     */
    private ChannelRequest mChannelRequestBottom = null;
    private FollowChannelRequest mFollowChannelRequest = null;
    private ImageView mImageViewBack = null;
    private TextView mTextViewTitle = null;
    private ImageView mImageViewHeader = null;
    private TextView mTextViewDes = null;
    private ImageView mImageViewFollow = null;
    /**
     * isFollow is the state the user chose and shows on screen; isFollowNet is the state the
     * server last confirmed. Follow requests keep going until the two agree, or one fails.
     */
    private boolean isFollow = false;
    private boolean isFollowNet = false;
    private final byte[] mLock = new byte[0];
    private View mViewEmpty;
    private View mViewError;
    /**
     * Set after the first channel response that carries a Channel, and never cleared; from then on
     * a failed refresh keeps the loaded content instead of showing the error view.
     */
    private boolean isSuccess = false;
    /**
     * True when the activity was started with a non-empty "tpye" extra; close() then opens
     * MainActivity before finishing.
     */
    private boolean isGoMainActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getStringExtra("id");
            String type = intent.getStringExtra("tpye");
            // Any non-empty value counts; the value itself is not used.
            if (!TextUtils.isEmpty(type)) {
                isGoMainActivity = true;
            } else {
                isGoMainActivity = false;
            }
        }
        init();
    }

    private void init() {
        mPullToRefreshView = (PullToRefreshLayout) findViewById(R.id.activity_channel_pulltorefreshlistview);
        mPullToRefreshView.setPullToRefreshListener(this);
        mListView = mPullToRefreshView.getListView();
        mListView.setDivider(null);
        mListView.setListener(this);
        // The empty and error placeholders belong to the refresh layout; tapping the error one
        // hands a retry to the layout's refresh start.
        mViewEmpty = mPullToRefreshView.getLinearLayoutDefault();
        mViewError = mPullToRefreshView.getLinearLayoutError();
        mViewError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPullToRefreshView.onRefreshStart();
            }
        });
        mImageViewBack = (ImageView) findViewById(R.id.activity_channel_back);
        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        mTextViewTitle = (TextView) findViewById(R.id.activity_channel_title);
        // 添加头部
        mHeaderLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.layout_channel_header, null);
        // Setting even a null listener marks the header clickable, so taps on it are consumed
        // there.
        mHeaderLayout.setOnClickListener(null);
        mImageViewHeader = (ImageView) mHeaderLayout.findViewById(R.id.layout_channel_title_img);
        // The header takes list position 0, which shifts every article position by one in the item
        // click handler below.
        mListView.addHeaderView(mHeaderLayout);
        mTextViewDes = (TextView) mHeaderLayout.findViewById(R.id.layout_channel_des);
        mImageViewFollow = (ImageView) mHeaderLayout.findViewById(R.id.layout_channel_follow);
        mImageViewFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unfollowing asks for confirmation first, while following happens at once; in
                // both cases the icon changes before the server answers.
                if (isFollow) {
                    final CustomTextViewDialog dialog = new CustomTextViewDialog(ChannelActivity.this);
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
                            isFollow = false;
                            mImageViewFollow.setImageResource(R.drawable.icon_unfollow);
                            putFollowRequest();
                            dialog.cancel();
                        }
                    });
                } else {
                    isFollow = true;
                    mImageViewFollow.setImageResource(R.drawable.icon_follow);
                    putFollowRequest();
                }
            }
        });

        mArticleThumbnails = new ArrayList<ArticleThumbnail>();
        mChannelAdapter = new ChannelAdapter(this, mArticleThumbnails);
        mListView.setAdapter(mChannelAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Position counts the header as 0, so article i sits at position i+1, and position
                // 0 or anything past the last article is ignored. With three articles, position 3
                // opens the article at index 2.
                if (mArticleThumbnails != null && position <= mArticleThumbnails.size() && position > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("id", mArticleThumbnails.get(position - 1).getArticleid());
                    intent.setClass(ChannelActivity.this, ArticleActivity.class);
                    startActivity(intent);
                }
            }
        });

        // The list was just created empty, so the empty placeholder shows until the first response
        // arrives.
        if (mArticleThumbnails == null || mArticleThumbnails.size() == 0) {
            // 结果空 显示页面空
            mViewEmpty.setVisibility(View.VISIBLE);
        } else {
            mViewEmpty.setVisibility(View.GONE);
        }

        // 请求
        putChannelRequest(true);
    }

    /**
     * Only one follow request is in flight at a time. A tap while one is pending just flips
     * isFollow. When the request succeeds, another request is sent if isFollow and isFollowNet
     * still differ. For example, tapping follow, unfollow, follow quickly sends two requests in
     * turn and settles on followed. When it fails, isFollow and the icon go back to isFollowNet.
     */
    private void putFollowRequest() {
        // A non-null field means a follow request is pending; the tap has already changed
        // isFollow, which that request's success handler compares against.
        if (mFollowChannelRequest == null) {
            // The request carries the isFollow value of the moment it is built; later taps change
            // only the field.
            mFollowChannelRequest = new FollowChannelRequest(this, id, isFollow,
                    false, new HttpCallBackInterface() {
                        @Override
                        public void onException(Exception e) {
                            followFailed();
                        }

                        @Override
                        public void onSuccess(Object object) {
                            // Flipping matches what was sent, since a request is only built while
                            // isFollow differs from isFollowNet.
                            isFollowNet = !isFollowNet;
                            // Cleared before the recursive call so that putFollowRequest builds a
                            // new request instead of returning at the guard.
                            mFollowChannelRequest = null;
                            if (isFollowNet != isFollow) {
                                putFollowRequest();
                            }
                        }

                        @Override
                        public void onFaild(Object object) {
                            followFailed();
                        }
                    });
        }
    }

    // 失败则回到服务器确认的状态
    private void followFailed() {
        // For example, with the server at unfollowed and the user having tapped follow, a failure
        // sets isFollow back to false and restores the unfollow icon. Clearing the field
        // afterwards lets the next tap send again.
        if (isFollowNet != isFollow) {
            isFollow = isFollowNet;
            if (isFollow) {
                mImageViewFollow.setImageResource(R.drawable.icon_follow);
            } else {
                mImageViewFollow.setImageResource(R.drawable.icon_unfollow);
            }
        }
        mFollowChannelRequest = null;
    }

    /**
     * isReflushArticle is passed to the request unchanged: true from init, false from onRefresh.
     * No article ID is given, unlike load, which passes the ID of the last shown article.
     */
    private void putChannelRequest(boolean isReflushArticle) {
        if (mChannelRequest == null) {
            mChannelRequest = new ChannelRequest(this, id, null, true, isReflushArticle,
                    new HttpCallBackInterface() {
                        @Override
                        public void onException(Exception e) {
                            T.showShort(ChannelActivity.this, "出错了!!!");
                            // Once content has loaded, an error only shows the toast and ends the
                            // refresh.
                            if (!isSuccess) {
                                mViewError.setVisibility(View.VISIBLE);
                                mViewEmpty.setVisibility(View.GONE);
                            }
                            // Every callback ends the refresh indicator and clears the field, so a
                            // later refresh or retry can send again.
                            mPullToRefreshView.onRefreshComplete();
                            mChannelRequest = null;
                        }

                        @Override
                        public void onSuccess(Object object) {
                            if (object != null && object instanceof Channel) {
                                Channel temp = (Channel) object;
                                // The header image is center-cropped, with a default picture shown
                                // until it arrives.
                                Glide.with(ChannelActivity.this).load(temp.getChannelimage()).centerCrop()
                                        .placeholder(R.drawable.img_default).into(mImageViewHeader);
                                mTextViewTitle.setText(temp.getChannelname());
                                mTextViewDes.setText(temp.getChanneldes());
                                // With no follow request pending, the server value becomes both
                                // the shown and the confirmed state; a pending request's answer
                                // settles them itself.
                                if (mFollowChannelRequest == null) {
                                    isFollow = temp.isChanneisattention();
                                    isFollowNet = isFollow;
                                    if (isFollow) {
                                        mImageViewFollow.setImageResource(R.drawable.icon_follow);
                                    } else {
                                        mImageViewFollow.setImageResource(R.drawable.icon_unfollow);
                                    }
                                }

                                // The server's list replaces the whole list, so a refresh drops
                                // any pages that load added.
                                mArticleThumbnails = temp.getArticleThumbnails();
                                mChannelAdapter.setModelList(mArticleThumbnails);
                                isSuccess = true;
                            }
                            // A response without a Channel also reaches this point; it hides the
                            // placeholders only if an earlier load succeeded.
                            if (isSuccess) {
                                mViewError.setVisibility(View.GONE);
                                mViewEmpty.setVisibility(View.GONE);
                                if (mArticleThumbnails == null || mArticleThumbnails.size() == 0) {
                                    // 结果空 显示页面空
                                    mViewEmpty.setVisibility(View.VISIBLE);
                                }
                            }

                            mPullToRefreshView.onRefreshComplete();
                            mChannelRequest = null;
                        }

                        @Override
                        public void onFaild(Object object) {
                            T.showShort(ChannelActivity.this, R.string.net_nodata);

                            // Before any success, the error view takes the empty view's place only
                            // while no articles are held.
                            if (!isSuccess) {
                                mViewError.setVisibility(View.GONE);
                                mViewEmpty.setVisibility(View.GONE);
                                if (mArticleThumbnails == null || mArticleThumbnails.size() == 0) {
                                    mViewError.setVisibility(View.VISIBLE);
                                }
                            }

                            mPullToRefreshView.onRefreshComplete();
                            mChannelRequest = null;
                        }
                    });
        }
    }

    @Override
    public void onRefresh() {
        // Logs a "pull" analytics event tagged with the channel type, then reloads; the reload is
        // skipped while a full load is pending, and that load's own callback ends the refresh.
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "channel");
        MobclickAgent.onEvent(this, "pull", map);
        putChannelRequest(false);
    }

    /**
     * Nothing needs to happen while the user is still pulling.
     */
    @Override
    public void onPull() {

    }

    @Override
    public void load() {
        // Logs an "up" event, then asks for the page after the last shown article; with no
        // articles the ID stays null.
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "channel");
        MobclickAgent.onEvent(this, "up", map);
        if (mChannelRequestBottom == null) {
            String articleID = null;
            if (mArticleThumbnails != null && mArticleThumbnails.size() > 0) {
                articleID = mArticleThumbnails.get(mArticleThumbnails.size() - 1).getArticleid();
            }
            // Remembers which list this page is meant to extend, for the check in onSuccess.
            final List<ArticleThumbnail> loaded = mArticleThumbnails;

            mChannelRequestBottom = new ChannelRequest(this, id, articleID, false, false,
                    new HttpCallBackInterface() {
                        @Override
                        public void onException(Exception e) {
                            T.showShort(ChannelActivity.this, "出错了!!!");
                            mListView.completeLoad();
                            mChannelRequestBottom = null;
                        }

                        @Override
                        public void onSuccess(Object object) {
                            if (object != null && object instanceof Channel) {
                                Channel temp = (Channel) object;
                                // If no list is held yet, the page itself becomes the list.
                                if (mArticleThumbnails == null) {
                                    mArticleThumbnails = temp.getArticleThumbnails();
                                } else if (mArticleThumbnails == loaded) {
                                    // New pages are appended to the list that is currently shown.
                                    // If a refresh replaced it meanwhile, the page (read after the
                                    // old list's last article) is dropped.
                                    mArticleThumbnails.addAll(temp.getArticleThumbnails());
                                }
                                mChannelAdapter.setModelList(mArticleThumbnails);
                            }
                            mListView.completeLoad();
                            mChannelRequestBottom = null;
                        }

                        @Override
                        public void onFaild(Object object) {
                            T.showShort(ChannelActivity.this, R.string.net_nodata);
                            mListView.completeLoadNoRefresh();
                            mChannelRequestBottom = null;
                        }
                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through close() as well, so it returns to MainActivity in the same
        // cases as the back button; the event is consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void close() {
        if (isGoMainActivity) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking for "channel" starts here and ends in onPause, pairing each visible
        // period.
        MobclickAgent.onPageStart("channel");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("channel");
        MobclickAgent.onPause(this);
    }
}
