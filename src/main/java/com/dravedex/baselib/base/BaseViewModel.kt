package com.dravedex.baselib.base

import androidx.lifecycle.ViewModel

/**
 * ViewModel基础封装。
 */
open class BaseViewModel : ViewModel(), ModelMarker
