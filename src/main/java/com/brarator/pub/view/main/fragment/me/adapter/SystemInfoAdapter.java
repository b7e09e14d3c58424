/*
 * Shows a list of SystemInfo messages, one row each with a formatted time, a title, the content
 * and a read or unread badge. getView reuses rows through a ViewHolder kept in each row's tag and
 * passes the model at that position to updateView. setModelList replaces the list reference and
 * redraws, and a null list shows no rows.
 */
package com.brarator.pub.view.main.fragment.me.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.view.main.fragment.me.model.SystemInfo;

import java.util.List;

public class SystemInfoAdapter extends BaseAdapter{

	private List<SystemInfo> mModelList=null;
	private Activity mActivity=null;
	/**
	 * Overwritten on each getView call; it only points at the holder being bound.
	 */
	private ViewHolder mViewHolder=null;
	
	public SystemInfoAdapter(Activity activity,List<SystemInfo> list){
		this.mActivity=activity;
		this.mModelList=list;
	}
	
	public void setModelList(List<SystemInfo> list){
		this.mModelList=list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mModelList!=null?mModelList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or an out-of-range position instead of throwing.
		return mModelList!=null&&position>=0&&position<mModelList.size()?mModelList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if(convertView==null)
			{
				// Inflated without a parent, with the holder stored in the tag so that recycled
				// rows skip the view lookups.
				convertView=View.inflate(mActivity, R.layout.adapter_systeminfo_layout, null);
				mViewHolder=new ViewHolder(convertView);
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder=(ViewHolder)convertView.getTag();
			}
			// An exception here, e.g. from a null list, is printed and the row is returned
			// unbound.
			mViewHolder.updateView(mModelList.get(position));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
 
	
	private class ViewHolder{
		private TextView mTextViewIsRead,mTextViewTime,mTextViewArticletitle,mTextViewArticledes;

		public ViewHolder(View convertView){
			initView(convertView);
		}
	
		private void initView(View convertView){
			this.mTextViewIsRead=(TextView)convertView.findViewById(R.id.adapter_systeminfo_isread);
			this.mTextViewTime=(TextView)convertView.findViewById(R.id.adapter_systeminfo_time);
			this.mTextViewArticletitle=(TextView)convertView.findViewById(R.id.adapter_systeminfo_title);
			this.mTextViewArticledes=(TextView)convertView.findViewById(R.id.adapter_systeminfo_content);

		}
		
    	public void updateView(SystemInfo model){
    		// A null model leaves the row showing whatever it held before.
    		if(model!=null){
    			this.mTextViewTime.setText(CommonUtils.getRuleTime(model.getTime()));
    			this.mTextViewArticletitle.setText(model.getTitle());
    			this.mTextViewArticledes.setText(model.getContent());
    			// Both branches set the badge text and background, so a recycled row never keeps
    			// the other state's look.
    			if(model.isRead()){
    				this.mTextViewIsRead.setText("已读");
    				this.mTextViewIsRead.setBackgroundResource(R.drawable.adapter_systeminfo_textbg_read);
    			}else{
    				this.mTextViewIsRead.setText("未读");
    				this.mTextViewIsRead.setBackgroundResource(R.drawable.adapter_systeminfo_textbg_unread);
    			}
     		}
    	}
    }
 
    
}
