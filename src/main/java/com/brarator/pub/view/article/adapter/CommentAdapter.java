/*
 * Shows an article's comments as list rows, each with the author's avatar and name, the time, the
 * text, a reply count and up to three reply previews. A logged-in user can reply to a comment or
 * toggle its praise. getView inflates or reuses a row and its ViewHolder, then updateView binds
 * the Comment and, when isClick is set, attaches click listeners that capture that Comment.
 * Replies go through a bottom input dialog and SendCommentSCommentRequest for the adapter's
 * articleID. Praise changes update the model and view at once, then send CommentPraiseRequest. The
 * global CiticApplication.user decides whether a click replies or opens LoginActivity.
 */
package com.brarator.pub.view.article.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarator.pub.R;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.view.article.model.Comment;
import com.brarator.pub.view.article.model.CommentSComment;
import com.brarator.pub.view.article.request.CommentPraiseRequest;
import com.brarator.pub.view.article.request.SendCommentSCommentRequest;
import com.brarator.pub.view.user.LoginActivity;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.tools.T;
import com.pg.view.CustomBottomInputDialog;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private List<Comment> mModelList = null;
    private Activity mActivity = null;
    /**
     * When false, updateView attaches no click listeners; changing it through setClick only
     * affects rows bound afterwards.
     */
    private boolean isClick = true;
    /**
     * Refers to the holder of the row currently being bound; getView reassigns it on each call.
     */
    private ViewHolder mViewHolder = null;
    /**
     * Article id passed to each SendCommentSCommentRequest along with the comment id.
     */
    private String articleID;

    public CommentAdapter(Activity activity,String articleID, boolean isClick, List<Comment> modelList){
        this.mActivity = activity;
        this.mModelList = modelList;
        this.articleID = articleID;
        this.isClick = isClick;
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    /**
     * Replaces the list by reference and tells the list view to rebind every visible row, which
     * also reattaches listeners to the new models.
     */
    public void setModelList(List<Comment> modelList){
        this.mModelList = modelList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mModelList != null ? mModelList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for a null list or an out-of-range position.
        return mModelList != null && position >= 0 && position < mModelList.size() ? mModelList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Binding failures are logged and the row is returned partly bound.
        try {
            // Each inflated row gets its own ViewHolder stored as its tag, so reused rows skip the
            // findViewById lookups.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.adapter_comment_layout, null);
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                // A recycled row's tag is the ViewHolder stored when it was inflated; a tag of
                // another type would throw ClassCastException, which is caught below.
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            mViewHolder.updateView(mModelList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {

        private ImageView mImageViewPhoto;
        private TextView mTextViewName;
        private ImageView mImageViewPraise;
        private TextView mTextViewPraiseNum;
        private TextView mTextViewTime;
        private TextView mTextViewContent;
        private TextView mTextViewCommentNum;
        private LinearLayout mLinearLayoutListView;
        /**
         * Three fixed title and content pairs hold the reply previews, so at most three replies
         * are shown per comment.
         */
        private TextView mTextViewCommentSCommentTitle1;
        private TextView mTextViewCommentSCommentContent1;
        private TextView mTextViewCommentSCommentTitle2;
        private TextView mTextViewCommentSCommentContent2;
        private TextView mTextViewCommentSCommentTitle3;
        private TextView mTextViewCommentSCommentContent3;

        public ViewHolder(View convertView) {

            initView(convertView);
        }

        private void initView(View convertView){
            mImageViewPhoto = (ImageView) convertView.findViewById(R.id.adapter_comment_photo);
            mTextViewName = (TextView) convertView.findViewById(R.id.adapter_comment_name);
            mTextViewPraiseNum = (TextView) convertView.findViewById(R.id.adapter_comment_praise_num);
            mTextViewTime = (TextView) convertView.findViewById(R.id.adapter_comment_time);
            mTextViewContent = (TextView) convertView.findViewById(R.id.adapter_comment_content);
            mImageViewPraise = (ImageView) convertView.findViewById(R.id.adapter_comment_praise_img);
            mTextViewCommentNum = (TextView) convertView.findViewById(R.id.adapter_comment_comment_num);
            mLinearLayoutListView = (LinearLayout) convertView.findViewById(R.id.adapter_commnet_commentscomment_layout);
            mTextViewCommentSCommentTitle1 = (TextView) convertView.findViewById(R.id.adapter_comment_commentscomment_title1);
            mTextViewCommentSCommentContent1 = (TextView) convertView.findViewById(R.id.adapter_comment_commentscomment_content1);
            mTextViewCommentSCommentTitle2 = (TextView) convertView.findViewById(R.id.adapter_comment_commentscomment_title2);
            mTextViewCommentSCommentContent2 = (TextView) convertView.findViewById(R.id.adapter_comment_commentscomment_content2);
            mTextViewCommentSCommentTitle3 = (TextView) convertView.findViewById(R.id.adapter_comment_commentscomment_title3);
            mTextViewCommentSCommentContent3 = (TextView) convertView.findViewById(R.id.adapter_comment_commentscomment_content3);
        }

        public void updateView(Comment model) {
            // When the model is null no field is updated, but the listener step below still runs.
            if (model != null) {

                mTextViewName.setText(model.getAuthorname());
                // Praise and comment counts go through String.valueOf so setText gets text rather
                // than an int resource id.
                mTextViewPraiseNum.setText(String.valueOf(model.getPraiseCount()));
                mTextViewTime.setText(CommonUtils.getRuleTime(model.getTime()));
                mTextViewContent.setText(model.getComment());
                // The praise icon is chosen from the model's state, but both the icon and the
                // praise count are hidden just below on every bind, so neither shows in this row.
                if(model.isPraise()) mImageViewPraise.setImageResource(R.drawable.icon_praise_selected);
                else mImageViewPraise.setImageResource(R.drawable.icon_praise_normal);
                mImageViewPraise.setVisibility(View.GONE);
                mTextViewPraiseNum.setVisibility(View.GONE);
                // The comment count is set and left visible, unlike the praise views.
                mTextViewCommentNum.setText(String.valueOf(model.getCommentCount()));

                // The default header image is shown both while loading and when the load fails.
                Glide.with(mActivity)
                        .load(model.getAuthorimage())
                        .centerCrop()
                        .placeholder(R.drawable.img_header_default)
                        .error(R.drawable.img_header_default)
                        .into(mImageViewPhoto);

                // All reply views are hidden first because a recycled row keeps the visibility set
                // for its previous comment; only the slots the new comment fills are shown again.
                mLinearLayoutListView.setVisibility(View.GONE);
                mTextViewCommentSCommentTitle1.setVisibility(View.GONE);
                mTextViewCommentSCommentContent1.setVisibility(View.GONE);
                mTextViewCommentSCommentTitle2.setVisibility(View.GONE);
                mTextViewCommentSCommentContent2.setVisibility(View.GONE);
                mTextViewCommentSCommentTitle3.setVisibility(View.GONE);
                mTextViewCommentSCommentContent3.setVisibility(View.GONE);

                // The block shows the start of the reply list. Two replies make slots 1 and 2
                // visible and leave slot 3 hidden from the reset above; five replies show only the
                // first three.
                if(model.getCommentReplyList() != null && model.getCommentReplyList().size() > 0){

                    mLinearLayoutListView.setVisibility(View.VISIBLE);

                    // The first reply is shown whenever the list is non-empty; the later slots
                    // depend on the size checks below.
                    CommentSComment commentSComment = model.getCommentReplyList().get(0) ;
                    mTextViewCommentSCommentTitle1.setVisibility(View.VISIBLE);
                    mTextViewCommentSCommentContent1.setVisibility(View.VISIBLE);
                    // Each title is the reply author's name followed by a fixed reply label.
                    mTextViewCommentSCommentTitle1.setText(commentSComment.getAuthorname() + "  回复:");
                    mTextViewCommentSCommentContent1.setText(commentSComment.getComment());

                    if(model.getCommentReplyList().size() > 1){

                        commentSComment = model.getCommentReplyList().get(1) ;
                        mTextViewCommentSCommentTitle2.setVisibility(View.VISIBLE);
                        mTextViewCommentSCommentContent2.setVisibility(View.VISIBLE);
                        mTextViewCommentSCommentTitle2.setText(commentSComment.getAuthorname() + "  回复:");
                        mTextViewCommentSCommentContent2.setText(commentSComment.getComment());
                    }

                    if(model.getCommentReplyList().size() > 2){

                        commentSComment = model.getCommentReplyList().get(2) ;
                        mTextViewCommentSCommentTitle3.setVisibility(View.VISIBLE);
                        mTextViewCommentSCommentContent3.setVisibility(View.VISIBLE);
                        mTextViewCommentSCommentTitle3.setText(commentSComment.getAuthorname() + "  回复:");
                        mTextViewCommentSCommentContent3.setText(commentSComment.getComment());
                    }
                }
            }
            // Listeners are reattached on every bind so that a recycled row acts on its current
            // Comment rather than the one it showed before.
            if(isClick){
                mTextViewName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Users with a type above 1 may reply; for any other type the click opens
                        // LoginActivity instead.
                        if(CiticApplication.user.getType() > 1){
                            // A new dialog is made per click. Its send button reads the input and
                            // posts it as a reply to this comment.
                            final CustomBottomInputDialog dialog = new CustomBottomInputDialog(mActivity);
                            dialog.setEditTextHint("回复 " + model.getAuthorname());
                            dialog.setOnSendClickListen(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String temp = dialog.getInput();
                                    // Empty input shows a toast and sends nothing; the dialog
                                    // stays open.
                                    if (TextUtils.isEmpty(temp)) {
                                        T.showShort(mActivity, "输入内容为空");
                                        return;
                                    }
                                    // The dialog is cancelled only on success, so after an
                                    // exception or a failed response it stays open with the typed
                                    // text.
                                    new SendCommentSCommentRequest(mActivity, articleID, model.getCommentId(), temp, true, new HttpCallBackInterface() {
                                        @Override
                                        public void onException(Exception e) {
                                            T.showShort(mActivity, "发表失败");
                                        }

                                        @Override
                                        public void onSuccess(Object object) {
                                            // On success the toast confirms the post and the
                                            // dialog closes; the adapter's list is not changed
                                            // here.
                                            T.showShort(mActivity, "发表成功");
                                            dialog.cancel();
                                        }

                                        @Override
                                        public void onFaild(Object object) {
                                            T.showShort(mActivity, R.string.net_nodata);
                                        }
                                    });
                                }
                            });
                            // Show the keyboard once the dialog is laid out
                            Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    dialog.showKeybord();
                                }
                            };
                            // The Handler is bound to the looper of the thread that handled the
                            // click, the UI thread, so showKeybord runs there 300 ms later.
                            handler.sendEmptyMessageDelayed(0, 300);
                        }else{
                            // Users without reply rights are sent to the login screen, and no
                            // dialog is created.
                            Intent intent = new Intent();
                            intent.setClass(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent);
                        }
                    }
                });

                // The avatar click repeats the name click: the same login check, reply dialog and
                // request, except that the hint has no space after the reply word.
                mImageViewPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(CiticApplication.user.getType() > 1){
                            final CustomBottomInputDialog dialog = new CustomBottomInputDialog(mActivity);
                            dialog.setEditTextHint("回复" + model.getAuthorname());
                            dialog.setOnSendClickListen(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String temp = dialog.getInput();
                                    if (TextUtils.isEmpty(temp)) {
                                        T.showShort(mActivity, "输入内容为空");
                                        return;
                                    }
                                    new SendCommentSCommentRequest(mActivity, articleID, model.getCommentId(), temp, true, new HttpCallBackInterface() {
                                        @Override
                                        public void onException(Exception e) {
                                            T.showShort(mActivity, "发表失败");
                                        }

                                        @Override
                                        public void onSuccess(Object object) {
                                            T.showShort(mActivity, "发表成功");
                                            dialog.cancel();
                                        }

                                        @Override
                                        public void onFaild(Object object) {
                                            T.showShort(mActivity, R.string.net_nodata);
                                        }
                                    });
                                }
                            });
                            Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    dialog.showKeybord();
                                }
                            };
                            handler.sendEmptyMessageDelayed(0, 300);
                        }else{
                            Intent intent = new Intent();
                            intent.setClass(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent);
                        }
                    }
                });

                // Toggles praise optimistically: the model and icon change before the request is
                // sent. An unpraised comment with count 5 becomes praised with 6, and clicking
                // again returns it to 5.
                mImageViewPraise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flipping the flag first means the branch below reads the new state.
                        model.setPraise(!model.isPraise());
                        if(model.isPraise()) {
                            model.setPraiseCount(model.getPraiseCount() + 1);
                            mImageViewPraise.setImageResource(R.drawable.icon_praise_selected);
                        }else{
                            model.setPraiseCount(model.getPraiseCount() - 1);
                            mImageViewPraise.setImageResource(R.drawable.icon_praise_normal);
                        }
                        mTextViewPraiseNum.setText(String.valueOf(model.getPraiseCount()));
                        // The request carries the new praise state. Its callbacks do nothing, so a
                        // failed request leaves the local change in place.
                        new CommentPraiseRequest(mActivity, model.getCommentId(), model.isPraise(), new HttpCallBackInterface() {
                            @Override
                            public void onException(Exception e) {

                            }

                            @Override
                            public void onSuccess(Object object) {

                            }

                            @Override
                            public void onFaild(Object object) {

                            }
                        });
                    }
                });
            }
        }
    }
}
