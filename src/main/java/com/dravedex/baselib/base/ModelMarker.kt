package com.dravedex.baselib.base

/**
 * ViewModel 标记接口
 */
interface ModelMarker
