/*
 * Binds a list of article thumbnails to rows showing channel, author, title and description,
 * recycling row views through a ViewHolder stored in each view's tag. It sets no click handlers of
 * its own.
 */
package com.brarator.pub.view.main.fragment.me.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.view.article.model.ArticleThumbnail;

import java.util.List;

public class MyStoreAdapter extends BaseAdapter{

    /**
     * Shared by reference with the caller; a null list shows no rows.
     */
    private List<ArticleThumbnail> mModelList = null;
    private Activity mActivity = null;
    private ViewHolder mViewHolder = null;

    public MyStoreAdapter(Activity activity, List<ArticleThumbnail> list){
        mActivity = activity;
        mModelList = list;
    }

    public void setModelList(List<ArticleThumbnail> list){
        mModelList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mModelList != null ? mModelList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing for a bad position or a missing list.
        return (mModelList != null && position >= 0 && position < mModelList.size()) ? mModelList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            // Inflation and findViewById run only for new row views; recycled ones reuse the
            // holder from the tag.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.adapter_mystore_layout,null);
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            }else{
                mViewHolder = (ViewHolder)convertView.getTag();
            }
            mViewHolder.updateView(mModelList.get(position));
        }catch(Exception e){
          // Errors while binding are printed, and the row view is still returned.
          e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {

        public ViewHolder(View convertView){
            initView(convertView);
        }

        /**
         * The separator is shown only together with the channel name.
         */
        private View mViewLine;
        private TextView mTextViewChannelName;
        private TextView mTextViewAuthor;
        private TextView mTextViewArticletitle;
        private TextView mTextViewArticledes;

        private void initView(View convertView){

            mViewLine = convertView.findViewById(R.id.adapter_mystore_line);
            mTextViewChannelName = (TextView) convertView.findViewById(R.id.adapter_mystore_channel);
            mTextViewAuthor = (TextView) convertView.findViewById(R.id.adapter_mystore_author);
            mTextViewArticletitle = (TextView) convertView.findViewById(R.id.adapter_mystore_title);
            mTextViewArticledes = (TextView) convertView.findViewById(R.id.adapter_mystore_des);
        }

        public void updateView(final ArticleThumbnail model){
            if(model != null){

                // An empty channel name hides both the separator and the channel text, so no stray
                // divider appears. The text is set in both branches, so a recycled row never keeps
                // an earlier channel name.
                if(TextUtils.isEmpty(model.getChannelname())){
                    mViewLine.setVisibility(View.GONE);
                    mTextViewChannelName.setVisibility(View.GONE);
                    mTextViewChannelName.setText(model.getChannelname());
                }else{
                    mViewLine.setVisibility(View.VISIBLE);
                    mTextViewChannelName.setVisibility(View.VISIBLE);
                    mTextViewChannelName.setText(model.getChannelname());
                }

                // These three fields are set on every bind, so recycled rows do not keep old text.
                mTextViewAuthor.setText(model.getAuthorname());
                mTextViewArticletitle.setText(model.getArticletitle());
                mTextViewArticledes.setText(model.getArticledes());
            }
        }

    }
}
