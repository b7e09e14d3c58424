/*
 * Feeds a list view with discovery rows, each built from one DiscoveryModel. A row holds a channel
 * header (name on a rounded colored background, plus an image) and two article cards, marked top
 * and bottom, each with a title, an author, praise, store and comment counts, and a cover. getView
 * reuses recycled rows through a ViewHolder kept in the row's tag and passes the model to
 * updateView. updateView fills the views and sets click listeners that open ChannelActivity or
 * ArticleActivity, passing the chosen id under the extra key "id".
 */
package com.brarator.pub.view.main.fragment.discovery.adapter;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarator.pub.R;
import com.brarator.pub.view.article.ArticleActivity;
import com.brarator.pub.view.article.ChannelActivity;
import com.brarator.pub.view.main.fragment.discovery.model.DiscoveryModel;
import com.pg.tools.DensityUtil;

import java.util.List;

public class DiscoveryAdapter extends BaseAdapter {
    
    private List<DiscoveryModel> mModelList  = null;
    /**
     * Supplies the activity for inflating rows, converting sizes and starting activities, and is
     * the scope for the Glide loads.
     */
    private Fragment             mFragment   = null;
    /**
     * Holds whichever holder getView handled last; it is reassigned on every call and carries
     * nothing from one row to another.
     */
    private ViewHolder           mViewHolder = null;
    
    public DiscoveryAdapter(Fragment fragment, List<DiscoveryModel> list) {
        mFragment  = fragment;
        mModelList = list;
    }

    /**
     * Stores the given list reference rather than a copy, then tells the list view to rebuild its
     * rows; passing null leaves the list empty.
     */
    public void setModelList(List<DiscoveryModel> list) {
        mModelList = list;
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return mModelList != null ? mModelList.size() : 0;
    }
    
    @Override
    public Object getItem(int position) {
        // Returns null for a missing list or for any position outside 0 to size minus 1, instead
        // of throwing.
        return mModelList != null && position >= 0 && position < mModelList.size() ? mModelList.get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they change meaning whenever the list is replaced.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A new row is inflated with no parent and paired with a new holder stored in its tag;
            // a recycled row gets its holder back from the tag, so findViewById runs only once per
            // row.
            if(convertView == null) {
                convertView = View.inflate(mFragment.getActivity(), R.layout.adapter_discovery_layout, null);
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Any exception while inflating or binding, including an out-of-range position, is
            // printed, and the view is returned as it stands.
            mViewHolder.updateView(mModelList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
    
    /**
     * Caches the channel header views and the two article cards of one row; the top and bottom
     * groups match each other field for field.
     */
    private class ViewHolder {
        private View      mFrameLayoutChannel;
        private ImageView mImageViewChannel;
        private TextView  mTextViewChannelName;
        
        private View      mViewArticleTop;
        private ImageView mImageViewArticleTop;
        private TextView mTextViewArticletitleTop;
        private TextView mTextViewAuthorTop;
        private TextView mTextViewArticlePraiseTop;
        private TextView mTextViewArticleStoreTop;
        private TextView mTextViewArticleCommentTop;
        
        private View      mViewArticleBottom;
        private ImageView mImageViewArticleBottom;
        private TextView mTextViewArticletitleBottom;
        private TextView mTextViewAuthorBottom;
        private TextView mTextViewArticlePraiseBottom;
        private TextView mTextViewArticleStoreBottom;
        private TextView mTextViewArticleCommentBottom;
        
        public ViewHolder(View view) {
            initView(view);
        }
        
        private void initView(View convertView) {
            mFrameLayoutChannel = convertView.findViewById(R.id.adapter_discovery_channel_layout);
            mImageViewChannel   = (ImageView) convertView.findViewById(R.id.adapter_discovery_channel_img);
            mTextViewChannelName = (TextView) convertView.findViewById(R.id.adapter_discovery_channel_name);
            
            mViewArticleTop            = convertView.findViewById(R.id.adapter_discovery_article_layout_top);
            mImageViewArticleTop       = (ImageView)convertView.findViewById(R.id.adapter_discovery_article_image_top);
            mTextViewArticletitleTop    = (TextView)convertView.findViewById(R.id.adapter_discovery_article_title_top);
            mTextViewAuthorTop         = (TextView)convertView.findViewById(R.id.adapter_discovery_author_top);
            mTextViewArticlePraiseTop  = (TextView)convertView.findViewById(R.id.adapter_discovery_article_praise_count_top);
            mTextViewArticleStoreTop   = (TextView)convertView.findViewById(R.id.adapter_discovery_article_store_count_top);
            mTextViewArticleCommentTop = (TextView)convertView.findViewById(R.id.adapter_discovery_article_comment_count_top);
            
            mViewArticleBottom            = convertView.findViewById(R.id.adapter_discovery_article_layout_bottom);
            mImageViewArticleBottom       = (ImageView)convertView.findViewById(R.id.adapter_discovery_article_image_bottom);
            mTextViewArticletitleBottom    = (TextView)convertView.findViewById(R.id.adapter_discovery_article_title_bottom);
            mTextViewAuthorBottom         = (TextView)convertView.findViewById(R.id.adapter_discovery_author_bottom);
            mTextViewArticlePraiseBottom  = (TextView)convertView.findViewById(R.id.adapter_discovery_article_praise_count_bottom);
            mTextViewArticleStoreBottom   = (TextView)convertView.findViewById(R.id.adapter_discovery_article_store_count_bottom);
            mTextViewArticleCommentBottom = (TextView)convertView.findViewById(R.id.adapter_discovery_article_comment_count_bottom);
        }
        
        public void updateView(final DiscoveryModel model) {
            // A null model leaves every view and listener as it was.
            if(model != null) {
                mTextViewChannelName.setText(model.getChannelname());
                // Building or setting the rounded background is guarded on its own, so a failure
                // there is printed and the images and article texts are still filled.
                try {
                    mTextViewChannelName.setBackgroundDrawable(getRadiuDrawable(model.getChannelcolor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Glide.with(mFragment) ties the loads to the fragment's lifecycle. Each image
                // shows its placeholder until it loads: the general default for the channel, the
                // book-cover default for the articles.
                Glide.with(mFragment).load(model.getChannelimage()).centerCrop().placeholder(R.drawable.img_default).into(mImageViewChannel);
                
                mTextViewArticletitleTop.setText(model.getArticletitleTop());
                mTextViewAuthorTop.setText(model.getAuthornameTop());
                // String.valueOf keeps the counts from reaching setText(int), which would treat an
                // int as a string resource id.
                mTextViewArticlePraiseTop.setText(String.valueOf(model.getArticlepraisecountTop()));
                mTextViewArticleStoreTop.setText(String.valueOf(model.getArticlestorecountTop()));
                mTextViewArticleCommentTop.setText(String.valueOf(model.getArticlecommentcountTop()));
                Glide.with(mFragment).load(model.getArticleImageTop()).centerCrop().placeholder(R.drawable.img_bookcover_default).into(mImageViewArticleTop);
                
                mTextViewArticletitleBottom.setText(model.getArticletitleBottom());
                mTextViewAuthorBottom.setText(model.getAuthornameBottom());
                mTextViewArticlePraiseBottom.setText(String.valueOf(model.getArticlepraisecountBottom()));
                mTextViewArticleStoreBottom.setText(String.valueOf(model.getArticlestorecountBottom()));
                mTextViewArticleCommentBottom.setText(String.valueOf(model.getArticlecommentcountBottom()));
                Glide.with(mFragment).load(model.getArticleImageBottom()).centerCrop().placeholder(R.drawable.img_bookcover_default).into(mImageViewArticleBottom);
                
                // The listeners are replaced on every bind and capture the final model, so a
                // recycled row opens the item it currently shows.
                mFrameLayoutChannel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("id", model.getChannelId());
                        intent.setClass(mFragment.getActivity(), ChannelActivity.class);
                        mFragment.getActivity().startActivity(intent);
                    }
                });
                mViewArticleTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // The top and bottom cards both start ArticleActivity and differ only in
                        // which article id they pass.
                        intent.putExtra("id", model.getArticleidTop());
                        intent.setClass(mFragment.getActivity(), ArticleActivity.class);
                        mFragment.getActivity().startActivity(intent);
                    }
                });
                mViewArticleBottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("id", model.getArticleidBottom());
                        intent.setClass(mFragment.getActivity(), ArticleActivity.class);
                        mFragment.getActivity().startActivity(intent);
                    }
                });
            }
        }
        
        /**
         * Builds a solid drawable in the given color with 8 dp corners, converted to pixels
         * through DensityUtil, for the channel name's background. setColor reads the int as ARGB,
         * so a value whose alpha byte is zero draws fully transparent.
         */
        private GradientDrawable getRadiuDrawable(int color) {
            int roundRadius = DensityUtil.dip2px(mFragment.getActivity(), 8.0F);
            
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(color);
            gd.setCornerRadius(roundRadius);
            return gd;
        }
        
    }
    
}
