package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshLayout: the layout a header is told about.
 * view/ClassicsHeader calls nothing on it.
 */
public interface RefreshLayout {
}
