/*
 * Binds a list of CommentSComment models to rows of an Android list view, using one
 * adapter_comment_comment_layout per row. getView inflates a row once, stores a ViewHolder in the
 * row's tag, and reuses that holder when the list recycles the row. The holder then copies the
 * model's author, time, text, avatar and praise state into the widgets. Tapping the praise icon
 * flips the model's praise flag and count in place and sends an ArticlePraiseRequest with the
 * comment id and the new flag. setModelList swaps the backing list and asks the list to redraw.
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
import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.view.article.model.CommentSComment;
import com.brarator.pub.view.article.request.ArticlePraiseRequest;
import com.pg.net.okhttp.HttpCallBackInterface;

import java.util.List;

public class CommentSCommentAdapter extends BaseAdapter{

	/**
	 * 构造函数
	 * **/
	public CommentSCommentAdapter(Activity activity,List<CommentSComment> list){
		
		mActivity=activity;
		mModelList=list;
		
	}
	
	/**
	 * 设置数据容器
	 * */
	public void setModelList(List<CommentSComment> list) {
		this.mModelList = list;
		// Without this the list would keep showing rows from the old list; it makes the list view
		// call getCount and getView again.
		notifyDataSetChanged();
	}
	
	/**
	 * 获取总数
	 * */
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data is set.
		return mModelList!=null?mModelList.size():0;
	}

	/*
	 * 获取单条数据
	 * */
	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing; for a list of 3, position 3
		// returns null.
		return mModelList!=null&&(position>=0)&&(position<mModelList.size())?
				mModelList.get(position):null;
	}

	/*
	 * 获取单条数据ID
	 * */
	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it is not tied to a comment and changes when the
		// list is replaced.
		return position;
	}

	/*
	* 获取列表子项View
	* */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Unlike getItem, this reads the list without a range check; any exception during
		// inflating or binding is caught and printed, and the view is returned as far as it got.
		try {
			   // 如果convertView为空，则根据item的layout构造一个view，并设置到convertView中
                if(convertView==null){
                	
                    convertView=View.inflate(mActivity, R.layout.adapter_comment_comment_layout, null);        
                    mViewHolder=new ViewHolder(convertView);
                    convertView.setTag(mViewHolder);
                    
                }else{
                	
                	// A recycled row already carries the holder made when it was inflated, so
                	// findViewById runs once per row view, not on every scroll.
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

		//头像
		private ImageView mImageViewPhoto;
		//姓名
		private TextView mTextViewName;
		//点赞数显示
		private TextView mTextViewPraiseNum; 
		//点赞
		private ImageView mImageViewPraise;
		//时间
		private TextView mTextViewTime;
		//评论内容
		private TextView mTextViewContent;

		
		
		public ViewHolder(View convertView) {
			
			initView(convertView);
		}

		/*
		 * 初始化对象
		 * */
		private void initView(View convertView) {

			mImageViewPhoto=(ImageView)convertView.findViewById(R.id.adapter_commentscomment_photo);
			mTextViewName=(TextView)convertView.findViewById(R.id.adapter_commentscomment_name);			
			mTextViewPraiseNum=(TextView)convertView.findViewById(R.id.adapter_commentscomment_praise_num);			
			mTextViewTime=(TextView)convertView.findViewById(R.id.adapter_commentscomment_time);			
			mTextViewContent=(TextView)convertView.findViewById(R.id.adapter_commentscomment_content);
			mImageViewPraise=(ImageView)convertView.findViewById(R.id.adapter_commentscomment_praise_img);
		}

		/*
		 * 更新Holder内容显示
		 * */
	    public void updateView(final CommentSComment model) {
			
		  // A null model leaves the recycled row's previous text and images in place, because
		  // nothing is cleared here.
		  if (model!=null) {

			mTextViewName.setText(model.getAuthorname());
			mTextViewPraiseNum.setText(String.valueOf(model.getPraiseCount()));
			mTextViewTime.setText(CommonUtils.getRuleTime(model.getTime()));
			mTextViewContent.setText(model.getComment());
			if (model.isPraise()) {
				mImageViewPraise.setImageResource(R.drawable.icon_praise_selected);
			} else {
				mImageViewPraise.setImageResource(R.drawable.icon_praise_normal);
			}
			// The praise icon and count are filled in above but then hidden on every row.
			mImageViewPraise.setVisibility(View.GONE);
			mTextViewPraiseNum.setVisibility(View.GONE);
			Glide.with(mActivity).load(model.getAuthorimage()).
					centerCrop().placeholder(R.drawable.img_header_default).
					error(R.drawable.img_header_default).into(mImageViewPhoto);	
		
			
		  }
		  // 注册点赞点击事件	
		  mImageViewPraise.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// 切换点赞状态
					model.setPraise(!model.isPraise());
					
					// Worked example: an unpraised comment with count 5 becomes praised with 6,
					// and a second tap returns it to unpraised with 5.
					if (model.isPraise()) {
						model.setPraiseCount(model.getPraiseCount() + 1);
						mTextViewPraiseNum.setText(String.valueOf(model.getPraiseCount()));
						mImageViewPraise.setImageResource(R.drawable.icon_praise_selected);
					} else {
						model.setPraiseCount(model.getPraiseCount() - 1);
						mImageViewPraise.setImageResource(R.drawable.icon_praise_normal);
					}
					mTextViewPraiseNum.setText(String.valueOf(model.getPraiseCount()));
					
					// 点赞请求
					new ArticlePraiseRequest(mActivity, model.getCommentId(),model.isPraise(),
							new HttpCallBackInterface() {
								
						// The callbacks are empty, so the displayed state stays as it was toggled
						// locally, whatever the request returns.
						@Override
						public void onSuccess(Object data) {
							
						}
						
						@Override
						public void onFaild(Object message) {
							
						}
						
						@Override
						public void onException(Exception e) {
							
						}
					});
				}
			  });
            
		}

	}
	   
		
	/**列表实例化**/
	private ViewHolder mViewHolder=null;
	/**评论列表**/
	private List<CommentSComment> mModelList=null;
	/**父类Activity**/
	private Activity mActivity=null;
	
}
