/*
 * Shows the comments of the article whose ID arrives in the intent extra "id". Users with a type
 * above 1 may post new comments, and everyone else is sent to LoginActivity. Only one
 * GetcommentRequest runs at a time, and its callbacks choose what to show: the list, an empty
 * placeholder, or an error placeholder that retries when tapped. Posting goes through a bottom
 * input dialog and a SendCommentRequest. On success the new comment is built locally and put at
 * the top without a reload. Tapping a comment opens CommentSCommentActivity with the article and
 * comment IDs.
 */
package com.brarator.pub.view.article;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.view.article.adapter.CommentAdapter;
import com.brarator.pub.view.article.model.Comment;
import com.brarator.pub.view.article.request.GetcommentRequest;
import com.brarator.pub.view.article.request.SendCommentRequest;
import com.brarator.pub.view.other.PullToRefreshLayout;
import com.brarator.pub.view.user.LoginActivity;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.tools.T;
import com.pg.view.BottomAutoLoadListView;
import com.pg.view.CustomBottomInputDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends CiticActivity {
    private BottomAutoLoadListView mListView;
    private CommentAdapter mCommentAdapter;
    /**
     * Starts empty and is shared with the adapter; a successful load replaces it with the server's
     * list, and posted comments are inserted at index 0.
     */
    private List<Comment> mList = new ArrayList<>();
    private PullToRefreshLayout mPullToRefreshLayout;
    private ImageView mButtonBack;
    /**
     * Non-null only while the load is pending, so a retry tapped during a load is ignored.
     */
    private GetcommentRequest mGetCommentRequest;
    /**
     * Non-null only while a send is pending, so repeated taps on send do not post twice.
     */
    private SendCommentRequest mSendCommentRequest;
    private String articleID;
    private View mViewDefault;
    private View mViewError;
    private View mViewBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        Intent intent = getIntent();
        if (intent != null) {
            articleID = intent.getStringExtra("id");
        }
        init();
    }

    private void init() {
        mButtonBack = (ImageView) findViewById(R.id.activity_comment_back);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.activity_comment_listview);
        mListView = mPullToRefreshLayout.getListView();
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.showViewNull();
        mCommentAdapter = new CommentAdapter(this, articleID, true, mList);
        mListView.setAdapter(mCommentAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // No header is added, so the position is the list index itself; comments with an
                // empty ID are ignored.
                if (mList == null || position >= mList.size() || TextUtils.isEmpty(mList.get(position).getCommentId())) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("articleid", articleID);
                intent.putExtra("id", mList.get(position).getCommentId());
                intent.setClass(CommentActivity.this, CommentSCommentActivity.class);
                startActivity(intent);
            }
        });
        mViewDefault = mPullToRefreshLayout.getLinearLayoutDefault();
        // An empty listener still makes the view clickable, so taps on it do nothing.
        mViewDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mViewError = mPullToRefreshLayout.getLinearLayoutError();
        mViewError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error placeholder retries the load.
                putCommentRequest();
            }
        });
        mViewBottom = findViewById(R.id.acitivity_comment_bottom);
        mViewBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users whose type is above 1 get the input dialog; everyone else goes to
                // LoginActivity instead.
                if (CiticApplication.user.getType() > 1) {
                    final CustomBottomInputDialog dialog = new CustomBottomInputDialog(CommentActivity.this);
                    dialog.setOnSendClickListen(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String temp = dialog.getInput();
                            // Empty input shows a toast and leaves the dialog open.
                            if (TextUtils.isEmpty(temp)) {
                                T.showShort(CommentActivity.this, "输入内容为空");
                                return;
                            }
                            if (mSendCommentRequest == null) {
                                mSendCommentRequest = new SendCommentRequest(CommentActivity.this, articleID, temp, true, new HttpCallBackInterface() {

                                    @Override
                                    public void onSuccess(Object object) {
                                        T.showShort(CommentActivity.this, "发表成功");
                                        // The new comment is built from the current user and the
                                        // local clock in milliseconds, not fetched from the
                                        // server.
                                        Comment commentTemp = new Comment();
                                        commentTemp.setAuthorid(CiticApplication.user.getUserID());
                                        commentTemp.setAuthorimage(CiticApplication.user.getHeader());
                                        commentTemp.setAuthorname(CiticApplication.user.getName());
                                        commentTemp.setTime(System.currentTimeMillis());
                                        commentTemp.setComment(temp);
                                        // Index 0 puts it first. The dialog closes only on
                                        // success, so after a failed send the typed text stays for
                                        // another try.
                                        mList.add(0, commentTemp);
                                        mCommentAdapter.setModelList(mList);
                                        dialog.cancel();
                                        mSendCommentRequest = null;
                                    }

                                    @Override
                                    public void onFaild(Object object) {
                                        T.showShort(CommentActivity.this, "发表失败");
                                        mSendCommentRequest = null;
                                    }

                                    @Override
                                    public void onException(Exception e) {
                                        T.showShort(CommentActivity.this, "发表失败");
                                        mSendCommentRequest = null;
                                    }
                                });
                            }
                        }
                    });
                    // Created on the main thread during the click, so the keyboard request runs
                    // there 300 ms later.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            dialog.showKeybord();
                        }
                    };
                    handler.sendEmptyMessageDelayed(0, 300);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(CommentActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        // The empty placeholder shows until the first response arrives.
        mViewDefault.setVisibility(View.VISIBLE);
        mViewError.setVisibility(View.GONE);
        putCommentRequest();
    }

    private void putCommentRequest() {
        if (mGetCommentRequest == null) {
            mGetCommentRequest = new GetcommentRequest(this, articleID, new HttpCallBackInterface() {
                @Override
                public void onSuccess(Object object) {
                    // Only an ArrayList response replaces the list; anything else keeps the
                    // current comments.
                    if (object != null && object instanceof ArrayList) {
                        mList = (List<Comment>) object;
                        mCommentAdapter.setModelList(mList);
                    }
                    mViewError.setVisibility(View.GONE);
                    mViewDefault.setVisibility(View.GONE);
                    if (mList == null || mList.size() == 0) {
                        // 显示无内容
                        mViewDefault.setVisibility(View.VISIBLE);
                    } else {
                        // The bottom view that opens the input dialog is made visible only once
                        // comments exist.
                        mViewBottom.setVisibility(View.VISIBLE);
                    }
                    mGetCommentRequest = null;
                }

                @Override
                public void onFaild(Object object) {
                    // On failure, existing comments stay on screen, and the error view appears
                    // only when there are none.
                    mViewError.setVisibility(View.GONE);
                    mViewDefault.setVisibility(View.GONE);
                    if (mList == null || mList.size() == 0) {
                        mViewError.setVisibility(View.VISIBLE);
                    }
                    mGetCommentRequest = null;
                }

                @Override
                public void onException(Exception e) {
                    // Handled the same way as onFaild.
                    mViewError.setVisibility(View.GONE);
                    mViewDefault.setVisibility(View.GONE);
                    if (mList == null || mList.size() == 0) {
                        mViewError.setVisibility(View.VISIBLE);
                    }
                    mGetCommentRequest = null;
                }

            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking for "comment" starts here and ends in onPause.
        MobclickAgent.onPageStart("comment");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("comment");
        MobclickAgent.onPause(this);
    }
}
