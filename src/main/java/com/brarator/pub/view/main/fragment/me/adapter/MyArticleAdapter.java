/*
 * Feeds a ListView with one row per ArticleThumbnail, showing channel, time, title, subtitle and
 * four counters. getView either inflates a new row or reuses a recycled one, and keeps a
 * ViewHolder in the row's tag so child views are looked up only once. It then asks the holder to
 * write the model at that position into the views. setModelList swaps the whole list and triggers
 * a redraw.
 */
package com.brarator.pub.view.main.fragment.me.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.view.article.model.ArticleThumbnail;

import java.util.List;

/**
 * 个人中心：我的 > 我的文章
 */
public class MyArticleAdapter extends BaseAdapter {

    /**
     * May be null. getCount and getItem both treat null as an empty list.
     */
    private List<ArticleThumbnail> mModelList = null;
    private Activity mActivity = null;
    /**
     * Holds only the holder of the row most recently handled by getView and carries no state
     * between calls.
     */
    private ViewHolder mViewHolder = null;

    public MyArticleAdapter(Activity activity, List<ArticleThumbnail> models) {
        mActivity = activity;
        mModelList = models;
    }

    public void setModelList(List<ArticleThumbnail> models) {

        mModelList = models;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return mModelList != null ? mModelList.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        // Out-of-range positions, for example -1 or getCount(), return null instead of throwing.
        return (mModelList != null && position >= 0 && position < mModelList.size() ? mModelList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                // Inflated without a parent. The holder goes into the tag so a recycled
                // convertView can skip the findViewById lookups.
                convertView = View.inflate(mActivity, R.layout.adapter_my_article_layout, null);
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Reads mModelList directly. The position comes from the ListView and lies within
            // getCount.
            mViewHolder.updateView(mModelList.get(position));
        } catch (Exception e) {
            // Any exception while binding is printed, and whatever view is at hand is returned.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the row's child views, found once in initView, and writes an ArticleThumbnail into
     * them in updateView.
     */
    private class ViewHolder {

        private View mViewLine;
        private TextView mTextViewChannelName;
        private TextView mTextViewTime;

        private TextView mTextViewArticletitle;
        private TextView mTextViewArticledes;
        private TextView mTextViewArticlePraise;

        private TextView mTextViewArticleStore;
        private TextView mTextViewArticleComment;
        private TextView mTextViewArticleRead;

        public ViewHolder(View convertView) {

            initView(convertView);
        }

        private void initView(View convertView) {

            mViewLine = convertView.findViewById(R.id.adapter_myarticle_line);
            mTextViewChannelName = (TextView) convertView.findViewById(R.id.adapter_myarticle_channel);
            mTextViewTime = (TextView) convertView.findViewById(R.id.adapter_myarticle_time);

            mTextViewArticletitle = (TextView) convertView.findViewById(R.id.adapter_myarticle_title);
            mTextViewArticledes = (TextView) convertView.findViewById(R.id.adapter_myarticle_des);
            mTextViewArticlePraise = (TextView) convertView.findViewById(R.id.adapter_myarticle_article_praise_count);

            mTextViewArticleStore = (TextView) convertView.findViewById(R.id.adapter_myarticle_article_store_count);
            mTextViewArticleComment = (TextView) convertView.findViewById(R.id.adapter_myarticle_article_comment_count);
            mTextViewArticleRead = (TextView) convertView.findViewById(R.id.adapter_myarticle_article_reader_count);
        }

        public void updateView(ArticleThumbnail model) {

            // A null model leaves every view unchanged, so a recycled row keeps the previous
            // item's text.
            if (model != null) {
                // A null or empty channel name hides both the divider line and the channel label.
                // Any other value shows both. Both branches set visibility explicitly because a
                // recycled row may have gone through either branch before.
                if (TextUtils.isEmpty(model.getChannelname())) {
                    mViewLine.setVisibility(View.GONE);
                    mTextViewChannelName.setVisibility(View.GONE);
                    mTextViewChannelName.setText(model.getChannelname());
                } else {
                    mViewLine.setVisibility(View.VISIBLE);
                    mTextViewChannelName.setVisibility(View.VISIBLE);
                    mTextViewChannelName.setText(model.getChannelname());
                }
                // The raw article time is turned into display text by CommonUtils.getRuleTime.
                mTextViewTime.setText(CommonUtils.getRuleTime(model.getArticleTime()));
                mTextViewArticletitle.setText(model.getArticletitle());//标题
                mTextViewArticledes.setText(model.getArticledes());//副标题

                // Each counter goes through String.valueOf so setText always receives text. A bare
                // int passed to setText would be looked up as a string resource id instead.
                mTextViewArticlePraise.setText(String.valueOf(model.getArticlepraisecount()));//喜欢
                mTextViewArticleRead.setText(String.valueOf(model.getArticlereadercount()));
                mTextViewArticleStore.setText(String.valueOf(model.getArticlestorecount()));
                mTextViewArticleComment.setText(String.valueOf(model.getArticlecommentcount()));
            }
        }
    }
}
