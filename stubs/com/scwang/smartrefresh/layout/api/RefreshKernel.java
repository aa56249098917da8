package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshKernel: the layout's handle a header is given in
 * onInitialized. view/ClassicsHeader calls nothing on it.
 */
public interface RefreshKernel {
}
