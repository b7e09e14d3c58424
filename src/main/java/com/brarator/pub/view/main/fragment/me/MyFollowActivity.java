/*
 * Shows the user's follows as two pages, followed people and followed channels, in a ViewPager
 * with a tab label for each. init wires the tab labels, the pager and two overlay views, then
 * starts one load whose callback fills both fragments' lists and the label counts, and picks which
 * overlay shows. mCurruntIndex is the shared selected-page state: tab clicks and page swipes set
 * it through setPeopleSelected or setChannelSelected, and onResume moves the pager back to it.
 * Analytics page timing starts in onResume and ends in onPause under the same page name.
 */
package com.brarator.pub.view.main.fragment.me;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.brarator.pub.view.main.fragment.me.fragment.MyfollowChannelFragment;
import com.brarator.pub.view.main.fragment.me.fragment.MyfollowPeopleFragment;
import com.brarator.pub.view.main.fragment.me.model.MyFollow;
import com.brarator.pub.view.main.fragment.me.request.MyFollowRequst;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.view.adapter.ViewPagerFragmentAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/************************************************
* name:我的关注
* describe:我的关注提供2类功能能让用户看用户和频道{关注的人   关注的频道}
************************************************/
public class MyFollowActivity extends CiticActivity {

    //返回按钮
    private ImageView mButtonBack;
    //关注的人
    private TextView mTextViewMyFollowPeople;
    //包裹关注的人
    private View mViewMyFollowPeople;
    //关注的频道
    private TextView mTextViewMyFollowChannel;
    //包裹关注的频道
    private View mViewMyFollowChannel;
    //fragment管理器
    private FragmentManager mFragmentManager;
    //关注人的fragment
    private MyfollowPeopleFragment mFragmentMyfollowPeople;
    //关注频道的fragment
    private MyfollowChannelFragment mFragmentMyfollowChannel;
    //fragment
    private List<Fragment> mListFragment  = new ArrayList<>(2);
    //viewpager
    private ViewPager mViewPager;
    //viewpager的适配器
    private ViewPagerFragmentAdapter mViewPagerFragmentAdapter;
    //当前的位置
    private int mCurruntIndex = 0;
    //默认页面
    private View mViewDefault;
    //错误页面
    private View mViewError;
    //获取数据
    private MyFollowRequst myFollowRequst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // setContentView must run before init, because init looks up every view by id in this
        // layout.
        setContentView(R.layout.activity_myfollow);
        init();
	}
	
	private void init(){
        //返回
        mButtonBack = (ImageView)findViewById(R.id.activity_myfollow_back);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFollowActivity.this.finish();
            }
        });
        //关注的人
        mTextViewMyFollowPeople = (TextView)findViewById(R.id.activity_myfollow_people);
        mViewMyFollowPeople = findViewById(R.id.activity_myfollow_people_layout);
        mViewMyFollowPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the index and label colors first, then moves the pager to that index; the
                // onPageSelected this triggers applies the same selection again, which changes
                // nothing.
                setPeopleSelected();
                mViewPager.setCurrentItem(mCurruntIndex);
            }
        });
        //关注的频道
        mTextViewMyFollowChannel = (TextView)findViewById(R.id.activity_myfollow_channel);
        mViewMyFollowChannel = findViewById(R.id.activity_myfollow_channel_layout);
        mViewMyFollowChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChannelSelected();
                mViewPager.setCurrentItem(mCurruntIndex);
            }
        });
        //fragment
        mFragmentManager = getFragmentManager();
        // The order they are added fixes the page positions: people at 0 and channel at 1,
        // matching the indices that setPeopleSelected and setChannelSelected write.
        mFragmentMyfollowPeople = new MyfollowPeopleFragment();
        mFragmentMyfollowChannel = new MyfollowChannelFragment();
        mListFragment.add(mFragmentMyfollowPeople);
        mListFragment.add(mFragmentMyfollowChannel);
        //viewpager
        mViewPager = (ViewPager)findViewById(R.id.activity_myfollow_viewpager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swipes; any position other than 0 counts as
                // the channel page.
                if(position==0) {
                    setPeopleSelected();
                } else {
                    setChannelSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //viewpager适配器
        mViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(mFragmentManager,mListFragment);
        mViewPager.setAdapter(mViewPagerFragmentAdapter);
        //默认
        mViewDefault = findViewById(R.id.activity_myfollow_default);
        // The empty listener makes the default overlay consume taps so they don't reach the pager
        // underneath.
        mViewDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //错误
        mViewError = findViewById(R.id.activity_myfollow_error);
        // Tapping the error overlay retries the load.
        mViewError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putRequest();
            }
        });
        //查询请求
        putRequest();
	}

    /**
     * Builds a MyFollowRequst with a callback only when none is pending; while the field is
     * non-null, further calls do nothing, so repeated retry taps don't start overlapping requests.
     * Every callback path sets the field back to null, which allows the next retry.
     */
    private void putRequest() {
        if(myFollowRequst==null) {
            myFollowRequst = new MyFollowRequst(this, new HttpCallBackInterface() {
                @Override
                public void onException(Exception e) {
                    // An exception shows the tappable error overlay for retry, while onFaild below
                    // shows the default overlay instead.
                    mViewDefault.setVisibility(View.GONE);
                    mViewError.setVisibility(View.VISIBLE);
                    myFollowRequst = null;
                }

                @Override
                public void onSuccess(Object object) {
                    // A null or non-MyFollow result skips the update, but both overlays are still
                    // hidden below.
                    if(object!=null&&object instanceof MyFollow) {
                        MyFollow temp =(MyFollow)object;
                        // The counts go into the tab labels, e.g. an author count of 5 shows
                        // 关注的人(5).
                        mTextViewMyFollowPeople.setText("关注的人("+temp.getAuthorcount()+")");
                        mTextViewMyFollowChannel.setText("关注的频道("+temp.getChannelcount()+")");
                        mFragmentMyfollowPeople.setList(temp.getMyfollowPeoples());
                        mFragmentMyfollowChannel.setList(temp.getMyfollowChannelList());
                    }
                    mViewDefault.setVisibility(View.GONE);
                    mViewError.setVisibility(View.GONE);
                    myFollowRequst = null;
                }

                @Override
                public void onFaild(Object object) {
                    mViewDefault.setVisibility(View.VISIBLE);
                    mViewError.setVisibility(View.GONE);
                    myFollowRequst = null;
                }
            });
        }
    }

    /**
     * Index 0 matches the people fragment's position; the selected label gets the darker gray
     * #323232 and the other label the lighter #848484.
     */
    private void setPeopleSelected() {
        mCurruntIndex = 0;
        mTextViewMyFollowPeople.setTextColor(Color.parseColor("#323232"));
        mTextViewMyFollowChannel.setTextColor(Color.parseColor("#848484"));
    }

    private void setChannelSelected() {
        mCurruntIndex = 1;
        mTextViewMyFollowPeople.setTextColor(Color.parseColor("#848484"));
        mTextViewMyFollowChannel.setTextColor(Color.parseColor("#323232"));
    }

    @Override
	protected void onResume() {
    	super.onResume();
        // Both branches show both fragments; only the highlighted tab differs.
        // commitAllowingStateLoss lets the commit go through even after the activity's state has
        // been saved.
        if(mCurruntIndex==0) {
            setPeopleSelected();
            mFragmentManager.beginTransaction().show(mFragmentMyfollowPeople).commitAllowingStateLoss();
            mFragmentManager.beginTransaction().show(mFragmentMyfollowChannel).commitAllowingStateLoss();
        } else {
            setChannelSelected();
            mFragmentManager.beginTransaction().show(mFragmentMyfollowPeople).commitAllowingStateLoss();
            mFragmentManager.beginTransaction().show(mFragmentMyfollowChannel).commitAllowingStateLoss();
        }
        // Restores the pager to the remembered index, e.g. the channel page if it was selected
        // before leaving this screen.
        mViewPager.setCurrentItem(mCurruntIndex);
		// onPageStart here pairs with onPageEnd in onPause under the same name "myfollow".
		MobclickAgent.onPageStart("myfollow");
		MobclickAgent.onResume(this);
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("myfollow");
		MobclickAgent.onPause(this);
	}
}
