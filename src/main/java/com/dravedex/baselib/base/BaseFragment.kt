/*
 * Base Fragment that inflates layoutId once and reuses that root view whenever its view is created
 * again. It lazily obtains a ViewModel of viewModelClass scoped to this fragment. On each view
 * creation it runs setupSubscribers and then initViews, unless isDataValid returns false. onResume
 * passes onFragmentVisible a flag that is true only on the first resume after a fresh inflation.
 * BaseViewModelActivity consults interceptBackPressed for the fragment held in its field.
 */
package com.dravedex.baselib.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.dravedex.baselib.log.AppLogger

/**
 * Fragment基础封装。
 * 内置 ViewModel
 */
abstract class BaseFragment<M : BaseViewModel> : Fragment() {

    private val tag: String = BaseFragment::class.java.simpleName // 日志标签

    // 子类布局
    abstract val layoutId: Int

    var hostActivity: FragmentActivity? = null

    // 初始化 ViewModel
    val viewModel: M? by lazy {
        // Resolved on first access; it is null if viewModelClass is null or the fragment is not
        // yet attached (context is null), and lazy then caches that null for good.
        val viewModelClass = viewModelClass
        if (viewModelClass != null && context != null) {
            ViewModelProvider(this)[viewModelClass]
        } else {
            null
        }
    }

    abstract val viewModelClass: Class<M>?

    // 标记Fragment恢复显示时，是否是第一次
    private var firstVisible = true
    var rootView: View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentActivity) {
            hostActivity = context
        }

        AppLogger.debugTagged(tag, "onAttach")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppLogger.debugTagged(tag, "onViewCreated")
        if (!isDataValid()) {
            AppLogger.debug("BaseViewModelFragment data invalid")
            return
        }

        // 初始化监听数据变化
        setupSubscribers()
        // 初始化页面
        initViews()
    }

    abstract fun initViews()

    open fun isDataValid(): Boolean = true

    /**
     * 初始化监听数据
     */
    open fun setupSubscribers() {
        // 默认空，子类实现
    }

    override fun onResume() {
        super.onResume()
        AppLogger.debugTagged(tag, "onResume firstVisible=$firstVisible")
        // 处理firstVisible
        onFragmentVisible(firstVisible)
        firstVisible = false
    }

    override fun onPause() {
        super.onPause()
        AppLogger.debugTagged(tag, "onPause")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // rootView outlives onDestroyView, so coming back from the back stack reuses the old view;
        // firstVisible resets only when a new view is inflated.
        if (null == rootView) {
            firstVisible = true
            rootView = inflater.inflate(layoutId, container, false)
        }
        AppLogger.debugTagged(tag, "onCreateView")

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AppLogger.debugTagged(tag, "onDestroyView")
    }

    override fun onStop() {
        super.onStop()
        AppLogger.debugTagged(tag, "onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.debugTagged(tag, "onDestroy")
    }

    abstract fun onFragmentVisible(firstVisible: Boolean)

    open fun interceptBackPressed(): Boolean {
        return false
    }

}
