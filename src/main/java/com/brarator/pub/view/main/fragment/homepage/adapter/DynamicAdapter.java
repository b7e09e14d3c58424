/*
 * Feeds a Fragment-hosted list with rows built from Dynamic items, each showing an author or
 * channel header beside one or two article teasers. getView inflates adapter_dynamic_layout only
 * when no recycled row is offered, and keeps a ViewHolder in the row's tag. On later calls it
 * reads that holder back, and updateView rebinds the texts, visibility, avatar and click listeners
 * for the position. setModelList swaps the backing list and triggers a redraw. Each click starts
 * an activity with an "id" extra.
 */
package com.brarator.pub.view.main.fragment.homepage.adapter;

import android.app.Fragment;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarator.pub.R;
import com.brarator.pub.view.article.ArticleActivity;
import com.brarator.pub.view.article.AuthorActivity;
import com.brarator.pub.view.article.ChannelActivity;
import com.brarator.pub.view.main.fragment.homepage.model.Dynamic;

import java.util.List;

public class DynamicAdapter extends BaseAdapter {
	/**
	 * Backing list, held by reference; when null, getCount reports zero and getItem returns null.
	 */
	private List<Dynamic> mModelList = null;
	private Fragment mFragment = null;
	/**
	 * Holder of whichever row getView bound last; it is overwritten on every call, so each row's
	 * own holder lives in its view tag.
	 */
	private ViewHolder mViewHolder = null;
	

	
	public DynamicAdapter(Fragment fragment, List<Dynamic> modelList) {
		mFragment = fragment;
		mModelList = modelList;

	}
	
	/**
	 * Swaps the reference without copying; notifyDataSetChanged makes the list ask for counts and
	 * rows again.
	 */
	public void setModelList(List<Dynamic> modelList) {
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
		// Any exception from inflating or binding is printed and swallowed, and convertView is
		// returned as it stands.
		try {
			if(convertView == null) {
				convertView = View.inflate(mFragment.getActivity(), R.layout.adapter_dynamic_layout, null);
				mViewHolder = new ViewHolder(convertView);
				// Keeping the holder in the tag lets a recycled row skip the findViewById lookups
				// in initView.
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// Reads the list directly rather than through getItem, so a bad position throws into
			// the catch below.
			mViewHolder.updateView(mModelList.get(position));			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	private class ViewHolder {
		private ImageView mImageViewAuthor; // 头像图
		private TextView mTextViewChannelName; // 频道名称
		private TextView mTextViewAutorName; // 演讲人名
		private TextView mTextViewArticletitleTop;// 上面的title
		private TextView mTextViewArticledesTop; // 上面的描述
		private TextView mTextViewArticletitleBottom;// 下面的title
		private TextView mTextViewArticledesBottom; // 下面的描述
		private View mArticleTop;//上面的文章
		private View mArticleBottom;//下面的文章
		private View mLayoutLeft;//包含图片和频道名的布局
		private View mArticleLine;//连接上下文章的小线
		
		public ViewHolder(View convertView) {
			initView(convertView);
		}
		
		private void initView(View convertView) {
			mTextViewChannelName = (TextView) convertView.findViewById(R.id.adapter_dynamic_channel_name);
			mImageViewAuthor = (ImageView) convertView.findViewById(R.id.adapter_dynamic_author_image);
			mTextViewAutorName = (TextView) convertView.findViewById(R.id.adapter_dynamic_author_name);
			mTextViewArticletitleTop = (TextView) convertView.findViewById(R.id.adapter_dynamic_article_title_top);
			mTextViewArticledesTop = (TextView) convertView.findViewById(R.id.adapter_dynamic_articledes_top);
			mTextViewArticletitleBottom = (TextView) convertView.findViewById(R.id.adapter_dynamic_article_title_bottom);
			mTextViewArticledesBottom = (TextView) convertView.findViewById(R.id.adapter_dynamic_articledes_bottom);
			mLayoutLeft = convertView.findViewById(R.id.adapter_dynamic_layout_left);
			mArticleTop = convertView.findViewById(R.id.adapter_dynamic_article_layout_top);
			mArticleBottom = convertView.findViewById(R.id.adapter_dynamic_article_layout_bottom);
			mArticleLine = convertView.findViewById(R.id.adapter_dynamic_articledes_line);
			
		}
		
		/**
		 * A recycled row still shows its previous item, so each visibility is set in both
		 * branches; dropping one would carry the old item's state into this row.
		 */
		public void updateView(final Dynamic model) {
			if(model != null) {
				// Type 0 shows the author name and hides the channel name; any other value does
				// the reverse. The header click handler below applies the same test to pick
				// AuthorActivity or ChannelActivity.
				if(model.getType() == 0){//作者
					mTextViewChannelName.setVisibility(View.GONE);
					mTextViewAutorName.setVisibility(View.VISIBLE);
					mTextViewAutorName.setText(model.getName());
				}else{//频道
					mTextViewAutorName.setVisibility(View.GONE);
					mTextViewChannelName.setVisibility(View.VISIBLE);
					mTextViewChannelName.setText(model.getName());
				}
				mTextViewArticletitleTop.setText(model.getArticletitleTop());
				mTextViewArticledesTop.setText(model.getArticledesTop());
				// The bottom article and its connecting line show only when a bottom article id is
				// present, so a null or empty id leaves a single-article row.
				if(TextUtils.isEmpty(model.getArticleIdBottom())) {
					mArticleLine.setVisibility(View.GONE);
					mArticleBottom.setVisibility(View.GONE);
				} else {
					mArticleLine.setVisibility(View.VISIBLE);
					mArticleBottom.setVisibility(View.VISIBLE);
					mTextViewArticletitleBottom.setText(model.getArticletitleBottom());
					mTextViewArticledesBottom.setText(model.getArticledesBottom());
				}
				// The default header image shows until the photo loads, and dontAnimate sets the
				// photo without a transition.
				Glide.with(mFragment).load(model.getPhoto())
	            	.centerCrop()
	            	.placeholder(R.drawable.img_header_default)
	            	.dontAnimate()
	            	.into(mImageViewAuthor);
				// Each bind replaces the previous listener, so a click acts on the model captured
				// for this position.
				mLayoutLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(model.getType() == 0){//作者
							Intent intent = new Intent();
							// The header passes the item's dynamic id, not an article id.
							intent.putExtra("id", model.getDynamicID());
							intent.setClass(mFragment.getActivity(), AuthorActivity.class);
							mFragment.getActivity().startActivity(intent);
						}else{//频道
							Intent intent = new Intent();
							intent.putExtra("id", model.getDynamicID());
							intent.setClass(mFragment.getActivity(), ChannelActivity.class);
							mFragment.getActivity().startActivity(intent);
						}
					}
				});
				
				mArticleTop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("id", model.getArticleIdTop());
						intent.setClass(mFragment.getActivity(), ArticleActivity.class);
						mFragment.getActivity().startActivity(intent);
					}
				});
				
				// Also set when the bottom article is GONE; a GONE view takes no clicks, so this
				// fires only when a bottom id exists.
				mArticleBottom.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("id", model.getArticleIdBottom());
						intent.setClass(mFragment.getActivity(), ArticleActivity.class);
						mFragment.getActivity().startActivity(intent);
					}
				});
			}
		}
	}
}
