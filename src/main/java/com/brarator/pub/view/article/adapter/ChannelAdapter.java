/*
 * Provides list rows for ArticleThumbnail models in the channel layout: author, title,
 * description, praise, store, comment and reader counts, and a cover image. It follows the same
 * flow as the other article adapters. setModelList swaps the list and triggers a redraw, getView
 * inflates on first use and keeps a ViewHolder in the row's tag, and updateView copies each field
 * into its view and starts a Glide load with a book cover placeholder.
 */
package com.brarator.pub.view.article.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarator.pub.R;
import com.brarator.pub.view.article.model.ArticleThumbnail;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {

    private List<ArticleThumbnail> mModelList = null;
    private Activity mActivity = null;
    /**
     * Overwritten by every getView call; it refers to whichever holder is being bound at that
     * moment.
     */
    private ViewHolder mViewHolder = null;

    public ChannelAdapter(Activity activity, List<ArticleThumbnail> modelList){
        this.mActivity = activity;
        this.mModelList = modelList;
    }

    public void setModelList(List<ArticleThumbnail> modelList){
        this.mModelList = modelList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so the list view asks for no views.
        return mModelList != null ? mModelList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mModelList != null && position >= 0 && position < mModelList.size() ? mModelList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.adapter_channel_layout, null);
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // An index outside the list throws here and is caught below, so the row keeps whatever
            // it showed before.
            mViewHolder.updateView(mModelList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {

        private ImageView mImageViewArticle;
        private TextView mTextViewAuthorName;
        private TextView mTextViewArticletitle;
        private TextView mTextViewArticledes;
        private TextView mTextViewArticlePraise;
        private TextView mTextViewArticleStore;
        private TextView mTextViewArticleComment;
        private TextView mTextViewArticleRead;

        public ViewHolder(View convertView) {

            initView(convertView);
        }

        private void initView(View convertView){
            mImageViewArticle = (ImageView) convertView.findViewById(R.id.adapter_channel_article_image);
            mTextViewAuthorName = (TextView) convertView.findViewById(R.id.adapter_channel_author);
            mTextViewArticletitle = (TextView) convertView.findViewById(R.id.adapter_channel_title);
            mTextViewArticledes = (TextView) convertView.findViewById(R.id.adapter_channel_articledes);
            mTextViewArticlePraise = (TextView) convertView.findViewById(R.id.adapter_channel_article_praise_count);
            mTextViewArticleStore = (TextView) convertView.findViewById(R.id.adapter_channel_article_store_count);
            mTextViewArticleComment = (TextView) convertView.findViewById(R.id.adapter_channel_article_comment_count);
            mTextViewArticleRead = (TextView) convertView.findViewById(R.id.adapter_channel_article_reader_count);
        }

        public void updateView(ArticleThumbnail model) {
            // A null model leaves every view as it was, which on a recycled row means the previous
            // item's content.
            if (model != null) {

                mTextViewAuthorName.setText(model.getAuthorname());
                mTextViewArticletitle.setText(model.getArticletitle());
                // Unlike the author layout, the description is set as given, with no check for
                // empty or "null" text.
                mTextViewArticledes.setText(model.getArticledes());
                // Each count is turned into text with String.valueOf so setText does not read it
                // as a resource id.
                mTextViewArticlePraise.setText(String.valueOf(model.getArticlepraisecount()));
                mTextViewArticleStore.setText(String.valueOf(model.getArticlestorecount()));
                mTextViewArticleComment.setText(String.valueOf(model.getArticlecommentcount()));
                mTextViewArticleRead.setText(String.valueOf(model.getArticlereadercount()));
                // Loads the cover with center-cropping and shows the book cover default while
                // loading. Glide.with binds the request to the activity's lifecycle.
                Glide.with(mActivity)
                        .load(model.getArticleImage())
                        .centerCrop()
                        .placeholder(R.drawable.img_bookcover_default)
                        .into(mImageViewArticle);
            }
        }
    }
}
