/*
 * Feeds a list view with rows for a list of ArticleThumbnail models, each row showing author name,
 * title and description text. The list is held by reference and swapped through setModelList,
 * which triggers a redraw. getView inflates a row layout once, caches its text views in a
 * ViewHolder kept as the row's tag, and on reuse binds the new position's model through that
 * holder.
 */
package com.brarator.pub.view.article.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.view.article.model.ArticleThumbnail;

import java.util.List;

public class ArticleRelateAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports 0 rows and getItem returns null.
     */
    private List<ArticleThumbnail> mModelList = null;
    private Activity mActivity = null;

    public ArticleRelateAdapter(Activity activity, List<ArticleThumbnail> modelList){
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
        return mModelList != null && position >= 0 && position < mModelList.size() ? mModelList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        try {
            // A null convertView means no recycled row is available; otherwise the tag set at
            // inflation is reused, which avoids repeated findViewById lookups.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.adapter_article_relate_layout, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Any exception while binding is printed and the view is returned as it stands.
            viewHolder.updateView(mModelList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {

        private TextView mTextViewAuthorName;
        private TextView mTextViewArticletitle;
        private TextView mTextViewArticledes;

        public ViewHolder(View convertView) {

            initView(convertView);
        }

        private void initView(View convertView){
            mTextViewAuthorName = (TextView) convertView.findViewById(R.id.adapter_article_relate_author);
            mTextViewArticletitle = (TextView) convertView.findViewById(R.id.adapter_article_relate_title);
            mTextViewArticledes = (TextView) convertView.findViewById(R.id.adapter_article_relate_content);
        }

        public void updateView(ArticleThumbnail model) {
            if (model != null) {

                mTextViewAuthorName.setText(model.getAuthorname());
                mTextViewArticletitle.setText(model.getArticletitle());
                mTextViewArticledes.setText(model.getArticledes());
            }
        }
    }
}
