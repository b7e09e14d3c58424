/*
 * Feeds a list of followed people into an Android list, one row per MyfollowPeople showing the
 * name, photo, a time, article and fan summary, and a follow toggle icon. getView reuses recycled
 * rows through a ViewHolder kept in each row's tag, and the holder binds the model at that
 * position. Tapping the toggle on a followed person opens a confirmation dialog, while tapping it
 * on an unfollowed one follows at once. Both paths flip the model's flag and icon first, then call
 * putFollow, whose failure callbacks flip them back. The list reference and the fragment come from
 * the caller, and setModelList swaps the list and redraws.
 */
package com.brarator.pub.view.main.fragment.me.adapter;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarator.pub.R;
import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.view.article.request.FollowPeopleRequest;
import com.brarator.pub.view.main.fragment.me.model.MyfollowPeople;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.view.CustomTextViewDialog;

import java.util.List;

public class MyfollowPeopleAdapter extends BaseAdapter{

	private List<MyfollowPeople> mModelList=null;
	private Fragment mFragment=null;
	/**
	 * Holds the row bound most recently; getView overwrites it on every call, so it carries no
	 * state from one row to the next.
	 */
	private ViewHolder mViewHolder=null;
	
	public MyfollowPeopleAdapter(Fragment fragment,List<MyfollowPeople> list){
		this.mFragment=fragment;
		this.mModelList=list;
	}
	
	public void setModelList(List<MyfollowPeople> list){
		this.mModelList=list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return mModelList!=null?mModelList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or a position outside 0..size-1, e.g. position 5 on a
		// 5-item list.
		return mModelList!=null&&position>=0&&position<mModelList.size()?mModelList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so an id follows the position, not the person, when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// A null convertView means no recycled row is available, so one is inflated and its
			// holder is stored in the tag; later reuse then skips the findViewById lookups.
			if(convertView==null)
			{
				convertView=View.inflate(mFragment.getActivity(), R.layout.adapter_myfollow_people_layout, null);
				mViewHolder=new ViewHolder(convertView);
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder=(ViewHolder)convertView.getTag();
			}
			// Any exception while binding, such as a null list here, is printed and the row is
			// returned as it stands.
			mViewHolder.updateView(mModelList.get(position));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
 
	
	private class ViewHolder{
		private ImageView mImageViewAuthor,mImageViewFollow;
		private TextView mTextViewAutorName,mTextViewDes;
	
		public ViewHolder(View convertView){
			initView(convertView);
		}
	
		private void initView(View convertView){
			this.mImageViewAuthor=(ImageView)convertView.findViewById(R.id.adapter_myfollowpeople_photo);
			this.mTextViewAutorName=(TextView)convertView.findViewById(R.id.adapter_myfollowpeople_name);
			this.mTextViewDes=(TextView)convertView.findViewById(R.id.adapter_myfollowpeople_des);
			this.mImageViewFollow=(ImageView)convertView.findViewById(R.id.adapter_myfollowpeople_follow);
		}
		
    	public void updateView(final MyfollowPeople model){
    		if(model!=null){
    			this.mTextViewAutorName.setText(model.getName());
    			if(model.isFollow()){
    				this.mImageViewFollow.setBackgroundResource(R.drawable.icon_myfans_follow);
    			}else{
    				this.mImageViewFollow.setBackgroundResource(R.drawable.icon_myfans_unfollow);
    			}
    			// Builds one line such as "<time>  ·  3篇文章  ·  12个粉丝" from the formatted time, the
    			// article count and the fan count.
    			this.mTextViewDes.setText(CommonUtils.getRuleTime(model.getTime())+"  ·  "+model.getArticleNum()+"篇文章  ·  "+model.getFansNum()+"个粉丝");
    			// Glide is tied to the fragment, shows the default header image until the photo
    			// loads, crops the photo to fill the view and skips the fade animation.
    			Glide.with(mFragment).load(model.getPhoto()).centerCrop().placeholder(R.drawable.img_header_default).dontAnimate().into(this.mImageViewAuthor);
    			// A new listener is set on every bind and replaces the one left from the row's
    			// previous model, so a click acts on the model now shown.
    			this.mImageViewFollow.setOnClickListener(new View.OnClickListener() {
					
				// Kept as a field so both button listeners below reach the dialog they were
				// attached to.
				private CustomTextViewDialog dialog = null;
					@Override
					public void onClick(View v) {
						// The branch depends on the state before the click: unfollowing needs
						// confirmation, while following happens at once.
						if(model.isFollow())//点击之前是关注
						{
						   dialog=new CustomTextViewDialog(mFragment.getActivity());
						   dialog.setMessage("确定取消关注吗?");
						   dialog.setLeftButton("取消", new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								// Cancelling leaves the model and the icon unchanged.
								dialog.cancel();
							}
						}); 
						 dialog.setRightButton("确定", new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								// The model and icon change before the request is sent, and the
								// callbacks below roll them back if it fails.
								model.setIsFollow(false);
								mImageViewFollow.setBackgroundResource(R.drawable.icon_myfans_unfollow);
								putFollow(model);
								dialog.cancel();
							}
						});
						}else{
							   // The flag is set before putFollow so that the request carries
							   // true.
							   model.setIsFollow(true);
							   mImageViewFollow.setBackgroundResource(R.drawable.icon_myfans_follow);
							   putFollow(model);
						}
					}
				});
    		}
    	}
    	
    	private void putFollow(final MyfollowPeople model){
    		// Sends the flag already stored on the model, so setIsFollow must run before this
    		// call; a failure turns the flag and icon back.
    		new FollowPeopleRequest(mFragment.getActivity(), model.getId(),model.isFollow(), false, new HttpCallBackInterface(){

					@Override
					public void onSuccess(Object object) {
					}

					@Override
					public void onFaild(Object object) {
						// Inverts the flag back, e.g. an unfollow sent as false becomes true
						// again, and redraws the icon from the restored flag.
						model.setIsFollow(!model.isFollow());
						mImageViewFollow.setBackgroundResource(model.isFollow()?R.drawable.icon_myfans_follow:R.drawable.icon_myfans_unfollow);
					}

					@Override
					public void onException(Exception e) {
						// Same rollback as onFaild, so an exception also restores the previous
						// state.
						model.setIsFollow(!model.isFollow());
						mImageViewFollow.setBackgroundResource(model.isFollow()?R.drawable.icon_myfans_follow:R.drawable.icon_myfans_unfollow);
					}
    			
    		});
    	}
    }
 
    
}
