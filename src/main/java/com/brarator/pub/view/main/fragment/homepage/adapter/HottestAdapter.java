/*
 * Binds Hottest items to adapter_hottest_layout rows in a Fragment-hosted list. Each row shows an
 * article image, an optional channel label, an author avatar and name, a title, a description, and
 * praise, store and comment counts. getView reuses the ViewHolder kept in a recycled row's tag or
 * builds one on first inflation, then updateView fills the row for the current position. Channel
 * labels get a rounded, half-transparent background built by getRadiuDrawable from the item's
 * color. Tapping the avatar opens AuthorActivity, and tapping the label opens ChannelActivity,
 * each with the relevant id as the "id" extra.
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
import com.brarator.pub.view.article.AuthorActivity;
import com.brarator.pub.view.article.ChannelActivity;
import com.brarator.pub.view.main.fragment.homepage.model.Hottest;
import com.pg.tools.DensityUtil;

import java.util.List;

public class HottestAdapter extends BaseAdapter {
	/**
	 * Backing list, held by reference; when null, getCount reports zero and getItem returns null.
	 */
	private List<Hottest> mModelList = null;
	private Fragment mFragment = null;
	/**
	 * Overwritten on every getView call; each row's own holder is the one stored in its view tag.
	 */
	private ViewHolder mViewHolder = null;

	public HottestAdapter(Fragment fragment, List<Hottest> modelList) {
		mFragment = fragment;
		mModelList = modelList;

	}

	/**
	 * Swaps the reference without copying; notifyDataSetChanged makes the list rebind its visible
	 * rows.
	 */
	public void setModelList(List<Hottest> modelList) {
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
		if (mModelList != null && position >= 0 && position < mModelList.size()) {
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
		// Failures while inflating or binding are printed and swallowed, and convertView is
		// returned as it stands.
		try {
            if(convertView == null) {
                convertView = View.inflate(mFragment.getActivity(), R.layout.adapter_hottest_layout, null);
                mViewHolder = new ViewHolder(convertView);
                // The tag lets a recycled row skip the findViewById lookups done in initView.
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
		private ImageView mImageViewAuthor; // 作者头像
		private TextView mTextViewAutorName; // 演讲人名
		private TextView mTextViewArticletitle; // 文章标题
		private TextView mTextViewArticledes; // 文章描述
		private TextView mTextViewArticlePraise;//附加的点赞数
		private TextView mTextViewArticleStore;//附加的收藏数
		private TextView mTextViewArticleComment;//附加的评论数
		
		public ViewHolder(View convertView) {
			initView(convertView);
		}
		
		/**
		 * Runs once per inflated row; findViewById gives null for any id absent from
		 * adapter_hottest_layout.
		 */
		private void initView(View convertView) {
			mImageViewChannel = (ImageView) convertView.findViewById(R.id.adapter_hottest_channel_img);
			mTextViewChannelName = (TextView) convertView.findViewById(R.id.adapter_hottest_channel_name);
			mImageViewAuthor = (ImageView) convertView.findViewById(R.id.adapter_hottest_author_image);
			mTextViewAutorName = (TextView) convertView.findViewById(R.id.adapter_hottest_author_name);
			mTextViewArticletitle = (TextView) convertView.findViewById(R.id.adapter_hottest_article_title);
			mTextViewArticledes = (TextView) convertView.findViewById(R.id.adapter_hottest_articledes);
			mTextViewArticlePraise = (TextView) convertView.findViewById(R.id.adapter_hottest_article_praise_count);
			mTextViewArticleStore = (TextView) convertView.findViewById(R.id.adapter_hottest_article_store_count);
			mTextViewArticleComment = (TextView) convertView.findViewById(R.id.adapter_hottest_article_comment_count);
		}
		
		public void updateView(final Hottest model) {
			if(model != null) {
                // With no channel id, the label is made INVISIBLE rather than GONE, so it keeps
                // its space; its text and background are rebound only when an id exists.
                if(TextUtils.isEmpty(model.getChannelId())) {
                    mTextViewChannelName.setVisibility(View.INVISIBLE);
                } else {
                    mTextViewChannelName.setVisibility(View.VISIBLE);
                    mTextViewChannelName.setText(model.getChannelname());
                    // A new drawable is built on each bind, so the alpha change below affects only
                    // this row's background.
                    mTextViewChannelName.setBackgroundDrawable(getRadiuDrawable(model.getChannelcolor()));
                    // Alpha 127 of 255 leaves the background about half transparent; the label
                    // text itself stays opaque.
                    mTextViewChannelName.getBackground().setAlpha(127);
                }
                mTextViewAutorName.setText(model.getAuthorname());
                mTextViewArticletitle.setText(model.getArticletitle());
                mTextViewArticledes.setText(model.getArticledes());
                //添加赞、藏、评论
                mTextViewArticlePraise.setText(String.valueOf(model.getArticlepraisecount()));
				mTextViewArticleStore.setText(String.valueOf(model.getArticlestorecount()));
				mTextViewArticleComment.setText(String.valueOf(model.getArticlecommentcount()));
                // The article image falls back to img_default both while loading and when the load
                // fails.
                Glide.with(mFragment).load(model.getArticleImg())
                    .centerCrop()
                    .centerCrop()
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .into(mImageViewChannel);
                Glide.with(mFragment).load(model.getAuthorimage())
                    .centerCrop()
                    .placeholder(R.drawable.img_header_default)
                    .error(R.drawable.img_header_default)
                    .dontAnimate()
                    .into(mImageViewAuthor);
			}
			// Replaces any listener left from the row's previous item; the author id is read from
			// the captured model only at click time.
			mImageViewAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	Intent intent = new Intent();
                	intent.putExtra("id", model.getAuthorId());
		                intent.setClass(mFragment.getActivity(), AuthorActivity.class);
		                mFragment.getActivity().startActivity(intent);
                }
            });
			// Also attached when the label is INVISIBLE; an invisible view receives no touches, so
			// this fires only for items with a channel id.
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
		
		/**
		 * Builds a rectangle filled with the given color, with 5dp corners converted to pixels by
		 * DensityUtil.dip2px for the current screen.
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
