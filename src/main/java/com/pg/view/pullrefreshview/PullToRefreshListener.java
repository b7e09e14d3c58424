package com.pg.view.pullrefreshview;

/**
 * 下拉刷新监听
 */
public interface PullToRefreshListener {

    /** 开始刷新（下拉松手或调用onRefreshStart） **/
    void onRefresh();

    /** 开始下拉 **/
    void onPull();
}
