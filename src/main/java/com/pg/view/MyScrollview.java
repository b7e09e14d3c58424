/*
 * Extends ScrollView to forward each scroll change to one optional listener and to report whether
 * the view is at its top or bottom edge. The edge checks read the current scroll offset and the
 * first child's height, so they give useful answers only after layout.
 */
package com.pg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView
 */
public class MyScrollview extends ScrollView {

    private MyScrollViewListener mMyScrollViewListener = null;

    public MyScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyScrollViewListener(MyScrollViewListener listener) {
        mMyScrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, scrolling only does the default ScrollView work.
        if (mMyScrollViewListener != null) {
            mMyScrollViewListener.onScrollChanged(x, y, oldx, oldy);
        }
    }

    /** 是否滚动到顶部 **/
    public boolean isScrollTop() {
        return getScrollY() <= 0;
    }

    /** 是否滚动到底部（内容不足一屏时也算） **/
    public boolean isScrollBottom() {
        View child = getChildAt(0);
        // No child means there is nothing to scroll, which counts as being at the bottom.
        if (child == null) {
            return true;
        }
        // The visible height excludes padding: a height of 800 with paddings of 20 and 20 gives
        // 760, so with a 1000-tall child the bottom is reached at scrollY 240.
        int visibleHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        return getScrollY() + visibleHeight >= child.getHeight();
    }

    /**
     * 滚动监听
     */
    public interface MyScrollViewListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }
}
