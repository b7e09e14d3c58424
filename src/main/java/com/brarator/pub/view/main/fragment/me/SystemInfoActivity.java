/*
 * Lists system messages that are stored locally and merges in newer ones fetched from the server.
 * onCreate reads the stored messages newest first into mListSystemInfo, binds them to the adapter
 * and calls putRequst, whose callbacks add fetched items to the front of that same list, save them
 * and toggle the placeholder and mark-all views. The list is shared by the click handlers, the
 * dialog and the callbacks, and each of them calls setModelList after changing it. Read state is
 * kept per item in the database, either one item on tap or all at once from the dialog.
 */
package com.brarator.pub.view.main.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.brarator.pub.view.main.fragment.me.adapter.SystemInfoAdapter;
import com.brarator.pub.view.main.fragment.me.model.SystemInfo;
import com.brarator.pub.view.main.fragment.me.request.SystemInfoRequest;
import com.brarator.pub.view.other.BrowserActivity;
import com.pg.db.crud.DataSupport;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.view.CustomTextViewDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SystemInfoActivity extends CiticActivity{

    private ImageView mButtonBack;

    /**
     * Text button that opens the mark-all-read dialog; it is hidden whenever the list is empty.
     */
    private TextView mTextViewIgnore;

    /**
     * Placeholder shown when there are no messages; it is also the ListView's empty view.
     */
    private View mViewDefault;

    private ListView mListView;

    /**
     * Messages ordered newest first, so index 0 is the newest and positions match the ListView
     * rows.
     */
    private List<SystemInfo> mListSystemInfo;

    private SystemInfoAdapter mAdapter;

    /**
     * Non-null while a request is pending; each callback sets it back to null so putRequst can
     * build a new one.
     */
    private SystemInfoRequest mRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);

        mButtonBack = (ImageView) findViewById(R.id.activity_systeminfo_back);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTextViewIgnore = (TextView) findViewById(R.id.acitivity_systeminfo_ignore);
        mTextViewIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming marks every unread message as read; cancelling only closes the
                // dialog.
                final CustomTextViewDialog dialog = new CustomTextViewDialog(SystemInfoActivity.this);
                dialog.setMessage("确定要全部标记已读吗?");

                dialog.setLeftButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                dialog.setRightButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set only when at least one item changes, so nothing is saved or redrawn
                        // if all were already read.
                        boolean update = false;
                        for (int i = 0; i < mListSystemInfo.size(); i++) {
                            SystemInfo temp = mListSystemInfo.get(i);
                            if (!temp.isRead()) {
                                temp.setRead(true);
                                update = true;
                            }
                        }

                        if (update) {
                            // Saves the whole list, read items included, then redraws the rows.
                            DataSupport.saveAll(mListSystemInfo);
                            mAdapter.setModelList(mListSystemInfo);
                        }

                        dialog.cancel();
                    }
                });
            }
        });

        mViewDefault = findViewById(R.id.activity_systeminfo_default);

        mListView = (ListView) findViewById(R.id.activity_systeminfo_listview);
        // The empty view is set here, and the visibility is also set by hand below and in the
        // request callbacks.
        mListView.setEmptyView(findViewById(R.id.activity_systeminfo_default));
        // Sorting by time descending is what lets putRequst take the first item as the newest one.
        mListSystemInfo = DataSupport.order("time desc").find(SystemInfo.class);
        // An empty or null result is replaced by a new list so that the adapter and the callbacks
        // never see null; with nothing to mark, the mark-all button is hidden.
        if(mListSystemInfo == null || mListSystemInfo.size() == 0){
            mListSystemInfo = new ArrayList<SystemInfo>();
            mTextViewIgnore.setVisibility(View.GONE);
        }else{
            mViewDefault.setVisibility(View.GONE);
        }

        mAdapter = new SystemInfoAdapter(this, mListSystemInfo);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the list directly, which holds because the ListView has
                // no header rows.
                SystemInfo temp = mListSystemInfo.get(position);
                if(! temp.isRead()){
                    temp.setRead(true);
                    // Only this item is saved; the rest of the list is left untouched.
                    temp.save();

                    mAdapter.setModelList(mListSystemInfo);
                }

                // Messages without a URL are only marked read; those with one open BrowserActivity
                // with the URL in the "url" extra.
                if(! TextUtils.isEmpty(temp.getUrl())){
                    Intent intent = new Intent();
                    intent.putExtra("url",temp.getUrl());
                    intent.setClass(SystemInfoActivity.this,BrowserActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Runs once per creation, after the stored list is loaded, since the request id is read
        // from it.
        putRequst();
    }

    private void putRequst(){
        // While a request is pending, a second call does nothing.
        if(mRequest == null){
            String id = null;
            if(mListSystemInfo != null && mListSystemInfo.size() > 0){
                // The id sent is that of the first item, the newest under the "time desc" order, so
                // only messages not yet stored come back; it is null when nothing is stored.
                id = mListSystemInfo.get(0).getSystemID();
            }
            mRequest = new SystemInfoRequest(this, id, new HttpCallBackInterface() {
                @Override
                public void onException(Exception e) {
                    // On an exception only the placeholder is updated, from whatever list is
                    // already shown.
                    if(mListSystemInfo == null || mListSystemInfo.size() == 0){
                        mViewDefault.setVisibility(View.VISIBLE);
                    }else{
                        mViewDefault.setVisibility(View.GONE);
                    }
                    mRequest = null;
                }

                @Override
                public void onSuccess(Object object) {
                    // Any result that is not an ArrayList skips the merge and goes straight to the
                    // visibility check below.
                    if(object != null && object instanceof ArrayList){
                        List<SystemInfo> temp = (ArrayList)object;
                        // The null branch takes the fetched list as is; otherwise the fetched
                        // items are added in front of the stored ones.
                        if(mListSystemInfo == null){
                            mListSystemInfo = temp;
                        }else{
                            for(int i = 0; i < temp.size(); i++){
                                // Inserting each item at index 0 reverses the order of the
                                // response, so with [a, b] the list becomes [b, a, ...old].
                                mListSystemInfo.add(0, temp.get(i));
                            }
                        }
                        // Fetched items are saved, so the next visit reads every message with its
                        // read state from the table and asks only for newer ones.
                        DataSupport.saveAll(temp);

                        mAdapter.setModelList(mListSystemInfo);
                    }

                    // This covers both a non-list response and an empty result; the default view
                    // shows only when the combined list is empty, the mark-all button only when it
                    // is not.
                    if(mListSystemInfo == null || mListSystemInfo.size() == 0){
                        mListSystemInfo = new ArrayList<SystemInfo>();
                        mTextViewIgnore.setVisibility(View.GONE);
                        mViewDefault.setVisibility(View.VISIBLE);
                    }else{
                        mTextViewIgnore.setVisibility(View.VISIBLE);
                        mViewDefault.setVisibility(View.GONE);
                    }

                    mRequest = null;
                }

                @Override
                public void onFaild(Object object) {
                    // Same handling as an exception: the placeholder follows the current list and
                    // the guard is cleared.
                    if(mListSystemInfo == null || mListSystemInfo.size() == 0){
                        mViewDefault.setVisibility(View.VISIBLE);
                    }else{
                        mViewDefault.setVisibility(View.GONE);
                    }
                    mRequest = null;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The page name must match the one passed to onPageEnd in onPause so the analytics records
        // a start and an end for this page.
        MobclickAgent.onPageStart("systeminfo");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("systeminfo");
        MobclickAgent.onPause(this);
    }
}
