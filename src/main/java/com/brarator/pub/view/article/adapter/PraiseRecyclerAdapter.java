package com.brarator.pub.view.article.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brarator.pub.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of the avatars of an article's praisers. Each entry is an image url; an entry
 * that is not one (ArticleRequest puts the user id there when a praiser has no avatar) shows the
 * default header image.
 */
public class PraiseRecyclerAdapter extends RecyclerView.Adapter<PraiseRecyclerAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied: ArticleActivity changes the article's praise list in place
     * and passes it again through setList.
     */
    private List<String> mList = new ArrayList<>();

    public PraiseRecyclerAdapter(Context context, List<String> list) {
        mContext = context;
        // A null list keeps the empty one, so getItemCount never sees null.
        if (list != null) {
            mList = list;
        }
    }

    /**
     * A null list keeps the current items; either way the strip is redrawn.
     */
    public void setList(List<String> list) {
        if (list != null) {
            mList = list;
        }
        // This runs even for a null list, because the held list may have been changed in place.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_praise_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(mContext)
                .load(mList.get(position))
                .centerCrop()
                .placeholder(R.drawable.img_header_default)
                .error(R.drawable.img_header_default)
                .dontAnimate()
                .into(holder.mImageView);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImageView;

        public ViewHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.adapter_praise_image);
        }
    }
}
