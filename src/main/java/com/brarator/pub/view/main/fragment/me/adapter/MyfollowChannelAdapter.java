/*
 * Lists the channels the user follows and lets each row toggle that follow. It works from a
 * Fragment rather than an Activity: layouts, dialogs and requests use the fragment's activity, and
 * Glide is tied to the fragment. Each row shows a name, a time, an avatar and a text button whose
 * label reflects the follow flag. A tap changes the flag and label at once, with a confirm dialog
 * only before unfollowing, and then putFollow sends the new choice.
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
import com.brarator.pub.view.article.request.FollowChannelRequest;
import com.brarator.pub.view.main.fragment.me.model.MyfollowChannel;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.view.CustomTextViewDialog;

import java.util.List;

public class MyfollowChannelAdapter extends BaseAdapter{

    private List<MyfollowChannel> mModelList = null;
    /**
     * getView and the click paths call getActivity() on it, so rows need the fragment to be
     * attached to an activity.
     */
    private Fragment mFragment = null;
    private ViewHolder mViewHolder = null;

    public MyfollowChannelAdapter(Fragment fragment, List<MyfollowChannel> list){
        mFragment = fragment;
        mModelList = list;
    }

    public void setModelList(List<MyfollowChannel> list){
        mModelList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mModelList != null ? mModelList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // The position and null checks make bad lookups return null.
        return (mModelList != null && position >= 0 && position < mModelList.size()) ? mModelList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            // Only new row views are inflated; recycled ones give back their holder through the
            // tag.
            if (convertView == null) {
                convertView = View.inflate(mFragment.getActivity(), R.layout.adapter_myfollow_channel_layout,null);
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            }else{
                mViewHolder = (ViewHolder)convertView.getTag();
            }
            mViewHolder.updateView(mModelList.get(position));
        }catch(Exception e){
          // Binding errors are printed, and the view is still returned whether or not it was
          // bound.
          e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {

        public ViewHolder(View convertView){
            initView(convertView);
        }


        private TextView mTextViewName;
        private TextView mTextViewTime;
        private ImageView mImageViewPhoto;
        private TextView mButtonFollow;

        private void initView(View convertView){
            mImageViewPhoto = (ImageView)convertView.findViewById(R.id.adapter_myfollow_channel_photo);
            mTextViewName = (TextView)convertView.findViewById(R.id.adapter_myfollow_channel_name);
            mTextViewTime = (TextView)convertView.findViewById(R.id.adapter_myfollow_channel_time);
            mButtonFollow = (TextView)convertView.findViewById(R.id.adapter_myfollow_channel_follow);
        }

        public void updateView(final MyfollowChannel model){
            if(model != null) {

                mTextViewName.setText(model.getName());
                // The label comes from the flag alone, so a rebind after a rollback shows the
                // matching text.
                if (model.isFollow()) {
                    mButtonFollow.setText("已关注");
                } else {
                    mButtonFollow.setText("未关注");
                }

                mTextViewTime.setText(CommonUtils.getRuleTime(model.getTime()));
                // Glide.with(mFragment) ties the load to the fragment's lifecycle, and the default
                // header image shows until the photo loads.
                Glide.with(mFragment)
                        .load(model.getPhoto())
                        .centerCrop()
                        .placeholder(R.drawable.img_header_default)
                        .dontAnimate()
                        .into(mImageViewPhoto);

                // The listener is set again on each bind, so it holds the model now shown in this
                // row.
                mButtonFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only an unfollow asks for confirmation; the left-hand button closes the
                        // dialog with no change.
                        if (model.isFollow()) {
                            final CustomTextViewDialog dialog = new CustomTextViewDialog(mFragment.getActivity());
                            dialog.setMessage("确定取消关注吗?");
                            dialog.setLeftButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.cancel();
                                }
                            });
                            dialog.setRightButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Local state and label change before the request and go
                                    // back if it fails.
                                    model.setIsFollow(false);
                                    mButtonFollow.setText("未关注");
                                    putFollow(model);
                                    dialog.cancel();
                                }
                            });
                        } else {
                            // A follow applies at once: the flag and label change first, then the
                            // request is sent.
                            model.setIsFollow(true);
                            mButtonFollow.setText("已关注");
                            putFollow(model);
                        }
                    }
                });
            }
        }

        /**
         * Sends the current choice each time, with no dedupe; rapid taps send one request per
         * change, and a failure turns the choice and label back.
         */
        private void putFollow(final MyfollowChannel model){
            new FollowChannelRequest(mFragment.getActivity(), model.getId(), model.isFollow(), false, new HttpCallBackInterface() {
                // Rollback inverts the current flag instead of restoring a saved value. For
                // example, a tap sets the flag to true and the request throws: the flag goes back
                // to false and the label to its not-followed text.
                @Override
                public void onException(Exception e) {
                    model.setIsFollow(!model.isFollow());
                    mButtonFollow.setText(model.isFollow() ? "已关注" : "未关注");
                }

                // Nothing to do here, because the flag and label were set before the request was
                // sent.
                @Override
                public void onSuccess(Object object) {

                }

                @Override
                public void onFaild(Object object) {
                    // A refusal rolls back the same way as an exception.
                    model.setIsFollow(!model.isFollow());
                    mButtonFollow.setText(model.isFollow() ? "已关注" : "未关注");
                }
            });
        }
    }
}
