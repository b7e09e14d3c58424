/*
 * Shows followed people in a BottomAutoLoadListView through MyfollowPeopleAdapter and opens
 * AuthorActivity with the person's id under "id" when a row is tapped. The list is supplied from
 * outside through setList. If it arrives before the view exists, it is kept in mList and used when
 * onCreateView builds the adapter. load is left empty.
 */
package com.brarator.pub.view.main.fragment.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticFragment;
import com.brarator.pub.view.article.AuthorActivity;
import com.brarator.pub.view.main.fragment.me.adapter.MyfollowPeopleAdapter;
import com.brarator.pub.view.main.fragment.me.model.MyfollowPeople;
import com.pg.view.BottomAutoLoadListView;

import java.util.ArrayList;
import java.util.List;

public class MyfollowPeopleFragment extends CiticFragment implements BottomAutoLoadListView.BottomAutoLoadListListener{
	
	private BottomAutoLoadListView mListView;
	private MyfollowPeopleAdapter mAdapter;
	private List<MyfollowPeople> mList=new ArrayList<MyfollowPeople>();
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_myfollow_people, container, false);
            mListView=(BottomAutoLoadListView)view.findViewById(R.id.fragment_myfollow_people_listview);
            mListView.completeLoadNoRefresh();
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	 			@Override
	 			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
	 				// Only positions inside mList start the author screen, so taps past the end
	 				// are ignored.
	 				if(mList!=null&&position<mList.size()){
	 					Intent intent=new Intent();
	 				    intent.putExtra("id", mList.get(position).getId());
	 					intent.setClass(getActivity(), AuthorActivity.class);
	 					getActivity().startActivity(intent);
	 				}
	 			}
				
			});
            // The adapter receives this fragment and uses it for Glide, for the confirmation
            // dialog and for the follow request's context.
            mAdapter=new MyfollowPeopleAdapter(this,mList);  
            mListView.setAdapter(mAdapter);

            return view;

    }
    
    public void setList(List<MyfollowPeople> list){
    	this.mList=list;
    	// Before onCreateView runs, neither branch applies: the list is only stored and is picked
    	// up when the adapter is created.
    	if(mAdapter!=null){
    		mAdapter.setModelList(mList);
    	}else if(mListView!=null){
    		mAdapter=new MyfollowPeopleAdapter(this,mList);
    	}
    }


	@Override
	public void load() {
	}
 
 

}
