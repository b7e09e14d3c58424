/*
 * Builds list rows for ArticleThumbnail models showing the author with an optional channel, the
 * title, the description, four counters and a cover image. setModelList replaces the backing list
 * and asks the list view to redraw. getView inflates the author row layout for new rows, stores a
 * ViewHolder as the row's tag, and binds the position's model through updateView, which also
 * starts a Glide image load into the row. Binding errors are printed rather than thrown.
 */
package com.brarator.pub.view.article.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarator.pub.R;
import com.brarator.pub.view.article.model.ArticleThumbnail;

import java.util.List;

public class AuthorAdapter extends BaseAdapter {

    private List<ArticleThumbnail> mModelList = null;
    private Activity mActivity = null;
    /**
     * Holds the holder of the row bound most recently; each getView call overwrites it before
     * using it.
     */
    private ViewHolder mViewHolder = null;

    public AuthorAdapter(Activity activity, List<ArticleThumbnail> modelList){
        this.mActivity = activity;
        this.mModelList = modelList;
    }

    public void setModelList(List<ArticleThumbnail> modelList){
        this.mModelList = modelList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mModelList != null ? mModelList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing for a null list or a position outside 0..size-1.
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
                convertView = View.inflate(mActivity, R.layout.adapter_author_layout, null);
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                // The tag is the ViewHolder that was set when this row was first inflated.
                mViewHolder = (ViewHolder) convertView.getTag();
            }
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
            mImageViewArticle = (ImageView) convertView.findViewById(R.id.adapter_author_article_image);
            mTextViewAuthorName = (TextView) convertView.findViewById(R.id.adapter_author_author);
            mTextViewArticletitle = (TextView) convertView.findViewById(R.id.adapter_author_title);
            mTextViewArticledes = (TextView) convertView.findViewById(R.id.adapter_author_articledes);
            mTextViewArticlePraise = (TextView) convertView.findViewById(R.id.adapter_author_article_praise_count);
            mTextViewArticleStore = (TextView) convertView.findViewById(R.id.adapter_author_article_store_count);
            mTextViewArticleComment = (TextView) convertView.findViewById(R.id.adapter_author_article_comment_count);
            mTextViewArticleRead = (TextView) convertView.findViewById(R.id.adapter_author_article_reader_count);
        }

        public void updateView(ArticleThumbnail model) {
            if (model != null) {

                // A channel name that is empty, null or the literal text "null" is treated as
                // absent, so only the author shows. Otherwise both are joined: author A and
                // channel B give "A | B".
                if(TextUtils.isEmpty(model.getChannelname()) || model.getChannelname().equals("null"))mTextViewAuthorName.setText(model.getAuthorname());
                else mTextViewAuthorName.setText(model.getAuthorname() + " | " + model.getChannelname());

                mTextViewArticletitle.setText(model.getArticletitle());
                // The description gets the same empty-or-"null" check. It is blanked explicitly so
                // that a recycled row does not keep the previous item's text.
                if(TextUtils.isEmpty(model.getArticledes()) || model.getArticledes().equals("null"))mTextViewArticledes.setText("");
                else mTextViewArticledes.setText(model.getArticledes());
                // Counts go through String.valueOf so setText receives text rather than an int,
                // which TextView would treat as a string resource id.
                mTextViewArticlePraise.setText(String.valueOf(model.getArticlepraisecount()));
                mTextViewArticleStore.setText(String.valueOf(model.getArticlestorecount()));
                mTextViewArticleComment.setText(String.valueOf(model.getArticlecommentcount()));
                mTextViewArticleRead.setText(String.valueOf(model.getArticlereadercount()));

                // Glide ties the load to the activity's lifecycle, crops the image to fill the
                // view and shows the default image while loading. Calling into() on a reused view
                // replaces any earlier request for that view.
                Glide.with(mActivity)
                        .load(model.getArticleImage())
                        .centerCrop()
                        .placeholder(R.drawable.img_default)
                        .into(mImageViewArticle);
            }
        }
    }
}
