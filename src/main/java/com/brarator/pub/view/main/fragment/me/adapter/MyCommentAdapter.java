/*
 * Feeds a ListView in which each row shows one article (cover image, channel, author, title,
 * subtitle) plus two comment sections. Each section has a count line and up to three entries, each
 * made of an avatar and text. getView inflates a new row or reuses a recycled one and keeps a
 * ViewHolder in its tag. For a non-null model, the holder's updateView first hides every comment
 * view and then shows only what the model's two lists hold, so a recycled row displays only the
 * current item's entries. All images load through Glide using the activity passed to the
 * constructor, and setModelList replaces the data and redraws.
 */
package com.brarator.pub.view.main.fragment.me.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarator.pub.R;
import com.brarator.pub.view.article.model.Comment;
import com.brarator.pub.view.article.model.CommentSComment;
import com.brarator.pub.view.main.fragment.me.model.MyComment;

import java.util.List;

/**
 * 个人中心-我的评论适配器
 */
public class MyCommentAdapter extends BaseAdapter {

    /**
     * May be null. getCount then reports 0 and getItem returns null.
     */
    private List<MyComment> mModelList = null;
    private Activity mActivity = null;
    /**
     * Reset on every getView call to the holder of the row being bound. Nothing relies on it
     * between calls.
     */
    private ViewHolder mViewHolder = null;

    /**
     * The activity is both the inflation context and the Glide context for every image in the
     * rows.
     */
    public MyCommentAdapter(Activity activity, List<MyComment> models) {
        mActivity = activity;
        mModelList = models;
    }

    /**
     * The list is stored by reference and redrawn at once, so passing null empties the view.
     */
    public void setModelList(List<MyComment> models) {

        mModelList = models;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return mModelList != null ? mModelList.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        // Positions outside 0 to size-1 return null; for example, position 3 on a three-item list.
        return (mModelList != null && position >= 0 && position < mModelList.size() ? mModelList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                // Inflated with no parent. The new holder goes into the view's tag so recycled
                // rows reuse it.
                convertView = View.inflate(mActivity, R.layout.adapter_mycomment_layout, null);
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // The position is supplied by the ListView within getCount, so this call omits the
            // bounds check that getItem performs.
            mViewHolder.updateView(mModelList.get(position));
        } catch (Exception e) {
            // Exceptions thrown while binding, for example from a null article thumbnail, are
            // printed, and the view is still returned.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Holds the row's article views and two parallel sets of comment views. Each set has a
     * container, a count label and three fixed slots, and each slot has a layout, an avatar and a
     * text view.
     */
    private class ViewHolder {

        private ImageView mImageViewArticle;
        private TextView mTextViewChannelName;
        private TextView mTextViewAuthor;
        private TextView mTextViewArticletitle;
        private TextView mTextViewArticledes;

        /**
         * First section, filled from the model's comment list.
         */
        private View mViewCommentLayout;
        private TextView mTextViewCommentNum;
        private View mViewCommentItemLayout1;
        private ImageView mImageViewCommentItem1;
        private TextView mTextViewCommentItem1;
        private View mViewCommentItemLayout2;
        private ImageView mImageViewCommentItem2;
        private TextView mTextViewCommentItem2;
        private View mViewCommentItemLayout3;
        private ImageView mImageViewCommentItem3;
        private TextView mTextViewCommentItem3;

        /**
         * Second section, filled from the model's comment-of-comment list and built the same way
         * as the first.
         */
        private View mViewCommentSCommentLayout;
        private TextView mTextViewCommentSCommentNum;
        private View mViewCommentSCommentItemLayout1;
        private ImageView mImageViewCommentSCommentItem1;
        private TextView mTextViewCommentSCommentItem1;
        private View mViewCommentSCommentItemLayout2;
        private ImageView mImageViewCommentSCommentItem2;
        private TextView mTextViewCommentSCommentItem2;
        private View mViewCommentSCommentItemLayout3;
        private ImageView mImageViewCommentSCommentItem3;
        private TextView mTextViewCommentSCommentItem3;

        public ViewHolder(View convertView) {

            initView(convertView);
        }

        /**
         * Each field is looked up once per inflated row. Every id must exist in
         * adapter_mycomment_layout; otherwise findViewById returns null and binding throws.
         */
        private void initView(View convertView) {

            mImageViewArticle = (ImageView) convertView.findViewById(R.id.adapter_mycomment_article_img);
            mTextViewChannelName = (TextView) convertView.findViewById(R.id.adapter_mycomment_channel);
            mTextViewAuthor = (TextView) convertView.findViewById(R.id.adapter_mycomment_author);
            mTextViewArticletitle = (TextView) convertView.findViewById(R.id.adapter_mycomment_article_title);
            mTextViewArticledes = (TextView) convertView.findViewById(R.id.adapter_mycomment_article_des);

            mViewCommentLayout = convertView.findViewById(R.id.adapter_mycomment_comment_layout);
            mTextViewCommentNum = (TextView) convertView.findViewById(R.id.adapter_mycomment_comment_num);
            mViewCommentItemLayout1 = convertView.findViewById(R.id.adapter_mycomment_comment_item1_layout);
            mImageViewCommentItem1 = (ImageView) convertView.findViewById(R.id.adapter_mycomment_comment_item1_photo);
            mTextViewCommentItem1 = (TextView) convertView.findViewById(R.id.adapter_mycomment_comment_item1_content);
            mViewCommentItemLayout2 = convertView.findViewById(R.id.adapter_mycomment_comment_item2_layout);
            mImageViewCommentItem2 = (ImageView) convertView.findViewById(R.id.adapter_mycomment_comment_item2_photo);
            mTextViewCommentItem2 = (TextView) convertView.findViewById(R.id.adapter_mycomment_comment_item2_content);
            mViewCommentItemLayout3 = convertView.findViewById(R.id.adapter_mycomment_comment_item3_layout);
            mImageViewCommentItem3 = (ImageView) convertView.findViewById(R.id.adapter_mycomment_comment_item3_photo);
            mTextViewCommentItem3 = (TextView) convertView.findViewById(R.id.adapter_mycomment_comment_item3_content);

            mViewCommentSCommentLayout = convertView.findViewById(R.id.adapter_mycomment_comment_comment_layout);
            mTextViewCommentSCommentNum = (TextView) convertView.findViewById(R.id.adapter_mycomment_comment_comment_num);
            mViewCommentSCommentItemLayout1 = convertView.findViewById(R.id.adapter_mycomment_comment_comment_item1_layout);
            mImageViewCommentSCommentItem1 = (ImageView) convertView.findViewById(R.id.adapter_mycomment_comment_comment_item1_photo);
            mTextViewCommentSCommentItem1 = (TextView) convertView.findViewById(R.id.adapter_mycomment_comment_comment_item1_content);
            mViewCommentSCommentItemLayout2 = convertView.findViewById(R.id.adapter_mycomment_comment_comment_item2_layout);
            mImageViewCommentSCommentItem2 = (ImageView) convertView.findViewById(R.id.adapter_mycomment_comment_comment_item2_photo);
            mTextViewCommentSCommentItem2 = (TextView) convertView.findViewById(R.id.adapter_mycomment_comment_comment_item2_content);
            mViewCommentSCommentItemLayout3 = convertView.findViewById(R.id.adapter_mycomment_comment_comment_item3_layout);
            mImageViewCommentSCommentItem3 = (ImageView) convertView.findViewById(R.id.adapter_mycomment_comment_comment_item3_photo);
            mTextViewCommentSCommentItem3 = (TextView) convertView.findViewById(R.id.adapter_mycomment_comment_comment_item3_content);
        }

        /**
         * Does nothing for a null model, which leaves a recycled row showing its previous item.
         */
        public void updateView(MyComment model) {

            if (model != null) {
                // The cover shows the book-cover placeholder while loading. dontAnimate skips
                // Glide's fade, so a recycled image view switches straight to the new picture.
                Glide.with(mActivity).load(model.getArticleThumbnail().getArticleImage()).centerCrop().placeholder(R.drawable.img_bookcover_default).dontAnimate().into(mImageViewArticle);//文章图片
                // All article fields come from getArticleThumbnail, which must return non-null
                // here.
                mTextViewChannelName.setText(model.getArticleThumbnail().getChannelname());//频道
                mTextViewAuthor.setText(model.getArticleThumbnail().getAuthorname());//作者
                mTextViewArticletitle.setText(model.getArticleThumbnail().getArticletitle());//标题
                mTextViewArticledes.setText(model.getArticleThumbnail().getArticledes());//副标题

                // 文章评论区
                mViewCommentLayout.setVisibility(View.GONE);
                // Together with the container on the line above, every view of both sections is
                // hidden before anything is shown. This matters because a recycled row may still
                // show slots from an item that had more comments.
                mTextViewCommentNum.setVisibility(View.GONE);
                mViewCommentItemLayout1.setVisibility(View.GONE);
                mImageViewCommentItem1.setVisibility(View.GONE);
                mTextViewCommentItem1.setVisibility(View.GONE);
                mViewCommentItemLayout2.setVisibility(View.GONE);
                mImageViewCommentItem2.setVisibility(View.GONE);
                mTextViewCommentItem2.setVisibility(View.GONE);
                mViewCommentItemLayout3.setVisibility(View.GONE);
                mImageViewCommentItem3.setVisibility(View.GONE);
                mTextViewCommentItem3.setVisibility(View.GONE);

                // 评论的评论
                mViewCommentSCommentLayout.setVisibility(View.GONE);
                mTextViewCommentSCommentNum.setVisibility(View.GONE);
                mViewCommentSCommentItemLayout1.setVisibility(View.GONE);
                mImageViewCommentSCommentItem1.setVisibility(View.GONE);
                mTextViewCommentSCommentItem1.setVisibility(View.GONE);
                mViewCommentSCommentItemLayout2.setVisibility(View.GONE);
                mImageViewCommentSCommentItem2.setVisibility(View.GONE);
                mTextViewCommentSCommentItem2.setVisibility(View.GONE);
                mViewCommentSCommentItemLayout3.setVisibility(View.GONE);
                mImageViewCommentSCommentItem3.setVisibility(View.GONE);
                mTextViewCommentSCommentItem3.setVisibility(View.GONE);

                // Null and empty lists behave differently: null hides a whole section, while an
                // empty list shows its count line with no slots.
                List<Comment> listComment = model.getListComment();
                List<CommentSComment> listCommentSComment = model.getListCommentSComment();

                // 文章评论
                if (listComment != null) {
                    mViewCommentLayout.setVisibility(View.VISIBLE);
                    mTextViewCommentNum.setVisibility(View.VISIBLE);
                    // The count line uses getCommentNum, not the list size, so a model reporting
                    // 10 comments but carrying 3 in the list reads 评论+10.
                    mTextViewCommentNum.setText("评论+" + model.getCommentNum());
                    // Slots fill by threshold. With two comments, size > 0 and size > 1 both hold,
                    // so slots 1 and 2 show and slot 3 stays hidden. Entries from index 3 onward
                    // are never bound.
                    if (listComment.size() > 0) {
                        mViewCommentItemLayout1.setVisibility(View.VISIBLE);
                        mTextViewCommentItem1.setVisibility(View.VISIBLE);
                        mTextViewCommentItem1.setText(listComment.get(0).getComment());
                        mImageViewCommentItem1.setVisibility(View.VISIBLE);
                        // Avatars use the default header image as the placeholder and, like the
                        // cover, skip the fade animation.
                        Glide.with(mActivity).load(listComment.get(0).getAuthorimage()).centerCrop().placeholder(R.drawable.img_header_default).dontAnimate().into(mImageViewCommentItem1);//评论者头像
                    }
                    if (listComment.size() > 1) {
                        mViewCommentItemLayout2.setVisibility(View.VISIBLE);
                        mTextViewCommentItem2.setVisibility(View.VISIBLE);
                        mTextViewCommentItem2.setText(listComment.get(1).getComment());
                        mImageViewCommentItem2.setVisibility(View.VISIBLE);
                        Glide.with(mActivity).load(listComment.get(1).getAuthorimage()).centerCrop().placeholder(R.drawable.img_header_default).dontAnimate().into(mImageViewCommentItem2);//评论者头像
                    }
                    // Index 2 is the highest index read, so each size check guarantees that the
                    // get call following it stays in range.
                    if (listComment.size() > 2) {
                        mViewCommentItemLayout3.setVisibility(View.VISIBLE);
                        mTextViewCommentItem3.setVisibility(View.VISIBLE);
                        mTextViewCommentItem3.setText(listComment.get(2).getComment());
                        mImageViewCommentItem3.setVisibility(View.VISIBLE);
                        Glide.with(mActivity).load(listComment.get(2).getAuthorimage()).centerCrop().placeholder(R.drawable.img_header_default).dontAnimate().into(mImageViewCommentItem3);//评论者头像
                    }
                }

                // 评论的评论
                if (listCommentSComment != null) {
                    // Shown whenever the list is non-null, even if it is empty.
                    mViewCommentSCommentLayout.setVisibility(View.VISIBLE);
                    mTextViewCommentSCommentNum.setVisibility(View.VISIBLE);
                    // The count comes from getCommentScommentNum, independent of how many entries
                    // the list carries.
                    mTextViewCommentSCommentNum.setText("评论+" + model.getCommentScommentNum());
                    // Same threshold pattern as the first section: a one-entry list fills slot 1
                    // only and leaves slots 2 and 3 hidden.
                    if (listCommentSComment.size() > 0) {
                        mViewCommentSCommentItemLayout1.setVisibility(View.VISIBLE);
                        mTextViewCommentSCommentItem1.setVisibility(View.VISIBLE);
                        mTextViewCommentSCommentItem1.setText(listCommentSComment.get(0).getComment());
                        mImageViewCommentSCommentItem1.setVisibility(View.VISIBLE);
                        Glide.with(mActivity).load(listCommentSComment.get(0).getAuthorimage()).centerCrop().placeholder(R.drawable.img_header_default).dontAnimate().into(mImageViewCommentSCommentItem1);//评论者头像
                    }
                    if (listCommentSComment.size() > 1) {
                        mViewCommentSCommentItemLayout2.setVisibility(View.VISIBLE);
                        mTextViewCommentSCommentItem2.setVisibility(View.VISIBLE);
                        mTextViewCommentSCommentItem2.setText(listCommentSComment.get(1).getComment());
                        mImageViewCommentSCommentItem2.setVisibility(View.VISIBLE);
                        Glide.with(mActivity).load(listCommentSComment.get(1).getAuthorimage()).centerCrop().placeholder(R.drawable.img_header_default).dontAnimate().into(mImageViewCommentSCommentItem2);//评论者头像
                    }
                    if (listCommentSComment.size() > 2) {
                        mViewCommentSCommentItemLayout3.setVisibility(View.VISIBLE);
                        mTextViewCommentSCommentItem3.setVisibility(View.VISIBLE);
                        mTextViewCommentSCommentItem3.setText(listCommentSComment.get(2).getComment());
                        mImageViewCommentSCommentItem3.setVisibility(View.VISIBLE);
                        // Slot order follows list order, from entry 0 in slot 1 through entry 2 in
                        // slot 3, and each avatar loads into its own slot's image view.
                        Glide.with(mActivity).load(listCommentSComment.get(2).getAuthorimage()).centerCrop().placeholder(R.drawable.img_header_default).dontAnimate().into(mImageViewCommentSCommentItem3);//评论者头像
                    }
                }
            }
        }
    }
}
