/*
 * Binds Newest items to adapter_newest_layout rows in a Fragment-hosted list. Each row shows an
 * article image, an optional colored channel label, a publish time, a title and a description.
 * getView reuses the ViewHolder kept in a recycled row's tag or creates one on first inflation,
 * and updateView fills the row for the position. The publish time is formatted by
 * CommonUtils.getRuleTime before display. Tapping the channel label opens ChannelActivity with the
 * channel id as the "id" extra.
 */
package com.brarator.pub.view.main.fragment.homepage.adapter;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarator.pub.R;
import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.view.article.ChannelActivity;
import com.brarator.pub.view.main.fragment.homepage.model.Newest;
import com.pg.tools.DensityUtil;

import java.util.List;

public class NewestAdapter extends BaseAdapter {
	/**
	 * Backing list, held by reference; when null, getCount reports zero and getItem returns null.
	 */
	private List<Newest> mModelList = null;
	private Fragment mFragment = null;
	/**
	 * Overwritten on each getView call; each row's own holder lives in its view tag.
	 */
	private ViewHolder mViewHolder = null;
	
	public NewestAdapter(Fragment fragment, List<Newest> modelList) {
		mFragment = fragment;
		mModelList = modelList;

	}
	
	/**
	 * Swaps the reference without copying; notifyDataSetChanged makes the list rebind its rows.
	 */
	public void setModelList(List<Newest> modelList) {
		mModelList = modelList;
		notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {
		return (mModelList != null) ? mModelList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// For a 3-item list, positions 0 to 2 return an item, while -1 or 3 return null.
		if(mModelList != null && position >= 0 && position < mModelList.size()) {
			return mModelList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Exceptions are printed and swallowed, and convertView is returned as it stands.
		try {
			if(convertView == null) {
				convertView = View.inflate(mFragment.getActivity(), R.layout.adapter_newest_layout, null);
				mViewHolder = new ViewHolder(convertView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// Reads the list directly, so an out-of-range position throws into the catch below.
			mViewHolder.updateView(mModelList.get(position));			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	private class ViewHolder {
		private ImageView mImageViewChannel; // 频道图片
		private TextView mTextViewChannelName; // 频道名称
		private ImageView mImageViewArticleTimeIcon;//附加的时间图片
		private TextView mTextViewArticleTime;//附加的时间
		private TextView mTextViewArticleTitle; // 文章标题
		private TextView mTextViewArticledes; // 文章描述
		
		public ViewHolder(View convertView) {
			initView(convertView);
			
		}
		
		/**
		 * Runs once per inflated row; findViewById gives null for any id absent from
		 * adapter_newest_layout.
		 */
		private void initView(View convertView) {
			mImageViewChannel = (ImageView) convertView.findViewById(R.id.adapter_newest_cannel_img);
			mTextViewChannelName = (TextView) convertView.findViewById(R.id.adapter_newest_channel_name);
			mImageViewArticleTimeIcon = (ImageView) convertView.findViewById(R.id.adapter_newest_article_time_icon);
			mTextViewArticleTime = (TextView) convertView.findViewById(R.id.adapter_newest_article_time);
			mTextViewArticleTitle = (TextView) convertView.findViewById(R.id.adapter_newest_article_title);
			mTextViewArticledes = (TextView) convertView.findViewById(R.id.adapter_newest_articledes);
		}
		
		public void updateView(final Newest model) {
			if(model != null) {
                // No channel id makes the label INVISIBLE so it keeps its space in the row; its
                // text and background are rebound only when an id exists.
                if(TextUtils.isEmpty(model.getChannelId())) {
                    mTextViewChannelName.setVisibility(View.INVISIBLE);
                } else {
                    mTextViewChannelName.setVisibility(View.VISIBLE);
                    mTextViewChannelName.setText(model.getChannelname());
                    // A fresh rounded drawable per bind, so the alpha of 127 out of 255 set next
                    // makes only this row's label background about half transparent.
                    mTextViewChannelName.setBackgroundDrawable(getRadiuDrawable(model.getChannelcolor()));
                    mTextViewChannelName.getBackground().setAlpha(127);
                }
					mTextViewArticledes.setText(model.getArticledes());
					// The raw publish time passes through CommonUtils.getRuleTime, which decides
					// the displayed format.
					mTextViewArticleTime.setText(CommonUtils.getRuleTime(model.getArticlepublishtime()));
					mTextViewArticleTitle.setText(model.getArticletitle());
					mTextViewArticledes.setText(model.getArticledes());
                // img_default shows while the article image loads, and dontAnimate sets the loaded
                // image without a transition.
                Glide.with(mFragment).load(model.getArticleImg())
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R.drawable.img_default)
                    .into(mImageViewChannel);
					// Replaces the previous item's listener; an INVISIBLE label receives no
					// touches, so this fires only when a channel id exists.
					mTextViewChannelName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	Intent intent = new Intent();
                	intent.putExtra("id", model.getChannelId());
		                intent.setClass(mFragment.getActivity(), ChannelActivity.class);
		                mFragment.getActivity().startActivity(intent);
                }
            });
            }
		}
		
		/**
		 * Builds a rectangle filled with the given color, with 5dp corners converted to pixels by
		 * DensityUtil.dip2px.
		 */
		private GradientDrawable getRadiuDrawable(int color) {
            int roundRadius = DensityUtil.dip2px(mFragment.getActivity(), 5);// 5dp 圆角半径
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(color);
            gd.setCornerRadius(roundRadius);
            return gd;
        }
	}
}
