/*
 * Shows one comment with its replies and lets a logged-in user add a reply. init wires the views,
 * shows the default view and starts the first load; putCommentRequest fills the list header with
 * the comment and hands the reply list to the adapter, and a successful send calls it again to
 * reload. Each of the two requests is held in a field that is non-null while in flight and cleared
 * in each of its callbacks, so repeated taps do not start a second one. isSuccess records that the
 * comment was shown, which decides whether a failure covers the page.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.view.article.adapter.CommentSCommentAdapter;
import com.brarator.pub.view.article.model.CommentDetail;
import com.brarator.pub.view.article.model.CommentSComment;
import com.brarator.pub.view.article.request.GetcommentScommentRequest;
import com.brarator.pub.view.article.request.SendCommentSCommentRequest;
import com.brarator.pub.view.other.PullToRefreshLayout;
import com.brarator.pub.view.user.LoginActivity;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.tools.T;
import com.pg.view.BottomAutoLoadListView;
import com.pg.view.CustomBottomInputDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * One comment (in the list header) with its replies. Logged-in users reply from the bottom bar,
 * and the comment is reloaded after a reply is sent.
 */
public class CommentSCommentActivity extends CiticActivity {
    private BottomAutoLoadListView mListView;
    private CommentSCommentAdapter mCommentSCommentAdapter;
    /**
     * Starts empty for the adapter; each successful load replaces it with the response's reply
     * list.
     */
    private List<CommentSComment> mList = new ArrayList<>();
    private PullToRefreshLayout mPullToRefreshLayout;
    private ImageView mButtonBack;
    private ImageView mImageViewPhoto;
    private TextView mTextViewName;
    private TextView mTextViewTime;
    private TextView mTextViewContent;
    private GetcommentScommentRequest mGetcommentScommentRequest;
    private SendCommentSCommentRequest mSendCommentSCommentRequest;
    /**
     * Both ids come from the intent extras "articleid" and "id", stay null if the intent lacks
     * them, and are passed to every load and send.
     */
    private String articleID;
    private String commentID;
    private View mViewDefault;
    private View mViewError;
    private View mViewBottom;
    /**
     * Set when a load returns a CommentDetail and never cleared, so later failures leave the shown
     * comment in place.
     */
    private boolean isSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_scomment);
        Intent intent = getIntent();
        if (intent != null) {
            articleID = intent.getStringExtra("articleid");
            commentID = intent.getStringExtra("id");
        }
        init();
    }

    private void init() {
        mButtonBack = (ImageView) findViewById(R.id.activity_comment_scomment_back);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.activity_comment_scomment_listview);
        // Pull-to-refresh is off: the page reloads only from the error view or after a reply is
        // sent.
        mPullToRefreshLayout.setPullToRefreshEnabled(false);
        mListView = mPullToRefreshLayout.getListView();
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // 头部: the comment itself
        View header = getLayoutInflater().inflate(R.layout.layout_comment_scomment_header, null);
        // Setting even a null listener makes the header clickable, so taps on it are consumed
        // instead of reaching the list.
        header.setOnClickListener(null);
        mImageViewPhoto = (ImageView) header.findViewById(R.id.layout_comment_scomment_photo);
        mTextViewName = (TextView) header.findViewById(R.id.layout_comment_scomment_name);
        mTextViewTime = (TextView) header.findViewById(R.id.layout_comment_scomment_time);
        mTextViewContent = (TextView) header.findViewById(R.id.layout_comment_scomment_content);
        // The header is added before setAdapter, which older platforms require; it takes position
        // 0, ahead of every reply.
        mListView.addHeaderView(header);
        mCommentSCommentAdapter = new CommentSCommentAdapter(this, mList);
        mListView.setAdapter(mCommentSCommentAdapter);
        mViewDefault = mPullToRefreshLayout.getLinearLayoutDefault();
        // An empty listener makes the default view consume taps so nothing underneath reacts.
        mViewDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mViewError = mPullToRefreshLayout.getLinearLayoutError();
        mViewError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying goes through putCommentRequest, which does nothing while a load is
                // still pending.
                putCommentRequest();
            }
        });
        mViewBottom = findViewById(R.id.activity_comment_scomment_bottom);
        mViewBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login check as CommentActivity: a visitor is sent to LoginActivity.
                if (CiticApplication.user.getType() > 1) {
                    final CustomBottomInputDialog dialog = new CustomBottomInputDialog(CommentSCommentActivity.this);
                    dialog.setOnSendClickListen(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String temp = dialog.getInput();
                            // TextUtils.isEmpty only rejects null or zero length, so text of only
                            // spaces is still sent.
                            if (TextUtils.isEmpty(temp)) {
                                T.showShort(CommentSCommentActivity.this, "输入内容为空");
                                return;
                            }
                            // While a send is pending, further taps on send do nothing.
                            if (mSendCommentSCommentRequest == null) {
                                mSendCommentSCommentRequest = new SendCommentSCommentRequest(CommentSCommentActivity.this,
                                        articleID, commentID, temp, true, new HttpCallBackInterface() {

                                    @Override
                                    public void onSuccess(Object object) {
                                        T.showShort(CommentSCommentActivity.this, "发表成功");
                                        // The dialog closes only on success; the new reply appears
                                        // through the reload, since nothing is added to the list
                                        // locally.
                                        dialog.cancel();
                                        mSendCommentSCommentRequest = null;
                                        putCommentRequest();
                                    }

                                    @Override
                                    public void onFaild(Object object) {
                                        T.showShort(CommentSCommentActivity.this, "发表失败");
                                        // On failure the dialog stays open, so the user can press
                                        // send again.
                                        mSendCommentSCommentRequest = null;
                                    }

                                    @Override
                                    public void onException(Exception e) {
                                        T.showShort(CommentSCommentActivity.this, "发表失败");
                                        mSendCommentSCommentRequest = null;
                                    }
                                });
                            }
                        }
                    });
                    // Opening the keyboard is delayed by 300 ms so the request comes after the
                    // dialog has had time to appear.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            dialog.showKeybord();
                        }
                    };
                    handler.sendEmptyMessageDelayed(0, 300);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(CommentSCommentActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        // The default view covers the page until the first response; the error view stays hidden
        // until a failure.
        mViewDefault.setVisibility(View.VISIBLE);
        mViewError.setVisibility(View.GONE);
        putCommentRequest();
    }

    private void putCommentRequest() {
        // A load already in flight makes this a no-op, so a retry tap and the reload after a send
        // cannot overlap.
        if (mGetcommentScommentRequest == null) {
            mGetcommentScommentRequest = new GetcommentScommentRequest(this, articleID, commentID, new HttpCallBackInterface() {
                @Override
                public void onSuccess(Object object) {
                    // A success carrying any other object leaves isSuccess as it was, so on the
                    // first load the error view still appears below.
                    if (object != null && object instanceof CommentDetail) {
                        CommentDetail detail = (CommentDetail) object;
                        Glide.with(CommentSCommentActivity.this)
                                .load(detail.getAuthorimage())
                                .centerCrop()
                                .placeholder(R.drawable.img_header_default)
                                .error(R.drawable.img_header_default)
                                .into(mImageViewPhoto);
                        mTextViewName.setText(detail.getAuthorname());
                        // getRuleTime gives an empty label when the comment time is 0 or below.
                        mTextViewTime.setText(CommonUtils.getRuleTime(detail.getCommenttime()));
                        mTextViewContent.setText(detail.getCommentcontent());
                        // The field now holds the response's reply list and the adapter is given
                        // that same list.
                        mList = detail.getCommentReplyList();
                        mCommentSCommentAdapter.setModelList(mList);
                        isSuccess = true;
                    }
                    // The comment shows in the header, so an empty reply list needs no
                    // placeholder over it.
                    mViewDefault.setVisibility(View.GONE);
                    mViewError.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
                    // Cleared last, so another load can start only after the views are updated.
                    mGetcommentScommentRequest = null;
                }

                @Override
                public void onFaild(Object object) {
                    showError();
                }

                @Override
                public void onException(Exception e) {
                    showError();
                }

            });
        }
    }

    /**
     * The error view appears only when nothing was loaded yet, so a comment already shown stays
     * visible after a later failure.
     */
    private void showError() {
        mViewDefault.setVisibility(View.GONE);
        if (!isSuccess) {
            mViewError.setVisibility(View.VISIBLE);
        }
        mGetcommentScommentRequest = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is started here and ended in onPause, so analytics time this screen
        // between the two.
        MobclickAgent.onPageStart("commentscomment");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("commentscomment");
        MobclickAgent.onPause(this);
    }
}
