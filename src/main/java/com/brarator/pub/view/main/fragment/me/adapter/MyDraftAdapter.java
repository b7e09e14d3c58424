/*
 * Lists saved drafts in a ListView and lets each row push its draft to the server. getView reuses
 * row views through a ViewHolder kept in the view tag, and updateView fills the time, title,
 * content, upload area and delete area. A tap on the upload area splits the draft's comma-joined
 * image paths and image URLs into two parallel lists. uploadImg then walks those lists one index
 * at a time, uploading pending images in sequence before putRequest sends the draft. When the
 * chain ends, save joins the lists back into the draft and stores it.
 */
package com.brarator.pub.view.main.fragment.me.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.common.CommonUtils;
import com.brarator.pub.view.main.fragment.me.model.MyDraft;
import com.brarator.pub.view.main.fragment.me.request.UploadDraftRequest;
import com.brarator.pub.view.main.fragment.me.request.UploadFileRequest;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.tools.T;

import java.util.ArrayList;
import java.util.List;

public class MyDraftAdapter extends BaseAdapter{

    /**
     * Held by reference, not copied; a null list makes the adapter report zero rows.
     */
    private List<MyDraft> mModelList = null;
    private Activity mActivity = null;
    /**
     * Refers only to the holder of the row bound last; each row's own holder lives in its view's
     * tag.
     */
    private ViewHolder mViewHolder = null;

    public MyDraftAdapter(Activity activity, List<MyDraft> list){
        mActivity = activity;
        mModelList = list;
    }

    /**
     * Replaces the whole backing list and asks the list view to redraw every row.
     */
    public void setModelList(List<MyDraft> list){
        mModelList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mModelList != null ? mModelList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and a null list give null instead of throwing.
        return (mModelList != null && position >= 0 && position < mModelList.size()) ? mModelList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            // A new row view is inflated only when the list view has none to recycle; a recycled
            // view brings its holder back through the tag.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.adapter_mydraft_layout,null);
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            }else{
                mViewHolder = (ViewHolder)convertView.getTag();
            }
            mViewHolder.updateView(mModelList.get(position));
        }catch(Exception e){
          // Any binding error is printed, and the row view is returned as it stands.
          e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {

        public ViewHolder(View convertView){
            initView(convertView);
        }


        private TextView mTextViewTime;
        private TextView mTextViewTitle;
        private TextView mTextViewContent;
        private ImageView mImageViewUpload;
        private View mViewUpload;
        private View mViewDelete;

        private int pos;
        /**
         * These are parallel lists: index i of imgUrl belongs to the local file at index i of
         * imgPath, and pos is the index uploadImg handles next.
         */
        private List<String> imgPath = new ArrayList<>();
        private List<String> imgUrl = new ArrayList<>();

        private void initView(View convertView){

            mTextViewTime = (TextView) convertView.findViewById(R.id.adapter_mydraft_time);
            mTextViewTitle = (TextView) convertView.findViewById(R.id.adapter_mydraft_title);
            mTextViewContent = (TextView) convertView.findViewById(R.id.adapter_mydraft_content);
            mImageViewUpload = (ImageView) convertView.findViewById(R.id.adapter_mydraft_upload);
            mViewUpload = convertView.findViewById(R.id.adapter_mydraft_upload_layout);
            mViewDelete = convertView.findViewById(R.id.adapter_mydraft_delete_layout);
        }

        public void updateView(final MyDraft model){
            // The time text comes from CommonUtils.getRuleTime. An empty title or content shows a
            // fixed placeholder string instead.
            mTextViewTime.setText(CommonUtils.getRuleTime(model.getTime()));
            String temp = model.getTitle();
            if(TextUtils.isEmpty(temp)){
                mTextViewTitle.setText("无标题");
            }else{
                mTextViewTitle.setText(temp);
            }
            temp = model.getContent();
            if(TextUtils.isEmpty(temp)){
                mTextViewContent.setText("无内容");
            }else{
                mTextViewContent.setText(temp);
            }

            // A draft already uploaded hides the upload area, so this row offers no upload tap for
            // it.
            if(model.isUpload()){
                mViewUpload.setVisibility(View.GONE);
            }else{
                mViewUpload.setVisibility(View.VISIBLE);
            }

            if(model.isDelete){
                mViewDelete.setVisibility(View.VISIBLE);
            }else{
                mViewDelete.setVisibility(View.GONE);
            }

            mViewUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap restarts at index 0 with fresh lists built from the draft's stored
                    // strings, so state left by an earlier attempt is dropped.
                    pos = 0;
                    imgPath = new ArrayList<>();
                    imgUrl = new ArrayList<>();
                    if(!TextUtils.isEmpty(model.getImg())){
                        // Splitting on commas undoes the join done in save.
                        String[] tempArray = model.getImg().split(",");
                        for(int i =0;i<tempArray.length;i++){
                            imgPath.add(tempArray[i]);
                        }
                    }

                    if(!TextUtils.isEmpty(model.getImgUrl())){
                        String[] tempArray = model.getImgUrl().split(",");
                        for(int i =0;i<tempArray.length;i++){
                            imgUrl.add(tempArray[i]);
                        }
                    }
                    uploadImg(model);
                }
            });
        }

        /**
         * Each call handles one index and then recurses. An entry is uploaded only when its imgUrl
         * value starts with the fixed prefix checked below; otherwise it is kept as is and pos
         * moves on. Example: paths [p0, p1] and URLs [u0 with the prefix, u1 without]. p0 is
         * uploaded and the returned string replaces u0, u1 is kept, and at pos 2 putRequest sends
         * [new u0, u1].
         */
        private void uploadImg(final MyDraft model){

            if(pos<imgPath.size()){
                if(!imgUrl.get(pos).startsWith("youyang")){
                    pos = pos+1;
                    uploadImg(model);
                }else{
                    // A transport exception ends the chain: the draft is saved with the uploads
                    // done so far, and it is not sent. A refused upload only skips this image and
                    // keeps its old URL entry.
                    new UploadFileRequest(mActivity, imgPath.get(pos), 2, new HttpCallBackInterface() {
                        @Override
                        public void onException(Exception e) {
                            save(model);
                            T.showShort(mActivity,"上传失败");
                        }

                        @Override
                        public void onSuccess(Object object) {
                            // pos is read before it is incremented, so the result lands at the
                            // index that was sent.
                            imgUrl.set(pos,(String) object);
                            pos=pos+1;
                            uploadImg(model);
                        }

                        @Override
                        public void onFaild(Object object) {
                            pos=pos+1;
                            uploadImg(model);
                        }
                    });
                }

            }else{
                putRequest(model);
            }
        }

        /**
         * The request carries imgUrl after the uploads, not the local paths. save runs on every
         * outcome, so replaced URLs are kept even when the draft itself fails to send.
         */
        private void putRequest(final MyDraft model){
            new UploadDraftRequest(mActivity, model.getTitle(), model.getContent(), imgUrl, new HttpCallBackInterface() {
                @Override
                public void onException(Exception e) {
                    save(model);
                    T.showShort(mActivity,"上传失败");
                }

                @Override
                public void onSuccess(Object object) {
                    // Only on success is the draft flagged as uploaded and, when the server
                    // returns a value, given its URL. notifyDataSetChanged then rebinds the rows,
                    // which hides this row's upload area.
                    model.setIsUpload(true);
                    if(object != null){
                        model.setUrl((String) object);
                    }
                    save(model);
                    T.showShort(mActivity,"上传成功");
                    MyDraftAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onFaild(Object object) {
                    save(model);
                    T.showShort(mActivity,"上传失败");
                }
            });
        }

        /**
         * Joins each list back into a comma string; for example, [a, b, c] becomes a,b,c. An empty
         * list leaves the draft's stored string untouched rather than clearing it.
         */
        private void save(MyDraft model){
            if(imgPath.size()>0){
                String temp = imgPath.get(0);
                for(int i=1;i<imgPath.size();i++){
                    temp = temp +","+imgPath.get(i);
                }
                model.setImg(temp);
            }

            if(imgUrl.size()>0){
                String temp = imgUrl.get(0);
                for(int i=1;i<imgUrl.size();i++){
                    temp = temp +","+imgUrl.get(i);
                }
                model.setImgUrl(temp);
            }

            model.save();
        }

    }
}
