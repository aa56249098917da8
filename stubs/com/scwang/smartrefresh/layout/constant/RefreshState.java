package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshState: the states view/ClassicsHeader shows.
 */
public enum RefreshState {
    /**
     * The library has more states, loading and finishing ones among them.
     */
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing
}
