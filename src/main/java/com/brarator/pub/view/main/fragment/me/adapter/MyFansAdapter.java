/*
 * Shows the user's fans in a ListView and lets each row follow or unfollow that person. Rows are
 * recycled through a ViewHolder kept in the view tag. updateView draws the name, avatar and
 * description, and for fans whose level is not zero it also shows a writer badge and a follow
 * icon. A tap on the icon changes the local follow flag and icon first, asking for confirmation
 * only before an unfollow, and then putFollow sends the change. The model keeps two flags, the
 * user's choice and the last state sent, and putFollow sends a request only when they differ.
 */
package com.brarator.pub.view.main.fragment.me.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarator.pub.R;
import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.view.article.request.FollowPeopleRequest;
import com.brarator.pub.view.main.fragment.me.model.MyFans;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.view.CustomTextViewDialog;

import java.util.List;

public class MyFansAdapter extends BaseAdapter{

    /**
     * Kept by reference; a null list shows no rows.
     */
    private List<MyFans> mModelList = null;
    private Activity mActivity = null;
    private ViewHolder mViewHolder = null;

    public MyFansAdapter(Activity activity, List<MyFans> list){
        mActivity = activity;
        mModelList = list;
    }

    public void setModelList(List<MyFans> list){
        mModelList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mModelList != null ? mModelList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Guards both range and null, so callers get null instead of an exception.
        return (mModelList != null && position >= 0 && position < mModelList.size()) ? mModelList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            // Recycled views carry their holder in the tag, so inflation and view lookups run once
            // per row view.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.adapter_myfans_layout,null);
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            }else{
                mViewHolder = (ViewHolder)convertView.getTag();
            }
            mViewHolder.updateView(mModelList.get(position));
        }catch(Exception e){
          // Binding errors are printed and swallowed, and the row view is still returned.
          e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {

        public ViewHolder(View convertView){
            initView(convertView);
        }


        private TextView mTextViewAutorName;
        private TextView mTextViewDes;
        private ImageView mImageViewAuthor;
        private ImageView mImageViewWiter;
        private ImageView mImageViewFollow;

        private void initView(View convertView){

            mImageViewAuthor = (ImageView)convertView.findViewById(R.id.adapter_myfans_photo);
            mTextViewAutorName = (TextView)convertView.findViewById(R.id.adapter_myfans_name);
            mTextViewDes = (TextView)convertView.findViewById(R.id.adapter_myfans_des);
            mImageViewFollow = (ImageView)convertView.findViewById(R.id.adapter_myfans_follow);
            mImageViewWiter = (ImageView)convertView.findViewById(R.id.adapter_myfans_header_writer);

        }

        public void updateView(final MyFans model){
            if(model != null) {
                mTextViewAutorName.setText(model.getName());

                // Level 0 shows only the time. Any other level adds the badge, the follow icon in
                // its current state, and a line joining time, article count and fan count with dot
                // separators.
                if (model.getLevel() == 0){
                    mImageViewWiter.setVisibility(View.INVISIBLE);
                    mImageViewFollow.setVisibility(View.INVISIBLE);
                    mTextViewDes.setText(CommonUtils.getRuleTime(model.getTime()));
                }else {
                    mImageViewWiter.setVisibility(View.VISIBLE);
                    mImageViewFollow.setVisibility(View.VISIBLE);

                    if (model.isFollow()) {
                        mImageViewFollow.setBackgroundResource(R.drawable.icon_myfans_follow);
                    } else {
                        mImageViewFollow.setBackgroundResource(R.drawable.icon_myfans_unfollow);
                    }

                    mTextViewDes.setText(CommonUtils.getRuleTime(model.getTime())
                            + "  " + "·" + "  "
                            + model.getArticleNum() + "篇文章" + "  " + "·" + "  "
                            + model.getFansNum() + "个粉丝");
                }

                // Glide loads the avatar tied to the activity's lifecycle, crops it to fill the
                // view and shows the default header image until it arrives. dontAnimate skips the
                // fade, so recycled rows swap images at once.
                Glide.with(mActivity)
                        .load(model.getPhoto())
                        .centerCrop()
                        .placeholder(R.drawable.img_header_default)
                        .dontAnimate()
                        .into(mImageViewAuthor);


                // The listener is set again on every bind, so it acts on the model now shown in
                // this row.
                mImageViewFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An unfollow waits for the right-hand dialog button, while a follow
                        // applies straight away. The left-hand button only closes the dialog,
                        // leaving the flags and icon unchanged.
                        if (model.isFollow()) {
                            final CustomTextViewDialog dialog = new CustomTextViewDialog(mActivity);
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
                                    model.setFollow(false);
                                    mImageViewFollow.setBackgroundResource(R.drawable.icon_myfans_unfollow);
                                    putFollow(model);
                                    dialog.cancel();
                                }
                            });
                        } else {
                            model.setFollow(true);
                            mImageViewFollow.setBackgroundResource(R.drawable.icon_myfans_follow);
                            putFollow(model);
                        }
                    }
                });
            }
        }

        /**
         * Compares the choice with the last sent state; if they are equal there is nothing to
         * send. Otherwise the sent state is updated first and then the request goes out. Example:
         * both flags are false and the user taps follow. The choice becomes true, the sent state
         * is set to true and a request for true is sent. If the user taps again before it returns,
         * the choice false differs from the sent true, so a second request for false goes out.
         * Each callback calls putFollow again to send any difference that is left.
         */
        private void putFollow(final MyFans model){
            if(model.isFollow() != model.isFollowNet()){
                model.setFollowNet(model.isFollow());

                new FollowPeopleRequest(mActivity, model.getId(), model.isFollow(), false, new HttpCallBackInterface() {
                    @Override
                    public void onException(Exception e) {
                        // On a transport error or a refusal the server keeps the old state: the sent
                        // state, the choice and the icon go back to it, so putFollow finds nothing
                        // to resend.
                        model.setFollowNet(!model.isFollowNet());
                        model.setFollow(model.isFollowNet());
                        mImageViewFollow.setBackgroundResource(model.isFollow() ? R.drawable.icon_myfans_follow : R.drawable.icon_myfans_unfollow);
                        putFollow(model);
                    }

                    // The server accepted the sent state, so this call only sends a choice that
                    // changed while the request was out.
                    @Override
                    public void onSuccess(Object object) {
                        putFollow(model);
                    }

                    @Override
                    public void onFaild(Object object) {
                        // Example: after a follow the sent state is true. Rollback makes it false,
                        // sets the choice to false and shows the unfollow icon, and the next
                        // putFollow finds both flags equal and returns.
                        model.setFollowNet(!model.isFollowNet());
                        model.setFollow(model.isFollowNet());
                        mImageViewFollow.setBackgroundResource(model.isFollow() ? R.drawable.icon_myfans_follow : R.drawable.icon_myfans_unfollow);
                        putFollow(model);
                    }
                });
            }
        }
    }
}
