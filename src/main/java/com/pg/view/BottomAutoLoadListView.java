/*
 * A ListView that adds a loading footer and asks a listener for more rows when the user stops
 * scrolling at the bottom. onScroll records in mScrollState whether the last row is visible.
 * onScrollStateChanged checks that record when scrolling goes idle, together with the load state
 * and the listener, and then shows the footer, switches to REFRESHING and calls load(). The caller
 * must end each load with completeLoad, which allows later loads, or completeLoadNoRefresh, which
 * blocks them. showViewNull and hideViewNull toggle an extra view inside the same footer.
 */
package com.pg.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarator.pub.R;

/**
 * 该类的功能描述   : 滚动到底部自动加载更多的listview
 */

public class BottomAutoLoadListView extends ListView implements
        AbsListView.OnScrollListener {

    /**
     * 普通状态
     **/
    private final int SCROLL_STATE_NORMAL = 0;
    /**
     * 滚动到顶部
     **/
    private final int SCROLL_STATE_TOP = 1;
    /**
     * 滚动到底部
     **/
    private final int SCROLL_STATE_BOTTOM = 2;

    /**
     * listview当前滚动状态
     **/
    private int mScrollState = SCROLL_STATE_NORMAL;

    /**
     * 列表可刷新状态 *
     */
    private final int REFRESH = 0;
    /**
     * 列表是刷新状态 *
     */
    private final int REFRESHING = 1;
    /**
     * 列表没有新数据,不用刷新 *
     */
    private final int NOREFRESH = 2;
    /**
     * 设置mState的默认值 *
     */
    private int state = REFRESH;
    /**
     * 进入底端加载更多的监听 *
     */
    private BottomAutoLoadListListener mBottomAutoLoadListListener = null;
    /**
     * 底部加载更多布局 *
     */
    private LinearLayout bottomGetMoreLayout = null;
    /**
     * 底部加载更多布局赋值的view *
     */
    private View bottomView = null;
    /**
     * 底部加载更多布局赋值的提示文字 *
     */
    private TextView bottomTextView = null;
    /**
     * 底部加载更多布局赋值的进度条 *
     */
    private ProgressBar bottomProgressBar = null;
    /**
     * 表单为空时显示的view **/
    private View mViewNull;
    /** 是否显示 null view **/
    private boolean isShowNull;

    /**
     * Every constructor calls init, so each instance gets the footer and registers itself as its
     * own scroll listener.
     */
    public BottomAutoLoadListView(Context context) {
        super(context);
        init(context);
    }

    public BottomAutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomAutoLoadListView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 函数名称 : init
     * <p>功能描述 : 初始化
     *
     * @param context
     */
    private void init(Context context) {
        // The footer is wrapped once in a full-size LinearLayout and added a single time; its
        // inner views are only shown or hidden afterwards, never added again.
        bottomGetMoreLayout = new LinearLayout(context);
        bottomGetMoreLayout.setOrientation(LinearLayout.HORIZONTAL);
        View view = View.inflate(context,
                R.layout.listview_bottom_autoload_foot_layout, null);

        bottomView = view.findViewById(R.id.listview_bottom_autoload_foot);
        // GONE takes no space, so the idle footer adds no visible height under the last row.
        bottomView.setVisibility(View.GONE);

        bottomTextView = (TextView) view
                .findViewById(R.id.listview_bottom_autoload_foot_textview);

        bottomTextView.setText(R.string.get_more_data);

        bottomProgressBar = (ProgressBar) view
                .findViewById(R.id.listview_bottom_autoload_foot_progressbar);

        // INVISIBLE keeps the progress bar's space, so the text does not shift when loading
        // starts.
        bottomProgressBar.setVisibility(View.INVISIBLE);

        // Kept in a field so showViewNull and hideViewNull can toggle it later without another
        // lookup.
        mViewNull = view.findViewById(R.id.listview_bottom_autoload_foot_view_null);

        if (isShowNull) {
            mViewNull.setVisibility(VISIBLE);
        }

        bottomGetMoreLayout.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        this.addFooterView(bottomGetMoreLayout);

        // The list listens to its own scrolling, so a later call to setOnScrollListener from
        // outside replaces this listener and turns off auto-loading.
        this.setOnScrollListener(this);

        setCacheColorHint(Color.TRANSPARENT);
    }


    /**
     * 函数名称 : showViewNull
     * 功能描述 : 显示null view
     */
    public void showViewNull() {
        // The flag is recorded even when mViewNull is still null.
        isShowNull = true;
        if (mViewNull != null) {
            mViewNull.setVisibility(VISIBLE);
        }
    }

    /**
     * 函数名称 : hideViewNull
     * 功能描述 : 隐藏 null view
     */
    public void hideViewNull() {
        isShowNull = false;
        if (mViewNull != null) {
            mViewNull.setVisibility(GONE);
        }
    }

    /**
     * 函数名称 : setListener
     * 功能描述 : 设置listener
     *
     * @param listener
     */
    public void setListener(BottomAutoLoadListListener listener) {
        mBottomAutoLoadListListener = listener;

    }

    /**
     * 函数名称 : completeLoad
     * 功能描述 : 加载完成
     */
    public void completeLoad() {
        // Back to REFRESH, so the next idle stop at the bottom can start another load.
        state = REFRESH;
        bottomTextView.setText(R.string.get_more_data);
        bottomProgressBar.setVisibility(View.INVISIBLE);
        bottomView.setVisibility(View.GONE);
    }

    /**
     * 函数名称 : completeLoadNoRefresh
     * 功能描述 : 加载完成 不刷新
     */
    public void completeLoadNoRefresh() {
        // NOREFRESH fails the state == REFRESH check, so no more loads start until completeLoad is
        // called.
        state = NOREFRESH;
        bottomTextView.setText(R.string.get_more_data);
        bottomProgressBar.setVisibility(View.INVISIBLE);
        bottomView.setVisibility(View.GONE);
    }


    /**
     * Acts only when scrolling becomes idle, using the position that onScroll recorded during the
     * last scroll; mScrollState is reset afterwards, so each load needs a fresh scroll to the
     * bottom.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //表示没有在滑动
        if (scrollState == SCROLL_STATE_IDLE) // 最后一行显示出来，自动加载更多
        {
            // The footer count check keeps a list with no footer from loading, and state ==
            // REFRESH blocks a second load while one is running or after completeLoadNoRefresh.
            if (SCROLL_STATE_BOTTOM == mScrollState
                    && this.getFooterViewsCount() != 0
                    && state == REFRESH && mBottomAutoLoadListListener != null) {
                if (bottomView.getVisibility() == View.GONE) {
                    bottomView.setVisibility(View.VISIBLE);
                    // Selecting the last position, the footer, scrolls the newly shown footer into
                    // view.
                    setSelection(getCount() - 1);
                }
                // REFRESHING keeps further bottom scrolls from loading again until completeLoad
                // or completeLoadNoRefresh returns the footer to idle.
                state = REFRESHING;
                bottomTextView.setText(R.string.get_data_ing);
                bottomProgressBar.setVisibility(View.VISIBLE);
                //开始加载
                mBottomAutoLoadListListener.load();
            }
            //重置为默认状态
            mScrollState = SCROLL_STATE_NORMAL;
        }
    }

    /**
     * totalItemCount includes the footer. For example, with 20 rows plus the footer there are 21
     * items, and first 14 with 7 visible gives 21, which marks the list as at the bottom.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 底部
        if (firstVisibleItem + visibleItemCount == totalItemCount
                && totalItemCount > 0) {
            mScrollState = SCROLL_STATE_BOTTOM;
        }
        //顶部
        else if (firstVisibleItem == 0 && totalItemCount > 0) {
            // A short list that fits on screen also starts at item 0, but the bottom check runs
            // first and wins.
            mScrollState = SCROLL_STATE_TOP;
        } else {
            mScrollState = SCROLL_STATE_NORMAL;
        }
    }

    /**
     * 该类的功能描述   : listview 滚动到底层的监听
     */
    public interface BottomAutoLoadListListener {
        /**
         * Called on the thread that delivers scroll events, with the footer already showing
         * progress; the implementer must later call completeLoad or completeLoadNoRefresh, or the
         * footer keeps showing progress and no further load starts.
         */
        void load();
    }
}
