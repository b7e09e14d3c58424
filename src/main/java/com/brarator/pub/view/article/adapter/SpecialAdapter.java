/*
 * Shows ArticleThumbnail items as rows of adapter_special_layout in an Android list view. getView
 * inflates a row once and keeps a ViewHolder in its tag for reuse when the row is recycled. The
 * holder fills in the cover image, the author and channel line, the title, and the praise, store
 * and comment counts from the model. setModelList replaces the list and triggers a redraw.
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

public class SpecialAdapter extends BaseAdapter{

	/**
	 * 构造函数
	 * */
	public SpecialAdapter(Activity activity,List<ArticleThumbnail> list){
		
		mActivity=activity;
		mModelList=list;
		
	}
	
	/**
	 * 设置数据容器
	 * */
	public void setModelList(List<ArticleThumbnail> list) {
		this.mModelList = list;
		// The list reference is kept as given; the redraw call makes the list view re-query the
		// count and the rows.
		notifyDataSetChanged();
	}
	
	/**
	 * 获取总数
	 * */
	@Override
	public int getCount() {
		return mModelList!=null?mModelList.size():0;
	}

	/*
	 * 获取单条数据
	 * */
	@Override
	public Object getItem(int position) {
		// Returns null for any position outside the list, and also when no list is set.
		return mModelList!=null&&(position>=0)&&(position<mModelList.size())?
				mModelList.get(position):null;
	}

	/*
	 * 获取单条数据ID
	 * */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * 获取列表子项View
	 * */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Exceptions from inflating or binding, such as a position past the end of the list, are
		// printed, and the row view is returned anyway.
		try  {
					
			// 如果convertView为空，则根据item的layout构造一个view，并设置到convertView中
			if(convertView==null){
				
				convertView=View.inflate(mActivity, R.layout.adapter_special_layout, null);

				mViewHolder=new ViewHolder(convertView);
				convertView.setTag(mViewHolder);
                            
			}else{
                    	
					// A recycled row reuses the holder stored when it was inflated, which avoids
					// repeated findViewById lookups.
					mViewHolder=(ViewHolder)convertView.getTag();
                    	
			}
 
	        mViewHolder.updateView(mModelList.get(position));	

		} catch (Exception e) {
	        
	      e.printStackTrace();
	      
		}
	   
		return convertView;
	}
	
	
	/*
	 * 内部类，包含布局具体ui信息
	 * */
	private class ViewHolder {

		/**图片**/
		private ImageView mImageViewArticle;

		/**作者名称及频道名称**/
		private TextView mTextViewAuthorChannelName;
		
		/**文章标题**/
		private TextView mTextViewArticletitle;

		/**点赞数量**/
		private TextView mTextViewArticlePraise;
		
		/**收藏数量**/
		private TextView mTextViewArticleStore;

		/**评论数量**/
		private TextView mTextViewArticleComment;

		public ViewHolder(View convertView) {
			
			initView(convertView);
		}

		/*
		 * 初始化对象
		 * */
		private void initView(View convertView) {

			mImageViewArticle=(ImageView)convertView.findViewById(R.id.adapter_special_article_image);

			mTextViewAuthorChannelName=(TextView)convertView.findViewById(R.id.adapter_special_author_channel);
			mTextViewArticletitle=(TextView)convertView.findViewById(R.id.adapter_special_article_title);
			mTextViewArticlePraise=(TextView)convertView.findViewById(R.id.adapter_special_article_praise_count);
			mTextViewArticleStore=(TextView)convertView.findViewById(R.id.adapter_special_article_store_count);
			mTextViewArticleComment=(TextView)convertView.findViewById(R.id.adapter_special_article_comment_count);
			
	
		}

		/*
		 * 更新Holder内容显示
		 * */
	    public void updateView(ArticleThumbnail model) {
			
	        if (model!=null) {

	        	// A channel name that is null, empty or the text "null" counts as missing;
	        	// otherwise author and channel are joined, so author A and channel Tech give "A  |
	        	// Tech".
	        	if (TextUtils.isEmpty(model.getChannelname())||
	        			model.getChannelname().equals("null")) {
	        		mTextViewAuthorChannelName.setText(model.getAuthorname());
				}else {
					mTextViewAuthorChannelName.setText(model.getAuthorname()+"  |  "+model.getChannelname());
				}
	        	mTextViewArticletitle.setText(model.getArticletitle());
	        	// Counts are shown as plain numbers, so unset counts appear as 0.
	        	mTextViewArticlePraise.setText(String.valueOf(model.getArticlepraisecount()));
	        	mTextViewArticleStore.setText(String.valueOf(model.getArticlestorecount()));
	        	mTextViewArticleComment.setText(String.valueOf(model.getArticlecommentcount()));
	        	// The default cover is shown while Glide loads the image, which is cropped to fill
	        	// the view.
	        	Glide.with(mActivity).load(model.getArticleImage()).
	        			centerCrop().placeholder(R.drawable.img_bookcover_default).
	        			into(mImageViewArticle);
			
			}

		}
	   }
	
	/**列表实例化**/
	private ViewHolder mViewHolder=null;
	/**文章列表**/
	private List<ArticleThumbnail> mModelList=null;
	/**父类Activity**/
	private Activity mActivity=null;
	
}
