/*
 * Lists the user's saved articles in an auto-loading list, with the total count shown in the
 * title. init wires the back button, the list and its adapter, a click handler that opens
 * ArticleActivity for the tapped article, and the default and error overlays, then starts one
 * load. The load callback swaps in the returned article list, updates the count, and chooses which
 * overlay shows. Analytics page timing runs from onResume to onPause.
 */
package com.brarator.pub.view.main.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.brarator.pub.view.article.ArticleActivity;
import com.brarator.pub.view.article.model.ArticleThumbnail;
import com.brarator.pub.view.main.fragment.me.adapter.MyStoreAdapter;
import com.brarator.pub.view.main.fragment.me.model.MyStore;
import com.brarator.pub.view.main.fragment.me.request.MyStoreRequest;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.view.BottomAutoLoadListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/************************************************
* name:收藏页面
* describe:展示收藏的文章列表
************************************************/
public class MyStoreActivity extends CiticActivity implements BottomAutoLoadListView.BottomAutoLoadListListener{

    //返回按钮
    private ImageView mButtonBack;
    //标题数量
    private TextView mTextviewTitleNum;
    //请求
    private MyStoreRequest mMyStoreRequest;
    //收藏列表
    private List<ArticleThumbnail> mListMyStore = new ArrayList<>();
    //收藏的列表控件
    private BottomAutoLoadListView mBottomAutoLoadListView;
    //收藏的适配器
    private MyStoreAdapter mMyStoreAdapter;
    //默认页面
    private View mViewDefault;
    //错误页面
    private View mViewError;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_store);
        init();
	}

	private void init(){
        //返回
        mButtonBack = (ImageView)findViewById(R.id.activity_mystore_back);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyStoreActivity.this.finish();
            }
        });
        //标题数量
        mTextviewTitleNum = (TextView)findViewById(R.id.activity_mystore_title_num);
        //列表
        mBottomAutoLoadListView = (BottomAutoLoadListView)findViewById(R.id.activity_mystore_listview);
        //收藏适配器
        mMyStoreAdapter = new MyStoreAdapter(this,mListMyStore);
        // The adapter starts with the empty list field; setModelList replaces its data once the
        // load succeeds.
        mBottomAutoLoadListView.setAdapter(mMyStoreAdapter);
        //点击监听器
        mBottomAutoLoadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a null list and positions past its end, e.g. with 3 articles
                // position 3 is ignored instead of throwing.
                if(mListMyStore!=null&&position<mListMyStore.size()) {
                    Intent mIntent = new Intent();
                    // The tapped article's id is passed to ArticleActivity under the extra key
                    // "id".
                    mIntent.putExtra("id", mListMyStore.get(position).getArticleid());
                    mIntent.setClass(MyStoreActivity.this, ArticleActivity.class);
                    MyStoreActivity.this.startActivity(mIntent);
                }
            }
        });
        mBottomAutoLoadListView.completeLoadNoRefresh();
        //默认 防止穿透
        mViewDefault = findViewById(R.id.activity_mystore_default);
        // The empty listener makes the default overlay consume taps rather than let them reach the
        // list below.
        mViewDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //错误 点击重试
        mViewError = findViewById(R.id.activity_mystore_error);
        mViewError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putRequest();
            }
        });
        //请求
        putRequest();
	}

    /**
     * Only one MyStoreRequest exists at a time: calls while one is pending do nothing, and every
     * callback clears the field so the error overlay's retry can build a new one.
     */
    private void putRequest() {
        if(mMyStoreRequest==null){
            mMyStoreRequest = new MyStoreRequest(this, new HttpCallBackInterface() {
                @Override
                public void onException(Exception e) {
                    mViewDefault.setVisibility(View.GONE);
                    mViewError.setVisibility(View.VISIBLE);
                    mMyStoreRequest = null;
                }

                @Override
                public void onSuccess(Object object) {
                    if(object!=null&&object instanceof MyStore) {
                        MyStore temp = (MyStore) object;
                        // Appending "" makes a String; if getCount returns an int, passing it bare
                        // to setText would treat it as a string resource id.
                        mTextviewTitleNum.setText(temp.getCount()+"");
                        // The field and the adapter both point at the new list, so the click
                        // handler reads the same items the list shows.
                        mListMyStore = temp.getArticleThumbnailList();
                        mMyStoreAdapter.setModelList(mListMyStore);
                    }
                    mViewDefault.setVisibility(View.GONE);
                    mViewError.setVisibility(View.GONE);
                    mMyStoreRequest = null;
                }

                @Override
                public void onFaild(Object object) {
                    // A failed response shows the default overlay, not the retry overlay.
                    mViewDefault.setVisibility(View.VISIBLE);
                    mViewError.setVisibility(View.GONE);
                    mMyStoreRequest = null;
                }
            });
        }
    }

    @Override
    public void load() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing for "mystore" begins here and ends in onPause.
        MobclickAgent.onPageStart("mystore");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("mystore");
        MobclickAgent.onPause(this);
    }

}
