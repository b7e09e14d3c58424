/*
 * Shows followed channels in a GridView and opens ChannelActivity, passing the channel id under
 * "id", when a cell is tapped. The list starts empty and is filled from outside through setList,
 * which hands it to the adapter once the view exists. load is left empty.
 */
package com.brarator.pub.view.main.fragment.me.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticFragment;
import com.brarator.pub.view.article.ChannelActivity;
import com.brarator.pub.view.main.fragment.me.adapter.MyfollowChannelAdapter;
import com.brarator.pub.view.main.fragment.me.model.MyfollowChannel;
import com.pg.view.BottomAutoLoadListView;

import java.util.ArrayList;
import java.util.List;

public class MyfollowChannelFragment extends CiticFragment implements BottomAutoLoadListView.BottomAutoLoadListListener{
	
	private GridView mGridView;
	private MyfollowChannelAdapter mAdapter;
	/**
	 * Starts as an empty list, so the adapter and the click handler have something to read before
	 * setList is called.
	 */
	private List<MyfollowChannel> mList=new ArrayList<MyfollowChannel>();
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_myfollow_channel, container, false);
            mGridView=(GridView)view.findViewById(R.id.fragment_myfollow_channel_gridview);
 
            mAdapter=new MyfollowChannelAdapter(this,mList);  
            mGridView.setAdapter(mAdapter);
            // A transparent selector removes the default highlight on a pressed cell.
            mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	 			@Override
	 			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
	 				// The click reads mList rather than the adapter, so both must hold the same
	 				// list; setList keeps them in step, and positions at or past the end are
	 				// ignored.
	 				if(mList!=null&&position<mList.size()){
	 					Intent intent=new Intent();
	 				    intent.putExtra("id", mList.get(position).getId());
	 					intent.setClass(getActivity(), ChannelActivity.class);
	 					getActivity().startActivity(intent);
	 				}
	 			}
				
			});
            return view;

    }
    
    public void setList(List<MyfollowChannel> list){
    	this.mList=list;
    	// Before onCreateView runs, mAdapter and mGridView are both null, so the list is only
    	// stored, and onCreateView later builds the adapter from mList.
    	if(mAdapter!=null){
    		mAdapter.setModelList(mList);
    	}else if(mGridView!=null){
    		mAdapter=new MyfollowChannelAdapter(this,mList);
    	}
    }


	@Override
	public void load() {
	}

 
 

}
