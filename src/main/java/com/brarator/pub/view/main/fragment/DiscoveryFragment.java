/*
 * Shows a discovery screen: a list whose header holds an auto-advancing image banner with one dot
 * per image. The banner and list are filled first from database rows and then from network
 * requests. Pull-to-refresh sends a request without a channel id and replaces both the banner and
 * the list. Reaching the bottom sends the last item's channel id and appends what comes back. Each
 * request stays in its own field until its callback clears it, so a second pull or load while one
 * is pending does nothing. A scheduled timer advances currentItem and posts to handler, which
 * turns the pager.
 */
package com.brarator.pub.view.main.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.brarator.pub.R;
import com.brarator.pub.view.article.ChannelActivity;
import com.brarator.pub.view.article.SpecialActivity;
import com.brarator.pub.view.main.fragment.discovery.adapter.BannerAdapter;
import com.brarator.pub.view.main.fragment.discovery.adapter.DiscoveryAdapter;
import com.brarator.pub.view.main.fragment.discovery.model.BannerModel;
import com.brarator.pub.view.main.fragment.discovery.model.Discovery;
import com.brarator.pub.view.main.fragment.discovery.model.DiscoveryModel;
import com.brarator.pub.view.main.fragment.discovery.request.DiscoveryRequest;
import com.brarator.pub.view.other.BrowserActivity;
import com.brarator.pub.view.other.PullToRefreshLayout;
import com.pg.db.crud.DataSupport;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.tools.DensityUtil;
import com.pg.tools.T;
import com.pg.view.BottomAutoLoadListView;
import com.pg.view.pullrefreshview.PullToRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DiscoveryFragment extends Fragment implements PullToRefreshListener, BottomAutoLoadListView.BottomAutoLoadListListener {

    /**
     * Banner data behind the pager. After setBannerList it is the very list passed in, so it may
     * be null; the timer checks for that before using its size.
     */
    private List<BannerModel> mListBanner = new ArrayList<BannerModel>();
    private LinearLayout mLinearLayoutPoint;
    private List<ImageView> mImageViewsList = new ArrayList<ImageView>();
    private List<View> dotViewsList = new ArrayList<View>();
    private ViewPager mViewPager;
    /**
     * Page the timer moves to next. It is written on the timer thread and read in handler when a
     * message arrives.
     */
    private int currentItem = 0;
    /**
     * Index of the dot now enabled. onPageSelected turns it off before enabling the new one, and
     * setBannerList resets it to 0 along with the first dot.
     */
    private int previousPoint = 0;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Created without a looper, so it runs on the looper of the thread that builds this fragment.
     * The timer, on its own thread, hands each page change over through a message.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            mViewPager.setCurrentItem(currentItem);
        }
    };

    private View mViewEmpty;
    private View mViewError;

    private PullToRefreshLayout mPullToRefreshView = null;

    private BottomAutoLoadListView mListView = null;

    private List<DiscoveryModel> mDiscoveryModelList = null;

    private DiscoveryAdapter mDiscoveryAdapter = null;
    private LinearLayout mHeaderLayout = null;
    private View mViewBannerLayout = null;

    /**
     * Pending pull-to-refresh request. It is non-null while one is in flight, and every callback
     * sets it back to null so the next pull can send another.
     */
    private DiscoveryRequest mDiscoveryRequestTop = null;
    /**
     * Pending bottom-load request, kept the same way as mDiscoveryRequestTop so loads do not
     * overlap.
     */
    private DiscoveryRequest mDiscoveryRequestBottom = null;
    private final byte[] mLock = new byte[0];

    /**
     * Set once by selected() and never cleared, so only the first selection starts a refresh.
     * onRefresh also logs its analytics event only after this is set.
     */
    private boolean isRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);

        init(view);
        return view;
    }

    /**
     * 当前fragment被选择
     */
    public void selected() {
        // Later calls do nothing, since isRefresh stays true.
        if (!isRefresh) {
            isRefresh = true;
            mPullToRefreshView.onRefreshStart();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Wires the pull layout and list to this fragment and adds the banner header, then fills both
     * from the database so the screen has content before any request returns. The header is added
     * before setAdapter, which older ListView versions require.
     */
    private void init(View view) {

        ///////////////////////////////////////////////////////////////
        // 上啦，下拉控制层
        ///////////////////////////////////////////////////////////////
        mPullToRefreshView = (PullToRefreshLayout) view.findViewById(R.id.fragment_discovery_pulltorefreshlistview);
        mPullToRefreshView.setPullToRefreshListener(this);

        mListView = mPullToRefreshView.getListView();
        mListView.setListener(this);
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        mViewEmpty = mPullToRefreshView.getLinearLayoutDefault();
        mViewError = mPullToRefreshView.getLinearLayoutError();

        // Tapping the error view starts a new refresh, the same as a pull.
        mViewError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPullToRefreshView.onRefreshStart();
            }
        });

        ///////////////////////////////////////////////////////////////
        // 填充头部
        ///////////////////////////////////////////////////////////////
        mHeaderLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_discovery_header, null);
        mViewBannerLayout = mHeaderLayout.findViewById(R.id.layout_discovery_banner_layout);
        mViewPager = (ViewPager) mHeaderLayout.findViewById(R.id.layout_discovery_banner_viewpager);
        mLinearLayoutPoint = (LinearLayout) mHeaderLayout.findViewById(R.id.layout_discovery_banner_point);
        // 填充头部
        mListView.addHeaderView(mHeaderLayout);

        ///////////////////////////////////////////////////////////////
        // 从数据库中读取缓存数据
        ///////////////////////////////////////////////////////////////
        setBannerList(DataSupport.findAll(BannerModel.class));

        // The cached list becomes the adapter's list and the one that load later appends to.
        mDiscoveryModelList = DataSupport.findAll(DiscoveryModel.class);
        mDiscoveryAdapter = new DiscoveryAdapter(this, mDiscoveryModelList);
        mListView.setAdapter(mDiscoveryAdapter);
        mListView.setListener(this);

        // As in the refresh callbacks, the empty view shows only when no list items are cached.
        if (mDiscoveryModelList == null || mDiscoveryModelList.size() == 0) {
            mViewEmpty.setVisibility(View.VISIBLE);
        } else {
            mViewEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化banner
     *
     * @param list
     */
    private void setBannerList(List<BannerModel> list) {
        // The old adapter is dropped before the image list it wraps is cleared and refilled.
        mViewPager.setAdapter(null);
        if (mImageViewsList != null) {
            mImageViewsList.clear();
        } else {
            mImageViewsList = new ArrayList<ImageView>();
        }
        if (mListBanner != null) {
            mListBanner.clear();
        } else {
            mListBanner = new ArrayList<BannerModel>();
        }
        // Old dots are removed too, so the dot count matches the new image count.
        mLinearLayoutPoint.removeAllViews();
        mListBanner = list;
        if (list != null && list.size() > 0) {
            mViewBannerLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < list.size(); i++) {
                ImageView iv = new ImageView(getActivity());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final BannerModel bannerModel = list.get(i);
                Glide.with(this)
                        .load(bannerModel.getImgUrl())
                        .centerCrop()
                        .dontAnimate()
                        .placeholder(R.drawable.img_default)
                        .into(iv);
                mImageViewsList.add(iv);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 2 opens a special by banner id, type 3 opens the browser with the
                        // banner URL under the "url" key, and type 4 opens a channel by banner id.
                        // Any other type does nothing on tap.
                        if (2 == bannerModel.getType()) {
                            Intent intent = new Intent();
                            intent.putExtra("id", bannerModel.getBannerId());
                            intent.setClass(getActivity(), SpecialActivity.class);
                            getActivity().startActivity(intent);
                        } else if (3 == bannerModel.getType()) {
                            Intent intent = new Intent();
                            intent.putExtra("url", bannerModel.getUrl());
                            intent.setClass(getActivity(), BrowserActivity.class);
                            getActivity().startActivity(intent);
                        } else if (4 == bannerModel.getType()) {
                            Intent intent = new Intent();
                            intent.putExtra("id", bannerModel.getBannerId());
                            intent.setClass(getActivity(), ChannelActivity.class);
                            getActivity().startActivity(intent);
                        }
                    }
                });
                // There is one dot per image, 8dp square with a 6dp left gap. Disabled is the
                // unselected state of pointer_selector; the first dot starts selected, as the pager
                // starts on the first page.
                View v = new View(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        DensityUtil.dip2px(getActivity(), 8), DensityUtil.dip2px(getActivity(), 8));
                params.leftMargin = DensityUtil.dip2px(getActivity(), 6);
                v.setLayoutParams(params);
                v.setEnabled(i == 0);
                v.setBackgroundResource(R.drawable.pointer_selector);
                mLinearLayoutPoint.addView(v);

            }
            // A new adapter is made on each call around the refilled image list.
            mViewPager.setAdapter(new BannerAdapter(mImageViewsList));
            // The listener of an earlier load is removed first, so each page change runs one.
            mViewPager.clearOnPageChangeListeners();
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Positions past the last image wrap around to a dot; with 3 images, position
                    // 4 enables dot 1.
                    int newPoint = position % mImageViewsList.size();
                    // Wrapped the same way before it is used as a child index.
                    previousPoint = previousPoint % mImageViewsList.size();
                    mLinearLayoutPoint.getChildAt(previousPoint).setEnabled(false);
                    mLinearLayoutPoint.getChildAt(newPoint).setEnabled(true);
                    previousPoint = newPoint;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Pager, dot state and timer index all restart at the first image, matching the first
            // dot the loop enabled.
            previousPoint = 0;
            currentItem = 0;
            mViewPager.setCurrentItem(0);
        } else {
            // With no banners the whole banner area is hidden, and the timer then holds
            // currentItem at 0.
            mViewBannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // The pull event is logged only after selected() has run once.
        if (isRefresh) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "discovery");
            MobclickAgent.onEvent(getActivity(), "pull", map);
        }

        // If a refresh is still pending, this call does nothing.
        if (mDiscoveryRequestTop == null) {
            // Unlike load, no channel id is passed here.
            mDiscoveryRequestTop = new DiscoveryRequest(getActivity(), null, new HttpCallBackInterface() {
                @Override
                public void onException(Exception e) {
                    T.showShort(getActivity(), "出错了!!!");
                    // The error view replaces content only when nothing is cached; otherwise the
                    // cached list stays visible and only the message shows.
                    if (mDiscoveryModelList == null || mDiscoveryModelList.size() == 0) {
                        mViewError.setVisibility(View.VISIBLE);
                        mViewEmpty.setVisibility(View.GONE);
                    }
                    mPullToRefreshView.onRefreshComplete();
                    mDiscoveryRequestTop = null;
                }

                @Override
                public void onSuccess(Object object) {
                    // The timer is stopped before the banner list is replaced and restarted at the
                    // end, after setBannerList has reset currentItem to 0.
                    stopAd();
                    // A result of another type leaves the banner and list as they were, but the
                    // views below still update.
                    if (object != null && object instanceof Discovery) {
                        setBannerList(((Discovery) object).getmListBanner());
                        // The whole list is replaced, not merged.
                        mDiscoveryModelList = ((Discovery) object).getmListDiscoveryModel();
                        mDiscoveryAdapter.setModelList(mDiscoveryModelList);
                    }

                    mViewError.setVisibility(View.GONE);
                    mViewEmpty.setVisibility(View.GONE);

                    // The empty view here reflects the list items, as in init.
                    if (mDiscoveryModelList == null || mDiscoveryModelList.size() == 0) {
                        mViewEmpty.setVisibility(View.VISIBLE);
                    }
                    mPullToRefreshView.onRefreshComplete();
                    mDiscoveryRequestTop = null;
                    startAd();
                }

                @Override
                public void onFaild(Object object) {
                    // Unlike onException, this shows the empty view rather than the error view
                    // when nothing is cached.
                    T.showShort(getActivity(), R.string.net_nodata);
                    mViewError.setVisibility(View.GONE);
                    mViewEmpty.setVisibility(View.GONE);
                    if (mDiscoveryModelList == null || mDiscoveryModelList.size() == 0) {
                        mViewEmpty.setVisibility(View.VISIBLE);
                    }
                    mPullToRefreshView.onRefreshComplete();
                    mDiscoveryRequestTop = null;
                }
            });
        }
    }

    @Override
    public void onPull() {

    }

    /**
     * 上拉加载
     */
    @Override
    public void load() {
        // Only one bottom load runs at a time.
        if (mDiscoveryRequestBottom == null) {
            String id = null;
            if (mDiscoveryModelList != null && mDiscoveryModelList.size() > 0) {
                // The last item's channel id goes with the request; with a null or empty list, id
                // stays null as in a refresh.
                id = mDiscoveryModelList.get(mDiscoveryModelList.size() - 1).getChannelId();
            }
            mDiscoveryRequestBottom = new DiscoveryRequest(getActivity(), id, new HttpCallBackInterface() {
                @Override
                public void onException(Exception e) {
                    T.showShort(getActivity(), "出错了!!!");
                    mListView.completeLoad();
                    mDiscoveryRequestBottom = null;
                }

                @Override
                public void onSuccess(Object object) {
                    if (object != null && object instanceof Discovery) {
                        if (mDiscoveryModelList != null) {
                            // New items are appended to the list the adapter already holds, which
                            // is then passed to the adapter again.
                            mDiscoveryModelList.addAll(((Discovery) object).getmListDiscoveryModel());
                        } else {
                            mDiscoveryModelList = ((Discovery) object).getmListDiscoveryModel();
                        }
                        mDiscoveryAdapter.setModelList(mDiscoveryModelList);
                    }
                    mListView.completeLoad();
                    mDiscoveryRequestBottom = null;
                }

                @Override
                public void onFaild(Object object) {
                    T.showShort(getActivity(), R.string.net_nodata);
                    mListView.completeLoadNoRefresh();
                    mDiscoveryRequestBottom = null;
                }
            });
        }
    }

    /**
     * The first run comes after 1 second, then one every 2 seconds. With 3 banners, currentItem
     * goes 1, 2, 0, 1, and each step posts a message so handler moves the pager.
     */
    private void startAd() {
        // Each start shuts down the executor of the previous start before creating a new one, so
        // only one timer advances the banner.
        if (scheduledExecutorService != null) {
            stopAd();
        }
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                                                         public void run() {
                                                             // The pager's monitor is held while mListBanner and
                                                             // currentItem are read and updated.
                                                             synchronized (mViewPager) {
                                                                 if (mListBanner != null && mListBanner.size() > 0) {
                                                                     currentItem = (currentItem + 1) % mListBanner.size();
                                                                     handler.obtainMessage().sendToTarget();
                                                                 } else {
                                                                     // With no banners the index is held at 0 and no
                                                                     // message is sent.
                                                                     currentItem = 0;
                                                                 }
                                                             }
                                                         }
                                                     }
                , 1, 2, TimeUnit.SECONDS);
    }

    private void stopAd() {
        // shutdown stops further runs. A run already under way may still finish and post one last
        // message.
        scheduledExecutorService.shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner advances only while the fragment is resumed; onPause stops it.
        startAd();
        MobclickAgent.onPageStart("discovery");
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAd();
        MobclickAgent.onPageEnd("discovery");
    }
}
