package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for SmartRefreshLayout 1.x's SpinnerStyle: how a header moves; view/ClassicsHeader's
 * moves with the content.
 */
public enum SpinnerStyle {
    /**
     * The library also has Scale and FixedBehind, among others.
     */
    Translate
}
