/*
 * Shows local image files, given as path strings, in a RecyclerView and loads each one with Glide
 * into the item's image view. The adapter holds the path list and the two item listeners.
 * onCreateViewHolder hands both listeners to each new MyViewHolder, which then reports taps and
 * long presses on the image along with the holder's current position. Set the listeners before the
 * RecyclerView creates its holders, because holders that already exist keep the listeners they
 * were given.
 */
package com.brarator.pub.view.main.fragment.me.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brarator.pub.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的草稿预览本地图片
 */
public class EditDraftImageAdapter extends RecyclerView.Adapter<EditDraftImageAdapter.MyViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 when no list, or a null one, is supplied. A non-null
     * list is stored by reference, so the caller's later changes show up after a notify.
     */
    private List<String> mList = new ArrayList<>();
    private Activity mActivity;
    private MyItemClickListener mListener;
    private MyItemLongClickListener mLongClickListener;

    public EditDraftImageAdapter(Activity activity, List<String> list) {
        mActivity = activity;
        if (list != null) {
            mList = list;
        }
    }

    /**
     * A null list keeps the current one, but the view is still told to refresh.
     */
    public void setList(List<String> list) {
        if (list != null) {
            mList = list;
        }
        notifyDataSetChanged();
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setListener(MyItemClickListener listener) {
        mListener = listener;
    }

    public void setLongClickListener(MyItemLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_editdraft_recyclerview, parent, false);
        MyViewHolder vh = new MyViewHolder(view);
        // Listeners are read from the adapter only at creation time, so later setListener or
        // setLongClickListener calls reach only holders created after them.
        vh.setListener(mListener);
        vh.setLongClickListener(mLongClickListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each entry is treated as a file-system path. A missing or unreadable file shows the
        // error drawable.
        File file = new File(mList.get(position));
        // centerCrop fills the cell without distortion. The same default header drawable serves as
        // the placeholder while loading and as the error image.
        Glide.with(mActivity).load(file).centerCrop().placeholder(R.drawable.img_header_default).error(R.drawable.img_header_default).into(holder.mImageView);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ImageView mImageView;

        private MyItemClickListener mListener;
        private MyItemLongClickListener mLongClickListener;

        public MyViewHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.item_editdraft_recyclerview_imgview);
        }

        public void setListener(MyItemClickListener listener) {
            mListener = listener;
            // The click handler is attached even when the listener is null, because onClick checks
            // for null before calling out.
            mImageView.setOnClickListener(this);
        }

        public void setLongClickListener(MyItemLongClickListener longClickListener) {
            mLongClickListener = longClickListener;
            mImageView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mLongClickListener != null) {
                mLongClickListener.onItemLongClick(v, getPosition());
            }
            // Returning true consumes the long press, so no click is also delivered, whether or
            // not a long-click listener is set.
            return true;
        }
    }

    /**
     * Both callbacks receive the tapped image view and the adapter position read through
     * getPosition at the moment of the event.
     */
    public interface MyItemClickListener {
        void onItemClick(View view, int postion);
    }

    public interface MyItemLongClickListener {
        void onItemLongClick(View view, int postion);
    }
}
