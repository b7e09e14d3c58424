/*
 * Stacks a header above a subclass-made content view in a vertical LinearLayout and hides the
 * header with a negative top padding equal to its height. Touch handling looks for a mostly
 * vertical downward move past the touch slop while the content reports it is at its top. It then
 * takes over the gesture and scrolls the layout by minus the pull distance divided by FRICTION.
 * Each change of state (reset, pull to refresh, release to refresh, refreshing) redraws the
 * header. Releasing past the header height starts a refresh and calls the listener; otherwise a
 * Scroller animates the header closed. While refreshing, the header stays shown and touches are
 * ignored until onRefreshComplete.
 */
package com.pg.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.brarator.pub.R;
import com.pg.tools.DensityUtil;

/**
 * 下拉刷新基类：顶部是隐藏的刷新头，下面是子类创建的内容view。
 * 内容view处于可下拉状态时，下拉超过刷新头高度再松手即开始刷新。
 * 只支持下拉（上拉加载由列表自己处理，isReadyForPullUp留给子类实现但这里不用）。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 手指移动距离与下拉距离之比 **/
    private static final float FRICTION = 2.0f;
    /** 刷新头高度 dp **/
    private static final int HEADER_HEIGHT_DP = 60;
    /**
     * Duration in milliseconds of the Scroller animations that open or close the header.
     */
    private static final int SCROLL_DURATION = 250;

    /**
     * RESET and PULL_TO_REFRESH draw the same pull prompt. Only RELEASE_TO_REFRESH flips the
     * arrow, and only REFRESHING shows the progress bar.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private T mRefreshableView;
    private View mHeaderView;
    private ImageView mHeaderArrow;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderText;
    private int mHeaderHeight;

    /**
     * Changed only through setState, so the header views are redrawn whenever it changes.
     */
    private int mState = STATE_RESET;
    private boolean mPullToRefreshEnabled = true;
    private PullToRefreshListener mPullToRefreshListener;

    private int mTouchSlop;
    /**
     * The Y where the current drag began. The pull distance is measured from here, not from the
     * first touch.
     */
    private float mInitialMotionY;
    private float mLastMotionX;
    /**
     * The last Y seen. Before a drag, isPullDownMove compares against it; during a drag it follows
     * the finger.
     */
    private float mLastMotionY;
    private boolean mIsBeingDragged = false;
    private Scroller mScroller;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /** 创建内容view **/
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 内容view是否在顶部，可以下拉 **/
    protected abstract boolean isReadyForPullDown();

    /** 内容view是否在底部，可以上拉 **/
    protected abstract boolean isReadyForPullUp();

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
        // The header height in pixels. It is also the distance a pull must reach to arm a refresh,
        // and the scroll offset held while refreshing.
        mHeaderHeight = DensityUtil.dip2px(context, HEADER_HEIGHT_DP);

        mHeaderView = View.inflate(context, R.layout.pull_to_refresh_header, null);
        mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_header_arrow);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_header_progress);
        mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_header_text);
        addView(mHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));

        mRefreshableView = createRefreshableView(context, attrs);
        // A height of zero with weight 1 gives the content all the remaining height. Because the
        // negative top padding adds the header's height back, the content fills the visible
        // height.
        addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        // The negative top padding puts the header just above the visible area; pulling scrolls
        // the whole layout down to reveal it.
        setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), getPaddingBottom());
        // Draws the header for the initial RESET state, which setState would skip because the
        // state has not changed.
        updateHeader();
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        mPullToRefreshListener = listener;
    }

    /** 设置能否下拉刷新，关闭时收起刷新头 **/
    public void setPullToRefreshEnabled(boolean enabled) {
        mPullToRefreshEnabled = enabled;
        // Disabling cancels any drag and snaps the header away without animation, even during a
        // refresh.
        if (!enabled) {
            mIsBeingDragged = false;
            resetHeader(false);
        }
    }

    /**
     * 代码触发刷新：显示刷新中状态并回调onRefresh
     */
    public void onRefreshStart() {
        mIsBeingDragged = false;
        // When pulling is disabled the listener is still called, but the header stays hidden.
        if (mPullToRefreshEnabled) {
            setState(STATE_REFRESHING);
            // A scroll offset of -mHeaderHeight shows the whole header, and it stays there while
            // refreshing.
            smoothScrollTo(-mHeaderHeight);
        }
        if (mPullToRefreshListener != null) {
            mPullToRefreshListener.onRefresh();
        }
    }

    /** 刷新完成，收起刷新头 **/
    public void onRefreshComplete() {
        // A drag in progress owns the header position, so completing the refresh does not pull the
        // header away under the finger.
        if (!mIsBeingDragged) {
            resetHeader(true);
        }
    }

    private void resetHeader(boolean smooth) {
        setState(STATE_RESET);
        if (smooth) {
            smoothScrollTo(0);
        } else {
            mScroller.forceFinished(true);
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing or disabled, touches go straight to the content so it can still be
        // scrolled.
        if (!mPullToRefreshEnabled || mState == STATE_REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture records where it starts; a drag can only begin on a later move.
                mInitialMotionY = mLastMotionY = event.getY();
                mLastMotionX = event.getX();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    return true;
                }
                // Only a mostly vertical downward move on a view at its top starts a pull.
                if (isPullDownMove(event) && isReadyForPullDown()) {
                    startDrag(event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the content, which gets a cancel, and
        // onTouchEvent handles it from then on.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPullToRefreshEnabled || mState == STATE_REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. an empty area.
                if (isReadyForPullDown()) {
                    mInitialMotionY = mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // A DOWN taken here does not start a drag. The first qualifying move starts it,
                // and other moves are consumed with no effect.
                if (!mIsBeingDragged) {
                    if (isPullDownMove(event)) {
                        startDrag(event.getY());
                    } else {
                        return true;
                    }
                }
                mLastMotionY = event.getY();
                pullEvent();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Released at or beyond the header height, the layout starts a refresh;
                    // otherwise the header scrolls back closed.
                    if (mState == STATE_RELEASE_TO_REFRESH) {
                        onRefreshStart();
                    } else {
                        resetHeader(true);
                    }
                    return true;
                }
                return false;
            default:
                // Other actions, such as extra pointers, are consumed only while a drag is
                // running.
                return mIsBeingDragged;
        }
    }

    /** 从按下处算起，是否为越过 touch slop 的、以竖直向下为主的移动 **/
    private boolean isPullDownMove(MotionEvent event) {
        // Compares against the last recorded position, which before a drag is the DOWN position.
        // With a slop of 24, a move of (10, 30) qualifies and a move of (40, 30) does not.
        float dy = event.getY() - mLastMotionY;
        return dy > mTouchSlop && dy > Math.abs(event.getX() - mLastMotionX);
    }

    private void startDrag(float y) {
        mIsBeingDragged = true;
        // The distance is measured from here, so the slop already travelled does not count toward
        // the pull.
        mInitialMotionY = mLastMotionY = y;
        // Stops any closing animation that is still running so it does not fight the finger.
        mScroller.forceFinished(true);
        setState(STATE_PULL_TO_REFRESH);
        if (mPullToRefreshListener != null) {
            mPullToRefreshListener.onPull();
        }
    }

    /** 按手指位置下拉，并切换 下拉刷新 / 松开刷新 **/
    private void pullEvent() {
        // Finger travel is divided by FRICTION: 240 px of travel gives 120. With a 180 px header,
        // release arms after 360 px. Moving above the start point clamps to 0.
        int distance = Math.round(Math.max(mLastMotionY - mInitialMotionY, 0) / FRICTION);
        // A negative scroll moves the content down and uncovers the header from above.
        scrollTo(0, -distance);
        setState(distance >= mHeaderHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
    }

    private void setState(int state) {
        // The header views are touched only on a real change of state, not on every move.
        if (mState != state) {
            mState = state;
            updateHeader();
        }
    }

    private void updateHeader() {
        switch (mState) {
            case STATE_REFRESHING:
                mHeaderArrow.setVisibility(View.INVISIBLE);
                mHeaderProgress.setVisibility(View.VISIBLE);
                mHeaderText.setText(R.string.pull_to_refresh_refreshing);
                break;
            case STATE_RELEASE_TO_REFRESH:
                mHeaderArrow.setVisibility(View.VISIBLE);
                mHeaderArrow.setRotation(180);
                mHeaderProgress.setVisibility(View.GONE);
                mHeaderText.setText(R.string.pull_to_refresh_release);
                break;
            default:
                mHeaderArrow.setVisibility(View.VISIBLE);
                mHeaderArrow.setRotation(0);
                mHeaderProgress.setVisibility(View.GONE);
                mHeaderText.setText(R.string.pull_to_refresh_pull);
                break;
        }
    }

    private void smoothScrollTo(int y) {
        mScroller.forceFinished(true);
        int startY = getScrollY();
        // If the layout is already at the target there is nothing to animate, so no invalidation
        // is posted.
        if (startY == y) {
            return;
        }
        mScroller.startScroll(0, startY, 0, y - startY, SCROLL_DURATION);
        // Starts the frame loop: each frame's draw calls computeScroll.
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame applies its current offset and asks for another
        // frame. Once it finishes, the loop stops.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
